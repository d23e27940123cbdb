package com.selnelia.histor.transferlist.transferPart;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.selnelia.histor.bean.w100.HSListBean;
import com.socks.library.KLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the streamed answer of file?action=get_list: JSON objects separated by "--myboundary",
 * each with a "list" of entries. Text is fed in as it arrives; each call returns the entries of
 * the objects completed by that text.
 */
public class HSDirParseJsonManager {
    private static final String BOUNDARY = "--myboundary";
    private final StringBuilder sb = new StringBuilder();
    /** The device sends "writeable" as 0/1. */
    private final Gson gson = new GsonBuilder().registerTypeAdapter(boolean.class, (JsonDeserializer<Boolean>) (json, type, context) ->
            json.getAsJsonPrimitive().isBoolean() ? json.getAsBoolean() : json.getAsInt() == 1).create();

    public List<HSListBean> appendString(String str) {
        List<HSListBean> result = new ArrayList<>();
        sb.append(str);
        int end;
        while ((end = nextObjectEnd()) > 0) {
            String json = sb.substring(sb.indexOf("{"), end);
            sb.delete(0, end);
            parse(json, result);
        }
        return result;
    }

    /** End of the first complete JSON object in the buffer, or -1. */
    private int nextObjectEnd() {
        int start = sb.indexOf("{");
        if (start < 0) {
            return -1;
        }
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return i + 1;
            }
        }
        return -1;
    }

    private void parse(String json, List<HSListBean> result) {
        try {
            JSONObject object = new JSONObject(json.replace(BOUNDARY, ""));
            JSONArray array = object.optJSONArray("list");
            if (array == null) return;
            for (int i = 0; i < array.length(); i++) {
                result.add(gson.fromJson(array.get(i).toString(), HSListBean.class));
            }
        } catch (Exception e) {
            KLog.e("HSDirParseJsonManager", e.toString());
        }
    }
}
