/*
 * Part of the replacement of the Aliyun OSS client (com.aliyun.android.exoss): the first commit's
 * metadata class, moved here beside the client that uses it.
 */
package com.aliyun.android.exoss.model;

import java.util.HashMap;
import java.util.Map;

public class MetaData {

    private Map<String, String> mAttrs = new HashMap<String, String>();

    public void addCustomAttr(String key, String value) {
        mAttrs.put(key, value);
    }

    public Map<String, String> getAttrs() {
        return mAttrs;
    }

    /**
     * Unlike addCustomAttr, a repeated key keeps the old value and appends the new one with ":",
     * so "a" then "b" gives "a:b".
     */
    protected void addAttr(String key, String value) {
        if (mAttrs.containsKey(key)) {
            value = new StringBuilder(String.valueOf(mAttrs.get(key))).append(":").append(value).toString();
        }

        mAttrs.put(key, value);
    } 
}
