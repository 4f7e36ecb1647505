/*
 * Turns a reader's key/value device info response into a map from label to value. Each key-value
 * pair element is searched for a key item and a value item, and complete pairs are stored. When a
 * lookup fails after the key was already read, the key is stored with a null value. getInfo looks
 * up one of the fixed labels in DeviceInfoKey.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.KeyItemTlv;
import io.mpos.accessories.miura.obfuscated.KeyValuePairTlv;
import io.mpos.accessories.miura.obfuscated.ValueItemTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.util.HashMap;
import java.util.Map;

public class MiuraResponseGetDeviceInfo extends MiuraResponse {

    /**
     * HashMap allows null values, and the partial-pair path below relies on this to record a key
     * that has no value.
     */
    private Map<String,String> deviceInfo = new HashMap<>();

    private MiuraResponseGetDeviceInfo(MiuraResponse rawResponse) throws MiuraResponseException {
        super(rawResponse);
        validate();

        for(TlvObject keyValuePair : findAllTlvs(KeyValuePairTlv.TAG))
        {
            // Declared outside the try so the catch can tell whether the key was read before the
            // failure.
            String key = null;
            try
            {
                KeyItemTlv keyItemTlv = KeyItemTlv.fromPrimitive(findPrimitiveTlv(keyValuePair, KeyItemTlv.TAG));
                key = keyItemTlv.getValueAsString();
                String value = ValueItemTlv.fromPrimitive(findPrimitiveTlv(keyValuePair, ValueItemTlv.TAG)).getValueAsString();

                // A null key or value from decoding stores nothing. Only the catch path records a
                // key mapped to null.
                if(key != null && value != null)
                {
                    deviceInfo.put(key, value);
                }

            } catch(MiuraResponseException e)
            {
                /*
                    One of the two ITEM values is missing, either the KEY or the VALUE.
                    Assume the MISSING VALUE is NULL and map the KEY accordingly
                 */

                if(key != null) {
                    // If the key item itself failed, key is still null and the whole pair is
                    // dropped.
                    deviceInfo.put(key, null);
                }
            }
        }
    }
    public static MiuraResponseGetDeviceInfo wrap(MiuraResponse rawResponse) throws MiuraResponseException {
        return new MiuraResponseGetDeviceInfo(rawResponse);
    }

    public enum DeviceInfoKey
    {
        HARDWARE("Hardware"),
        SMART_CARD("Smartcard"),
        CONTACT_LESS("Contactless"),
        SERIAL("Serial");

        /**
         * Compared exactly against the keys read from the device, so lookups are case-sensitive.
         */
        String label;
        DeviceInfoKey(String label)
        {
            this.label = label;
        }
    }

    public final String getInfo(DeviceInfoKey key)
    {
        // A missing label and a label stored with a null value both return null, so callers cannot
        // tell them apart.
        if(deviceInfo.containsKey(key.label))
        {
            return deviceInfo.get(key.label);
        }

        return null;
    }
}
