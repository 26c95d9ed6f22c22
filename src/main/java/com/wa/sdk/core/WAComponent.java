package com.wa.sdk.core;

/**
 * One registered component: a platform, a module and the class that implements it.
 */
public class WAComponent {

    private final String plaf;
    private final String module;
    private final String value;

    public WAComponent(String plaf, String module, String value) {
        this.plaf = plaf;
        this.module = module;
        this.value = value;
    }

    public String getPlaf() {
        return plaf;
    }

    public String getModule() {
        return module;
    }

    /** The fully qualified name of the implementing class. */
    public String getValue() {
        return value;
    }
}
