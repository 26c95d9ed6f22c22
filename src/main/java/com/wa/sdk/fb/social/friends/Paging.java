package com.wa.sdk.fb.social.friends;

/**
 * Graph paging: the cursors and the previous and next page links ("" when there is none).
 */
public class Paging {
    private String before;
    private String after;
    private String previous;
    private String next;

    public void setBefore(String before) {
        this.before = before;
    }

    public void setAfter(String after) {
        this.after = after;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    public void setNext(String next) {
        this.next = next;
    }

    @Override
    public String toString() {
        return "Paging{before='" + before + "', after='" + after + "', previous='" + previous + "', next='" + next + "'}";
    }
}
