// Stand-in for the V2Ray engine's config model: a Gson target that keeps no fields, since there
// is no core to read them.
package com.v2ray.ang.dto;

public class V2rayConfig {
}
