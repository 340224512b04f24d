/*
 * Carries a connection state, error code and progress value. It can be serialized with Gson
 * through its SerializedName keys and passed through a Parcel. The defaults are state 1,
 * ErrorCodes.codeUnknown and progress 0.
 */
package com.evlavio.blingvpn.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.evlavio.blingvpn.constant.ErrorCodes;

public class ConnectStatus implements Parcelable {

    /**
     * The default of 1 is one of the values that StateChecks.isDisconnected accepts.
     */
    @SerializedName("state")
    private int state = 1;

    @SerializedName("error_code")
    private int errorCode = ErrorCodes.codeUnknown;

    @SerializedName("progress")
    private int progress = 0;

    public ConnectStatus() {

    }

    public ConnectStatus(int state, int errorCode, int progress) {
        this.state = state;
        this.errorCode = errorCode;
        this.progress = progress;
    }

    public ConnectStatus(Parcel in) {
        // Reads must follow writeToParcel's order of state, errorCode, progress. Reordering either
        // side silently assigns values to the wrong fields.
        state = in.readInt();
        errorCode = in.readInt();
        progress = in.readInt();
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public int getProgress() {
        return this.progress;
    }

    public int getState() {
        return this.state;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
        dest.writeInt(errorCode);
        dest.writeInt(progress);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel and to
     * allocate typed arrays.
     */
    public static final Creator<ConnectStatus> CREATOR = new Creator<ConnectStatus>() {
        @Override
        public ConnectStatus createFromParcel(Parcel in) {
            return new ConnectStatus(in);
        }

        @Override
        public ConnectStatus[] newArray(int size) {
            return new ConnectStatus[size];
        }
    };

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setState(int state) {
        this.state = state;
    }
}
