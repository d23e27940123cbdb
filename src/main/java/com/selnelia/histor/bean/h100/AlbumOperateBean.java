/*
 * Collects paths in path_list, which starts empty. Callers fill the live list that getPath_list
 * returns, each entry carrying one path set through setPath.
 */
package com.selnelia.histor.bean.h100;

import java.util.ArrayList;
import java.util.List;

public class AlbumOperateBean {

    private List<PathListBean> path_list = new ArrayList<>();

    public List<PathListBean> getPath_list() {
        return path_list;
    }

    public static class PathListBean {
        private String path;

        public void setPath(String path) {
            this.path = path;
        }

    }
}
