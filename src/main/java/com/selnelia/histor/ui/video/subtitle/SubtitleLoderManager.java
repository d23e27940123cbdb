/*
 * Locates the subtitle beside a video, either a local file or the remote file named by the URL's
 * path parameter, parses it and delivers it to an ISubtitleRender on the main thread, trying .srt
 * before .ass. Loads run in order on one background thread. Each load and each cancleSubtitleLoder
 * bumps generation. A task keeps its starting value and drops its result once that value is stale.
 */
package com.selnelia.histor.ui.video.subtitle;

import android.os.Handler;
import android.os.Looper;

import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.ui.video.subtitle.ass.Caption;
import com.selnelia.histor.ui.video.subtitle.ass.TimedTextObject;
import com.selnelia.histor.ui.video.subtitle.srt.SubtitlesModel;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

/**
 * Finds the subtitle file next to a video (same name, .srt or .ass) on the phone or on the device
 * (the "path" of a download URL), parses it and hands the result to the player on the main
 * thread. cancleSubtitleLoder drops any load still running.
 */
public class SubtitleLoderManager {
    private static final String TAG = "SubtitleLoder";
    /**
     * Cue timing line; either ',' or '.' may separate seconds from the fraction, and spaces around
     * '-->' are optional.
     */
    private static final Pattern SRT_TIME = Pattern.compile("(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");
    private static SubtitleLoderManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile so that the worker and main threads both see each new value.
     */
    private volatile int generation;

    public static synchronized SubtitleLoderManager getInstance() {
        if (instance == null) {
            instance = new SubtitleLoderManager();
        }
        return instance;
    }

    public void cancleSubtitleLoder() {
        generation++;
    }

    public void loadSubtitle(final ISubtitleRender render, final String videoPath) {
        // A null render or path returns before bumping generation, so an earlier load stays
        // current.
        if (render == null || videoPath == null) return;
        final int myGeneration = ++generation;
        executor.execute(() -> {
            for (String ext : new String[]{"srt", "ass"}) {
                String text = read(videoPath, ext);
                // A superseded task still reads the next extension but parses and posts nothing.
                if (text == null || myGeneration != generation) continue;
                if ("srt".equals(ext)) {
                    final ArrayList<SubtitlesModel> list = parseSrt(text);
                    post(myGeneration, () -> render.renderSrtSubtitle(list));
                } else {
                    final TimedTextObject tto = parseAss(text);
                    post(myGeneration, () -> render.renderAssSubtitle(tto));
                }
                // Stops after the first extension that has text, so when both files exist the .ass
                // is never read.
                return;
            }
        });
    }

    private void post(final int myGeneration, final Runnable action) {
        mainHandler.post(() -> {
            // Checked again on the main thread because a cancel or a newer load may come after the
            // post was queued.
            if (myGeneration == generation) {
                action.run();
            }
        });
    }

    /** The text of the video's subtitle with this extension, or null when there is none. */
    private static String read(String videoPath, String ext) {
        try {
            if (videoPath.startsWith("http")) {
                // Example: ?path=%2Fm%2Fa.mp4&x=1 decodes to /m/a.mp4, which becomes /m/a.srt and
                // is spliced back encoded as %2Fm%2Fa.srt with the rest of the URL unchanged; a
                // URL without path= has no subtitle.
                Matcher m = Pattern.compile("([?&]path=)([^&]*)").matcher(videoPath);
                if (!m.find()) return null;
                String path = swapExtension(URLDecoder.decode(m.group(2), "UTF-8"), ext);
                String url = videoPath.substring(0, m.start(2)) + URLEncoder.encode(path, "UTF-8") + videoPath.substring(m.end(2));
                try (Response response = HSH100OKHttp.getInstance().getRemoteFileResponse(url)) {
                    if (response == null || !response.isSuccessful() || response.body() == null) return null;
                    String type = response.header("Content-Type", "");
                    String body = response.body().string();
                    // A JSON reply counts as no subtitle; the empty default keeps a missing
                    // Content-Type from giving null.
                    return type.contains("json") ? null : body;
                }
            }
            File file = new File(swapExtension(videoPath, ext));
            if (!file.isFile()) return null;
            try (InputStream in = new FileInputStream(file)) {
                byte[] data = new byte[(int) file.length()];
                int n = 0;
                // read may return fewer bytes than asked for, so it loops until the array is full
                // or the stream ends.
                while (n < data.length) {
                    int r = in.read(data, n, data.length - n);
                    if (r < 0) break;
                    n += r;
                }
                return new String(data, 0, n, "UTF-8");
            }
        } catch (Exception e) {
            // Any failure becomes null, so the caller moves on to the next extension.
            KLog.e(TAG, "no ." + ext + " subtitle: " + e);
            return null;
        }
    }

    private static String swapExtension(String path, String ext) {
        int dot = path.lastIndexOf('.');
        // A dot counts only after the last '/': /x/v.mp4 gives /x/v.srt, and /a.b/c gives
        // /a.b/c.srt.
        return (dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + "." + ext;
    }

    /** SRT cues: number, "start --> end", then up to two text lines (Chinese, English). */
    static ArrayList<SubtitlesModel> parseSrt(String text) {
        ArrayList<SubtitlesModel> list = new ArrayList<>();
        // Removes a byte order mark and carriage returns, then splits on blank lines, including
        // lines of only whitespace.
        String[] blocks = text.replace("\uFEFF", "").replace("\r", "").split("\n\\s*\n");
        for (String block : blocks) {
            String[] lines = block.trim().split("\n");
            for (int i = 0; i < lines.length; i++) {
                Matcher m = SRT_TIME.matcher(lines[i]);
                // The first timing line in a block makes the cue; a block without one adds
                // nothing, and cues are numbered by list order from 1.
                if (!m.find()) continue;
                SubtitlesModel model = new SubtitlesModel();
                model.node = list.size() + 1;
                model.star = millis(m.group(1), m.group(2), m.group(3), m.group(4));
                model.end = millis(m.group(5), m.group(6), m.group(7), m.group(8));
                // The two lines after the timing line; missing ones become empty text and any
                // further lines are dropped.
                model.contextC = i + 1 < lines.length ? lines[i + 1] : "";
                model.contextE = i + 2 < lines.length ? lines[i + 2] : "";
                list.add(model);
                break;
            }
        }
        return list;
    }

    /** ASS "Dialogue:" lines, read through the [Events] "Format:" line. */
    static TimedTextObject parseAss(String text) {
        TimedTextObject tto = new TimedTextObject();
        // These defaults follow the usual ASS event order until a Format line with Text replaces
        // them; Format lines without Text are ignored.
        int startField = 1, endField = 2, textField = 9, fields = 10;
        for (String raw : text.replace("\uFEFF", "").replace("\r", "").split("\n")) {
            String line = raw.trim();
            if (line.startsWith("Title:")) {
                tto.title = line.substring(6).trim();
            } else if (line.startsWith("Format:") && line.contains("Text")) {
                String[] names = line.substring(7).split(",");
                fields = names.length;
                for (int i = 0; i < names.length; i++) {
                    String name = names[i].trim();
                    if (name.equals("Start")) startField = i;
                    else if (name.equals("End")) endField = i;
                    else if (name.equals("Text")) textField = i;
                }
            } else if (line.startsWith("Dialogue:")) {
                // The limit keeps commas inside the text in the last field; lines with too few
                // fields are skipped.
                String[] parts = line.substring(9).split(",", fields);
                if (parts.length < fields) continue;
                Caption caption = new Caption();
                caption.start = assMillis(parts[startField].trim());
                caption.end = assMillis(parts[endField].trim());
                caption.content = parts[textField].replaceAll("\\{[^}]*\\}", "").replace("\\N", "\n").replace("\\n", "\n");
                // Keyed by start time, so a later caption with the same start replaces the earlier
                // one.
                tto.captions.put(caption.start, caption);
            }
        }
        return tto;
    }

    private static int millis(String h, String m, String s, String ms) {
        // Example: 00:01:02,500 gives ((0*60+1)*60+2)*1000+500 = 62500.
        return ((Integer.parseInt(h) * 60 + Integer.parseInt(m)) * 60 + Integer.parseInt(s)) * 1000 + Integer.parseInt(ms);
    }

    /** "h:mm:ss.cc" (centiseconds). */
    private static int assMillis(String time) {
        // Example: 0:01:02.50 splits into 0, 01, 02, 50 and gives 62000 + 50*10 = 62500; fewer
        // than four parts give 0.
        String[] hms = time.split("[:.]");
        if (hms.length < 4) return 0;
        return millis(hms[0], hms[1], hms[2], "0") + Integer.parseInt(hms[3]) * 10;
    }
}
