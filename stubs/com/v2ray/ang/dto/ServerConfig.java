// Stand-in for the V2Ray engine's server config (the engine is not served by any registry here).
package com.v2ray.ang.dto;

public class ServerConfig {

    public static final Companion Companion = new Companion();

    private final EConfigType configType;
    private String remarks;
    private V2rayConfig fullConfig;

    private ServerConfig(EConfigType configType) {
        this.configType = configType;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setFullConfig(V2rayConfig fullConfig) {
        this.fullConfig = fullConfig;
    }

    public static final class Companion {
        public ServerConfig create(EConfigType configType) {
            return new ServerConfig(configType);
        }
    }
}
