package com.velneria.timapi;

/**
 * Result of a system information request. This core sends no such request; the type exists for the
 * listener callback.
 */
public class SystemInformationResponse {
}
