/*
 * Gson target for the directdl reply: a status string and a list of Content entries. Each entry
 * carries a path, a download link, a stream link, a size and a transcode status. The manager
 * filters entries by path and prefers streamLink over link. The setters let callers build or
 * change instances outside Gson.
 */
package com.app.test.premiumize;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PremiumizeDirectDlResponse {
    @SerializedName("status")
    private String status;

    @SerializedName("content")
    private List<Content> content;

    public static class Content {
        @SerializedName("path")
        private String path;

        @SerializedName("link")
        private String link;

        /**
         * May be absent from an entry; the manager then falls back to link.
         */
        @SerializedName("stream_link")
        private String streamLink;

        /**
         * The size is a long, so byte counts beyond the int range still map; a missing key leaves
         * 0.
         */
        @SerializedName("size")
        private long size;

        @SerializedName("transcode_status")
        private String transcodeStatus;

        public String getPath() { return path; }
        public String getLink() { return link; }
        public String getStreamLink() { return streamLink; }
        public long getSize() { return size; }
        public String getTranscodeStatus() { return transcodeStatus; }

        public void setLink(String link) { this.link = link; }
        public void setPath(String path) { this.path = path; }
        public void setSize(long size) { this.size = size; }
        public void setStreamLink(String streamLink) { this.streamLink = streamLink; }
        public void setTranscodeStatus(String transcodeStatus) { this.transcodeStatus = transcodeStatus; }
    }

    public String getStatus() { return status; }
    public List<Content> getContent() { return content; }

    public void setContent(List<Content> content) { this.content = content; }
    public void setStatus(String status) { this.status = status; }
}
