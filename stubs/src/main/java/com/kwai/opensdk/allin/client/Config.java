// Stand-in for the all-in host: client settings, here the game's analytics agent and position.
package com.kwai.opensdk.allin.client;

import java.util.Map;

public class Config {
    private static KanasAgent kanasAgent;

    public static KanasAgent getKanasAgent() {
        return kanasAgent;
    }

    public static void setKanasAgent(KanasAgent agent) {
        kanasAgent = agent;
    }

    public interface KanasAgent {
        String token();

        String sid();

        Position position();

        Map<String, String> abTestConfig();
    }

    public static class Position {
        public String mAddress, mCountry, mProvince, mCity, mCounty, mStreet;
        public double mLatitude, mLongitude;
        private boolean changed;

        /** Marks that the fields were set anew since the last read. */
        public void update() {
            changed = true;
        }

        public boolean isChange() {
            boolean result = changed;
            changed = false;
            return result;
        }
    }
}
