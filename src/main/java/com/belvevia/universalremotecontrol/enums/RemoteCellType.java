/*
 * Maps each button type to the lowercase text that names it, and turns such text back into a
 * constant.
 */
package com.belvevia.universalremotecontrol.enums;

/**
 * Типы кнопок
 * 
 */
public enum RemoteCellType {
	
	ANALOG_BYTTON("analog_button"),
	BUTTON("button"),
	IMAGE_BUTTON("image_button"),
	INTERNET_BUTTON("internet_button"),
	LABEL("label"),
	LED_BUTTON("led_button"),
	MACRO("makro"),
	NUMBER_DIALOG("num_dialog"),
	SLIDER("slider"),
	TEXT_DIALOG("text_dialog");
	
	private String text;

	RemoteCellType(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/**
	 * Scans the constants in declaration order and compares without case, so "BUTTON" yields
	 * BUTTON; null or unknown text throws IllegalArgumentException.
	 */
	public static RemoteCellType fromString(String text) {
		if (text != null) {
			for (RemoteCellType b : RemoteCellType.values()) {
				if (text.equalsIgnoreCase(b.text)) {
					return b;
				}
			}
		}
		throw new IllegalArgumentException("No constant with text " + text + " found");
	}

}
