/*
 * Holds one sender per remote command type, all built together from the same Context and Fragment,
 * and returns the sender that matches a RemoteCommandType. Callers get the factory through the
 * static accessor, then ask for a sender either by type or through a typed getter. The same sender
 * objects come back on every later lookup until a new factory is built.
 */
package com.belvevia.universalremotecontrol.commands;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.belvevia.universalremotecontrol.enums.RemoteCommandType;

public class RemoteCommandFactory {

    private static RemoteCommandFactory singletonFactory = null;

    /**
     * Only clears the static reference; senders already handed out keep the Context and Fragment
     * they were built with.
     */
    public static void Dispose() {
        singletonFactory = null;
    }

    /**
     * Builds a fresh factory on every call and stores it in the static field, so senders from an
     * earlier factory are not the ones that later lookups on the new one return.
     */
    public static RemoteCommandFactory getSingletonFactory(Context context, Fragment parentFragment) {
        singletonFactory = new RemoteCommandFactory(context, parentFragment);
        return singletonFactory;
    }

    private RemoteCommandFactory(Context context, Fragment parentFragment) {
        telnetCommand = new SendTelnetCommand(context, parentFragment);
        telnetSamsungCommand = new SendTelnetSamsungCommand(context, parentFragment);
        telnetIntegraCommand = new SendTelnetIntegraCommand(context, parentFragment);
        telnetLgCommand = new SendTelnetLgCommand(context, parentFragment);
        telnetPanasonicCommand = new SendTelnetPanasonicCommand(context, parentFragment);
        webCommand = new SendWebCommand(context, parentFragment);
    }

    private SendTelnetCommand telnetCommand;
    private SendTelnetSamsungCommand telnetSamsungCommand;
    private SendTelnetIntegraCommand telnetIntegraCommand;
    private SendTelnetLgCommand telnetLgCommand;
    private SendTelnetPanasonicCommand telnetPanasonicCommand;
    private SendWebCommand webCommand;

    /**
     * A type with no case leaves the result null, and a null type throws NullPointerException from
     * the switch, so callers must pass one of the six handled constants.
     */
    public RemoteCommand getRemoteCommand(RemoteCommandType remoteCommandType) {
        RemoteCommand remoteCommand = null;
        switch (remoteCommandType){
            case TELNET:
                remoteCommand = telnetCommand;
                break;
            case TELNET_INTEGRA:
                remoteCommand = telnetIntegraCommand;
                break;
            case TELNET_LG:
                remoteCommand = telnetLgCommand;
                break;
            case TELNET_PANASONIC:
                remoteCommand = telnetPanasonicCommand;
                break;
            case TELNET_SAMSUNG:
                remoteCommand = telnetSamsungCommand;
                break;
            case WEB:
                remoteCommand = webCommand;
                break;
        }
        return remoteCommand;
    }

    public SendTelnetCommand getTelnetCommand() {
        return telnetCommand;
    }

    public SendTelnetIntegraCommand getTelnetIntegraCommand() {
        return telnetIntegraCommand;
    }

    public SendTelnetLgCommand getTelnetLgCommand() {
        return telnetLgCommand;
    }

    public SendTelnetPanasonicCommand getTelnetPanasonicCommand() {
        return telnetPanasonicCommand;
    }

    public SendTelnetSamsungCommand getTelnetSamsungCommand() {
        return telnetSamsungCommand;
    }

    public SendWebCommand getWebCommand() {
        return webCommand;
    }
}
