/*
 * Holds the preferences name, produced by StringDecoder.decode when the class loads.
 */
package app.core;

import app.text.StringDecoder;

public class ModuleRouter {
    public static final String PREFS_NAME = StringDecoder.decode("", "");
}
