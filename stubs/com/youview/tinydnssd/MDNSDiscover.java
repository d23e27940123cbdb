// Stand-in for tinydnssd (com.youview.tinydnssd.MDNSDiscover): a resolved mDNS service.
package com.youview.tinydnssd;

import java.util.Map;

public class MDNSDiscover {
    public static class Result {
        public TXT txt;
        public A a;
    }

    public static class TXT {
        public Map<String, String> dict;
    }

    public static class A {
        public String ipaddr;
    }
}
