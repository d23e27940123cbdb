package com.selnelia.histor.transferlist.onlinedecompress;

public class DecompressBean {

    public static class ZipBean {
    }
}
