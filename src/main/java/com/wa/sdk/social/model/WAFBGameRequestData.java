/*
 * One received Facebook game request. Its id and attached data can be read back. The message,
 * application and graph object are write-only here and are held by reference.
 */
package com.wa.sdk.social.model;

/**
 * A Facebook game request; its data is the JSON string the sender attached.
 */
public class WAFBGameRequestData {
    private String id;
    /**
     * Kept as the raw string. Parsing the JSON, and coping with a null or malformed value, is left
     * to whoever calls getData.
     */
    private String data;
    private String message;
    private WAFBApplication application;
    private WAFBGraphObject object;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setApplication(WAFBApplication application) {
        this.application = application;
    }

    public void setObject(WAFBGraphObject object) {
        this.object = object;
    }
}
