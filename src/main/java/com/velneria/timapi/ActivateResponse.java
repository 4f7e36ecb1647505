package com.velneria.timapi;

/**
 * Result of an activation (the terminal's shift was opened).
 */
public class ActivateResponse {
}
