/*
 * Models a nested login reply: a token string plus a permit object that wraps a user object
 * carrying one integer flag, all bound by Gson field by field.
 */
package com.selnelia.histor.bean.w100;

import com.google.gson.annotations.SerializedName;

public class HSLoginResponseData {

    @SerializedName("access_token code")
    private String access_token_code;
    /**
     * Gson matches this field by its own name "permit", and a reply without that key leaves it
     * null, so getPermit().getUser() needs a null check first.
     */
    private PermitBean permit;

    public String getAccess_token_code() {
        return access_token_code;
    }

    public void setAccess_token_code(String access_token_code) {
        this.access_token_code = access_token_code;
    }

    public PermitBean getPermit() {
        return permit;
    }

    public void setPermit(PermitBean permit) {
        this.permit = permit;
    }

    public static class PermitBean {

        private UserBean user;

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public static class UserBean {

            /**
             * An absent key leaves this int at 0.
             */
            private int create_guest;

            public int getCreate_guest() {
                return create_guest;
            }

            public void setCreate_guest(int create_guest) {
                this.create_guest = create_guest;
            }
        }
    }
}
