/*
 * Holds an IP address, MAC address, vendor, host name and a drawable resource id for one entry,
 * and implements Parcelable so entries can move between Android components. Setters fill the
 * fields one by one, and writeToParcel and readFromParcel must keep the same field order for
 * CREATOR to rebuild an instance.
 */
package com.belvevia.universalremotecontrol.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class SearchResult implements Parcelable {
    private int icon;
    private String ipAddress;
    private String macAddress;
    private String vendor;
    private String hostName;

    public static final Parcelable.Creator<SearchResult> CREATOR = new Parcelable.Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel in) {
            return new SearchResult(in);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };

    public SearchResult() {
    }

    public SearchResult(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Only the IP address is set here; the other strings stay null and icon stays 0 until their
     * setters run.
     */
    public SearchResult(String host) {
        ipAddress = host;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getHostName() {
        return hostName;
    }

    public int getIcon() {
        return icon;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getVendor() {
        return vendor;
    }

    public void setHostName(String value) {
        hostName = value;
    }

    public void setIcon(int drawableId) {
        icon = drawableId;
    }

    public void setIpAddress(String value) {
        ipAddress = value;
    }

    public void setMacAddress(String value) {
        // Upper-cases with the device locale, so "aa:bb:cc" is stored as "AA:BB:CC"; a null value
        // throws NullPointerException.
        macAddress = value.toUpperCase(Locale.getDefault());
    }

    public void setVendor(String value) {
        vendor = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int comes first, then the four strings, matching readFromParcel; null strings are
        // carried through the parcel as null.
        dest.writeInt(icon);
        dest.writeString(ipAddress);
        dest.writeString(macAddress);
        dest.writeString(vendor);
        dest.writeString(hostName);
    }

    private void readFromParcel(Parcel in) {
        icon = in.readInt();
        ipAddress = in.readString();
        macAddress = in.readString();
        vendor = in.readString();
        hostName = in.readString();
    }
}
