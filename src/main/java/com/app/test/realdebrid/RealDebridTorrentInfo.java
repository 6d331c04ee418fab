/*
 * Maps the torrent info reply used by the manager's polling and link steps: the status text, the
 * list of files and the hoster links. The manager treats a non-empty files list as the sign that
 * selection can proceed, and it indexes links by the caller's file position. TorrentFile carries
 * each file's server id, which is what selectFiles sends, along with its path, size in bytes and
 * selected flag. Setters let instances be filled directly as well as through Gson.
 */
package com.app.test.realdebrid;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RealDebridTorrentInfo {
    @SerializedName("id")
    private String id;

    @SerializedName("status")
    private String status;

    @SerializedName("files")
    private List<TorrentFile> files;

    @SerializedName("links")
    private List<String> links;

    public String getId() { return id; }
    public String getStatus() { return status; }
    public List<TorrentFile> getFiles() { return files; }
    public List<String> getLinks() { return links; }

    public void setFiles(List<TorrentFile> files) {
        this.files = files;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLinks(List<String> links) {
        this.links = links;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * id is the server's file id, which is distinct from the file's position in the files list.
     */
    public static class TorrentFile {
        @SerializedName("id")
        private int id;

        @SerializedName("path")
        private String path;

        @SerializedName("bytes")
        private long bytes;

        @SerializedName("selected")
        private int selected;

        public int getId() { return id; }
        public String getPath() { return path; }
        public long getBytes() { return bytes; }
        public int getSelected() { return selected; }

        public void setBytes(long bytes) {
            this.bytes = bytes;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }
    }

}
