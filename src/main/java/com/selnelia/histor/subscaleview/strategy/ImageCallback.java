/*
 * Receives ImageDownloader results: one file, a file plus its placeholder, or a failure.
 */
package com.selnelia.histor.subscaleview.strategy;

import java.io.File;

public interface ImageCallback {

    void onSuc(File result, ImageDownloader.Image image);

    void onSuc(File cache, File result, ImageDownloader.Image image);

    void onFail(Exception e);
}
