/*
 * Sends a name or content search to the device, streams the reply into a parser, and shows results
 * as they arrive in one list shared with the adapter. Each search cancels the previous stream,
 * clears the list, drops queued messages and installs a new parser, and chunks from an older
 * stream are ignored because their parser is no longer current. The main-thread handler takes what
 * 3003 as a batch of parsed items, 3004 as the end of the stream, and anything else, such as the
 * -1 sent on failure, as an end with no more data. A tapped result opens the image viewer or the
 * file list.
 */
package com.selnelia.histor.ui.search.newSearch.activites;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.HSTypeResource;
import com.selnelia.histor.filesmodel.h100i.HSH100AllParseJson;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.mvvm.all.HSAllActivity;
import com.selnelia.histor.network.HSLongConnectOKHttp;
import com.selnelia.histor.network.response.ResponseHandler;
import com.selnelia.histor.ui.activities.HSImageDetailActivity;
import com.selnelia.histor.ui.search.HSSearchAdapter;
import com.selnelia.histor.utils.DotLoadingTextView;
import com.selnelia.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.selnelia.histor.utils.ToolUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import okio.Buffer;

/**
 * Searches the device's files by name (or by content, switched with txtSearchTypeChange) under an
 * optional start path (extra "path"), and opens a tapped result.
 */
public class HSNewSearchActivity extends AppCompatActivity {

    /** The open search screen, so the image viewer can update its results after a delete or rename. */
    public static Context mContext;

    @BindView(R.id.imgsearch) ImageView imgsearch;
    @BindView(R.id.et_search) EditText etSearch;
    @BindView(R.id.imgClear) ImageView imgClear;
    @BindView(R.id.cancel) TextView cancel;
    @BindView(R.id.llTitle) LinearLayout llTitle;
    @BindView(R.id.tv_search_status) TextView tvSearchStatus;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.llNoData) LinearLayout llNoData;
    @BindView(R.id.load_img) ImageView loadImg;
    @BindView(R.id.rl_loading) RelativeLayout rlLoading;
    @BindView(R.id.tv_NoData) TextView tvNoData;
    @BindView(R.id.tv_dot) DotLoadingTextView tvDot;
    @BindView(R.id.llSearchStatus) LinearLayout llSearchStatus;
    @BindView(R.id.ll_select_header) LinearLayout llSelectHeader;
    @BindView(R.id.tv_cancel) TextView tvCancel;
    @BindView(R.id.tv_select_count) TextView tvSelectCount;
    @BindView(R.id.tv_select_all) TextView tvSelectAll;
    @BindView(R.id.llVerticalOperation) LinearLayout llVerticalOperation;
    @BindView(R.id.tvShare2) TextView tvShare2;
    @BindView(R.id.tvAdd2) TextView tvAdd2;
    @BindView(R.id.tvDownload2) TextView tvDownload2;
    @BindView(R.id.tvMore2) TextView tvMore2;
    @BindView(R.id.ll_new_vertical_operation) LinearLayout llNewVerticalOperation;
    @BindView(R.id.tv_copy3) TextView tvCopy3;
    @BindView(R.id.tv_move3) TextView tvMove3;
    @BindView(R.id.tv_download3) TextView tvDownLoad3;
    @BindView(R.id.tv_delete3) TextView tvDelete3;
    @BindView(R.id.tv_more3) TextView tvMore3;
    @BindView(R.id.load_data_tips_layout) RelativeLayout loadDataTipsLayout;
    @BindView(R.id.img_search_rsult) ImageView imgSearchRsult;
    @BindView(R.id.fastScroller) VerticalRecyclerViewFastScroller fastScroller;

    /**
     * The adapter is handed this same list instance, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private final List<HSFileItem> results = new ArrayList<>();
    private HSSearchAdapter adapter;
    /**
     * Comes from the "path" extra; when null or empty, the search is sent without a path
     * parameter.
     */
    private String searchPath;
    private boolean contentSearch = false;
    /**
     * Marks the current search; it is replaced on each search so that callbacks of an older stream
     * can tell they are stale.
     */
    private HSH100AllParseJson parser;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages can still arrive while the activity is closing; views are left alone then.
            if (isFinishing()) return;
            switch (msg.what) {
                case 3003:
                    // Adds the batch and refreshes the count but keeps the loading view visible,
                    // because more batches may follow.
                    for (HSFileItemForOperation op : (List<HSFileItemForOperation>) msg.obj) {
                        results.add(op.getFileItem());
                    }
                    adapter.notifyDataSetChanged();
                    showResult();
                    break;
                case 3004:
                    rlLoading.setVisibility(View.GONE);
                    showResult();
                    break;
                default:
                    // Covers the -1 posted by onFailure: loading stops, and whatever results
                    // arrived before the failure stay listed.
                    rlLoading.setVisibility(View.GONE);
                    showResult();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_search);
        ButterKnife.bind(this);
        // Set on every create; onDestroy clears it only if it still points here, so a newer search
        // screen keeps its own reference.
        mContext = this;
        HSApplication.serarchIsFromMainActivity = true;
        searchPath = getIntent().getStringExtra("path");
        adapter = new HSSearchAdapter(this, results);
        // getChildAdapterPosition returns NO_POSITION (-1) for a view that is no longer bound, and
        // openResult rejects that with its range check.
        adapter.setClickListener(v -> openResult(recyclerView.getChildAdapterPosition(v)));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        llSelectHeader.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);
        llNewVerticalOperation.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
        loadDataTipsLayout.setVisibility(View.GONE);
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Either the keyboard's search action or a hardware Enter starts the search; event is
            // null for plain IME actions, hence the null check.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                search();
                return true;
            }
            return false;
        });
    }

    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgClear:
                etSearch.setText("");
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.txtSearchTypeChange:
                // Switches between name and content search and runs the search again at once; with
                // an empty keyword only the mode changes.
                contentSearch = !contentSearch;
                search();
                break;
            default:
                break;
        }
    }

    private void search() {
        String keyword = etSearch.getText().toString().trim();
        // Blank or whitespace-only input sends nothing and leaves the previous results in place.
        if (TextUtils.isEmpty(keyword)) return;
        ToolUtils.closeKeyboard(this);
        // The old stream is cancelled and its queued messages removed before the list is cleared,
        // so no batch from it lands in the new results.
        HSLongConnectOKHttp.getInstance().cancel();
        results.clear();
        adapter.notifyDataSetChanged();
        rlLoading.setVisibility(View.VISIBLE);
        loadDataTipsLayout.setVisibility(View.GONE);
        // A new parser instance makes current == parser false for every callback of earlier
        // streams.
        parser = new HSH100AllParseJson(true);
        handler.removeCallbacksAndMessages(null);
        String url;
        try {
            // Keyword and path are URL-encoded as UTF-8 form values, for example "my photo"
            // becomes "my+photo" and "/Photos/Trip" becomes "%2FPhotos%2FTrip".
            url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
                    + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token()
                    + "&action=" + (contentSearch ? "content_search" : "search")
                    + "&keyword=" + URLEncoder.encode(keyword, "UTF-8")
                    + (TextUtils.isEmpty(searchPath) ? "" : "&path=" + URLEncoder.encode(searchPath, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return;
        }
        // Captured for each request; onProgress compares it with the field to tell whether this
        // stream is still the current one.
        HSH100AllParseJson current = parser;
        HSLongConnectOKHttp.getInstance().load(null, url, new ResponseHandler() {
            @Override
            public void onFinish() {
                handler.sendEmptyMessage(3004);
            }

            @Override
            public void onProgress(Buffer buffer) {
                if (buffer != null && buffer.size() > 0 && current == parser) {
                    // ISO-8859-1 turns each byte into exactly one char, so a multi-byte character
                    // split between two chunks keeps all its bytes for the parser; readString also
                    // empties the buffer.
                    current.appendString(handler, buffer.readString(Charset.forName("iso-8859-1")));
                }
            }

            @Override
            public void onFailure(String error_msg) {
                handler.sendEmptyMessage(-1);
            }
        });
    }

    private void showResult() {
        boolean empty = results.isEmpty();
        loadDataTipsLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        // The count comes from the list, so it also updates after noRequestRefresh removes items.
        tvSearchStatus.setText(getString(R.string.search_result_count, results.size()));
    }

    /** Folders open in the file list; images in the viewer; other files show their folder. */
    private void openResult(int position) {
        if (position < 0 || position >= results.size()) return;
        HSFileItem item = results.get(position);
        // Images open in the viewer with every image result as its page list, not just the tapped
        // one.
        if (HSTypeResource.get().isImageFile(item.getExtraName())) {
            ArrayList<String> paths = new ArrayList<>();
            List<HSFileItemForOperation> ops = new ArrayList<>();
            int index = 0;
            for (HSFileItem f : results) {
                if (HSTypeResource.get().isImageFile(f.getExtraName())) {
                    // Compared by identity; index is the tapped image's place among the images
                    // only, e.g. results [doc, img1, folder, img2] with img2 tapped give paths
                    // [img1, img2] and index 1.
                    if (f == item) index = paths.size();
                    paths.add(f.getFilePath());
                    HSFileItemForOperation op = new HSFileItemForOperation();
                    op.setFileItem(f);
                    ops.add(op);
                }
            }
            // The lists go through the application object rather than the intent, and they must be
            // set before the viewer starts.
            HSApplication.getInstance().setPathLists(paths);
            HSApplication.getInstance().setItemForOperations(ops);
            Intent intent = new Intent(this, HSImageDetailActivity.class);
            intent.putExtra("position", index);
            intent.putExtra("flag", true);
            intent.putExtra("cloud", true);
            intent.putExtra("device", R.string.h100);
            startActivity(intent);
        } else {
            // A folder opens itself and a file opens its parent folder: "/Docs/report.pdf" gives
            // "/Docs".
            String path = item.isDirectory() ? item.getFilePath() : new File(item.getFilePath()).getParent();
            Intent intent = new Intent(this, HSAllActivity.class);
            intent.putExtra(HSAllActivity.PATH, path);
            startActivity(intent);
        }
    }

    /** Applies a delete or rename made in the image viewer to the results, without searching again. */
    public void noRequestRefresh(List<HSFileItemForOperation> sourceList, String newName, HSFileManager.FileOperationType type) {
        for (HSFileItemForOperation op : sourceList) {
            String path = op.getFileItem().getFilePath();
            Iterator<HSFileItem> it = results.iterator();
            while (it.hasNext()) {
                HSFileItem f = it.next();
                // Every matching path is handled; TextUtils.equals also treats two null paths as
                // equal.
                if (!TextUtils.equals(path, f.getFilePath())) continue;
                if (type == HSFileManager.FileOperationType.DEL) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the list.
                    it.remove();
                } else if (type == HSFileManager.FileOperationType.RENAME && newName != null) {
                    f.setFileName(newName);
                    // Only the last segment changes: "/Pics/old.jpg" renamed to "new.jpg" becomes
                    // "/Pics/new.jpg". A null newName leaves the item unchanged.
                    f.setFilePath(new File(path).getParent() + "/" + newName);
                }
            }
        }
        // Runs even when nothing matched or when the type is neither delete nor rename.
        adapter.notifyDataSetChanged();
        showResult();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the stream so no more chunks reach the parser once the screen is gone.
        HSLongConnectOKHttp.getInstance().cancel();
        handler.removeCallbacksAndMessages(null);
        // Only the screen that still owns the static reference clears it and the search flag.
        if (mContext == this) {
            mContext = null;
            HSApplication.serarchIsFromMainActivity = false;
        }
    }
}
