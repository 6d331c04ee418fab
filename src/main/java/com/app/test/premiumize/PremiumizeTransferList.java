package com.app.test.premiumize;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of transfer/list. A finished transfer holds either a file_id (one file) or a
 * folder_id (several files).
 */
public class PremiumizeTransferList {
    @SerializedName("transfers")
    private List<Transfer> transfers;

    public static class Transfer {
        @SerializedName("id")
        private String id;

        @SerializedName("status")
        private String status;

        @SerializedName("file_id")
        private String fileId;

        @SerializedName("folder_id")
        private String folderId;

        public String getId() { return id; }
        public String getStatus() { return status; }
        public String getFileId() { return fileId; }
        public String getFolderId() { return folderId; }
    }

    public List<Transfer> getTransfers() { return transfers; }
}
