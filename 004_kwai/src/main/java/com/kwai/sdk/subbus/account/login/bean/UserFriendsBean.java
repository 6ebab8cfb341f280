/*
 * Gson fills result and the friends list from the reply. isSuccess is true only for result 1, and
 * friends stays null when the key is absent.
 */
package com.kwai.sdk.subbus.account.login.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The friend list answer; result 1 is success.
 */
public class UserFriendsBean {
    @SerializedName("result")
    private int result;
    @SerializedName("friends")
    private List<Friend> friends;

    public int getResult() {
        return result;
    }

    public boolean isSuccess() {
        return result == 1;
    }

    public List<Friend> getFriends() {
        return friends;
    }

    @Override
    public String toString() {
        return "UserFriendsBean{result=" + result + ", friends=" + friends + "}";
    }

    /**
     * Unlike MobileTokenBean.UserInfo, user_id here is a String, so a missing id reads as null
     * rather than 0.
     */
    public static class Friend {
        @SerializedName("user_id")
        private String userId;
        @SerializedName("name")
        private String name;

        public String getUserId() {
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
