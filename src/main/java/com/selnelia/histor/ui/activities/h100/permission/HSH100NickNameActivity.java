/*
 * Lets the user edit their nickname and save it to the server. The nickname passed in the
 * launching intent fills the field, and a pattern for Chinese characters, letters, digits and
 * underscore is handed to an input filter. The text watcher and the touch listener keep the clear
 * icon, the error label and the top bar finish button in step with the text. Pressing finish calls
 * changeNickName, which sends the nickname with the stored head shot value. On success it saves
 * the nickname locally and closes the screen.
 */
package com.selnelia.histor.ui.activities.h100.permission;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.network.server.HSRetrofitClient;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.DeviceNameUtils;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.intel.model.WebResBaseBean;
import com.selnelia.intel.net.WebBulidBody;
import com.selnelia.intel.net.WebService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * @ingroup Android
 * @defgroup HSH100ChangeNickNameActivity 修改个人别名Activity
 * @{
 */
public class HSH100NickNameActivity extends BaseActivity {


    private EditText nickName;
    private TextView tvError;
    private RelativeLayout rlNick;
    private InputMethodManager mInputMethodManager;

    /**
     * 定义EditText右侧的删除图标
     */
    private Drawable mDrawable;

    /**
     * Empty text hides the clear icon and disables finish, and any other text shows the icon and
     * enables finish. Any edit also hides a shown error.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            KLog.d("nick", count);
            tvError.setVisibility(View.GONE);
            // Only a truly empty field counts here, so text of spaces still enables finish;
            // changeNickName trims and rejects that case.
            if ("".equals(s.toString())) {
                nickName.setCompoundDrawables(null, null, null, null);
                setRightEnabled(false);
            } else {
                setRightEnabled(true);
                // 当EditText中有数据时，让图片显示并且响应点击事件
                nickName.setCompoundDrawables(null, null, mDrawable, null);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nickname);
        initBaseActivity();

        setCenterTitle(getString(R.string.modify_nick_name)); //设置标题栏标题
        setLeftBtn(0, R.string.cancel);   //设置标题栏左侧按钮
        setRightBtn(0, R.string.finish); //设置标题栏右侧按钮
        // The prefilled nickname is set before the watcher is attached, so finish stays disabled
        // until the user edits the text.
        setRightEnabled(false); //默认为不可点击
        nickName = (EditText) findViewById(R.id.et_nickname);
        tvError = (TextView) findViewById(R.id.nick_name_error);
        rlNick = (RelativeLayout) findViewById(R.id.rl_nickname);

        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        String nick = getIntent().getStringExtra("nickName");
        nickName.setText(nick);
        // Puts the cursor after the prefilled text, so a five character name leaves the cursor at
        // 5.
        nickName.setSelection(nickName.getText().length());
        nickName.addTextChangedListener(textWatcher);
        setEditTextHintSize(nickName, getString(R.string.name_tip_hint), 14);
        // setFilters replaces any filters set on the field in the layout with this single filter.
        nickName.setFilters(new InputFilter[]{DeviceNameUtils.getEditInputFilter("^[\\u4E00-\\u9FA5A-Za-z0-9_]+$")});
        ToolUtils.showSoftInputFromWindow(this, nickName);

        // Touching the surrounding layout hides the keyboard. Returning false lets the touch go on
        // to normal handling.
        rlNick.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                return false;
            }
        });
        // 获取EditText的DrawableRight，作为删除键的图片
        mDrawable = nickName.getCompoundDrawables()[2];
        // Treats a tap on the right drawable as a clear button. Index 2 of getCompoundDrawables is
        // the right drawable, and it is null while the watcher has the icon hidden.
        nickName.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tvError.setVisibility(View.GONE);
                Drawable right = nickName.getCompoundDrawables()[2];
                if (right == null) {
                    return false;
                }
                // 只有在ACTION_UP的情况下我们才做出反应,这里不写这个判断的话,就会出现两次调用的情况,因为当我们触摸输入框和抬起的时候各调用一次
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }

                // Hit test from the right edge, with width 600, right padding 20 and an icon 40
                // wide: any x over 540 clears the field. Clearing also fires the watcher, which
                // disables finish.
                if (event.getX() > nickName.getWidth()
                        - nickName.getPaddingRight() - right.getIntrinsicWidth()) {
                    // 点击后清空EditText的内容
                    nickName.setText("");
                    // 清空后，EditText右侧的清除图标也应该随着消失
                    nickName.setCompoundDrawables(null, null, null, null);
                }
                // Always false, so the field still takes focus and places the cursor as usual.
                return false;
            }
        });


    }

    /**
     * 隐藏键盘
     */
    private void hideSoftInput() {
        // Hides the keyboard only when some view has focus and the manager was obtained.
        if (getCurrentFocus() != null && mInputMethodManager != null) {
            if (mInputMethodManager.isActive()) {
                mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The layout shares the field's window, so its token is enough to close the
                // keyboard.
                mInputMethodManager.hideSoftInputFromWindow(rlNick.getWindowToken(), 0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {
        changeNickName();
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @SuppressLint("CheckResult")
    private void changeNickName() {
        String nick = nickName.getText().toString();
        // A blank or whitespace-only name shows the error and disables finish without a request.
        if ("".equals(nick.trim())) {
            tvError.setVisibility(View.VISIBLE);
            setRightEnabled(false);
            return;
        }
        // The stored head shot, or an empty string if none, is sent in the same request so the
        // API203 body carries both values.
        final String headshort = SharedPreferencesUtil.getPersistentData(this
                , "headShot", "");
        // The request runs on the io scheduler, results come back on the main thread, and
        // bindToLifecycle ties the stream to this activity's lifecycle.
        HSRetrofitClient.getInstance().create(WebService.class)
                .modifyUserInfo(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API203, nick, headshort))
                .subscribeOn(Schedulers.io())
                .compose(this.<WebResBaseBean>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (bean) -> {
                            ToastUtil.showShortToast(getString(R.string.modify_nickname_succeed));
                            // Saves the untrimmed text under the nickName key, the same key the
                            // intent extra uses.
                            SharedPreferencesUtil.setPersistentData(this
                                    , "nickName", nick);
                            finish();
                        },
                        (fail) -> {
                            // On failure the screen stays open with the entered text, so the user
                            // can retry.
                            ToastUtil.showShortToast(getString(R.string.edit_alias_failed));
                        }
                );
    }


    /**
     * 动态设置输入提示文字大小
     */
    public static void setEditTextHintSize(EditText edtSearch, String text, int size) {
        // The size span covers the whole hint, and its true flag reads 14 as density-independent
        // pixels.
        SpannableString ss = new SpannableString(text);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        edtSearch.setHint(new SpannedString(ss));
    }
}
/** @}*/
