/*
 * Holds a list of login types together with a separate count, on top of the common WAResult
 * fields.
 */
package com.wa.sdk.wa.user.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

public class WASdkLoginTypeResult extends WAResult {
    /**
     * size is set only through setSize, and adding data does not change it.
     */
    private int             size = 0;
    private List<WASdkLoginType>  data = new ArrayList<>();

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public List<WASdkLoginType> getData() {
        return data;
    }

    /**
     * Null entries are dropped, so the list never holds null.
     */
    public void addData(WASdkLoginType data) {
        if(data != null) {
            this.data.add(data);
        }
    }

    @Override
    public String toString() {
        return "WASdkLoginTypeResult{" +
                "size=" + size +
                ", data=" + data +
                "} " + super.toString();
    }
}
