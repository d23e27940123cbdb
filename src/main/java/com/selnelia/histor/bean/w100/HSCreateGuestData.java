/*
 * Write-only payload that callers build: an integer expire_time and a permit that nests a user,
 * whose create_guest is text. No getters exist, so nothing here reads the values back, and
 * expire_time stays 0 and permit null unless set.
 */
package com.selnelia.histor.bean.w100;

public class HSCreateGuestData {
    private int expire_time;
    private PermitBean permit;

    public void setExpire_time(int expire_time) {
        this.expire_time = expire_time;
    }

    public void setPermit(PermitBean permit) {
        this.permit = permit;
    }


    public static class PermitBean {
        private UserBean user;

        public void setUser(UserBean user) {
            this.user = user;
        }


        public static class UserBean {
        private String create_guest;

        public void setCreate_guest(String create_guest) {
            this.create_guest = create_guest;
        }

        }
    }
}
