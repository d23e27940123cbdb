/*
 * Holds static helpers for shortcut lists kept in local storage and exchanged as JSON. Lists are
 * cloned through Java serialization, compared by sorting both sides by shortcut ID and matching
 * fields, and reordered so shortcuts already known keep their earlier positions. Shortcut IDs are
 * written into JSON strings, and a folder's path, attribute and backup status choose an icon
 * resource name, which HSShortcutBean.transferListBeanToShortBean stores on each bean. No state is
 * kept between calls.
 */
package com.selnelia.histor.h100.shortcuts;

import android.text.TextUtils;

import com.socks.library.KLog;
import com.selnelia.histor.h100.shortcuts.data.HSShortcutBean;
import com.selnelia.histor.utils.ToolUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快捷方式工具类
 */

public class HSShortcutUtil {
    /**
     * Deep copies by writing the whole list to an in-memory object stream and reading it back, so
     * the list and every element must be Serializable or writeObject throws
     * NotSerializableException; the copied beans are new objects, not the ones in src.
     */
    public static <T> List<T> deepCopy(List<T> src) throws IOException,
            ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);

        ByteArrayInputStream byteIn = new ByteArrayInputStream(
                byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        @SuppressWarnings("unchecked")
        List<T> dest = (List<T>) in.readObject();
        return dest;
    }
    /**
     * Returns true only when both lists are non-empty, have the same size and, after sorting by
     * compareTo, match pairwise on ID, name, path and time. Both lists are sorted in place, so
     * callers see their order change. Elements are cast to HSShortcutBean, so other element types
     * throw ClassCastException, and a null time on a sourList element throws NullPointerException.
     */
    public static <T extends Comparable<T>> boolean compare(List<T> sourList,
                                                            List<T> dest) {
        // An empty or null dest counts as different even when sourList is also empty.
        if (dest == null || dest.size() == 0) {
            return false;
        }
        if (sourList.size() != dest.size()) {
            return false;
        }
        Collections.sort(sourList);
        Collections.sort(dest);
        for (int i = 0; i < sourList.size(); i++) {
            HSShortcutBean s1 = (HSShortcutBean) sourList.get(i);
            HSShortcutBean s2 = (HSShortcutBean) dest.get(i);
            if (s1.getShortcutId() != s2.getShortcutId()
                    || !TextUtils.equals(s1.getShortcutName(), s2.getShortcutName())
                    || !TextUtils.equals(s1.getShortcutPath(), s2.getShortcutPath())
                    || !s1.getTime().equals(s2.getTime())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a new list ordered by oldShortcut: for each old entry, every shortcutList entry with
     * the same ID is moved across, then the leftovers are appended in their current order. Matched
     * items are removed from shortcutList as a side effect. Example: old IDs [3,1] and new IDs
     * [1,2,3] give [3,1,2] and leave shortcutList as [2].
     */
    public static List<HSShortcutBean> sortOriginalShortcuts(List<HSShortcutBean> oldShortcut, List<HSShortcutBean> shortcutList) {
        List<HSShortcutBean> sortList = new ArrayList<>();
        if (oldShortcut != null) {
            for (int i = 0; i < oldShortcut.size(); i++) {
                if (shortcutList != null)
                    for (int j = 0; j < shortcutList.size(); j++) {
                        if (oldShortcut.get(i).getShortcutId() == shortcutList.get(j).getShortcutId()) {
                            sortList.add(shortcutList.get(j));
                            shortcutList.remove(j);
                            // Steps back after the removal so the element that shifted into index
                            // j is checked too.
                            j--;
                        }
                    }
            }
        }
        if (shortcutList != null && shortcutList.size() > 0) {
            sortList.addAll(shortcutList);
        }
        return sortList;
    }

    /**
     * Serializes only the shortcut IDs into a JSON object whose "list" array holds one
     * {"shortcuts_id": id} object per bean, in list order. On JSONException the error is printed
     * and the string built so far, initially empty, is returned.
     */
    public static String transferBeanToList(List<HSShortcutBean> bl) {
        String s = "";
        try {
            JSONArray itemsArray = new JSONArray();
            for (int i = 0; i < bl.size(); i++) {
                JSONObject items = new JSONObject();
                items.put("shortcuts_id", bl.get(i).getShortcutId());
                itemsArray.put(items);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("list", itemsArray);
            s = jsonObject.toString();
            // Removes every backslash, including any that org.json adds when escaping, then drops
            // quotes sitting directly around [ or ], so an array embedded as a string comes out as
            // a raw array.
            s = s.replace("\\", "");
            s = s.replace("\"[", "[");
            s = s.replace("]\"", "]");
            KLog.e("cym7", s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Same format as transferBeanToList, with two arrays: del_list takes IDs from deleteList and sort_list
     * takes IDs from sortList.
     */
    public static String transferToList(List<HSShortcutBean> deleteList, List<HSShortcutBean> sortList) {
        JSONObject jsonObject = new JSONObject();
        String s = "";
        try {
            JSONArray itemsArray = new JSONArray();
            // deleteList and sortList must both be non-null; an empty list yields an empty array.
            for (int i = 0; i < deleteList.size(); i++) {
                JSONObject items = new JSONObject();
                items.put("shortcuts_id", deleteList.get(i).getShortcutId());
                itemsArray.put(items);
            }
            jsonObject.put("del_list", itemsArray);
            JSONArray sortitems = new JSONArray();
            for (int i = 0; i < sortList.size(); i++) {
                JSONObject items = new JSONObject();
                items.put("shortcuts_id", sortList.get(i).getShortcutId());
                sortitems.put(items);
            }
            jsonObject.put("sort_list", sortitems);
            s = jsonObject.toString();
            s = s.replace("\\", "");
            s = s.replace("\"[", "[");
            s = s.replace("]\"", "]");
            KLog.e("cym7", s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Starts from "folder" and keeps it when no case matches. When findKeyCount reports three
     * slashes in the path, the backup status is checked first. Statuses 2, 3, 6 and 7 return
     * "cg_folder_read_only" for any attribute. Statuses 1 and 5 accept only attributes 5, 3 and 20
     * and return read-only for any other. Every other status falls through to the same attribute
     * table used for other paths. Example: status 1 with attribute 5 gives "folder_down_backup";
     * status 0 with attribute 99 gives "folder".
     */
    public static String getFileImageName(String filePath, int file_attr, int double_backup_status) {
        String fileImage = "folder";
        if (ToolUtils.findKeyCount(filePath, "/") == 3) {
            if (double_backup_status == 3 || double_backup_status == 7
                    || double_backup_status == 2 || double_backup_status == 6) {
                return "cg_folder_read_only";
            } else if (double_backup_status == 1 || double_backup_status == 5) {
                if (file_attr == 5) {
                    fileImage = "folder_down_backup";
                } else if (file_attr == 3) {
                    fileImage = "folder_backup_backup";
                } else if (file_attr == 20) {
                    fileImage = "folder_xunlei_backup";
                } else {
                    return "cg_folder_read_only";
                }

            } else {
                if (file_attr == 5) {
                    fileImage = "folder_down";
                } else if (file_attr == 12) {
                    fileImage = "folder_cloud_move";
                } else if (file_attr == 3) {
                    fileImage = "folder_backup";
                } else if (file_attr == 6 || file_attr == 8 || file_attr == 17 || file_attr == 9 || file_attr == 10) {
                    fileImage = "folder";
                } else if (file_attr == 7) {
                    fileImage = "folder_users";
                } else if (file_attr == 14) {
                    fileImage = "folder_baidu";
                } else if (file_attr == 20) {
                    fileImage = "folder_xunlei";
                }
            }
        } else {
            if (file_attr == 5) {
                fileImage = "folder_down";
            } else if (file_attr == 12) {
                fileImage = "folder_cloud_move";
            } else if (file_attr == 3) {
                fileImage = "folder_backup";
            } else if (file_attr == 6 || file_attr == 8 || file_attr == 17 || file_attr == 9 || file_attr == 10) {
                fileImage = "folder";
            } else if (file_attr == 7) {
                fileImage = "folder_users";
            } else if (file_attr == 14) {
                fileImage = "folder_baidu";
            } else if (file_attr == 20) {
                fileImage = "folder_xunlei";
            }
        }
        return fileImage;

    }
}
