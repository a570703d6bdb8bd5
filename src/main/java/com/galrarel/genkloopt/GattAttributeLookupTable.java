/*
 * Maps GATT UUID strings to display names and returns the caller's default for any UUID not
 * listed.
 */
package com.galrarel.genkloopt;

import java.util.HashMap;

/**
 * Readable names for the GATT services and characteristics this app uses.
 */
public class GattAttributeLookupTable {
    private static final HashMap<String, String> attributes = new HashMap<>();

    static {
        attributes.put(AdemSensorActivityLauncher.ESP32_SERVICE, "ESP32 adem service");
        attributes.put(AdemSensorActivityLauncher.ESP32_ADEM, "Adem uitrekking");
        attributes.put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate");
        attributes.put("00002a37-0000-1000-8000-00805f9b34fb", "Heart Rate Measurement");
    }

    public static String getAttributeName(String uuid, String defaultName) {
        // The match is an exact, case-sensitive string match, so pass the lowercase form that
        // UUID.toString() produces.
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
