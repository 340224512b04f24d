/*
 * Describes one server, parsed by Gson from short JSON keys and passed through a Parcel, for
 * example in CoreServiceLauncher's start intent. getName, getHost and getIp all return the address
 * field, and the n-keyed host field is only carried through the Parcel. The cipher keeps its
 * aes-256-cfb default when the JSON omits m, because Gson uses the no-argument constructor.
 */
package com.evlavio.blingvpn.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VpnServer implements Parcelable {

    @SerializedName("a")
    private String address = null;

    @SerializedName("r")
    private int port = 0;

    @SerializedName("m")
    private String cipher = "aes-256-cfb";

    @SerializedName("p")
    private String password = null;

    @SerializedName("region_code")
    private String regionCode = null;

    @SerializedName("region_uuid")
    private String regionUuid = null;

    @SerializedName("n")
    private String host = null;

    @SerializedName("k")
    private int level = 0;

    @SerializedName("vip")
    private int vipOnly = 0;

    @SerializedName("ad_unit")
    private String adUnitId = null;

    public VpnServer() {
    }

    public VpnServer(Parcel in) {
        // Reads mirror writeToParcel exactly: address, port, cipher, password, regionCode,
        // regionUuid, host, level, vipOnly, adUnitId. A new field must be added at the same
        // position in both methods.
        address = in.readString();
        port = in.readInt();
        cipher = in.readString();
        password = in.readString();
        regionCode = in.readString();
        regionUuid = in.readString();
        host = in.readString();
        level = in.readInt();
        vipOnly = in.readInt();
        adUnitId = in.readString();
    }

    public String getAdUnit() {
        return this.adUnitId;
    }

    public String getName() {
        return this.address;
    }

    // "a" holds the server address and "r" its port; the probe and the tunnel both use them.
    public String getHost() {
        return this.address;
    }

    public String getIp() {
        return this.address;
    }

    public int getPort() {
        return this.port;
    }

    public String getCipher() {
        return this.cipher;
    }

    public String getPassword() {
        return this.password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getLevel() {
        return this.level;
    }

    public String getRegionCode() {
        return this.regionCode;
    }

    public String getRegionUuid() {
        return this.regionUuid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeInt(port);
        dest.writeString(cipher);
        dest.writeString(password);
        dest.writeString(regionCode);
        dest.writeString(regionUuid);
        dest.writeString(host);
        dest.writeInt(level);
        dest.writeInt(vipOnly);
        dest.writeString(adUnitId);
    }

    /**
     * Android looks up this static CREATOR field to rebuild servers from a Parcel, which lets an
     * ArrayList of them travel as a parcelable intent extra.
     */
    public static final Creator<VpnServer> CREATOR = new Creator<VpnServer>() {
        @Override
        public VpnServer createFromParcel(Parcel in) {
            return new VpnServer(in);
        }

        @Override
        public VpnServer[] newArray(int size) {
            return new VpnServer[size];
        }
    };
}
