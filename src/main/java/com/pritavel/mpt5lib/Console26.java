package com.pritavel.mpt5lib;

/**
 * Font Consolas 26 for the monospace print rows.
 * Compile level (issue 8); the glyph data come with the Pritavel issue.
 */
public class Console26 {
    /**
     * Null unless assigned elsewhere; code that reads it must allow for null.
     */
    public FontGUI.GUI_FONT GUI_FontConsolas26 = null;
}
