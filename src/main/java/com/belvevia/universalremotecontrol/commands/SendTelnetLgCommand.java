/*
 * Turns a slash-separated hex command into raw bytes and wraps it in a fixed frame that holds two
 * length fields. The frame sits between an optional hex prefix and suffix and goes out through an
 * AsyncTaskSocketIntegra.
 */
package com.belvevia.universalremotecontrol.commands;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.belvevia.universalremotecontrol.data.Page;

public class SendTelnetLgCommand extends RemoteCommand {
    private static final String TAG = "SendTelnetLgCommand";

    private final Context context;
    private final Fragment fragment;

    public SendTelnetLgCommand(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public void sendCommand(String command, String type, Page page, int pause) {
        String host = page.getIp();
        String port = page.getPort();
        String pref = page.getPref();
        String suf = page.getSuf();

        String prefString = "";

        // The port is parsed before any framing, so a bad port ends the call early with
        // NumberFormatException.
        AsyncTaskSocketIntegra telnetTaskLg = new AsyncTaskSocketIntegra(context,  fragment, pause, host, Integer.parseInt(port));

        if (pref != null && pref.trim().length() > 0) {
            for (String s : pref.split("/")) {
                prefString = prefString + Character.toString((char) Integer.parseInt(s, 16));
            }
        }

        String sufString = "";
        if (suf != null && suf.trim().length() > 0) {
            for (String s : suf.split("/")) {
                sufString = sufString + Character.toString((char) Integer.parseInt(s, 16));
            }
        }

        String commandByte = "";
        // Empty tokens are skipped, so "01//02" gives the two bytes 0x01 and 0x02.
        for (String s : command.split("/")) {
            if (s != null && !s.isEmpty()) {
                commandByte = commandByte + Character.toString((char) Integer.parseInt(s, 16));
            }
        }

        String completeCommand;
        // Two length fields come from the token count n: 7 + n and 3 + n. For "01/02" they are 9
        // and 5.
        int outerLength = 2 + 5 + command.split("/").length;
        char outerLengthChar = (char) outerLength;
        char c0x08 = (char) Integer.parseInt("08", 16);
        char c0x01 = (char) Integer.parseInt("01", 16);
        char c0x1a = (char) Integer.parseInt("1a", 16);
        int innerLength = 3 + command.split("/").length;
        char innerLengthChar = (char) innerLength;

        // The frame order is prefix, outer length, bytes 0x08 0x01 0x1a, inner length, 0x08,
        // command bytes, then suffix. Moving any piece shifts every byte after it, and neither
        // length field counts the prefix or suffix.
        completeCommand = prefString + outerLengthChar + c0x08 + c0x01 + c0x1a + innerLengthChar + c0x08 + commandByte + sufString;
        telnetTaskLg.execute(completeCommand);
    }
}
