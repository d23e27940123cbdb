/*
 * Read-only list of address entries, each an ipaddr string with a port and a secureport. Unfilled
 * ports read 0 and an unfilled list reads null.
 */
package com.selnelia.histor.bean.h100;

import java.util.List;

public class HSIpListBean {
    private List<IpInfoBean> ip_list;

    public List<IpInfoBean> getIp_list() {
        return ip_list;
    }

    public static class IpInfoBean {
        private String ipaddr;
        private int port;
        private int secureport;

        public String getIpaddr() {
            return ipaddr;
        }

        public int getPort() {
            return port;
        }

        public int getSecureport() {
            return secureport;
        }

    }
}
