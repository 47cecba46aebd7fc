package com.lansatra.console.util;

import java.util.Locale;

import javax.swing.JComponent;

/**
 * Sets the language of the user interface.
 */
public class Localization {

	public static void setEnglishUILanguage() {
		Locale.setDefault(Locale.ENGLISH);
		JComponent.setDefaultLocale(Locale.ENGLISH);
	}
}
