/*
 * Matches lower-cased extensions against fixed sets of known suffixes and maps each kind to a
 * mipmap icon. The kinds are images, video, audio, documents, archives, torrents and feedback
 * pictures. One shared instance, built on the first call to get(), turns the arrays into hash sets
 * for lookups. The raw arrays also feed getPicAndVideoType.
 */
package com.selnelia.histor.filesmodel;

import com.selnelia.histor.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Sorts files into kinds by their extension (without the dot, any case) and gives the icon of
 * each kind.
 */
public class HSTypeResource {

    private static final String[] IMAGE = {"jpg", "jpeg", "png", "gif", "bmp", "webp", "ico", "heic", "heif", "tif", "tiff"};
    private static final String[] VIDEO = {"mp4", "mkv", "avi", "mov", "wmv", "flv", "rmvb", "rm", "3gp", "m4v", "mpg", "mpeg", "ts", "m2ts", "vob", "webm", "asf", "f4v"};
    private static final String[] AUDIO = {"mp3", "wav", "flac", "aac", "ogg", "wma", "m4a", "ape", "amr", "mid", "midi", "opus"};
    private static final String[] DOC = {"txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "wps", "rtf", "csv", "xml", "html", "htm", "log", "md", "epub"};
    private static final String[] ZIP = {"zip", "rar", "7z", "tar", "gz", "bz2", "xz", "tgz"};
    private static final String[] BT = {"torrent"};
    private static final String[] FEEDBACK_PIC = {"jpg", "jpeg", "png", "bmp", "gif", "webp"};

    /**
     * Created lazily by get(). That method is synchronized, so concurrent first calls still build
     * just one instance.
     */
    private static HSTypeResource instance;

    private final Set<String> image = new HashSet<>(Arrays.asList(IMAGE));
    private final Set<String> video = new HashSet<>(Arrays.asList(VIDEO));
    private final Set<String> audio = new HashSet<>(Arrays.asList(AUDIO));
    private final Set<String> doc = new HashSet<>(Arrays.asList(DOC));
    private final Set<String> zip = new HashSet<>(Arrays.asList(ZIP));
    private final Set<String> bt = new HashSet<>(Arrays.asList(BT));
    private final Set<String> feedbackPic = new HashSet<>(Arrays.asList(FEEDBACK_PIC));

    public static synchronized HSTypeResource get() {
        if (instance == null) {
            instance = new HSTypeResource();
        }
        return instance;
    }

    private static boolean in(Set<String> set, String extraName) {
        // Null gives false. The name is lower-cased with Locale.ROOT, so "JPG" matches "jpg"
        // whatever the device locale. Callers pass the extension without the dot; ".jpg" does not
        // match.
        return extraName != null && set.contains(extraName.toLowerCase(Locale.ROOT));
    }

    public boolean isImageFile(String extraName) {
        return in(image, extraName);
    }

    public boolean isVideoFile(String extraName) {
        return in(video, extraName);
    }

    public boolean isAudioFile(String extraName) {
        return in(audio, extraName);
    }

    public boolean isDocFile(String extraName) {
        return in(doc, extraName);
    }

    public boolean isZipFile(String extraName) {
        return in(zip, extraName);
    }

    public boolean isBtFile(String extraName) {
        return in(bt, extraName);
    }

    /**
     * A narrower picture set than isImageFile: "heic" and "tif" are images but not feedback
     * pictures.
     */
    public boolean isFeedbackPicType(String extraName) {
        return in(feedbackPic, extraName);
    }

    /** Suffixes (with the dot) of pictures and videos, for LIKE patterns on file paths. */
    public String[] getPicAndVideoType() {
        // 11 image suffixes plus 18 video suffixes give 29 entries, images first in array order,
        // so ".jpg" comes first and ".f4v" last. A new array is built on every call.
        String[] types = new String[IMAGE.length + VIDEO.length];
        for (int i = 0; i < IMAGE.length; i++) {
            types[i] = "." + IMAGE[i];
        }
        for (int i = 0; i < VIDEO.length; i++) {
            types[IMAGE.length + i] = "." + VIDEO[i];
        }
        return types;
    }

    /** Icon resource of a file with this extension. */
    public int getBitMap(String extraName) {
        // The first matching kind wins, in this order. Null or an unknown extension falls through
        // to the unknown icon.
        if (isImageFile(extraName)) {
            return R.mipmap.pic;
        } else if (isVideoFile(extraName)) {
            return R.mipmap.vid;
        } else if (isAudioFile(extraName)) {
            return R.mipmap.mus;
        } else if (isDocFile(extraName)) {
            return R.mipmap.doc;
        } else if (isZipFile(extraName)) {
            return R.mipmap.zip;
        } else if (isBtFile(extraName)) {
            return R.mipmap.bt;
        }
        return R.mipmap.unk;
    }
}
