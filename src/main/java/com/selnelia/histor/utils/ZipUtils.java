/*
 * Streams each existing feedback file into one new zip archive, copying in 8 KB blocks.
 */
package com.selnelia.histor.utils;

import com.selnelia.histor.feedback.bean.FeedbackPictureBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /** Packs the feedback log and pictures into one zip at zipPath (replacing an older one). */
    public static void compressFeedbackPictures(String zipPath, List<FeedbackPictureBean> pictures) throws IOException {
        File zipFile = new File(zipPath);
        // zipPath needs a parent directory, because getParentFile() is null for a bare name;
        // mkdirs creates missing folders so FileOutputStream can create the file, truncating any
        // older zip.
        zipFile.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            byte[] buf = new byte[8192];
            for (FeedbackPictureBean picture : pictures) {
                File file = new File(picture.getPath());
                // Missing paths and directories are skipped silently.
                if (!file.isFile()) {
                    continue;
                }
                // Entries are flat and keyed by file name, so two pictures sharing a name make
                // ZipOutputStream throw a duplicate-entry ZipException.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                }
                out.closeEntry();
            }
        }
    }
}
