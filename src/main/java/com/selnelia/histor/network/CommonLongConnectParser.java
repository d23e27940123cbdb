/*
 * Turns a streamed HTTP body into beans: JSON objects in the text are separated by the
 * "--myboundary" marker. splitToJson locates each complete object around the markers and calls
 * itself on the text after each marker. For each object, parseJsonToBean reads the array stored
 * under listName and converts every element into beanClass with Gson. The results collect in
 * resultList, which every return path hands back.
 */
package com.selnelia.histor.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.selnelia.histor.utils.UpdateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parser that handles long connect of http related with boundary.
 * This will be used with any long connect of http when
 * there are boundaries in the response.
 */
@SuppressWarnings({"unchecked"})
public class CommonLongConnectParser<T> {
    private static String boundary = "--myboundary";
    private static String LEFT_BRACKET = "[";
    private static String RIGHT_BRACKET = "]";
    private static String STR_BRACKETL = "{";
    private static String STR_BRACKETR = "}";
    private String listName;
    private Class beanClass;
    // Never cleared, so one parser instance returns the same list from every splitToJson call,
    // holding every bean parsed so far.
    private List<T> resultList = new ArrayList<>();

    private StringBuilder sb;

    public CommonLongConnectParser(String listName, Class beanClass) {
        this.listName = listName;
        this.beanClass = beanClass;
    }

    public List<T> splitToJson(String content) {
        if (TextUtils.isEmpty(content))
            return resultList;

        // The number of markers chooses the path: zero means the text may be one bare object, and
        // one or more means the text is cut at the markers.
        int boundaryNums = UpdateUtil.stringNumbers(content, boundary);
        if (boundaryNums == 0) {
            // Without a marker, the whole text is parsed only if it starts with "{" and ends with
            // "}"; a partial chunk such as {"a":1 adds nothing.
            String end = String.valueOf(content.charAt(content.length() - 1));
            if (content.startsWith(STR_BRACKETL) && end.equals(STR_BRACKETR)) {
                parseJsonToBean(content);
            }
            return resultList;
        }

        // Text that has markers but lacks either brace adds nothing, and so does text that starts
        // with neither the marker nor "{".
        if (content.contains(STR_BRACKETL) && content.contains(STR_BRACKETR)) {
            if (content.startsWith(boundary)) {
                if (boundaryNums == 1) {
                    //在以邊界為開始後，直接跟着json串的情況
                    // If it appends json string with beginning of boundary directly
                    String end = String.valueOf(content.charAt(content.length() - 1));
                    if (end.equals(STR_BRACKETR)) {
                        int startIndex = content.indexOf(STR_BRACKETL);
                        parseJsonToBean(content.substring(startIndex));
                    }
                } else {
                    //在以邊界為開始後，開始json串的情況
                    //If it appends json string with beginning of boundary
                    int secondBoundaryIndex = UpdateUtil.findIndex(content, boundary, 2);
                    // The first object counts only if its "{" lies before the second marker, and
                    // the slice up to that marker must end exactly in "}", so a line break before
                    // the marker makes it skipped.
                    int firstIndex = content.indexOf(STR_BRACKETL);
                    if (firstIndex < secondBoundaryIndex) {
                        String jsonStr = content.substring(firstIndex, secondBoundaryIndex);
                        String end = String.valueOf(jsonStr.charAt(jsonStr.length() - 1));
                        if (end.equals(STR_BRACKETR)) {
                            parseJsonToBean(jsonStr);
                        }
                    }

                    // The remainder begins at the second marker, so each recursion sees one marker
                    // fewer until the one-marker case ends it.
                    splitToJson(content.substring(secondBoundaryIndex));
                }
            } else if (content.startsWith(STR_BRACKETL)) {
                //以json串開始的情況下
                //If it starts with json string
                String beforeBoundaryStr = content.substring(0, content.indexOf(boundary));
                // The text before the first marker is parsed only when its last character is "}".
                String end = String.valueOf(beforeBoundaryStr.charAt(beforeBoundaryStr.length() - 1));
                if (end.equals(STR_BRACKETR)) {
                    parseJsonToBean(beforeBoundaryStr);
                }

                String afterBoundaryStr = content.substring(content.indexOf(boundary));
                if (afterBoundaryStr.contains(STR_BRACKETL)) {
                    int startIndex = afterBoundaryStr.indexOf(STR_BRACKETL);
                    // Recursing from the next "{" makes the rest start with "{", so it comes back
                    // to this branch, or to the no-marker case once the last marker is passed.
                    splitToJson(afterBoundaryStr.substring(startIndex));
                }
            }
        }
        return resultList;
    }

    // An object without the listName key adds nothing; a parse error is only printed, and any
    // elements added before it stay in resultList.
    private void parseJsonToBean(String jString) {
        try {
            JSONObject object = new JSONObject(jString);

            if (!object.has(listName))
                return;

            JSONArray jsonArray = object.getJSONArray(listName);
            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {
                resultList.add((T) gson.fromJson(jsonArray.get(i).toString(), beanClass));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
