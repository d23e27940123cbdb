/*
 * One instance runs one share at a time. checkAll resets every list and counter, then either
 * shares at once or starts a chain in which each finished download calls downloadNext again until
 * the index passes the end. Every callback checks mStopped first, so after stop no further
 * progress, result or share takes place. The listener gets onShare when a run starts and onFinish
 * after sharing or on stop.
 */
package com.selnelia.histor.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.DownloadResponseHandler;
import com.selnelia.histor.ui.view.HSSharePicDialog;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares device files to other apps: checks which of the items (each carrying its download URL)
 * are already in FILE_CACHE with the same size, downloads the rest one by one behind a
 * HSSharePicDialog, then opens the share sheet for the local copies.
 */
public class ShareImageUtil {
    private static final String TAG = "ShareImageUtil";

    public interface onShareListener {
        void onShare();

        void onFinish();
    }

    private final Context mContext;
    private onShareListener mListener;
    private HSSharePicDialog mDialog;
    /**
     * mToDownload keeps the uncached items in list order; mLocalPaths collects cached and
     * downloaded paths in the order they become ready.
     */
    private final List<HSFileItem> mToDownload = new ArrayList<>();
    private final ArrayList<String> mLocalPaths = new ArrayList<>();
    /**
     * Both sums cover only the items to download, so cached files don't count toward the progress
     * shown.
     */
    private long mTotalSize;
    private long mDoneSize;
    /**
     * Index of the item being downloaded; it moves on only after a success, so a retry fetches the
     * same item again.
     */
    private int mIndex;
    private boolean mStopped;

    public ShareImageUtil(Context context) {
        mContext = context;
    }

    public void setListener(onShareListener listener) {
        mListener = listener;
    }

    public void checkAll(List<HSFileItem> list) {
        mStopped = false;
        mToDownload.clear();
        mLocalPaths.clear();
        mTotalSize = 0;
        mDoneSize = 0;
        mIndex = 0;
        if (mListener != null) {
            // onShare fires before any check, even when every file is already cached.
            mListener.onShare();
        }
        for (HSFileItem item : list) {
            File cached = new File(HSApplication.FILE_CACHE, item.getFileName());
            // A cached file counts only at the exact size the item reports; a partial or different
            // file is downloaded again under the same name.
            if (cached.exists() && cached.length() == item.getFileSize()) {
                mLocalPaths.add(cached.getAbsolutePath());
            } else {
                mToDownload.add(item);
                mTotalSize += item.getFileSize();
            }
        }
        if (mToDownload.isEmpty()) {
            share();
            return;
        }
        mDialog = new HSSharePicDialog(mContext, mToDownload.size());
        mDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
            }
        });
        mDialog.setRetryBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts at mIndex, the item that failed, and its progress counts again
                // from the bytes already done.
                mDialog.showReDownload();
                downloadNext();
            }
        });
        mDialog.show();
        downloadNext();
    }

    private void downloadNext() {
        if (mStopped) {
            return;
        }
        // Past the last item every file is local, so the dialog closes before sharing starts.
        if (mIndex >= mToDownload.size()) {
            dismiss();
            share();
            return;
        }
        final HSFileItem item = mToDownload.get(mIndex);
        mDialog.updateDownloadFileName(item.getFileName());
        // Requests are tagged with TAG so stop can cancel them together; the folder and name
        // passed match the path checkAll looks up on later runs.
        HSOkHttp.getInstance().download((Object) TAG, item.getFileUrl(), HSApplication.FILE_CACHE, item.getFileName(), new DownloadResponseHandler() {
            @Override
            public void onFinish(File file) {
                if (mStopped) {
                    return;
                }
                mLocalPaths.add(file.getAbsolutePath());
                mDoneSize += item.getFileSize();
                mIndex++;
                // Progress is shown from the finished total before the next item starts.
                updateProgress(0);
                downloadNext();
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                if (!mStopped) {
                    updateProgress(currentBytes);
                }
            }

            // A failure ends the chain here: downloadNext is not called, and the dialog's error
            // state waits for retry or cancel.
            @Override
            public void onFailure(String error_msg) {
                KLog.e(TAG, "download " + item.getFileName() + " failed: " + error_msg);
                if (!mStopped && mDialog != null) {
                    mDialog.downloadError();
                }
            }
        });
    }

    private void updateProgress(long current) {
        if (mDialog != null && mTotalSize > 0) {
            // Done bytes plus the current item's bytes over the total, capped at 100: 2,000,000
            // done plus 1,000,000 current over 4,000,000 gives 75.
            mDialog.updateDownloadProgress((int) Math.min(100, (mDoneSize + current) * 100 / mTotalSize));
        }
    }

    private void share() {
        if (!mLocalPaths.isEmpty()) {
            Intent intent = makeShareIntent(mLocalPaths);
            Intent chooser = Intent.createChooser(intent, mContext.getString(R.string.share));
            // NEW_TASK lets the chooser start from a context that is not an activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(chooser);
        }
        // onFinish is called even when there was nothing to share.
        if (mListener != null) {
            mListener.onFinish();
        }
    }

    private void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Clearing mDialog makes the later progress and error callbacks, which check for null, do
        // nothing.
        mDialog = null;
    }

    /** Cancels the downloads still running and closes the dialog; nothing is shared. */
    public void stop() {
        if (mStopped) {
            return;
        }
        mStopped = true;
        // The tag is a class constant, so this cancels the requests of every instance of this
        // class.
        HSOkHttp.getInstance().cancel((Object) TAG);
        dismiss();
        if (mListener != null) {
            mListener.onFinish();
        }
    }

    /** An ACTION_SEND (one file) or ACTION_SEND_MULTIPLE intent for local files. */
    public static Intent makeShareIntent(List<String> paths) {
        Context context = HSApplication.mContext;
        ArrayList<Uri> uris = new ArrayList<>();
        String type = null;
        for (String path : paths) {
            File file = new File(path);
            uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file));
            String mime = FileUtil.getMIMEType(file.getName());
            if (type == null) {
                type = mime;
            } else if (!type.equals(mime)) {
                type = type.split("/")[0].equals(mime.split("/")[0]) ? type.split("/")[0] + "/*" : "*/*";
            }
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(type == null ? "*/*" : type);
        // The read grant lets the receiving app open the content uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
