/*
 * Gson target for startVpn's JSON, holding its vpn_server_list array.
 */
package com.evlavio.blingvpn.channel;

import com.google.gson.annotations.SerializedName;
import com.evlavio.blingvpn.model.VpnServer;

import java.util.ArrayList;

class SpeedTestRequest {
    @SerializedName("vpn_server_list")
    ArrayList<VpnServer> vpnServers = null;
}
