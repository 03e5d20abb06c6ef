/*
 * Pairs each command type (a macro, web, or one of several telnet variants) with its text key, and
 * looks a constant up from that key.
 */
package com.belvevia.universalremotecontrol.enums;

/**
 * Тип команды
 * 
 */
public enum RemoteCommandType {

	MACRO("makro"),
	TELNET("telnet_standard"),
	TELNET_INTEGRA("telnet_integra"),
	TELNET_LG("telnet_lg"),
	TELNET_PANASONIC("telnet_panasonic"),
	TELNET_SAMSUNG("telnet_samsung"),
	WEB("web");

	private String text;

	RemoteCommandType(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/**
	 * Does a linear scan that ignores case, so "Telnet_LG" gives TELNET_LG, while null or an
	 * unmatched key ends in IllegalArgumentException.
	 */
	public static RemoteCommandType fromString(String text) {
		if (text != null) {
			for (RemoteCommandType b : RemoteCommandType.values()) {
				if (text.equalsIgnoreCase(b.text)) {
					return b;
				}
			}
		}
		throw new IllegalArgumentException("No constant with text " + text + " found");
	}

}
