/*
 * Gson fills status and the content list, and each FolderItem's type, name, link and stream_link,
 * from the JSON names given in @SerializedName. The getters return the values as Gson set them, so
 * a field the reply lacks comes back null.
 */
package com.app.test.premiumize;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of folder/list: the items directly in one folder, each of type "file" or "folder".
 */
public class PremiumizeFolderListResponse {
    @SerializedName("status")
    private String status;

    @SerializedName("content")
    private List<FolderItem> content;

    public static class FolderItem {
        @SerializedName("type")
        private String type;

        @SerializedName("name")
        private String name;

        @SerializedName("link")
        private String link;

        /**
         * Read from stream_link, separately from link; null when the item has no such field in the
         * reply.
         */
        @SerializedName("stream_link")
        private String streamLink;

        public String getType() { return type; }
        public String getName() { return name; }
        public String getLink() { return link; }
        public String getStreamLink() { return streamLink; }
    }

    public String getStatus() { return status; }
    public List<FolderItem> getContent() { return content; }
}
