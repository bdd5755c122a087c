/*
 * Looks up user interface strings by key in one resource bundle that is loaded once, when the
 * class initialises. Callers get a marked placeholder in place of an exception when a key is
 * missing.
 */
package mh;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Externalised user interface strings, read from the bundle mh.messages.
 */
public class Messages {
	private static final String BUNDLE_NAME = "mh.messages"; //$NON-NLS-1$

	/**
	 * If the bundle itself cannot be found, getBundle throws here and class initialisation fails,
	 * so every later getString call fails too.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * @return the text for key, or !key! if the bundle has no such key
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// Wrapping the key in '!' shows a missing translation plainly in the interface instead
			// of leaving a blank.
			return '!' + key + '!';
		}
	}
}
