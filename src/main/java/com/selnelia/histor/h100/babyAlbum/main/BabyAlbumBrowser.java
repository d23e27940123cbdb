package com.selnelia.histor.h100.babyAlbum.main;

/** The baby album browser's record of where an upload into the album was started from. */
public class BabyAlbumBrowser {

    /** 2: from the baby album's upload menu. */
    private static int from;

    public static void setFrom(int from) {
        BabyAlbumBrowser.from = from;
    }
}
