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
        /** 1: an album the user made (create_custom_album); others are the device's own. */
        private int type;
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
            return type == 1;
        }

        public String getCover() {
            return cover;
        }

    }
}
