/*
 * Loads scheme definitions from a JSON asset into a static map keyed by each scheme's serialized
 * name, then answers per-scheme questions about AIDs, BIN ranges, names and magstripe rules. The
 * constructor and the static AID and name lookups call init first, which fills the shared map once
 * and adds an entry for the unknown scheme. An instance keeps only its key and reads each property
 * from the shared map on every call.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.PaymentDetailsSchemeSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentDetailsSchemesContainer {
    
    static final String assetFile = "io.payworks.mpos.resources/schemes.json";
    
    String key;
    
    /**
     * Shared by all instances; it stays empty until init replaces it with the parsed asset.
     */
    static Map<String, PaymentDetailsSchemeData> data = new HashMap<>();

    public static class PaymentDetailsSchemeDataBins {
        public int[][] excluded;
        public int[][] included;
    }

    public static class PaymentDetailsSchemeData {
        public String[] aids;
        public PaymentDetailsSchemeDataBins bins;
        public String name;
        public boolean magstripeAllowPinBypass;
        public int[] magstripeCoBrandedBins;
        public boolean magstripeForcePin;
        public boolean magstripeLimitServiceCodeChecks;
        public boolean magstripeSupported;
    }


    /**
     * A null scheme falls back to UNKNOWN, whose entry init always adds, so that key is always
     * found.
     */
    public PaymentDetailsSchemesContainer(PaymentDetailsScheme scheme) {
        init();
        scheme = scheme!=null?scheme:PaymentDetailsScheme.UNKNOWN;
        key = PaymentDetailsSchemeSerializer.getInstance().serialize(scheme);
    }
    
    public static String[] getAidsForScheme(PaymentDetailsScheme scheme) {
        init();
        scheme = scheme!=null? scheme:PaymentDetailsScheme.UNKNOWN;
        String key = PaymentDetailsSchemeSerializer.getInstance().serialize(scheme);
        PaymentDetailsSchemeData sData = data.get(key);
        // A scheme missing from the asset yields an empty array; the UNKNOWN entry is present but
        // its aids were never set, so this returns null for it.
        if(sData == null) {
            return new String[0];
        } else {
            return sData.aids;
        }
    }


    public static List<PaymentDetailsScheme> getAllValidSchemes() {
        // Capacity is one less than the enum size because UNKNOWN is skipped; the list keeps enum
        // declaration order.
        List<PaymentDetailsScheme> result = new ArrayList<>(PaymentDetailsScheme.values().length-1);
        for(PaymentDetailsScheme s : PaymentDetailsScheme.values()) {
            if(!s.equals(PaymentDetailsScheme.UNKNOWN))
            result.add(s);
        }
        return result;
    }

    static void init() throws MposRuntimeException {
        // Loading happens only while the map is empty, so later calls return at once; the UNKNOWN
        // entry is put after loading and so replaces any asset entry under the same key.
        if(data.size() == 0) {
            data = AssetsHandler.getInstance().mapJSONAsset(assetFile, PaymentDetailsSchemeData.class);
            String key = PaymentDetailsSchemeSerializer.getInstance().serialize(PaymentDetailsScheme.UNKNOWN);
            data.put(key,makeUnknownObj());
        }
    }
    
    /**
     * Name, aids and co-branded BINs stay null and every flag false; bins is non-null but its
     * arrays are null, so both BIN getters return null for UNKNOWN.
     */
    private static PaymentDetailsSchemeData makeUnknownObj() {
        PaymentDetailsSchemeData result = new PaymentDetailsSchemeData();
        result.bins = new PaymentDetailsSchemeDataBins();
        return result;
    }

    public static String schemeNameForScheme(PaymentDetailsScheme scheme) {
        init();
        scheme = scheme!=null?scheme:PaymentDetailsScheme.UNKNOWN;
        String key = PaymentDetailsSchemeSerializer.getInstance().serialize(scheme);
        return data.get(key).name;
    }

    public String[] getAids() {
        return data.get(key).aids;
    }

    public int[][] getBINNumberExcludes() {
        // An entry whose bins were not set returns null here rather than failing on the field
        // access.
        if(data.get(key).bins != null) {
            return data.get(key).bins.excluded;
        } else return null;
    }

    public int[][] getBINNumberRanges() {
        if(data.get(key).bins != null) {
            return data.get(key).bins.included;
        } else return null;
    }

    public String getKey() {
        return key;
    }

    public int[] getMagstripeCoBrandedBins() {
        return data.get(key).magstripeCoBrandedBins;
    }

    public String getSchemeName() {
        return data.get(key).name;
    }

    public boolean isMagstripeAllowPinBypass() {
        return data.get(key).magstripeAllowPinBypass;
    }

    public boolean isMagstripeForcePin() {
        return data.get(key).magstripeForcePin;
    }

    public boolean isMagstripeLimitServiceCodeChecks() {
        return data.get(key).magstripeLimitServiceCodeChecks;
    }

    public boolean isMagstripeSupported() {
        return data.get(key).magstripeSupported;
    }
}
