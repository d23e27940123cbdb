/*
 * Wraps a PermBean whose only state, external_disk, is an int written through its setter.
 */
package com.selnelia.histor.bean.h100;

public class GuestPermissionBean {

    public static class PermBean {
        private int external_disk;

        public void setExternal_disk(int external_disk) {
            this.external_disk = external_disk;
        }

    }
}
