/*
 * Kinds of display update: text, PIN entry or lights.
 */
package io.mpos.accessories.displayupdate;

public enum DisplayUpdateType {
    TEXT,
    PIN,
    LIGHTS
}
