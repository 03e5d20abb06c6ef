/*
 * Looks up a stored macro by name and replays each of its codes. For every code it copies the
 * connection settings into a Page and hands that Page to the sender the factory returns for the
 * code's service type.
 */
package com.belvevia.universalremotecontrol.commands;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.belvevia.universalremotecontrol.AdapterXML;
import com.belvevia.universalremotecontrol.data.MacroButton;
import com.belvevia.universalremotecontrol.data.MacroCode;
import com.belvevia.universalremotecontrol.data.Page;
import com.belvevia.universalremotecontrol.enums.RemoteCommandType;

import java.util.ArrayList;

public class SendMacro {

	private static final String TAG = "SendMacro";
	private final RemoteCommandFactory remoteCommandFactory;

    /**
     * Building this object replaces the factory's stored instance with one tied to the given
     * Context and Fragment.
     */
    public SendMacro(Context context, Fragment parentFragment) {
        remoteCommandFactory = RemoteCommandFactory.getSingletonFactory(context, parentFragment);
    }

    public void sendMacro(String name, Context context ) {

		AdapterXML inp = new AdapterXML();
		ArrayList<MacroButton> macros = inp.getMacro(context);
		
		// The macro list is read anew on each call, and names match ignoring case. Every matching
		// macro is sent, so macros with duplicate names send all their codes in list order.
		for (MacroButton mb : macros ){
			if (mb.getName().equalsIgnoreCase(name)){
				ArrayList<MacroCode> macrosCodes = mb.getMacroCodes();
				for (MacroCode mc : macrosCodes){
					//send
					Page pg = new Page();
					pg.setIp(mc.getIp());
					pg.setPort(mc.getPort());
					pg.setLogin(mc.getLogin());
					pg.setPassword(mc.getPassword());
					pg.setPref(mc.getPref());
					pg.setSuf(mc.getSuf());
					pg.setServiceType(mc.getServiceType() );

                    String codeStr = mc.getCode();
					String codeType = "";
					if (mc.getServiceType() == RemoteCommandType.TELNET_SAMSUNG){
						codeType = "00";
					}
					// Each code is sent with a fixed pause value of 500, and codeType stays empty
					// for every service type except the one checked above.
					remoteCommandFactory.getRemoteCommand(pg.getServiceType()).sendCommand(codeStr, codeType, pg, 500);

				}
			}
		}
	}
	
}
