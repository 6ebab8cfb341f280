// Stand-in for the analytics SDK's protobuf messages: the app launch event.
package com.kuaishou.protobuf.log.stat.nano;

public final class ClientStat {
    public static class LaunchEvent {
        public String detail;
        public int mode;
        public int source;
    }
}
