// Stand-in for ijkplayer's sample (tv.danmaku.ijk.media.example.content.RecentMediaStorage): remembers recently played URLs.
package tv.danmaku.ijk.media.example.content;

import android.content.Context;

public class RecentMediaStorage {
    private final Context context;

    public RecentMediaStorage(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Stores the URL with the time it was played; apply() writes in the background. */
    public void saveUrlAsync(String url) {
        context.getSharedPreferences("RecentMedia", Context.MODE_PRIVATE).edit()
                .putLong(url, System.currentTimeMillis()).apply();
    }
}
