/*
 * Gson fills every field from the server reply, and isSuccess and isMultiUser derive the outcome
 * from those raw fields. A reply missing result reads as 0 and so is not a success.
 */
package com.kwai.sdk.subbus.account.login.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The answer to a phone token login or a multi-user selection. When the phone holds several
 * accounts the server sends a multi-user token and the accounts to choose from.
 */
public class MobileTokenBean {
    @SerializedName("result")
    private int result;
    @SerializedName("error_msg")
    private String errorMessage;
    @SerializedName("url")
    private String url;
    @SerializedName("phone")
    private String phone;
    @SerializedName("multi_user_token")
    private String multiUserToken;
    @SerializedName("users")
    private List<UserInfo> userInfos;
    @SerializedName("code")
    private String code;

    public int getResult() {
        return result;
    }

    /**
     * Only result 1 counts; any other value, including the default 0, is a failure.
     */
    public boolean isSuccess() {
        return result == 1;
    }

    /**
     * Needs both a non-empty multi_user_token and a non-empty users list. A token with users [] or
     * null gives false, and so does a list without the token.
     */
    public boolean isMultiUser() {
        return multiUserToken != null && !multiUserToken.isEmpty() && userInfos != null && !userInfos.isEmpty();
    }

    public String getUrl() {
        return url;
    }

    public String getPhone() {
        return phone;
    }

    public String getMultiUserToken() {
        return multiUserToken;
    }

    public List<UserInfo> getUserInfos() {
        return userInfos;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Omits url, phone and the multi-user token; users print through UserInfo.toString as
        // id:name pairs, e.g. [7:A, 9:B].
        return "MobileTokenBean{result=" + result + ", multiUser=" + isMultiUser() + ", users=" + userInfos
                + ", code=" + code + "}";
    }

    /**
     * One account to choose from; a missing user_id reads as 0 because the field is a primitive
     * long.
     */
    public static class UserInfo {
        @SerializedName("user_id")
        private long userId;
        @SerializedName("name")
        private String name;

        public long getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return userId + ":" + name;
        }
    }
}
