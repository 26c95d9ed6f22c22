package com.wa.sdk.core;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * One parsed component config file: its version and its platform -> module -> component map.
 */
public class WASdkConfig {

    private final String version;
    private final Map<String, SortedMap<String, WAComponent>> supportedComponents = new TreeMap<>();

    public WASdkConfig(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public Map<String, SortedMap<String, WAComponent>> getSupportedComponents() {
        return supportedComponents;
    }
}
