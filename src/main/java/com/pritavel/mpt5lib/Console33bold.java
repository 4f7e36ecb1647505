package com.pritavel.mpt5lib;

/**
 * Font Consolas 33 bold for the monospace print rows.
 * The glyph data are not held here; the font stays null.
 */
public class Console33bold {
    /**
     * Stays null, so any code drawing with this font has to check for null first.
     */
    public FontGUI.GUI_FONT GUI_FontConsolas33bold = null;
}
