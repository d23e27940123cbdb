/*
 * Reassembles a streamed directory-listing or search response that arrives in chunks separated by
 * "--myboundary" markers, and turns each complete JSON part into file items posted to an Android
 * Handler. Each call to appendString adds a chunk to a shared buffer, counts the markers in it,
 * hands every finished part to judgeIsEnd or judgeBoundaryEnd, and trims the buffer so that only
 * an unfinished tail is kept for the next chunk. judgeIsEnd deals with flat status objects (a
 * final "count", or an error "code") and reports them through Handler messages or EventBus.
 * judgeBoundaryEnd accepts list-shaped objects and routes them, depending on isSearch, to one of
 * two parsers; both feed sortData, which builds HSFileItemForOperation entries and sends them as a
 * single message.
 */
package com.selnelia.histor.filesmodel.h100i;

import android.os.Handler;
import android.os.Message;

import com.socks.library.KLog;
import com.selnelia.histor.backup.api.RequestApi;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.bean.w100.HSListBean;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSH100AllParseJson {
    String TAG = getClass().getSimpleName();


    /**
     * Buffer that persists across appendString calls; it holds received text that has not yet
     * formed a complete part.
     */
    private StringBuilder sb;
    /**
     * Rebuilt on each parseContentData call and emptied by recycleData.
     */
    private List<HSListBean> listBeans;

    /**
     * Part separator searched for by stringNumbers and findIndex; it has no regex metacharacters,
     * so findIndex's Pattern matches it literally.
     */
    private static String boundary = "--myboundary";
    private static String EXCLAMATION_POINT = "!";
    private static String RIGHT_BRACKET = "]";
    private static String LEFT_BRACKET = "[";
    private static String STR_BRACKETL = "{";//{
    private static String STR_BRACKETR = "}";//}
    private static String RIGHT_QUOTAITION_MARKS = "\"";
    /**
     * Set by judgeIsEnd when a status object carries "count", which is then sent as arg1 of
     * RECEIVED_PAGE_DATA_CODE.
     */
    private int count;
    private boolean flag = true;
    private HSFileManager.FileTypeFilter fileTypeFilter;
    /**
     * Parent directory used by sortData to build a child path when an item has none of its own;
     * this constructor is the only one that sets it.
     */
    private String path;

    /**
     * Listing mode: isSearch keeps its default of false, so complete parts go to parseContentData.
     */
    public HSH100AllParseJson(String path, HSFileManager.FileTypeFilter fileTypeFilter) {
        this.path = path;
        sb = new StringBuilder();
        this.fileTypeFilter = fileTypeFilter;
    }


    /**
     * Search mode leaves path null, because search results carry their own full "path".
     */
    public HSH100AllParseJson(boolean isSearch) {
        sb = new StringBuilder();
        this.isSearch=isSearch;
    }

    /**
     * Picks the parser in judgeBoundaryEnd: parseContentSearchData when true, parseContentData
     * when false.
     */
    private boolean isSearch=false;

    //处理返回的结果
    public void appendString(Handler responseHandler, String str) {
        sb.append(str);
        // The marker count decides how the buffer is split, for example "{...}--myboundary{..."
        // gives 1 and three markers reach the default branch.
        int composition = stringNumbers(sb.toString(), boundary);
        switch (composition) {
            // With no marker, the whole buffer is one part in progress; it is cleared only once it
            // parses as a complete list, otherwise it keeps growing.
            case 0:
                if (judgeIsEnd(responseHandler, sb.toString())) {
                    return;
                } else {
                    boolean b = judgeBoundaryEnd(responseHandler, sb.toString(), false);
                    if (b) sb.delete(0, sb.length());
                }
                break;
            case 1:
                // The buffer begins a new part, so everything before its first "{" (the marker and
                // any header text) is dropped. If no "{" has arrived yet, the buffer is kept as it
                // is for the next chunk.
                if (sb.toString().startsWith(boundary)) {
                    if (sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if (judgeIsEnd(responseHandler, sb.toString())) {
                            return;
                        } else {
                            boolean b = judgeBoundaryEnd(responseHandler, sb.toString(), false);
                            if (b) sb.delete(0, sb.length());
                        }
                    }
                } else {
                    if (sb.toString().contains(boundary)) {
                        // The text before the marker is the tail of the previous part, so it is
                        // tested on its own before the marker is reached.
                        boolean b = judgeBoundaryEnd(responseHandler, sb.toString().substring(0, sb.toString().indexOf(boundary)), false);
                        // Trimming to the marker leaves the next part at the front, ready for the
                        // same handling as the branch above.
                        sb.delete(0, sb.indexOf(boundary));
                        //删除之后第一个还是boundary  应该满足是个完整的item
                        if (sb.toString().startsWith(boundary)) {
                            if (sb.toString().contains(STR_BRACKETL)) {
                                sb.delete(0, sb.indexOf(STR_BRACKETL));
                                if (judgeIsEnd(responseHandler, sb.toString())) {
                                    return;
                                } else {
                                    b = judgeBoundaryEnd(responseHandler, sb.toString(), false);
                                    if (b) sb.delete(0, sb.length());
                                }
                            }
                        }
                    }
                }
                break;
            // With two markers, the first complete part lies between its first "{" and the last
            // marker.
            case 2:
                if (sb.toString().startsWith(boundary)) {
                    String s = "";
                    // If the first "{" only appears after the last marker, substring throws; s
                    // then stays empty and judgeBoundaryEnd rejects it because its length is under
                    // 3.
                    try {
                        if (sb.toString().contains(STR_BRACKETL))
                            s = sb.toString().substring(sb.toString().indexOf(STR_BRACKETL), sb.toString().lastIndexOf(boundary));
                    } catch (StringIndexOutOfBoundsException e) {
                        KLog.e("case 2", e.toString());
                    }
                    //{}{}
                    judgeBoundaryEnd(responseHandler, s, false);
                    // Keeps only the part that begins at the last marker, which may still be
                    // incomplete.
                    sb.delete(0, sb.toString().lastIndexOf(boundary));

                    if (sb.toString().contains(STR_BRACKETL)) {
                        //有{
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if (judgeIsEnd(responseHandler, sb.toString())) {
                            return;
                        } else {
                            boolean b = judgeBoundaryEnd(responseHandler, sb.toString(), false);
                            if (b) sb.delete(0, sb.length());
                        }
                    }
                } else {
                    // The text before the first marker finishes an earlier part; after it is
                    // trimmed, the buffer starts with a marker and holds one full part followed by
                    // a partial one.
                    if (sb.toString().contains(boundary)) {
                        boolean b = judgeBoundaryEnd(responseHandler, sb.toString().substring(0, sb.toString().indexOf(boundary)), false);
                        sb.delete(0, sb.toString().indexOf(boundary));

                        String s = "";
                        try {
                            if (sb.toString().contains(STR_BRACKETL))
                                s = sb.substring(sb.indexOf(STR_BRACKETL), sb.lastIndexOf(boundary));
                        } catch (StringIndexOutOfBoundsException e) {
                            KLog.e("case 2 else", e.toString());
                        }
                        //{}{}
                        b = judgeBoundaryEnd(responseHandler, s, false);
                        sb.delete(0, sb.lastIndexOf(boundary));

                    }
                    // Runs whichever way the branch above went: the part that begins at the last
                    // marker is parsed only if it is already complete.
                    if (sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if (judgeIsEnd(responseHandler, sb.toString())) {
                            return;
                        } else {
                            boolean b = judgeBoundaryEnd(responseHandler, sb.toString(), false);
                            if (b) sb.delete(0, sb.length());
                        }
                    }
                }
                break;
            default:
                if (composition > 2) {
                    //"--myboundary" --myboundary --myboundary --myboundary
                    for (int i = 1; i <= composition; i++) {
                        // Example with three markers: i=1 takes the text from marker 1 up to
                        // marker 2, i=2 takes it from marker 2 up to marker 3, and i=3 keeps the
                        // tail after marker 3 for the next chunk.
                        if (i < composition) {
                            int start = findIndex(sb.toString(), boundary, i);
                            int last = findIndex(sb.toString(), boundary, i + 1);
                            String segment = sb.toString().substring(start, last);
                            // Only on the first pass, the text before the first marker is also
                            // finished off, which closes the part left over from earlier chunks.
                            if (i == 1) {
                                judgeBoundaryEnd(responseHandler, sb.toString().substring(0, start), true);
                            }
                            // isDone=true makes judgeBoundaryEnd skip the marker and header text
                            // before the segment's first "{".
                            judgeBoundaryEnd(responseHandler, segment, true);
                        } else {
                            //当这个条目结束时候，下一个没有结束，接着下一次
                            //删除--myboundary--
                            sb.delete(0, sb.toString().lastIndexOf(boundary));
                            if (sb.toString().contains(STR_BRACKETL)) {
                                //有{
                                sb.delete(0, sb.indexOf(STR_BRACKETL));
                                if (judgeIsEnd(responseHandler, sb.toString())) {
                                    return;
                                } else {
                                    boolean b = judgeBoundaryEnd(responseHandler, sb.toString(), false);
                                    if (b) sb.delete(0, sb.length());
                                }
                            }
                        }
                    }
                }
                break;
        }


    }

    /**
     * Returns true only when str is a complete list object and was handed to a parser; the callers
     * clear the buffer on true.
     */
    private boolean judgeBoundaryEnd(Handler handler, String str, boolean isDone) {
        // The three character positions read below need a length of at least 3.
        if (str.length() < 3) return false;

        if (isDone) {
            int index = str.indexOf(STR_BRACKETL);
            if (index >= 0)
                str = str.substring(index);
            else KLog.e("jwffailed", str);
        }
        String firstStr = String.valueOf(str.charAt(0));
        // A part counts as complete when it starts with "{", ends with "}", and has "]" at the
        // third-to-last position, so one character lies between the array's "]" and the closing
        // "}".
        String lastStr = String.valueOf(str.charAt(str.length() - 3));
        String real_lastStr = String.valueOf(str.charAt(str.length() - 1));
        boolean success = false;
        String result=null;
        if (firstStr.equals(STR_BRACKETL) && real_lastStr.equals(STR_BRACKETR) && lastStr.equals(RIGHT_BRACKET)) {
            // Each char is turned back into one byte with ISO-8859-1 and the result is decoded as
            // UTF-8, which rebuilds multi-byte characters when the text arrived as one char per
            // byte.
            result = new String(str.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            success = true;
        } else {
            return success;
        }

        KLog.e(TAG, "judgeBoundaryEnd");
        if (isSearch){
            parseContentSearchData(handler, result);
        }else{
            parseContentData(handler, result);
        }

        return success;
    }

    /**
     * Builds one HSListBean per element of "list"; ctime, mtime and size are read through toString
     * so that JSON ints and longs both parse. An object without "list", or an empty list, sends no
     * message.
     */
    private void parseContentData(Handler handler, String result) {
        KLog.e(TAG,"parseContentData result:"+result);
        listBeans = new ArrayList<>();
        try {
            JSONArray jsonArray;
            JSONObject jsonObject = new JSONObject(result);
            if (!jsonObject.has("list")) {
                return;
            }
            jsonArray = (JSONArray) jsonObject.get("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = (JSONObject) jsonArray.get(i);
                // A missing ctime, mtime or size throws JSONException, which stops the whole
                // batch.
                Long ctime = Long.valueOf(obj.get("ctime").toString());
                Long mtime = Long.valueOf(obj.get("mtime").toString());

                String name = null;
                if (obj.has("name"))
                    name = (String) obj.get("name");
                Long size = Long.valueOf(obj.get("size").toString());
                // isdir is cast directly, so it must arrive as a JSON integer.
                int isdir = (Integer) obj.get("isdir");

                final HSListBean hsListBean = new HSListBean();
                hsListBean.setName(name);
                hsListBean.setCtime(ctime);
                hsListBean.setMtime(mtime);
                hsListBean.setIsdir(isdir);
                hsListBean.setSize(size);

                // Items without "fs_ids" keep whatever id the bean has by default.
                if (obj.has("fs_ids")) {
                    Long fsIds = Long.valueOf(obj.get("fs_ids").toString());
                    hsListBean.setId(fsIds);
                }

                if (!obj.isNull("double_backup_status")) {
                    int status = (int) obj.get("double_backup_status");
                    hsListBean.setDouble_backup_status(status);
                }

                if (!obj.isNull("file_attr")) {
                    int file_attr = (int) obj.get("file_attr");
                    hsListBean.setFile_attr(file_attr);
                }

                if (!obj.isNull("writeable")) {
                    int writeable = (int) obj.get("writeable");
                    // Only the value 1 counts as writeable; any other number gives false.
                    boolean is = writeable == 1 ? true : false;
                    hsListBean.setWriteable(is);
                }

                String thumbs = null;
                if (obj.has("thumbs")) {
                    thumbs = (String) obj.get("thumbs");
                }
                hsListBean.setThumbs(thumbs);
                if (obj.has("isDLNA")) {
                    int isDLNA = (int) obj.get("isDLNA");
                    hsListBean.setDLNA(isDLNA);
                }
                if (obj.has("shortcuts")) {
                    int shortcutsFlag = (int) obj.get("shortcuts");
                    hsListBean.setShortcuts(shortcutsFlag);
                }
                listBeans.add(hsListBean);
            }
            KLog.e(TAG, "parseContentData");
            if (listBeans.size() > 0)
                sortData(handler, listBeans);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the listing parser, the name is taken from the last segment of each item's "path",
     * and getLong and getInt coerce numeric fields. An empty "search_list" returns before any
     * message is sent.
     */
    private void parseContentSearchData(Handler handler, String result) {
        JSONObject jsonObject;
        JSONArray jsonArray;
        try {
            jsonObject = new JSONObject(result);
            if (!jsonObject.has("search_list")) {
                return;
            }
            jsonArray = jsonObject.getJSONArray("search_list");
            List<HSListBean> listJson = new ArrayList<>();
            if (jsonArray.length()<=0) return;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                final HSListBean hsListBean = new HSListBean();

                String filePath = obj.getString("path");
                hsListBean.setPath(filePath);
                // For example, "/music/a.mp3" gives the name "a.mp3".
                String name = new File(filePath).getName();


                if (!obj.isNull("double_backup_status")) {
                    int status = obj.getInt("double_backup_status");
                    hsListBean.setDouble_backup_status(status);
                }

                if (!obj.isNull("file_attr")) {
                    int file_attr = (int) obj.get("file_attr");
                    hsListBean.setFile_attr(file_attr);
                }
                hsListBean.setName(name);
                hsListBean.setSize(obj.getLong("size"));
                hsListBean.setMtime(obj.getLong("mtime"));
                hsListBean.setIsdir(obj.getInt("isdir"));

                if (!obj.isNull("writeable")) {
                    int writeable = (int) obj.get("writeable");
                    boolean is = writeable == 1 ? true : false;
                    hsListBean.setWriteable(is);
                }
                String thumbs = null;
                if (obj.has("thumbs"))
                    thumbs = (String) obj.get("thumbs");
                hsListBean.setThumbs(thumbs);
                if (obj.has("isDLNA")) {
                    int isDLNA = (int) obj.get("isDLNA");
                    hsListBean.setDLNA(isDLNA);
                }
                if (obj.has("shortcuts")) {
                    int shortcutsFlag = (int) obj.get("shortcuts");
                    hsListBean.setShortcuts(shortcutsFlag);
                }
                listJson.add(hsListBean);
            }
            // Any exception thrown while the items are built stops this call before sortData runs,
            // so no message is sent.
            sortData(handler, listJson);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Turns the beans into HSFileItemForOperation entries and sends them all in one
     * FIRST_RECEIVE_PAGE_DATA_CODE message; beans with file_attr 15 produce no entry.
     */
    private void sortData(Handler handler, List<HSListBean> listBeans) {
        ArrayList<HSFileItemForOperation> viewPagerItems = new ArrayList<>();
        for (int i = 0; i < listBeans.size(); i++) {
            final String name = listBeans.get(i).getName();
            // Without its own path, an item is placed under this.path: with path "/" and name
            // "a.mp3" it becomes "/a.mp3", and with path "/music" it becomes "/music/a.mp3".
            final String filePath = ToolUtils.isEmpty(listBeans.get(i).getPath()) ? "/".equals(path) ? "/" + name : path + "/" + name : listBeans.get(i).getPath();
            final long mtime = listBeans.get(i).getMtime();
            final int isdir = listBeans.get(i).getIsdir();
            final long size = listBeans.get(i).getSize();
            int double_backup_status = listBeans.get(i).getDouble_backup_status();
            int file_attr = listBeans.get(i).getFile_attr();
            // items with file_attr 15 are skipped
            if (file_attr == 15) continue;
            final long id = listBeans.get(i).getId();
            final String thumbs = listBeans.get(i).getThumbs();
            final boolean writeable = listBeans.get(i).isWriteable();
            final boolean isDirectory = isdir == 1;
            // Directories get no extension. For files it is the text after the last dot
            // ("a.tar.gz" gives "gz"), and a name without a dot gives "".
            final String extraName = isDirectory ? null : name != null && name.contains(".") ? name.substring(name.lastIndexOf(".") + 1) : "";
            setFileItem(thumbs, id, viewPagerItems, filePath, name, isDirectory, extraName, mtime, writeable, double_backup_status, file_attr, size);
            // setFileItem has just appended an entry, so the last element of viewPagerItems is the
            // entry for this bean.
            try {
                int dlna = listBeans.get(i).getDLNA();
                int shortcutsFlag = listBeans.get(i).getShortcuts();
                viewPagerItems.get(viewPagerItems.size() - 1).getFileItem().setDLNA(dlna);
                viewPagerItems.get(viewPagerItems.size() - 1).getFileItem().setShortcut(shortcutsFlag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The list is sent even when every bean was skipped, in which case it is empty.
        Message message = Message.obtain();
        message.what = Constants.FIRST_RECEIVE_PAGE_DATA_CODE;
        message.obj = viewPagerItems;
        KLog.e(TAG + "    sortData  " + viewPagerItems.size());
        handler.sendMessage(message);
    }


    private void setFileItem(String thumbs, long id, ArrayList<HSFileItemForOperation> viewPagerItems, String path, String name, boolean isDirectory, String extraName, long mtime, boolean writeable, int status, int file_attr, long size) {
        HSFileItemForOperation item = new HSFileItemForOperation();
        HSFileItem fileItem = new HSFileItem();
        fileItem.setFilePath(path);
        // The modify date is mtime scaled by 1000, so 1500 becomes 1500000.
        fileItem.setModifyDate(mtime * 1000);
        fileItem.setFileName(name);
        if (!isDirectory)
            fileItem.setExtraName(extraName);
        else fileItem.setMenuFileType(1);
        fileItem.setSelected(false);
        fileItem.setDirectory(isDirectory);
        fileItem.setFileSize(size);
        fileItem.setWriteable(writeable);
        fileItem.setDouble_backup_status(status);
        fileItem.setFile_attr(file_attr);
        // The name must be set first, because the converter is given the whole item and the name
        // is then overwritten with its result.
        fileItem.setFileName(StringUtil.covertSystemFileName(HSApplication.mContext, fileItem));
        fileItem.setId(id);
        // An empty thumbs value leaves the cover URL unset rather than setting it to an empty
        // string.
        if (!ToolUtils.isEmpty(thumbs)) {
            fileItem.setCoverPicUrl(thumbs);
        }
        item.setFileItem(fileItem);
        viewPagerItems.add(item);
    }

    /**
     * Returns true only for an object with "count", which the callers treat as the end of the
     * response. Error objects are reported here but still return false, so the callers go on to
     * judgeBoundaryEnd.
     */
    private boolean judgeIsEnd(Handler responseHandler, String str) {
        if (str != null && str.contains(STR_BRACKETL) && str.contains(STR_BRACKETR) && str.indexOf(STR_BRACKETL) < str.indexOf(STR_BRACKETR)
                && str.indexOf(STR_BRACKETR) + 1 <= str.length()) {
            // Only the text from the first "{" to the first "}" is parsed, so a list object with
            // nested items fails to parse here and falls through to the list path.
            String substring = str.substring(str.indexOf(STR_BRACKETL), str.indexOf(STR_BRACKETR) + 1);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(substring);

                if (jsonObject.has("count")) {

                    // flag is cleared once a count arrives.
                    flag = false;

                    count = (int) jsonObject.get("count");
                    KLog.e(TAG + " judgeIsEnd  ", count);
                    Message message = Message.obtain();
                    message.what = Constants.RECEIVED_PAGE_DATA_CODE;
                    message.arg1 = count;
                    responseHandler.sendMessage(message);
                    return true;
                } else {
                    KLog.e(TAG, "judgeIsEnd接口失败");
                    // Objects with neither "count" nor "code", such as a flat empty list, produce
                    // no message here.
                    if (jsonObject.has("code")) {
                        final int code = jsonObject.optInt("code");
                        // -1110 is reported like a finished listing with a count of 0.
                        if (code == -1110) {
                            Message message = Message.obtain();
                            message.what = Constants.RECEIVED_PAGE_DATA_CODE;
                            message.arg1 = 0;
                            responseHandler.sendMessage(message);
                        } else if (code == -1118) {
                            responseHandler.sendEmptyMessage(Constants.QUERY_FAIL_OUTSTORAGE);
                        } else if (code == -4126) {
                            EventBus.getDefault().post("FILE_NOT_EXIST");
                            EventBus.getDefault().post("FILE_NOT_EXIST1");
                        } else if (code == Constants.DISK_NOT_EXIST) {
                            responseHandler.sendEmptyMessage(code);
                        } else if (code == Constants.DISK_FORMATTING) {
                            responseHandler.sendEmptyMessage(code);
                        } else if (code == Constants.DISK_NOT_RECOGNIZE) {
                            responseHandler.sendEmptyMessage(code);
                        } else if (code == -1004) {
                            // For -1004 the disk list is queried again before reporting. A
                            // repeated -1004 reports the code, any other result reports -10, and a
                            // failed query reports the code; each goes out as message 444.
                            RequestApi.getInstance().getDiskList(new RequestApi.DiskStatusCallback() {
                                @Override
                                public void onSuccess(int error_code, HSH100DiskList hsH100DiskList) {
                                    if (error_code == -1004) {
                                        Message message = Message.obtain();
                                        message.what = 444;
                                        message.arg1 = code;
                                        responseHandler.sendMessage(message);
                                    } else {
                                        Message message = Message.obtain();
                                        message.what = 444;
                                        message.arg1 = -10;
                                        responseHandler.sendMessage(message);
                                    }
                                }

                                @Override
                                public void onFail(int error_code, String error_desc) {
                                    Message message = Message.obtain();
                                    message.what = 444;
                                    message.arg1 = code;
                                    responseHandler.sendMessage(message);
                                }
                            });
                        } else {
                            // Any other code is passed on unchanged as arg1 of message 444.
                            Message message = Message.obtain();
                            message.what = 444;
                            message.arg1 = code;
                            responseHandler.sendMessage(message);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Also reached when str has no "{" before a "}", or when the cut-out object fails to
        // parse.
        return false;
    }

    /**
     * Counts non-overlapping occurrences by cutting the string after each match. For example,
     * "--myboundary{}--myboundary" gives 2 and a string without the marker gives 0.
     */
    private int stringNumbers(String str, String reg) {
        int next = str.length();
        int num = 0;
        while (next >= 0) {
            int index = str.indexOf(reg);
            if (index < 0) {
                break;
            } else {
                num++;
                next = next - (index + reg.length());
                str = str.substring(index + reg.length());
            }
        }
        return num;
    }

    /**
     * Returns the start offset of the n-th match, counting from 1. If there are fewer than n
     * matches it returns 0, which makes substring calls take text from the very start.
     */
    public int findIndex(String s, String findStr, int n) {
        int start = 0;
        Pattern pattern = Pattern.compile(findStr);
        Matcher matcher = pattern.matcher(s);
        int count = 0;
        while (matcher.find()) {

            count++;
            if (n == count) {
                start = matcher.start();
                break;
            }
        }
        return start;
    }


    /**
     * Drops the last batch of listing beans; a later parseContentData call creates a new list.
     */
    public void recycleData() {
        if (listBeans != null) {
            listBeans.clear();
            listBeans = null;
        }
    }
}
