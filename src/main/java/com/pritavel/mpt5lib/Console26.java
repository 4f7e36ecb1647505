package com.pritavel.mpt5lib;

/**
 * Font Consolas 26 for the monospace print rows.
 * The glyph data are not held here; the font stays null.
 */
public class Console26 {
    /**
     * Stays null, so any code drawing with this font has to check for null first.
     */
    public FontGUI.GUI_FONT GUI_FontConsolas26 = null;
}
