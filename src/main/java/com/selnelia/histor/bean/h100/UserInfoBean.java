/*
 * Holds four user profile fields as strings, filled by name from the keys in the sample below. The
 * getNick_name and setNick_name pair reads and writes the nickname field.
 */
package com.selnelia.histor.bean.h100;

public class UserInfoBean {
    /**
     *   "user_name": "hist",
     *     "nickname": "hist",
     *     "user_id": 11,
     *     "icon": "",
     *     "used_space": 1000000000,
     *     "update_time": "2015-6-20 10:22:35",
     *     "del_flag": 0
     */

    private String user_name;
    private String nickname;
    private String icon;
    /**
     * Kept as a String although the sample sends a number, so 1000000000 is held as text and must
     * be parsed before comparing sizes.
     */
    private String used_space;


    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getNick_name() {
        return nickname;
    }

    public void setNick_name(String nickname) {
        this.nickname = nickname;
    }

    public String getUsed_space() {
        return used_space;
    }

    public void setUsed_space(String used_space) {
        this.used_space = used_space;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
