package io.mpos.shared.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import io.mpos.android.shared.AndroidAssetsLoader;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * Every SDK asset that ships passes the checksum check (checksums.json itself against the pinned
 * hash, the others against checksums.json), and an asset without a checksum is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ShippedAssetsTest {

    @Test
    public void shippedAssetsPassTheIntegrityCheck() {
        // The handler must be initialised with a loader before getInstance is called.
        AssetsHandler.init(new AndroidAssetsLoader(RuntimeEnvironment.getApplication()));
        AssetsHandler assets = AssetsHandler.getInstance();

        Map<String, String> checksums = assets.mapJSONAsset("checksums.json", String.class);
        // Each asset listed in checksums.json is read through the checksum check. The asset name
        // serves as the assertion message, so a failure shows which asset failed.
        for (String asset : checksums.keySet()) {
            assertNotNull(asset, assets.readAssetIntoString(asset));
        }
        try {
            // This name has no entry in checksums.json, so resolving it must throw instead of
            // returning content.
            assets.resolveAndCheckAsset("io.payworks.mpos.l10n/receipts/receipt-xx_XX.json");
            fail("an asset without checksum must be refused");
        } catch (MposRuntimeException e) {
            assertEquals(ErrorType.SDK_RESOURCES_NOT_FOUND, e.getError().getErrorType());
        }
    }
}
