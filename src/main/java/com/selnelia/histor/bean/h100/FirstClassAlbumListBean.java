package com.selnelia.histor.bean.h100;

import java.util.List;

public class FirstClassAlbumListBean {
    private List<AllAlbumListBean> all_album_list;

    public List<AllAlbumListBean> getAll_album_list() {
        return all_album_list;
    }

    public static class AllAlbumListBean {
        private String album_id;

        public String getAlbum_id() {
            return album_id;
        }

    }
}
