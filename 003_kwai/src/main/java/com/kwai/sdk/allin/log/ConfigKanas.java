/*
 * Supplies the KanasAgent that Kanas queries for per-event identity and context. Token, sid,
 * location and A/B config are forwarded from the agent returned by Config.getKanasAgent(); when
 * that agent is absent, each falls back to an empty string, null or an empty map. The user id is
 * taken from AllInUser's game id and mirrored into shared preferences under ALLIN_GAME_ID, so a
 * previously seen id can be reported before the next login. Location objects are cached in a
 * static field, and KanasHelper.init installs this agent through getAgent.
 */
package com.kwai.sdk.allin.log;

import com.kwai.kanas.interfaces.KanasAgent;
import com.kwai.kanas.location.Location;
import com.kwai.opensdk.allin.client.Config;
import com.kwai.opensdk.allin.internal.plugins.AllInUser;
import com.kwai.opensdk.allin.internal.utils.DataUtil;
import com.kwai.opensdk.allin.internal.utils.NoneUtil;

import java.util.HashMap;
import java.util.Map;

public class ConfigKanas {
    private static final String GAME_USER_ID = "GAME_USER_ID";
    private static final String ALLIN_GAME_ID = "ALLIN_GAME_ID";
    /**
     * The userId field remembers the game id last seen in this process and starts as null, which
     * is how userId() tells "logged out now" apart from "not logged in yet".
     */
    private static KanasAgent defaultAgent = new KanasAgent() {
        private String userId;

        @Override
        public String token() {
            // The token is forwarded only when NoneUtil.isValidString accepts it, so Kanas gets ""
            // rather than an invalid value.
            if (Config.getKanasAgent() != null && NoneUtil.isValidString(Config.getKanasAgent().token())) {
                return Config.getKanasAgent().token();
            }
            return "";
        }

        @Override
        public String userId() {
            // 有账号时直接使用
            if (NoneUtil.isValidString(AllInUser.getInstance().getGameId())) {
                // 不一样的情况下赋值
                if (!AllInUser.getInstance().getGameId().equals(userId)) {
                    // Preferences are rewritten only when the id changes, so repeated events under
                    // the same login do not touch storage.
                    userId = AllInUser.getInstance().getGameId();
                    DataUtil.saveSPValue(ALLIN_GAME_ID, userId);
                }
                return AllInUser.getInstance().getGameId();
            } else {
                // 为空时：本次已有账号则清空，否则返回之前保存的账号
                if (NoneUtil.isValidString(userId)) {
                    // Logout case: for example, login "A" returns "A" and stores "A"; the first
                    // call after logout clears both copies and returns "", and later calls read
                    // the now-empty stored value.
                    userId = null;
                    DataUtil.saveSPValue(ALLIN_GAME_ID, "");
                    return "";
                } else {
                    // Nothing has been seen in this process, so the id saved by an earlier run is
                    // returned; for example, a run killed while "A" was logged in makes the next
                    // run report "A" before login.
                    return DataUtil.getSPValue(ALLIN_GAME_ID);
                }
            }
        }

        @Override
        public String sid() {
            if (Config.getKanasAgent() != null && NoneUtil.isValidString(Config.getKanasAgent().sid())) {
                return Config.getKanasAgent().sid();
            }
            return "";
        }

        @Override
        public Location location() {
            // Returns null when there is no agent or no position.
            if (Config.getKanasAgent() != null && Config.getKanasAgent().position() != null) {
                return getLocation(Config.getKanasAgent().position());
            }
            return null;
        }

        @Override
        public Map<String, String> abTestConfig() {
            if (Config.getKanasAgent() != null && Config.getKanasAgent().abTestConfig() != null) {
                return Config.getKanasAgent().abTestConfig();
            }
            return new HashMap<>();
        }
    };

    /**
     * Shared cache for getLocation, kept across calls for the life of the process.
     */
    private static Location mLocation = null;

    /**
     * Rebuilds the Location only on first use or when position.isChange() is true; otherwise the
     * previously copied instance is returned unchanged.
     */
    private static Location getLocation(Config.Position position) {
        if (mLocation == null || position.isChange()) {
            mLocation = new Location();
            mLocation.mAddress = position.mAddress;
            mLocation.mCountry = position.mCountry;
            mLocation.mProvince = position.mProvince;
            mLocation.mCity = position.mCity;
            mLocation.mCounty = position.mCounty;
            mLocation.mStreet = position.mStreet;
            mLocation.mLatitude = position.mLatitude;
            mLocation.mLongitude = position.mLongitude;
        }

        return mLocation;
    }

    /**
     * Package-private; KanasHelper.init passes this agent into KanasConfig.
     */
    static KanasAgent getAgent() {
        return defaultAgent;
    }
}
