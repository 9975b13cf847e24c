package com.next.free.util;

public class ServerNameHelper {

    /**
     * The server's "country", or null when the config has no such server.
     */
    public static String getName(int index) {
        return RemoteConfig.getServerValue(index, "country");
    }
}
