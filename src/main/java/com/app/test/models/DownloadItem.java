/*
 * Holds one download's state as plain values: an id, a title, source and local URIs, a status and
 * reason code, and byte counts. The constructor sets all eight fields. Only status, reason, the
 * byte counts and localUri have setters, so id, title and uri stay fixed while progress is updated
 * in place. getProgress and the is* checks read the byte counts and compare status against
 * DownloadManager's STATUS_ constants.
 */
package com.app.test.models;

import android.app.DownloadManager;

/**
 * Model class representing a download item
 */
public class DownloadItem {
    private long downloadId;
    private String title;
    private String uri;
    private int status;
    /**
     * Holds a raw reason code; nothing in this class interprets it.
     */
    private int reason;
    private long totalBytes;
    private long downloadedBytes;
    private String localUri;

    public DownloadItem(long downloadId, String title, String uri, int status, int reason, 
                      long totalBytes, long downloadedBytes, String localUri) {
        this.downloadId = downloadId;
        this.title = title;
        this.uri = uri;
        this.status = status;
        this.reason = reason;
        this.totalBytes = totalBytes;
        this.downloadedBytes = downloadedBytes;
        this.localUri = localUri;
    }

    // Getters
    public long getDownloadId() {
        return downloadId;
    }

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    public int getStatus() {
        return status;
    }

    public int getReason() {
        return reason;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public String getLocalUri() {
        return localUri;
    }

    // Setters
    public void setStatus(int status) {
        this.status = status;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    // Helper methods
    public int getProgress() {
        // A zero or negative total would divide by zero or give a meaningless percent, so it
        // returns 0.
        if (totalBytes <= 0) {
            return 0;
        }
        // Multiplies before dividing, in long arithmetic, and then truncates: 512 of 2048 bytes
        // gives 25, and 999 of 1000 gives 99, not 100.
        return (int) ((downloadedBytes * 100) / totalBytes);
    }

    /**
     * DownloadManager's STATUS_ values are distinct bits, so at most one of these checks is true.
     */
    public boolean isCompleted() {
        return status == DownloadManager.STATUS_SUCCESSFUL;
    }

    public boolean isRunning() {
        return status == DownloadManager.STATUS_RUNNING;
    }

    public boolean isPending() {
        return status == DownloadManager.STATUS_PENDING;
    }

    public boolean isPaused() {
        return status == DownloadManager.STATUS_PAUSED;
    }

    public boolean isFailed() {
        return status == DownloadManager.STATUS_FAILED;
    }
}
