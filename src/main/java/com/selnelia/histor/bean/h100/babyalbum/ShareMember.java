package com.selnelia.histor.bean.h100.babyalbum;

/**
 * Members of a shared (baby) album; creater is 1 for the member who made the album.
 */
public class ShareMember {

    public static class ListBean {
        private int creater;
        private String relation;
        private String user_name;
        private String icon;

        public int getCreater() {
            return creater;
        }

        public String getRelation() {
            return relation;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getIcon() {
            return icon;
        }
    }
}
