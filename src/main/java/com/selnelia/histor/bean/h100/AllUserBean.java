/*
 * Holds a list of user entries, each with a create time, icon, nickname, used space, numeric id
 * and user name.
 */
package com.selnelia.histor.bean.h100;

import java.util.List;

public class AllUserBean {
    /**
     * user_list has no setter or initializer, so getUser_list returns null until the field is
     * assigned; check it before iterating.
     */
    private List<UserListBean> user_list;

    public List<UserListBean> getUser_list() {
        return user_list;
    }

    public static class UserListBean {
        /**
         * create_time and icon are read-only here, while nickname, used_space, user_id and
         * user_name have setters and can be edited in place.
         */
        private long create_time;
        private String icon;
        private String nickname;
        /**
         * used_space is a String, so summing or comparing space needs parsing first.
         */
        private String used_space;
        private int user_id;
        private String user_name;

        public long getCreate_time() {
            return create_time;
        }

        public String getIcon() {
            return icon;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getUsed_space() {
            return used_space;
        }

        public void setUsed_space(String used_space) {
            this.used_space = used_space;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

    }
}
