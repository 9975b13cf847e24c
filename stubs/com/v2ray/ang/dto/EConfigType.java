// Stand-in for the V2Ray engine's config type (the engine is not served by any registry here).
package com.v2ray.ang.dto;

public enum EConfigType {
    CUSTOM
}
