package com.selnelia.histor.subscaleview.strategy;

import android.content.Context;

import com.selnelia.histor.h100.CachePolicy.HSCachePolicyDao;
import com.selnelia.histor.ui.view.GlideProgress.ProgressHandler;

public class ImageData {

    public enum Type {
        OPEN, ORIGINAL,
    }

    public enum Strategy {
        NONE, HOLDER,
    }

    private Type type;
    private String originalUrl;
    private String bigUrl;
    private String smallUrl;
    private ProgressHandler handler;
    private Context context;
    private ImageCallback callback;
    /**
     * HOLDER is the default; ImageDownloader reads this only for types other than ORIGINAL, and
     * only when the original is flagged as cached.
     */
    private Strategy strategy = Strategy.HOLDER;
    private String path;

    /**
     * Only the presence of a row for the key is checked; the stored URL and timestamp are not
     * compared.
     */
    public boolean isHasOriginal() {
        String imagePath = getImagePath(originalUrl);
        return HSCachePolicyDao.getInstance().queryByPath(imagePath) != null;
    }

    public void setHasOriginal() {
        String imagePath = getImagePath(originalUrl);
        // The row marks presence only, so the last-modified value is fixed at 0.
        long lastModify = 0;
        HSCachePolicyDao.getInstance().insert(imagePath, originalUrl, String.valueOf(lastModify));
    }

    public boolean isHasBig() {
        String imagePath = getImagePath(bigUrl) + "&quality=1";
        return HSCachePolicyDao.getInstance().queryByPath(imagePath) != null;
    }

    public void setHasBig() {
        String imagePath = getImagePath(bigUrl) + "&quality=1";
        long lastModify = 0;
        HSCachePolicyDao.getInstance().insert(imagePath, bigUrl, String.valueOf(lastModify));
    }

    public boolean isHasSmall() {
        String imagePath = getImagePath(smallUrl) + "&quality=3";
        return HSCachePolicyDao.getInstance().queryByPath(imagePath) != null;
    }

    public void setHasSmall() {
        String imagePath = getImagePath(smallUrl) + "&quality=3";
        long lastModify = 0;
        HSCachePolicyDao.getInstance().insert(imagePath, smallUrl, String.valueOf(lastModify));
    }

    /**
     * Keeps everything after the first "path=", including any later query parameters. The URL must
     * not be null, or indexOf throws.
     */
    private String getImagePath(String url) {
        int index = url.indexOf("path=");
        return url.substring(index + 5);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public String getBigUrl() {
        return bigUrl;
    }

    public void setBigUrl(String bigUrl) {
        this.bigUrl = bigUrl;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    public ProgressHandler getHandler() {
        return handler;
    }

    public void setHandler(ProgressHandler handler) {
        this.handler = handler;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ImageCallback getCallback() {
        return callback;
    }

    public void setCallback(ImageCallback callback) {
        this.callback = callback;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    public void setStrategy(Strategy strategy) {
        this.strategy = strategy;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
