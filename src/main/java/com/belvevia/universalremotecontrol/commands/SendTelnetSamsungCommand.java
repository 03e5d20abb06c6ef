/*
 * Sends a command as two binary messages in one AsyncTaskSocketIntegra call. The first identifies
 * this device by its local IPv4 address, a fixed id and a name, all Base64-encoded. The second
 * carries the Base64 command after a code-type byte. Every length field is written as a two-char
 * little-endian value by intToLittleEndianString.
 */
package com.belvevia.universalremotecontrol.commands;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.util.Base64;

import com.belvevia.universalremotecontrol.data.Page;
import com.belvevia.universalremotecontrol.helpers.NetworkHelper;

import java.net.NetworkInterface;

public class SendTelnetSamsungCommand extends RemoteCommand {

	private static final String TAG = "SendTelnetSamsungCommand";

	private final Context context;
	private final Fragment fragment;

	/**
	 * Set by sendCommand and read by getCommandPartTwo, so part two must be built after it is
	 * assigned. It must be hex, because it becomes the first opener byte.
	 */
	private String codeType;

	public SendTelnetSamsungCommand(Context context, Fragment fragment) {
		this.context = context;
		this.fragment = fragment;
	}

	@Override
	public void sendCommand(String command, String type, Page page, int pause) {

		codeType = type;

		String host = page.getIp();
		int port = 0;
		if (page.getPort() != null && !page.getPort().isEmpty()) {
			port = Integer.parseInt(page.getPort());
		}

        AsyncTaskSocketIntegra telnetTaskSamsung = new AsyncTaskSocketIntegra(context, fragment, pause, host, port);

		String stringCommand;
		String comLog = getCommandPartOne(command);
		stringCommand = getCommandPartTwo(command);
		telnetTaskSamsung.execute(comLog, stringCommand);
	}

	private String getCommandPartOne(String command) {
		String ipAddress;
		NetworkInterface wifiNetworkInterface = NetworkHelper.getWifiNetworkInterface((WifiManager) context.getSystemService(Context.WIFI_SERVICE));

		if (wifiNetworkInterface != null) {
			ipAddress = NetworkHelper.getIPv4Address(wifiNetworkInterface);
		} else {
			ipAddress = NetworkHelper.getIPv4Address();
		}
		if (ipAddress == null) {
			ipAddress = "0.0.0.0";
		}

		String rcdIP = Base64.encodeToString(ipAddress.getBytes(), Base64.NO_WRAP);
		String uniqueID = "bflm734psvz";
		uniqueID = Base64.encodeToString(uniqueID.getBytes(), Base64.NO_WRAP);
		String name = "UniversalRemoteControl.example";
		name = Base64.encodeToString(name.getBytes(), Base64.NO_WRAP);

		int lengthIP = rcdIP.length();
		int lengthID = uniqueID.length();
		int lengthName = name.length();
		// The extra 8 counts the two marker bytes appended next plus the three 2-char length
		// fields. With 12, 16 and 40 chars of Base64 the payload is 76.
		int payloadLength = lengthIP + lengthID + lengthName + 2 + 6;

		StringBuilder sb = new StringBuilder();
		String opener = "00/13/00/69/70/68/6f/6e/65/2e/69/61/70/70/2e/73/61/6d/73/75/6e/67";

		for (String s : opener.split("/")) {
			sb.append((char) Integer.parseInt(s, 16));
		}

		sb.append(intToLittleEndianString(payloadLength));
		char c0x64 = (char) Integer.parseInt("64", 16);
		sb.append(c0x64);
		char c0x00 = (char) Integer.parseInt("00", 16);
		sb.append(c0x00);
		sb.append(intToLittleEndianString(lengthIP));
		sb.append(rcdIP);
		sb.append(intToLittleEndianString(lengthID));
		sb.append(uniqueID);
		sb.append(intToLittleEndianString(lengthName));
		sb.append(name);

		return sb.toString();
	}

	private String getCommandPartTwo(String command) {

		StringBuilder sb = new StringBuilder();
		String opener = codeType + "/13/00/69/70/68/6f/6e/65/2e/69/61/70/70/2e/73/61/6d/73/75/6e/67";
		for (String s : opener.split("/")) {
			sb.append((char) Integer.parseInt(s, 16));
		}

		String commandEncoded = Base64.encodeToString(command.getBytes(), Base64.NO_WRAP);
		int codeTypeInt = Integer.parseInt(codeType, 16);
		// The 2 + (3 - type) term counts the bytes written before the command: the type byte, an
		// extra 0x00 only for "00", one 0x00 and the 2-char length. For "00" and a 6-byte command
		// (8 Base64 chars) the total is 13.
		int commandAndtypeEncodedSize = 2 + (3 - codeTypeInt) + commandEncoded.length();
		sb.append(intToLittleEndianString(commandAndtypeEncodedSize));
		sb.append((char) codeTypeInt);
		if (codeType.contentEquals("00")) {
			char c0x00 = (char) Integer.parseInt("00", 16);
			sb.append(c0x00);
		}
		char c0x00 = (char) Integer.parseInt("00", 16);
		sb.append(c0x00);
		int commandEncodedSize = commandEncoded.length();
		sb.append(intToLittleEndianString(commandEncodedSize));
		sb.append(commandEncoded);
		return sb.toString();
	}

	/**
	 * The low char is the number mod 256 and the high char is the number / 256, so 300 gives chars
	 * 44 and 1. Values from 65536 up produce a high char above 255.
	 */
	private String intToLittleEndianString(int number) {
		StringBuilder sb = new StringBuilder();
		sb.append((char) (number - (number / 256) * 256));
		sb.append((char) (number / 256));
		return sb.toString();
	}
}
