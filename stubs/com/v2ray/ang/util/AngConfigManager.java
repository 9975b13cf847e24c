// Stand-in for the V2Ray engine's config import: keeps what was imported in MmkvManager's store.
package com.v2ray.ang.util;

import com.v2ray.ang.dto.ServerConfig;

import java.util.UUID;

public final class AngConfigManager {

    public static final AngConfigManager INSTANCE = new AngConfigManager();

    private AngConfigManager() {
    }

    public void importConfig(String config, String subscriptionId, ServerConfig selected) {
        synchronized (MmkvManager.INSTANCE) {
            MmkvManager.INSTANCE.servers.put(UUID.randomUUID().toString(), config);
        }
    }

    /**
     * Imports every non-blank line as one link.
     */
    public void importBatchConfig(String links, String subscriptionId, boolean append) {
        for (String link : links.split("\\s*\n\\s*")) {
            if (!link.trim().isEmpty()) {
                importConfig(link.trim(), subscriptionId, null);
            }
        }
    }
}
