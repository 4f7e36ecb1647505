package com.velneria.timapi;

/**
 * Contains build Information
 *
 * @exclude
 */
final class InternalBuildInfo {
    /**
     * Version and build date constants; nothing in these files reads them.
     */
    static final String VERSION = "3.3.1-53";
    static final String DATE = "2017-12-12";
}
