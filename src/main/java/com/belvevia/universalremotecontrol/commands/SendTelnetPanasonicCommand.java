/*
 * Builds a complete HTTP POST request by hand, with headers and a SOAP envelope that carries the
 * command as the key event. The whole request is written as one string through an
 * AsyncTaskSocketIntegra to the page's host and port. The page's prefix and suffix are not used.
 */
package com.belvevia.universalremotecontrol.commands;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.belvevia.universalremotecontrol.data.Page;

public class SendTelnetPanasonicCommand extends RemoteCommand {

    private static final String TAG = "SendTelnetPanasonicCommand";

    private final Context context;
    private final Fragment fragment;

    public SendTelnetPanasonicCommand(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public void sendCommand(String command, String type, Page page, int pause) {
        String host = page.getIp();
        String port = page.getPort();
        AsyncTaskSocketIntegra telnetTask = new AsyncTaskSocketIntegra(context, fragment, pause, host, Integer.parseInt(port));
        // The body is split around the key so that its fixed parts can be measured for
        // Content-Length before the command is inserted.
        StringBuilder bodyBeforeKey = new StringBuilder();
        StringBuilder bodyAfterKey = new StringBuilder();
        bodyBeforeKey.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        bodyBeforeKey.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"\n");
        bodyBeforeKey.append("s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n");
        bodyBeforeKey.append(" <s:Body>\n");
        bodyBeforeKey.append("  <u:X_SendKey xmlns:u=\"urn:panasonic-com:service:p00NetworkControl:1\">\n");
        bodyBeforeKey.append("   <X_KeyEvent>");
        bodyAfterKey.append("</X_KeyEvent>\n  </u:X_SendKey>\n </s:Body>\n");
        bodyAfterKey.append("</s:Envelope>\n");

        String strCommand;
        // Content-Length is the sum of the three body parts' char counts, so any edit to the
        // envelope text made through these builders updates it automatically.
        int contentLength = bodyBeforeKey.length() + command.length() + bodyAfterKey.length();
        strCommand = "POST /nrc/control_0 HTTP/1.1\r\n";
        strCommand = strCommand + "User-Agent: Panasonic Android VR-CP UPnP/2.0\r\n";
        strCommand = strCommand + "Host: " + host + ":" + port + "\r\n";
        strCommand = strCommand + "Content-Type: text/xml; charset=\"utf-8\"\r\n";
        strCommand = strCommand + "SOAPACTION: \"urn:panasonic-com:service:p00NetworkControl:1#X_SendKey\"\r\n";
        // The doubled CRLF ends the headers, and the body must follow directly for the stated
        // length to match.
        strCommand = strCommand + "Content-Length: " + contentLength + "\r\n\r\n";
        strCommand = strCommand + bodyBeforeKey.toString() + command + bodyAfterKey.toString();

        telnetTask.execute(strCommand);
    }
}
