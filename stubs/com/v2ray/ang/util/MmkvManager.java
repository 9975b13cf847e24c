// Stand-in for the V2Ray engine's server store: an in-memory map instead of MMKV.
package com.v2ray.ang.util;

import com.v2ray.ang.dto.ServerConfig;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MmkvManager {

    public static final MmkvManager INSTANCE = new MmkvManager();

    final Map<String, Object> servers = new LinkedHashMap<>();

    private MmkvManager() {
    }

    public synchronized void removeAllServer() {
        servers.clear();
    }

    public synchronized String encodeServerConfig(String guid, ServerConfig config) {
        servers.put(guid, config);
        return guid;
    }
}
