/*
 * Binds HSRedemptionCodeActivity's input and redeem button fields by view ID and routes taps on
 * the button to the activity's onClick. Calling unbind clears those fields and the click listener,
 * and it can run only once.
 */
package com.selnelia.histor.vip;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.view.VerificationCodeInput;

public class HSRedemptionCodeActivity_ViewBinding implements Unbinder {
  private HSRedemptionCodeActivity target;

  private View redeemBtnView;

  @UiThread
  public HSRedemptionCodeActivity_ViewBinding(HSRedemptionCodeActivity target) {
    // Uses the window's decor view as the root in which the views are searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSRedemptionCodeActivity_ViewBinding(final HSRedemptionCodeActivity target, View source) {
    this.target = target;

    View view;
    target.input = Utils.findRequiredViewAsType(source, R.id.redeem_code_input, "field 'input'", VerificationCodeInput.class);
    view = Utils.findRequiredView(source, R.id.redeem_btn, "field 'redeemBtn' and method 'onClick'");
    target.redeemBtn = Utils.castView(view, R.id.redeem_btn, "field 'redeemBtn'", TextView.class);
    redeemBtnView = view;
    // ButterKnife's debouncing listener ignores clicks that arrive right after one it has handled,
    // so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HSRedemptionCodeActivity target = this.target;
    // A second call throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.input = null;
    target.redeemBtn = null;

    // Removing the listener drops the listener's reference to the activity.
    redeemBtnView.setOnClickListener(null);
    redeemBtnView = null;
  }
}
