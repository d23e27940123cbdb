package com.selnelia.histor.bean.h100;

import java.util.List;

public class FirstClassAlbumListBean {
    private List<AllAlbumListBean> all_album_list;

    public List<AllAlbumListBean> getAll_album_list() {
        return all_album_list;
    }

    public static class AllAlbumListBean {
        private String album_id;
        private String name;
        private int count;
        /** A custom (user-made) album rather than a system one. */
        private boolean custom;
        /** Path of the picture shown on the album's tile. */
        private String cover;

        public String getAlbum_id() {
            return album_id;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public boolean isCustom() {
            return custom;
        }

        public String getCover() {
            return cover;
        }

    }
}
