/*
 * Holds the identifying fields of one Facebook application. They are filled one by one through
 * setters, and this class exposes no getters.
 */
package com.wa.sdk.social.model;

/**
 * A Facebook application.
 */
public class WAFBApplication {
    /**
     * Ids and the link are kept as plain strings exactly as given, with no parsing or checking.
     */
    private String id;
    private String name;
    private String category;
    private String namespace;
    private String link;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
