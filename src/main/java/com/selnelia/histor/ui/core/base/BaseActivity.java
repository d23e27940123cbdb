package com.selnelia.histor.ui.core.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.selnelia.histor.R;

import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

/**
 * Base of the screens with the app's top bar: a left button with a second text beside it (the
 * pickers' disk name, base_act_left_txt2, tapped as the left button), a centre title and a right
 * button. initBaseActivity() puts the bar above the content set with setContentView; taps arrive
 * in the onTopBarClick* methods.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /** The column holding the top bar and the page, once initBaseActivity() has run. */
    protected LinearLayout mBaseRoot;
    /** The view behind the bar and the page (the same column), for screens that set their background. */
    protected View mBgView;
    protected RelativeLayout mTopBar;
    protected TextView mLeftBtn;
    protected TextView mCenterTitle;
    protected TextView mRightBtn;
    protected TextView mThirdBtn;

    private final PublishSubject<Object> destroySubject = PublishSubject.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** Wraps the current content with the top bar. Calling it again does nothing. */
    protected void initBaseActivity() {
        if (mTopBar != null) {
            return;
        }
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        View page = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        View bar = LayoutInflater.from(this).inflate(R.layout.layout_base_top_bar, root, false);
        root.addView(bar);
        if (page != null) {
            content.removeView(page);
            root.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        mBaseRoot = root;
        mBgView = root;
        content.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTopBar = (RelativeLayout) bar.findViewById(R.id.rl_base_top_bar);
        mLeftBtn = (TextView) bar.findViewById(R.id.tv_base_left);
        mCenterTitle = (TextView) bar.findViewById(R.id.tv_base_center);
        mRightBtn = (TextView) bar.findViewById(R.id.base_act_right_txt);
        mThirdBtn = (TextView) bar.findViewById(R.id.base_act_left_txt2);
        // The bar's own listener: screens that are click listeners themselves override onClick.
        mLeftBtn.setOnClickListener(this::onTopBarClick);
        mCenterTitle.setOnClickListener(this::onTopBarClick);
        mRightBtn.setOnClickListener(this::onTopBarClick);
        mThirdBtn.setOnClickListener(this::onTopBarClick);
        mThirdBtn.setVisibility(View.GONE);
        setLeftBtn(R.mipmap.back, 0);
    }

    @Override
    public void onClick(View v) {
        onTopBarClick(v);
    }

    private void onTopBarClick(View v) {
        if (v == mLeftBtn || v == mThirdBtn) {
            onTopBarClickLeft();
        } else if (v == mRightBtn) {
            onTopBarClickRight();
        } else if (v == mCenterTitle) {
            onTopBarClickCenter();
        }
    }

    public void onTopBarClickLeft() {
        finish();
    }

    public void onTopBarClickRight() {
    }

    public void onTopBarClickRightSecond() {
    }

    public void onTopBarClickCenter() {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    /** Icon (0 for none) and text (0 for none) of the left button. */
    public void setLeftBtn(int iconId, int textId) {
        setButton(mLeftBtn, iconId, textId);
    }

    /** Icon (0 for none) and text (0 for none) of the right button. */
    public void setRightBtn(int iconId, int textId) {
        setButton(mRightBtn, iconId, textId);
    }

    private void setButton(TextView btn, int iconId, int textId) {
        if (btn == null) {
            return;
        }
        btn.setCompoundDrawablesWithIntrinsicBounds(iconId != 0 ? ContextCompat.getDrawable(this, iconId) : null, null, null, null);
        btn.setText(textId != 0 ? getString(textId) : "");
        btn.setVisibility(iconId == 0 && textId == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /** Shows or hides the back arrow of the left button, the title and the second left text. */
    public void setLeftBtnDrawable(boolean showLeft, boolean showTitle, boolean showThird) {
        if (mTopBar == null) {
            return;
        }
        mLeftBtn.setCompoundDrawablesWithIntrinsicBounds(showLeft ? ContextCompat.getDrawable(this, R.mipmap.back) : null, null, null, null);
        mCenterTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        mThirdBtn.setVisibility(showThird ? View.VISIBLE : View.GONE);
    }

    public void setCenterTitle(String title) {
        if (mCenterTitle != null) {
            mCenterTitle.setText(title);
        }
    }

    public void setCenterTitle(int titleId) {
        setCenterTitle(titleId != 0 ? getString(titleId) : "");
    }

    public void setThirdBtnText(String text) {
        if (mThirdBtn != null) {
            mThirdBtn.setVisibility(View.VISIBLE);
            mThirdBtn.setText(text);
        }
    }

    public void setRightEnabled(boolean enabled) {
        if (mRightBtn != null) {
            mRightBtn.setEnabled(enabled);
            mRightBtn.setAlpha(enabled ? 1f : 0.4f);
        }
    }

    public void setRightBtnColor(int colorId) {
        if (mRightBtn != null) {
            mRightBtn.setTextColor(ContextCompat.getColor(this, colorId));
        }
    }

    /** The older top bar look: white bar, dark title and buttons. */
    public void initOldTop() {
        if (mTopBar == null) {
            return;
        }
        setBgColor(R.color.white);
        int dark = ContextCompat.getColor(this, R.color.ff444444);
        mLeftBtn.setTextColor(dark);
        mCenterTitle.setTextColor(dark);
        mRightBtn.setTextColor(dark);
        mThirdBtn.setTextColor(dark);
    }

    public void setBgColor(int colorId) {
        if (mTopBar != null) {
            mTopBar.setBackgroundColor(ContextCompat.getColor(this, colorId));
        }
    }

    /** Ends an Rx chain when this screen is destroyed. */
    public <T> ObservableTransformer<T, T> bindToLifecycle() {
        return upstream -> upstream.takeUntil(destroySubject);
    }

    @Override
    protected void onDestroy() {
        destroySubject.onNext(Boolean.TRUE);
        super.onDestroy();
    }
}
