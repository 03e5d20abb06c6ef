/*
 * Defines the single operation every remote command type provides: sending a command string with
 * its type, target page and pause.
 */
package com.belvevia.universalremotecontrol.commands;

import com.belvevia.universalremotecontrol.data.Page;

public abstract class RemoteCommand {
	
	public abstract void sendCommand(String command, String type, Page page, int pause);
}
