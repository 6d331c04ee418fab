/*
 * Maps a link resolution reply: a data object holding a source string and a map from header names
 * to values.
 */
package com.app.test.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Model for DDL link resolution response
 */
public class DDLLinkResponse {
    @SerializedName("data")
    private DDLLinkData data;

    public DDLLinkData getData() {
        return data;
    }

    public void setData(DDLLinkData data) {
        this.data = data;
    }

    public static class DDLLinkData {
        /**
         * Header names map to values; the map is null when the key is absent, so check it before
         * iterating.
         */
        @SerializedName("headers")
        private Map<String, String> headers;
        
        @SerializedName("source")
        private String source;

        public Map<String, String> getHeaders() {
            return headers;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }
}
