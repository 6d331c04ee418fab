/*
 * Maps a paged search reply: a status plus a data object holding one page of Anime results and its
 * paging fields. The paging fields describe only this one reply; nothing here tracks pages across
 * replies.
 */
package com.app.test.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnimeSearchResponse {
    @SerializedName("status")
    private int status;
    
    @SerializedName("data")
    private AnimeSearchData data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public AnimeSearchData getData() {
        return data;
    }

    public void setData(AnimeSearchData data) {
        this.data = data;
    }

    public static class AnimeSearchData {
        @SerializedName("animes")
        private List<Anime> animes;
        
        /**
         * Paging fields are primitives, so absent keys read as 0 and false; a reply that lacks
         * hasNextPage therefore reports no further page.
         */
        @SerializedName("currentPage")
        private int currentPage;
        
        @SerializedName("hasNextPage")
        private boolean hasNextPage;
        
        @SerializedName("totalPages")
        private int totalPages;
        
        /**
         * The query string as given in the reply; it may be null.
         */
        @SerializedName("searchQuery")
        private String searchQuery;

        public List<Anime> getAnimes() {
            return animes;
        }

        public int getCurrentPage() {
            return currentPage;
        }

        public boolean isHasNextPage() {
            return hasNextPage;
        }

        public int getTotalPages() {
            return totalPages;
        }

        public String getSearchQuery() {
            return searchQuery;
        }

        public void setAnimes(List<Anime> animes) {
            this.animes = animes;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public void setHasNextPage(boolean hasNextPage) {
            this.hasNextPage = hasNextPage;
        }

        public void setTotalPages(int totalPages) {
            this.totalPages = totalPages;
        }

        public void setSearchQuery(String searchQuery) {
            this.searchQuery = searchQuery;
        }
    }

    /**
     * Only status == 200 counts as success; a 200 reply with an empty animes list still counts as
     * success.
     */
    public boolean isSuccess() {
        return status == 200;
    }
}
