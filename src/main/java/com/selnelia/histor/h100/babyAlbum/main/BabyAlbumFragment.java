package com.selnelia.histor.h100.babyAlbum.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selnelia.histor.R;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The baby album page of BabyAlbumMainActivity: hosts the album browser (BabyAlbumBrowser) in
 * browser_container and its bottom bar; share, remove from album, delete and download act on
 * the browser's selection.
 */
public class BabyAlbumFragment extends Fragment {

    FrameLayout returnTaget;
    View lloperation;
    View llVerticalOperation;
    TextView mCount;
    TextView tvShare;
    TextView tvCopy;
    TextView tvAdd;
    TextView tvRemove;
    TextView tvDelete;
    TextView tvDownload;
    TextView tvMore;
    ImageView mCancel;
    RelativeLayout rlHeader;
    ProgressBar progressBar;
    TextView tvOpenShare;
    LinearLayout browserContainer;

    private Unbinder unbinder;
    private BabyAlbumBrowser browser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_baby_album, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        lloperation.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);
        rlHeader.setVisibility(View.GONE);
        browser = new BabyAlbumBrowser(getActivity());
        browserContainer.addView(browser.getView(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /** Shows the bar while the browser is in edit mode (a selection), hides it otherwise; returns which. */
    boolean showSelectCount() {
        int visibility = browser.getEdit() ? View.VISIBLE : View.GONE;
        lloperation.setVisibility(visibility);
        llVerticalOperation.setVisibility(visibility);
        return browser.getEdit();
    }

    /** Leaves edit mode: the selection is cleared and the bar hides. */
    void cancel() {
        browser.setAllSelected(true, false);
    }

    void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tvShare2) {
            browser.share();
        } else if (id == R.id.tvRemove2) {
            browser.removeFromAlbum();
        } else if (id == R.id.tvDelete2) {
            browser.delete();
        } else if (id == R.id.tvDownload2) {
            browser.download();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
