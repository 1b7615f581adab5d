package de.evbenia.core.ui.system;

/**
 * Debug system.
 */
public class Debug {

    private static final boolean DEBUG = false;
    
    /**
     * Debug output hook; currently does nothing.
     * @param txt message
     */
    public static void println ( String txt ) {}
    
}
