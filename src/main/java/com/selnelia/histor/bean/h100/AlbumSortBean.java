/*
 * Collects album ids in a list that starts empty. Callers add ListBean entries, each with one
 * album_id, to the live list that getList returns, and the ArrayList keeps them in insertion
 * order.
 */
package com.selnelia.histor.bean.h100;

import java.util.ArrayList;
import java.util.List;

public class AlbumSortBean {

    private List<ListBean> list = new ArrayList<>();

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String album_id;

        public void setAlbum_id(String album_id) {
            this.album_id = album_id;
        }

    }
}
