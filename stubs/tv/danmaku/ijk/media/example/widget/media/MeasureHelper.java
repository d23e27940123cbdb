// Stand-in for ijkplayer's sample widgets (tv.danmaku.ijk.media.example.widget.media.MeasureHelper): aspect-ratio names.
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;

public final class MeasureHelper {
    static final String[] ASPECT_RATIOS = {"Fit parent", "Fill parent", "Wrap content", "Match parent", "16:9", "4:3"};

    /**
     * Names are fixed English text, not string resources.
     */
    public static String getAspectRatioText(Context context, int aspectRatio) {
        return aspectRatio >= 0 && aspectRatio < ASPECT_RATIOS.length ? ASPECT_RATIOS[aspectRatio] : "Unknown";
    }
}
