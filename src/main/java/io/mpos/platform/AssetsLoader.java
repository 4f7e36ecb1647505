/*
 * Opens a named resource as an InputStream and reports read failures through IOException.
 */
package io.mpos.platform;

import java.io.IOException;
import java.io.InputStream;

public interface AssetsLoader {
    InputStream getResourceAsInputStream(String file) throws IOException;
}
