/*
 * Lists manufacturers with their display names; the help dialog shows these names for the
 * companies of the main pages.
 */
package com.belvevia.universalremotecontrol.enums;

/**
 * Компании
 * 
 */
public enum RemoteCompany {

	DENON("Denon"),
	DREAM_MULTIMEDIA("Dream Multimedia"),
	LG_ELECTRONICS("LG Electronic"),
	MARANTZ("Marantz"),
	ONKYO("Onkyo"),
	PANASONIC("Panasonic"),
	BELVEVIA("BelveVia"),
	SAMSUNG("Samsung"),
	SHARP("Sharp"),
	TINY_CONTROL("TinyControl");

	private String text;

	RemoteCompany(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/**
	 * Matches the display name ignoring case, so "samsung" returns SAMSUNG; spaces must match too,
	 * otherwise IllegalArgumentException is thrown.
	 */
	public static RemoteCompany fromString(String text) {
		if (text != null) {
			for (RemoteCompany b : RemoteCompany.values()) {
				if (text.equalsIgnoreCase(b.text)) {
					return b;
				}
			}
		}
		throw new IllegalArgumentException("No constant with text " + text + " found");
	}

}
