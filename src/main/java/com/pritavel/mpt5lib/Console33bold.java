package com.pritavel.mpt5lib;

/**
 * Font Consolas 33 bold for the monospace print rows.
 * Compile level (issue 8); the glyph data come with the Pritavel issue.
 */
public class Console33bold {
    /**
     * Null unless assigned elsewhere; code that reads it must allow for null.
     */
    public FontGUI.GUI_FONT GUI_FontConsolas33bold = null;
}
