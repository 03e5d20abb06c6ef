package com.belvevia.universalremotecontrol.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Wi-Fi state, local addresses and the MAC addresses of hosts on the local network.
 */
public class NetworkHelper {
    private static final String TAG = "NetworkHelper";
    private static final String UNKNOWN_MAC = "00:00:00:00:00:00";

    /**
     * True while Wi-Fi is connected.
     */
    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }

    /**
     * The first non-loopback IPv4 address of this host, or null.
     */
    public static String getIPv4Address() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String address = getIPv4Address(ni);
                if (!ni.isLoopback() && address != null) {
                    return address;
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * The interface's first IPv4 address as text, or null.
     */
    public static String getIPv4Address(NetworkInterface networkInterface) {
        for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
            if (address instanceof Inet4Address) {
                return address.getHostAddress();
            }
        }
        return null;
    }

    /**
     * The MAC address that the ARP table (/proc/net/arp) gives for the IP, or 00:00:00:00:00:00.
     */
    public static String getMacAddress(String ip) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Columns: IP address, HW type, Flags, HW address, Mask, Device.
                String[] columns = line.trim().split("\\s+");
                if (columns.length > 3 && columns[0].equals(ip) && columns[3].length() >= 17) {
                    return columns[3];
                }
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        return UNKNOWN_MAC;
    }

    /**
     * The interface that holds the IPv4 address of the Wi-Fi connection, or null.
     */
    public static NetworkInterface getWifiNetworkInterface(WifiManager wifiManager) {
        // WifiInfo gives the address as an int, its first octet in the lowest byte.
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return null;
        }
        try {
            byte[] bytes = {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
            return NetworkInterface.getByInetAddress(InetAddress.getByAddress(bytes));
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }
}
