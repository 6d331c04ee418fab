/*
 * Gson model for a search reply whose video list sits two levels deep, under a "json" object and
 * then a "details" object that also carries paging counts. getVideos walks that nesting so callers
 * need not null-check each level themselves.
 */
package com.app.test.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdultSearchResponse {
    @SerializedName("json")
    private JsonWrapper json;

    public AdultSearchResponse() {
    }

    public AdultSearchResponse(JsonWrapper json) {
        this.json = json;
    }

    public JsonWrapper getJson() {
        return json;
    }

    public void setJson(JsonWrapper json) {
        this.json = json;
    }

    /**
     * Get videos list from nested details
     */
    public List<AdultVideo> getVideos() {
        // Returns null when json or details is absent, and also when details has no videos array,
        // so callers must handle null as well as an empty list.
        return json != null && json.getDetails() != null
            ? json.getDetails().getVideos()
            : null;
    }

    /**
     * Nested wrapper for "json" field
     */
    public static class JsonWrapper {
        @SerializedName("details")
        private Details details;

        public JsonWrapper() {
        }

        public JsonWrapper(Details details) {
            this.details = details;
        }

        public Details getDetails() {
            return details;
        }

        public void setDetails(Details details) {
            this.details = details;
        }
    }

    /**
     * Details object containing videos array
     */
    public static class Details {
        /**
         * The int paging fields stay at 0 when the reply omits them, because Gson leaves unset
         * fields at their defaults, so 0 can mean either missing or a real zero.
         */
        @SerializedName("count")
        private int count;

        @SerializedName("page")
        private int page;

        @SerializedName("per_page")
        private int perPage;

        @SerializedName("start")
        private int start;

        @SerializedName("time_ms")
        private int timeMs;

        @SerializedName("total_count")
        private int totalCount;

        @SerializedName("total_pages")
        private int totalPages;

        @SerializedName("videos")
        private List<AdultVideo> videos;

        public Details() {
        }

        /**
         * Parameters run count, start, perPage, page, which differs from the field order above, so
         * positional callers must follow this list rather than the declarations.
         */
        public Details(int count, int start, int perPage, int page,
                      int timeMs, int totalCount, int totalPages,
                      List<AdultVideo> videos) {
            this.count = count;
            this.start = start;
            this.perPage = perPage;
            this.page = page;
            this.timeMs = timeMs;
            this.totalCount = totalCount;
            this.totalPages = totalPages;
            this.videos = videos;
        }

        // Getters
        public int getCount() { return count; }
        public int getPage() { return page; }
        public int getPerPage() { return perPage; }
        public int getStart() { return start; }
        public int getTimeMs() { return timeMs; }
        public int getTotalCount() { return totalCount; }
        public int getTotalPages() { return totalPages; }
        /**
         * Returns the list object itself, so changes a caller makes to it show up in this Details
         * too.
         */
        public List<AdultVideo> getVideos() { return videos; }

        // Setters
        public void setCount(int count) { this.count = count; }
        public void setPage(int page) { this.page = page; }
        public void setPerPage(int perPage) { this.perPage = perPage; }
        public void setStart(int start) { this.start = start; }
        public void setTimeMs(int timeMs) { this.timeMs = timeMs; }
        public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
        public void setTotalPages(int totalPages) { this.totalPages = totalPages; }
        public void setVideos(List<AdultVideo> videos) { this.videos = videos; }
    }
}
