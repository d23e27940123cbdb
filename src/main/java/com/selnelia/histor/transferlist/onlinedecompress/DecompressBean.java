package com.selnelia.histor.transferlist.onlinedecompress;

public class DecompressBean {

    /** One decompress job's progress: the archive path, its state, files done (nc) of the total (tc). */
    public static class ZipBean {
        private String path;
        private int st;
        private long nc;
        private long tc;

        public String getPath() {
            return path;
        }

        public int getSt() {
            return st;
        }

        public long getNc() {
            return nc;
        }

        public long getTc() {
            return tc;
        }
    }
}
