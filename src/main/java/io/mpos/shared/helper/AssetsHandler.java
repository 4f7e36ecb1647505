/*
 * Loads bundled resource files through a platform AssetsLoader and checks each one against an
 * expected SHA-256 checksum before handing out its content. A single instance is created by the
 * first init call, and getInstance returns null until then. The constructor seeds the checksum of
 * checksums.json, then reads that file through the same check to obtain the checksums of all other
 * assets. Every reading path goes through resolveAndCheckAsset: open, hash completely, compare,
 * then reopen. Names that have matched once are remembered, so later reads skip hashing.
 */
package io.mpos.shared.helper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.MapType;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.logger.Log;
import io.mpos.platform.AssetsLoader;
import io.mpos.shared.processors.payworks.services.response.BackendObjectMapper;
import io.mpos.specs.helper.ByteHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public final class AssetsHandler {

    private static final String TAG = AssetsHandler.class.getSimpleName();

    private final AssetsLoader mAssetsLoader;

    /**
     * Assets whose hash has already matched. Membership makes checkIntegrity return early without
     * reading the stream.
     */
    private final Set<String> mChecked = new HashSet<>();
    /**
     * Maps each asset name to its expected SHA-256 as hex. The computed value is lowercased before
     * comparing, so entries must be lowercase to match.
     */
    private final Map<String, String> mChecksums = new HashMap<>();
    /**
     * One digest shared by every check. Calling digest() resets it for the next asset, which is
     * one reason checkIntegrity is synchronized.
     */
    private MessageDigest mMessageDigest;

    static ObjectMapper mMapper = new BackendObjectMapper();

    static AssetsHandler INSTANCE;

    /**
     * Returns null until init has run.
     */
    public static synchronized AssetsHandler getInstance() {
        return INSTANCE;
    }

    private AssetsHandler(AssetsLoader aAssetsLoader) {
        mAssetsLoader = aAssetsLoader;

        try {
            mMessageDigest = MessageDigest.getInstance("SHA-256");
            // Runs only after the digest exists, because loading checksums.json goes through
            // checkIntegrity, which hashes with mMessageDigest.
            initChecksums();
        } catch (NoSuchAlgorithmException e) {
        }
    }

    /**
     * Decodes the whole stream as UTF-8 by repeatedly reading into the buffer until read returns
     * -1, appending each chunk.
     */
    private String getStringFromInputStream(BufferedInputStream is) throws IOException {
        char[] buf = new char[0x1000]; // 4K
        int r;
        Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8);
        StringWriter sw = new StringWriter();
        while (true) {
            r = reader.read(buf);
            if (-1 == r)
                break;
            sw.write(buf, 0, r);
        }
        return sw.toString();
    }

    /**
     * The first call wins; later calls with a different loader leave the existing instance
     * unchanged.
     */
    public static synchronized void init(AssetsLoader loader) {
        if (INSTANCE == null)
            INSTANCE = new AssetsHandler(loader);
    }

    private void initChecksums() {
        // Seeds the checksum for checksums.json itself, so that the next line can verify that file
        // before its entries are added to the table.
        mChecksums.put("checksums.json", "ca3ce6df2c5b71faa8dc21c7cf93872b2de705bddfe8b7a6dcd152d6cd1778b8");
        Map<String, String> checksums = mapJSONAsset("checksums.json", String.class);
        mChecksums.putAll(checksums);
    }

    private String readStreamIntoString(InputStream is) {
        // The \A delimiter matches only at the start of input, so the single token is the entire
        // stream; an empty stream yields "".
        Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Returns null for a null name, when the loader throws IOException, or when the loader yields
     * no stream.
     */
    private BufferedInputStream resolveAsset(String asset) {
        if (asset == null)
            return null;

        InputStream inputStream = null;
        try {
            inputStream = mAssetsLoader.getResourceAsInputStream(asset);
        } catch (IOException e) {
            Log.e(TAG, "Resource not found: " + asset);
        }

        if (inputStream != null) {
            return new BufferedInputStream(inputStream);
        } else {
            return null;
        }
    }

    /**
     * The checks run in a fixed order. A null stream or an asset without a checksum entry throws
     * SDK_RESOURCES_NOT_FOUND. An asset already verified returns without reading. Otherwise the
     * stream is hashed to its end and compared. A match records the name, and a difference throws
     * SDK_RESOURCES_MODIFIED.
     */
    protected synchronized void checkIntegrity(String aAsset, InputStream aInputStream) throws MposRuntimeException {
        if (aInputStream == null) {
            throw new MposRuntimeException(ErrorType.SDK_RESOURCES_NOT_FOUND, "resource not found=" + aAsset);
        }

        if (!mChecksums.containsKey(aAsset)) {
            throw new MposRuntimeException(ErrorType.SDK_RESOURCES_NOT_FOUND, "can't check resource integrity, because resource checksum is unavailable. Asset=" + aAsset);
        }

        if (mChecked.contains(aAsset)) {
            return;
        }

        try {
            byte[] buffer = new byte[1024];
            int read = 0;
            while ((read = aInputStream.read(buffer)) != -1) {
                mMessageDigest.update(buffer, 0, read);
            }

            String expected = mChecksums.get(aAsset);
            String actual = ByteHelper.toHexShortString(mMessageDigest.digest()).toLowerCase();
            if (!expected.equals(actual)) {
                Log.e(TAG, "checksum mismatch. asset=" + aAsset + " expected=" + expected + " actual=" + actual);
                throw new MposRuntimeException(ErrorType.SDK_RESOURCES_MODIFIED, "checksum mismatch resource=" + aAsset);
            } else {
                mChecked.add(aAsset);
            }
            aInputStream.close();
        } catch (IOException e) {
            Log.e(TAG, "can't open/read given asset=" + aAsset, e);
            throw new MposRuntimeException(ErrorType.SDK_RESOURCES_NOT_FOUND, "missing or malformed resource=" + aAsset);
        }
    }

    /**
     * Only tests whether the loader can open the asset. No checksum is consulted, so an asset
     * without a table entry still counts as present.
     */
    public boolean isAssetPresent(String asset) {
        InputStream bufferedInputStream = resolveAsset(asset);
        if (bufferedInputStream != null) {
            try {
                bufferedInputStream.close();
            } catch (IOException e) {
            } // Swallow
            return true;
        }
        return false;
    }

    /**
     * Shortcut for JSON objects whose keys are plain strings, such as the checksum table.
     */
    public <T> Map<String, T> mapJSONAsset(String asset, Class<T> type) {
        return mapJSONAssetGeneric(asset, String.class, type);
    }

    public <S, T> Map<S, T> mapJSONAssetGeneric(String asset, Class<S> keyType, Class<T> valueType) {
        // Throws before any parsing if the asset is missing, has no checksum entry or does not
        // match its checksum.
        BufferedInputStream bufferedInputStream = resolveAndCheckAsset(asset);

        String json = null;
        try {
            json = getStringFromInputStream(bufferedInputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Map<S, T> result = null;
        try {
            // Builds a Map type from the given key and value classes so that Jackson converts
            // entries to those types. A parse failure becomes an INTERNAL_INCONSISTENCY runtime
            // exception.
            MapType mapType = mMapper.getTypeFactory().constructMapType(Map.class, keyType, valueType);
            result = mMapper.readValue(json, mapType);
        } catch (IOException e) {
            Log.e(TAG, "failed to read map JSON from resource=" + asset, e);
            throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "failed to read payment schemes resource. reason=" + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Reads a verified asset as one UTF-8 string; a missing or mismatching asset throws from
     * resolveAndCheckAsset.
     */
    public String readAssetIntoString(String asset) {
        BufferedInputStream bufferedInputStream = resolveAndCheckAsset(asset);
        if (bufferedInputStream == null) {
            return null;
        }

        return readStreamIntoString(bufferedInputStream);
    }

    public BufferedInputStream resolveAndCheckAsset(String asset) throws MposRuntimeException {
        InputStream inputStream = resolveAsset(asset);
        // Hashing reads the first stream to its end and closes it on a match. The caller therefore
        // receives a second stream that starts at byte zero.
        checkIntegrity(asset, inputStream);
        return resolveAsset(asset); // It must be created again, so that checkIntegrity does not influence state
    }
}
