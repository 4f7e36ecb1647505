package com.velneria.timapi.constants;

/**
 * Flags of a print option. No flag is defined by this core: callers pass an empty set.
 */
public enum PrintFlag {
}
