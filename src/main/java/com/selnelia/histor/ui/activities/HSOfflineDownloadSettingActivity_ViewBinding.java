/*
 * Copies views from a layout into the fields of an HSOfflineDownloadSettingActivity, and clears
 * those fields again later. The constructors look up each view by id under a root view. Each view
 * is cast to its declared widget type and assigned to the matching field. unbind later sets the
 * same fields to null. A binding can be cleared only once: a second unbind throws, so binding
 * again needs a new instance.
 */
package com.selnelia.histor.ui.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

public class HSOfflineDownloadSettingActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null means the bindings are already cleared,
   * which is how a repeated unbind is detected.
   */
  private HSOfflineDownloadSettingActivity target;

  @UiThread
  public HSOfflineDownloadSettingActivity_ViewBinding(HSOfflineDownloadSettingActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set or
    // the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSOfflineDownloadSettingActivity_ViewBinding(HSOfflineDownloadSettingActivity target,
      View source) {
    this.target = target;

    // Each lookup is required: ButterKnife's findRequiredViewAsType throws if the id is absent
    // under source or the view is not of the given class, and the quoted field name goes into that
    // error message.
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'mSpinner'", LinearLayout.class);
    target.mRgSpeedSetting = Utils.findRequiredViewAsType(source, R.id.rg_speed_setting, "field 'mRgSpeedSetting'", RadioGroup.class);
    target.mLlCustomSpeed = Utils.findRequiredViewAsType(source, R.id.ll_custom_speed, "field 'mLlCustomSpeed'", LinearLayout.class);
    target.mRbFullSpeed = Utils.findRequiredViewAsType(source, R.id.rb_full_speed, "field 'mRbFullSpeed'", RadioButton.class);
    target.mRbCustomSpeed = Utils.findRequiredViewAsType(source, R.id.rb_custom_speed, "field 'mRbCustomSpeed'", RadioButton.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", FrameLayout.class);
    target.mLoadLayout = Utils.findRequiredViewAsType(source, R.id.rl_load_layout, "field 'mLoadLayout'", RelativeLayout.class);
    target.mTvReload = Utils.findRequiredViewAsType(source, R.id.tv_reload, "field 'mTvReload'", TextView.class);
    target.mLoadDataTipsLayout = Utils.findRequiredViewAsType(source, R.id.ll_load_data_tips_layout, "field 'mLoadDataTipsLayout'", RelativeLayout.class);
    target.mLoadImg = Utils.findRequiredViewAsType(source, R.id.img_load, "field 'mLoadImg'", ImageView.class);
    target.mSbCustomSpeed = Utils.findRequiredViewAsType(source, R.id.sb_custom_speed, "field 'mSbCustomSpeed'", SeekBar.class);
    target.mRightBtn = Utils.findRequiredViewAsType(source, R.id.base_act_right_btn, "field 'mRightBtn'", LinearLayout.class);
    target.mOfflineDownloadSetting = Utils.findRequiredViewAsType(source, R.id.offline_download_setting, "field 'mOfflineDownloadSetting'", LinearLayout.class);
    target.mTvSpinner = Utils.findRequiredViewAsType(source, R.id.tv_spinner, "field 'mTvSpinner'", TextView.class);
    target.mIvSetting = Utils.findRequiredViewAsType(source, R.id.iv_setting, "field 'mIvSetting'", ImageView.class);
    target.mFlSetting = Utils.findRequiredViewAsType(source, R.id.fl_setting, "field 'mFlSetting'", FrameLayout.class);
    target.mBaseActRightTxt = Utils.findRequiredViewAsType(source, R.id.base_act_right_txt, "field 'mBaseActRightTxt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSOfflineDownloadSettingActivity target = this.target;
    // Copying target into a local lets the fields still be cleared after this.target is nulled, so
    // a second call fails fast instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor assigned, one for one, so the activity keeps no view
    // references after unbinding.
    target.mSpinner = null;
    target.mRgSpeedSetting = null;
    target.mLlCustomSpeed = null;
    target.mRbFullSpeed = null;
    target.mRbCustomSpeed = null;
    target.mContent = null;
    target.mLoadLayout = null;
    target.mTvReload = null;
    target.mLoadDataTipsLayout = null;
    target.mLoadImg = null;
    target.mSbCustomSpeed = null;
    target.mRightBtn = null;
    target.mOfflineDownloadSetting = null;
    target.mTvSpinner = null;
    target.mIvSetting = null;
    target.mFlSetting = null;
    target.mBaseActRightTxt = null;
  }
}
