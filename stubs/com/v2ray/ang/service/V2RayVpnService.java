// Stand-in for the V2Ray engine's VPN service: a VpnService with no proxy core and no tunnel.
package com.v2ray.ang.service;

import android.net.VpnService;

public class V2RayVpnService extends VpnService {
}
