/*
 * Gives the platform asset loader access to the app's bundled asset files, opening each by path
 * through the Context's AssetManager and returning a stream that the caller must close.
 */
package io.mpos.android.shared;

import android.content.Context;

import io.mpos.platform.AssetsLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the SDK's bundled files from the app's assets folder.
 */
public class AndroidAssetsLoader implements AssetsLoader {

    private final Context context;

    public AndroidAssetsLoader(Context context) {
        this.context = context;
    }

    @Override
    public InputStream getResourceAsInputStream(String file) throws IOException {
        return context.getAssets().open(file);
    }
}
