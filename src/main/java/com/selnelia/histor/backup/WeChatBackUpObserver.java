/*
 * onEvent turns each event into HSFileItems and hands them to
 * WechatBackupDataManager.manangerElementChange. A directory is walked by collect and a single
 * file goes through toItem, with the same name filter on both paths.
 */
package com.selnelia.histor.backup;

import com.selnelia.histor.bean.HSFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches a WeChat folder: a file written there, or a folder moved in, is handed to
 * WechatBackupDataManager so that the next backup round uploads it.
 */
public class WeChatBackUpObserver extends BaseObserver {

    public WeChatBackUpObserver(String path, String rootPath) {
        super(path, rootPath);
    }

    @Override
    public void onEvent(int event, String name) {
        // The name may be null for events on the watched path itself; names starting with a dot
        // are skipped.
        if (name == null || name.startsWith(".")) {
            return;
        }
        File file = new File(path, name);
        if (file.isDirectory()) {
            List<HSFileItem> items = new ArrayList<>();
            collect(file, items);
            if (items.size() > 0) {
                WechatBackupDataManager.getInstance().manangerElementChange(items);
            }
        } else if (file.isFile() && name.contains(".") && !name.endsWith("log")) {
            WechatBackupDataManager.getInstance().manangerElementChange(toItem(file));
        }
    }

    private static void collect(File dir, List<HSFileItem> items) {
        File[] files = dir.listFiles();
        // listFiles gives null for an unreadable folder, which then adds nothing.
        if (files == null) return;
        for (File f : files) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) {
                collect(f, items);
            } else if (f.getName().contains(".") && !f.getName().endsWith("log")) {
                items.add(toItem(f));
            }
        }
    }

    private static HSFileItem toItem(File file) {
        String name = file.getName();
        HSFileItem item = new HSFileItem();
        item.setFilePath(file.getAbsolutePath());
        item.setFileName(name);
        // Takes the text after the last dot and lower-cases it, so "IMG.JPG" gives "jpg"; both
        // callers make sure a dot exists.
        item.setExtraName(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        item.setFileSize(file.length());
        item.setModifyDate(file.lastModified());
        item.setDirectory(false);
        return item;
    }
}
