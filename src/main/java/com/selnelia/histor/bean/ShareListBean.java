/*
 * Read-only holder of a parsed share list and its nested entries.
 */
package com.selnelia.histor.bean;

import java.util.List;

/**
 * The device's share list: {"n": count, "list": [{"p": path, "uid", "s": size, "d": date
 * (yyyyMMdd), "nickname", "user_name"}]}.
 */
public class ShareListBean {
    /**
     * n is stored separately from list, so nothing here keeps it equal to list.size().
     */
    private int n;
    private List<ListBean> list;

    public int getN() {
        return n;
    }

    public List<ListBean> getList() {
        return list;
    }


    /**
     * Besides the fields listed in the class comment, each entry also has a name field.
     */
    public static class ListBean {
        private String name;

        public String getName() {
            return name;
        }
        private String p;
        private String uid;
        /**
         * s and d are strings, so sorting by size needs parsing first, because as text "9" sorts
         * after "10". Fixed-length yyyyMMdd text does sort in date order.
         */
        private String s;
        private String d;
        private String nickname;
        private String user_name;

        public String getP() {
            return p;
        }

        public String getUid() {
            return uid;
        }

        public String getS() {
            return s;
        }

        public String getD() {
            return d;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUser_name() {
            return user_name;
        }
    }
}
