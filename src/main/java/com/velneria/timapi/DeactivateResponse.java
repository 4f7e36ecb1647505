package com.velneria.timapi;

/**
 * Result of a deactivation (the terminal's shift was closed).
 */
public class DeactivateResponse {
}
