/*
 * Builds and shows the app's modal dialogs and bottom menus from static helpers, each of which
 * creates its views, wires the caller's click listeners and calls show itself. Every helper that
 * builds a DialogCanDetectTouchOutside stores it in the shared dialog field, except
 * showLoadingDialog. Built-in close and cancel handlers dismiss whatever that field holds when
 * they are clicked. memoryMessage, unReactiveMessage and toastMessage cache one dialog per field
 * and rebuild it only when the field is empty or holds a hidden dialog of another activity, while
 * reLoginConfirmMessage rebuilds only while its field is null. Builder-based confirmations and the
 * loading dialog live in no field, so callers close them through the DialogInterface passed to
 * their listeners or through the returned Dialog.
 */
package com.selnelia.histor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.login.HSLoginV3Activity;
import com.selnelia.histor.login.HSSetPwdV4Activity;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.transferlist.onlinedecompress.DecompressManager;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.ui.view.DialogCanDetectTouchOutside;
import com.selnelia.histor.ui.view.HSUninstallDialog;
import com.selnelia.histor.ui.view.RenameDialog;

public class DialogUtil {

    /**
     * Holds the most recent custom dialog or bottom menu built here, and each such helper
     * overwrites it before showing. Cancel and close handlers below call dismiss on this field
     * when clicked. They therefore close whatever dialog it holds at that moment, which is their
     * own dialog only while no other helper has run since.
     */
    public static DialogCanDetectTouchOutside dialog;

    /**
     * Shared by memoryMessage and unReactiveMessage. While it is non-null, both methods only
     * re-show the existing dialog (both rebuild a hidden one owned by another activity), so the
     * first caller's title, message, listener and activity stay in effect.
     */
    public static CustomDialog unReactiveDialog;

    /**
     * Built by toastMessage and never cleared in this class, so later calls from the same activity
     * re-show the first message and listener.
     */
    public static CustomDialog toastDialog;

    /**
     * Non-null from the moment reLoginConfirmMessage builds its prompt until one of the prompt's
     * two buttons runs or building fails. While it is set, repeat calls only re-show the prompt
     * and ignore their new title, content and button text.
     */
    public static CustomDialog reloginDialog;

    /**
     * Replaced on every showUploadlingDialog call, and the previous notice is not dismissed first,
     * so only the most recent upload notice can be reached through this reference.
     */
    public static AlertDialog uploadingDialog;

    /**
     * Asks for the archive password in a password-type RenameDialog and hands the typed text to
     * the decompress manager; cancel sends nothing.
     */
    public static void zipEnterPassword(Context context, HSFileItem fileItem) {
        RenameDialog renameDialog = new RenameDialog(context, RenameDialog.TYPE_PASSWORD);
        // The dialog is shown before its listeners are attached. This works because clicks arrive
        // later on the main thread, after this method has returned.
        renameDialog.show();
        renameDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameDialog.dismiss();
            }
        });

        // The text read back through getFilename is what the user typed in the password field. It
        // is passed with the item and false to sendDecompressOperate, and only then is the dialog
        // closed.
        renameDialog.setConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hsh100-decompress 解压zip 解压密码
                DecompressManager.getInstance().sendDecompressOperate(context, fileItem, renameDialog.getFilename(), false);
                renameDialog.dismiss();
            }
        });
    }

    /**
     * Shows a titled input whose EditText is published in etContent, because the caller's
     * confirmListener receives only the clicked View and must read the typed text from
     * DialogUtil.etContent. The confirm button does not dismiss anything, so the listener has to
     * close the dialog, for example through the dialog field.
     */
    public static void showConfirmPassword(final Activity activity, String title,
                                           String etHint, View.OnClickListener
                                                   confirmListener) {
        View rootView = activity.getLayoutInflater().inflate(R.layout.dialog_edt, null);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        etContent = (EditText) rootView.findViewById(R.id.etContent);
        Button btnCancel = (Button) rootView.findViewById(R.id.btnCancle);
        Button btnConfirm = (Button) rootView.findViewById(R.id.btnConfirm);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the shared field at click time rather than a captured reference, so it
                // closes this dialog only while no later helper has replaced the field.
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(confirmListener);

        tvTitle.setText(title);
        etContent.setHint(etHint);

        // Assigned after the views are wired, which works because the cancel handler reads the
        // field only when clicked, never at wiring time.
        dialog = new DialogCanDetectTouchOutside(activity, R.style.Dialog);
        dialog.setContentView(rootView);
        // The attributes are edited before show so that the dialog wraps its content and sits in
        // the screen center. onWindowAttributesChanged pushes the edited params to the window.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        // Touches outside the dialog are ignored, which leaves the two buttons as the intended way
        // to close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Confirm/cancel prompt whose cancel button only dismisses. The boolean goes to the builder's
     * two-argument constructor, whose meaning lives in CustomDialog. A title id of 0 or below
     * gives an empty title, while the message id is resolved through StringDeviceUitl with -1 as
     * its second argument.
     */
    public static void confirmMessage(Context context, int title, int message,
                                      DialogInterface.OnClickListener confrimListener, boolean cancle) {
        new CustomDialog.Builder(context, cancle)
                .setTitle(title > 0 ? context.getString(title) : "")
                .setMessage(StringDeviceUitl.getStringByDevice(message, -1))
                .setPositiveButton(context.getString(R.string.confirm),
                        confrimListener).setNegativeButton(
                context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Same prompt as the overload above, but built with the one-argument builder, so cancellation
     * stays at CustomDialog's default.
     */
    public static void confirmMessage(Context context, int title, int message,
                                      DialogInterface.OnClickListener confrimListener) {
        new CustomDialog.Builder(context)
                .setTitle(title > 0 ? context.getString(title) : "")
                .setMessage(StringDeviceUitl.getStringByDevice(message, -1))
                .setPositiveButton(context.getString(R.string.confirm),
                        confrimListener).setNegativeButton(
                context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Unlike the overloads above, the negative button runs the caller's listener, which receives
     * the DialogInterface and can dismiss through it. setCancleAble(false) is also applied to the
     * builder.
     */
    public static void confirmMessage(Context context, int title, int message,
                                      DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener negativeListener) {
        new CustomDialog.Builder(context)
                .setTitle(title > 0 ? context.getString(title) : "")
                .setMessage(StringDeviceUitl.getStringByDevice(message, -1))
                .setPositiveButton(context.getString(R.string.confirm),
                        confirmListener).setNegativeButton(
                context.getString(R.string.cancel),
                negativeListener).setCancleAble(false).create().show();
    }

    /**
     * Uses caller-chosen button labels. The title and message ids each fall back to an empty
     * string when they are 0 or below, but the two button ids are passed to getString
     * unconditionally, so an invalid id there throws Resources.NotFoundException.
     */
    public static void AlertDialog(Context context, int title, int message, int positvemessage,
                                   int negativemessage, DialogInterface.OnClickListener
                                           confrimListener) {
        new CustomDialog.Builder(context)
                .setTitle(title > 0 ? context.getString(title) : "")
                .setMessage(message > 0 ? context.getString(message) : "")
                .setPositiveButton(context.getString(positvemessage),
                        confrimListener).setNegativeButton(
                context.getString(negativemessage),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Takes the title as a ready string and shows it as given. Both button actions come from the
     * caller, so neither button closes the dialog unless its listener does.
     */
    public static void ZipDialog(Context context, String title, int message, int positvemessage,
                                 int negativemessage, DialogInterface.OnClickListener
                                         confrimListener, DialogInterface.OnClickListener
                                         cancelListener) {
        new CustomDialog.Builder(context)
                .setTitle(title)
                .setMessage(message > 0 ? context.getString(message) : "")
                .setPositiveButton(context.getString(positvemessage),
                        confrimListener).setNegativeButton(
                context.getString(negativemessage),
                cancelListener).create().show();
    }

    /**
     * String-message variant that shows the message exactly as passed, without the
     * StringDeviceUitl lookup applied by the int-message confirmMessage overloads.
     */
    public static void AlertDialog(Context context, int title, String message, int positvemessage,
                                   int negativemessage, DialogInterface.OnClickListener
                                           confrimListener) {
        new CustomDialog.Builder(context)
                .setTitle(title > 0 ? context.getString(title) : "")
                .setMessage(message)
                .setPositiveButton(context.getString(positvemessage),
                        confrimListener).setNegativeButton(
                context.getString(negativemessage),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Same as the overload above, except that the negative button runs the caller's
     * cancelListenner instead of a plain dismiss.
     */
    public static void AlertDialog(Context context, int title, String message, int positvemessage,
                                   int negativemessage,
                                   DialogInterface.OnClickListener
                                           confrimListener,
                                   DialogInterface.OnClickListener
                                           cancelListenner) {
        new CustomDialog.Builder(context)
                .setTitle(title > 0 ? context.getString(title) : "")
                .setMessage(message)
                .setPositiveButton(context.getString(positvemessage),
                        confrimListener).setNegativeButton(
                context.getString(negativemessage),
                cancelListenner).create().show();
    }

    /**
     * Shows a blocking notice unless the activity is finishing or destroyed. The dialog is built
     * only when the shared field is empty or holds a hidden dialog of another activity. This class
     * clears that field only in the confirm handler attached by unReactiveMessage, so a dialog
     * built here is reused on later calls from the same activity.
     */
    public static void memoryMessage(final Activity context, int title, String message,
                                     DialogInterface.OnClickListener confrimListener) {
        // Returns before touching the shared field, so a call from a closing activity neither
        // shows nor replaces the cached dialog.
        if (context.isFinishing() || context.isDestroyed()) {
            return ;
        }
        // Example: activity A built the dialog and it is now hidden, so a call from B rebuilds it
        // for B. If A's dialog is still showing, B's call keeps A's dialog and its listener and
        // shows nothing new.
        if (unReactiveDialog == null
                || (unReactiveDialog.getOwnerActivity() != context && !unReactiveDialog.isShowing())) {
            unReactiveDialog = new CustomDialog.Builder(context)
                    .setTitle(title > 0 ? context.getString(title) : "")
                    .setMessage(message)
                    .setCancleAble(false)
                    .setPositiveButton(context.getString(R.string.confirm), confrimListener)
                    .create();
            // With setCancleAble(false) on the builder and outside touches disabled here, the
            // confirm button's listener is left as the exit.
            unReactiveDialog.setCanceledOnTouchOutside(false);
            // The owner recorded here is what the rebuild test above compares with the calling
            // activity on the next call.
            unReactiveDialog.setOwnerActivity(context);
        }
        // Prevents a second show of an already visible dialog when callers repeat the notice.
        if (!unReactiveDialog.isShowing()) {
            unReactiveDialog.show();
        }
    }

    /**
     * Shows a one-button notice whose confirm button deletes the current device record through
     * HSH100Util.deleteNowDevice. Unlike memoryMessage, it does not return early for a finishing
     * activity; only the show step checks isDestroyed.
     */
    public static void unReactiveMessage(final Activity context, int title, String message) {
        if (unReactiveDialog == null
                || (unReactiveDialog.getOwnerActivity() != context && !unReactiveDialog.isShowing())) {
            unReactiveDialog = new CustomDialog.Builder(context)
                    .setTitle(title > 0 ? context.getString(title) : "")
                    .setMessage(message)
                    .setCancleAble(false)
                    .setPositiveButton(context.getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HSH100Util.deleteNowDevice(context);
                                    dialog.dismiss();
                                    // Clearing the field after dismiss lets the next call from any
                                    // activity build a fresh dialog, instead of re-showing this
                                    // one with its old listener.
                                    unReactiveDialog = null;
                                }
                            })
                    .create();
            unReactiveDialog.setCanceledOnTouchOutside(false);
            unReactiveDialog.setOwnerActivity(context);
        }
        // Skips showing once the activity is destroyed. The built dialog stays cached in the
        // field until a call from another activity rebuilds it.
        if (!unReactiveDialog.isShowing() && !context.isDestroyed()) {
            unReactiveDialog.show();
        }
    }

    /**
     * Reuses the dialog built here for the same activity. The message and listener from later
     * calls are ignored while the field is set.
     */
    public static void toastMessage(final Activity context, String message,
                                     DialogInterface.OnClickListener confrimListener) {
        // New dialog only when the field is empty or holds a hidden dialog of another activity.
        // Otherwise the cached one, with its first message, is re-shown.
        if (toastDialog == null
                || (toastDialog.getOwnerActivity() != context && !toastDialog.isShowing())) {
            toastDialog = new CustomDialog.Builder(context)
                    .setTitle("")
                    .setMessage(message)
                    .setCancleAble(false)
                    .setPositiveButton(context.getString(R.string.confirm), confrimListener)
                    .create();
            toastDialog.setCanceledOnTouchOutside(false);
            toastDialog.setOwnerActivity(context);
        }
        // There is no isFinishing check here, only isDestroyed, so an activity that is finishing
        // but not yet destroyed can still show the dialog.
        if (!toastDialog.isShowing() && !context.isDestroyed()) {
            toastDialog.show();
        }
    }

    /**
     * Shows a centered choice with two actions, tvExport and tvOther, that share confirmListener,
     * so the listener has to tell them apart by the clicked View's id. All four resource ids are
     * resolved with getString unconditionally and must be valid strings.
     */
    public static void DiskFormatDialog(final Activity activity, int title,
                                        String content, int export, int other,
                                        View.OnClickListener confirmListener) {
        View rootView = activity.getLayoutInflater().inflate(R.layout.dialog_format, null);
        ImageView imgClose = (ImageView) rootView.findViewById(R.id.imgClose);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) rootView.findViewById(R.id.tvContent);
        TextView tvExport = (TextView) rootView.findViewById(R.id.tvExport);
        TextView tvOther = (TextView) rootView.findViewById(R.id.tvOther);
        tvTitle.setText(activity.getString(title));
        tvContent.setText(content);
        tvExport.setText(activity.getString(export));
        tvOther.setText(activity.getString(other));
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon dismisses whatever the shared field holds at click time.
                dialog.dismiss();
            }
        });
        tvExport.setOnClickListener(confirmListener);
        tvOther.setOnClickListener(confirmListener);
        dialog = new DialogCanDetectTouchOutside(activity, R.style.Dialog);
        dialog.setContentView(rootView);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(false);
        // Touching outside does nothing, but with cancelable set to true the back key can cancel
        // the dialog.
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Set by showConfirmPassword to the input of the latest password dialog and left pointing at
     * it afterwards; confirm listeners read the typed password from here.
     */
    public static EditText etContent;

    /**
     * Asks the user to log in again or re-activate. The prompt is built only while reloginDialog
     * is null. Any exception while building or showing is printed and swallowed, and the field is
     * cleared so the next call builds a fresh prompt.
     */
    public static void reLoginConfirmMessage(final Activity context, int mtitle, int mcontent,
                                             final int setPositiveMsg) {
        try {
            // Only a null field triggers building. Unlike the notices above, a hidden prompt from
            // another activity is re-shown as is, and its listeners still use the activity
            // captured when it was built.
            if (reloginDialog == null) {
                reloginDialog = new CustomDialog.Builder(context)
                        .setTitle(mtitle > 0 ? context.getString(mtitle) : "")
                        .setMessage(context.getString(mcontent))
                        .setPositiveButton(context.getString(setPositiveMsg),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = null;
                                        // The button label id doubles as the mode switch.
                                        // re_activate opens HSSetPwdV4Activity, and any other id
                                        // opens HSLoginV3Activity in INPUT_PASSWORD mode with the
                                        // extra from set to expired.
                                        if (setPositiveMsg == R.string.re_activate) {
                                            intent = new Intent(context,
                                                    HSSetPwdV4Activity.class);
                                            intent.putExtra("supportDeviceName",
                                                    HSH100Util.isSupportVersion(context, "V1.7.5_Build_180807"));
                                        } else {
                                            intent = new Intent(context,
                                                    HSLoginV3Activity.class);
                                            intent.putExtra("type", HSLoginV3Activity.ShareState
                                                    .INPUT_PASSWORD);
                                            intent.putExtra("from",
                                                    "expired");
                                        }
                                        // For both branches, ADDING_DEVICE is copied from the
                                        // current device before startActivity.
                                        HSDeviceInfo.ADDING_DEVICE = HSDeviceInfo.getCurrentDevice();
                                        context.startActivity(intent);
                                        dialog.dismiss();
                                        // Cleared after dismiss so the next call builds a new
                                        // prompt rather than re-showing this one.
                                        reloginDialog = null;
                                    }
                                })
                        .setNegativeButton(
                                context.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Inside MainActivitySecondVer, cancel only closes the
                                        // prompt. From any other activity it also starts
                                        // MainActivitySecondVer with is_from_login set to true.
                                        if (context instanceof MainActivitySecondVer) {
                                            dialog.dismiss();
                                        } else {
                                            Intent intent = new Intent(context, MainActivitySecondVer.class);
                                            intent.putExtra("is_from_login", true);
                                            context.startActivity(intent);
                                            dialog.dismiss();
                                        }

                                        reloginDialog = null;
                                    }
                                }).create();
            }
            if (!reloginDialog.isShowing()) {
                reloginDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            reloginDialog = null;
        }

    }

    /**
     * Builds a bottom menu with one row per label, and all tappable rows share the listener, which
     * identifies the choice from the clicked view. Labels are matched against localized strings.
     * Delete rows are dropped, cancel and custom rows get blue text and possibly a divider, and
     * album icon or cover labels become grey 30dp rows without a listener. The protect_file_open
     * label gets an inflated row with a tip icon, and every other label becomes a normal 50dp row.
     */
    public static void showOperateDialog(final Activity context, final String[] text,
                                         View.OnClickListener listener) {
        LinearLayout ll = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(params);
        ll.setOrientation(LinearLayout.VERTICAL);

        // text must be non-null and contain no null entries, since each entry is compared with
        // equals.
        for (int i = 0; i < text.length; i++) {
            TextView tv;
            if (text[i].equals(context.getString(R.string.delete))) {
                //传输列表去除删除功能
                continue;
            } else {
                tv = new TextView(context);
                tv.setTextSize(16);
            }


            // The divider test uses the full array length, including skipped delete entries. For
            // {delete, cancel} the length is 2, so the lone cancel row still gets a divider.
            if (text[i].equals(context.getString(R.string.cancel)) || text[i].equals(context
                                                                                             .getString(R.string.custom))) {
                if (text.length > 1) {
                    //将取消选项与其他选项区分开
                    View v = new View(context);
                    v.setBackgroundColor(context.getResources().getColor(R.color.C_f3f7ff));
                    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, 2);
                    v.setLayoutParams(dividerParams);
                    ll.addView(v);
                }

                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 50));
                tv.setLayoutParams(rowParams);
                tv.setGravity(Gravity.CENTER);
                tv.setText(text[i]);
                tv.setTextColor(context.getResources().getColor(R.color.bule_51a3ff));
                tv.setOnClickListener(listener);
                ll.addView(tv);
            } else if (text[i].equals(context.getString(R.string.set_album_icon)) || text[i]
                    .equals(context.getString(R.string.set_album_cover))) {
                tv.setTextColor(context.getResources().getColor(R.color.grey_999999));
                tv.setText(text[i]);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 30));
                tv.setLayoutParams(rowParams);
                tv.setGravity(Gravity.CENTER);
                ll.addView(tv);
            } else if (text[i].equals(context.getString(R.string.protect_file_open))) {
                // Kept final because the tip icon's click handler reuses this inflater to build
                // the explanation dialog.
                final LayoutInflater inflate = LayoutInflater.from(context);
                final RelativeLayout layout = (RelativeLayout) inflate.inflate(R.layout
                                                                                       .operate_more_item, null);
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layout.setLayoutParams(rl);
                TextView textType = (TextView) layout.findViewById(R.id.operate_type);
                final ImageView textTip = (ImageView) layout.findViewById(R.id.operate_tip);
                textType.setText(text[i]);
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 50));
                textType.setLayoutParams(relativeParams);
                textType.setGravity(Gravity.CENTER);
                // Only the label takes the shared listener; the tip icon opens its own explanation
                // dialog instead.
                textType.setOnClickListener(listener);
                ll.addView(layout);

                textTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        final DialogCanDetectTouchOutside protectDialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
                        View dialogView = inflate.inflate(R.layout.click_open_protect_popup,
                                null, false);
                        RelativeLayout rlProtectTip = (RelativeLayout) dialogView
                                .findViewById(R.id.rl_protect_tip);
                        // Lifts the tip above the menu rows by counting every label but one as a
                        // 50dp row and adding 2 pixels, the divider height. Example: if 50dp is
                        // 150px and there are four labels, h = 150 × 3 + 2 = 452px of bottom
                        // margin.
                        int h = DensityUtil.dip2px(context, 50) * (text.length - 1) + 2;
                        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)
                                rlProtectTip.getLayoutParams();
                        rp.setMargins(0, 0, 0, h);
                        rlProtectTip.setLayoutParams(rp);

                        // Fills the screen so that a tap anywhere on the dialog's own background
                        // reaches dialogView.
                        protectDialog.setContentView(dialogView, new ViewGroup.LayoutParams
                                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                                        .MATCH_PARENT));
                        WindowManager.LayoutParams lp = protectDialog.getWindow().getAttributes();
                        lp.x = 0; // 新位置X坐标
                        lp.y = context.getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
                        lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
                        lp.dimAmount = 0.6f;
                        protectDialog.onWindowAttributesChanged(lp);

                        protectDialog.setCanceledOnTouchOutside(true);
                        protectDialog.show();
                        // A tap on the background view closes the tip, and the isShowing check
                        // skips dismiss if the tip has already gone.
                        dialogView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (protectDialog.isShowing()) {
                                    protectDialog.dismiss();
                                }
                            }
                        });
                    }
                });
            } else {
                tv.setTextSize(16);
                tv.setTextColor(context.getResources().getColor(R.color.C333333));
                tv.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 50));
                tv.setLayoutParams(rowParams);
                tv.setText(text[i]);
                tv.setOnClickListener(listener);
                ll.addView(tv);
            }

        }
        // The menu is stored in the shared field, so a caller's listener can close it through
        // DialogUtil.dialog after handling a row.
        dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(ll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window mWindow = dialog.getWindow();
        // The animation style and bottom background are applied before show. The y offset below is
        // the display height in pixels, read with the deprecated Display.getHeight.
        mWindow.setWindowAnimations(R.style.main_menu_animstyle);
        mWindow.setBackgroundDrawableResource(R.drawable.bg_bottom_pop_window);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = context.getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialog.onWindowAttributesChanged(lp);

        // Unlike the centered dialogs, touching outside closes the menu.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Bottom menu where states[i] decides for each label whether its row is tappable. 0 gives a
     * grey row with no listener, and any other value a dark row bound to the listener. states
     * needs an entry for every non-cancel index: for text {Copy, Move, Cancel} and states {1, 0},
     * Copy is active, Move is grey, and Cancel never reads states.
     */
    public static void showOperateStateDialog(Activity context, String[] text, int[] states,
                                              View.OnClickListener listener) {
        LinearLayout ll = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(params);
        ll.setOrientation(LinearLayout.VERTICAL);
        // 0x000000 has zero alpha, so the container itself is transparent.
        ll.setBackgroundColor(0x000000);
        for (int i = 0; i < text.length; i++) {
            TextView tv = new TextView(context);
            tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_selector));
            // Unlike showOperateDialog, a divider is added before every cancel row, whatever the
            // array length.
            if (text[i].equals(context.getString(R.string.cancel))) {
                //将取消选项与其他选项区分开
                View v = new View(context);
                v.setBackgroundColor(context.getResources().getColor(R.color.C_f3f7ff));
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, 2);
                v.setLayoutParams(dividerParams);

                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 50));
                tv.setLayoutParams(rowParams);
                tv.setGravity(Gravity.CENTER);
                tv.setText(text[i]);
                ll.addView(v);
                tv.setTextColor(context.getResources().getColor(R.color.bule_51a3ff));
                tv.setOnClickListener(listener);
                ll.addView(tv);
            } else {
                tv.setTextSize(16);
                if (states[i] == 0) {
                    tv.setTextColor(context.getResources().getColor(R.color.grey_999999));
                    // Clearing the listener keeps a greyed row from reaching the caller's
                    // listener.
                    tv.setOnClickListener(null);
                } else {
                    tv.setTextColor(context.getResources().getColor(R.color.C333333));
                    tv.setOnClickListener(listener);
                }
                tv.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 50));
                tv.setLayoutParams(rowParams);
                tv.setText(text[i]);
                ll.addView(tv);
            }

        }
        dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(ll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window mWindow = dialog.getWindow();
        mWindow.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = context.getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialog.onWindowAttributesChanged(lp);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 由底部弹出popupwindow
     * @param context
     * @param view
     * @return
     */
    public static DialogCanDetectTouchOutside showBottomDialog(Activity context, View view) {
        // Returns the same instance it stores in the shared field, so a caller can keep its own
        // reference and dismiss this dialog even after another helper replaces the field.
        dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window mWindow = dialog.getWindow();
        mWindow.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = context.getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialog.onWindowAttributesChanged(lp);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /**
     * String-message confirm prompt that shows the text as passed; its cancel button only
     * dismisses.
     */
    public static void confirmMessage(Context context, int title, String message,
                                      DialogInterface.OnClickListener confrimListener) {
        new CustomDialog.Builder(context)
            .setTitle(title > 0 ? context.getString(title) : "")
            .setMessage(message)
            .setPositiveButton(context.getString(R.string.confirm),
                    confrimListener).setNegativeButton(
            context.getString(R.string.cancel),
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    dialog.dismiss();
                }
            }).create().show();
    }

    /**
     * Centers any caller-built view in a wrapping dialog stored in the shared field.
     * showDoubleMsgDialog relies on this assignment so that its cancel handler can find the
     * dialog.
     */
    public static void showDialog(Context context, View inflate) {
        dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(inflate);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * One-button notice. A null description hides its view, while an empty string leaves the view
     * visible but blank. The button runs only the listener, so the listener must close the dialog,
     * for example through the shared field, because outside touches are ignored.
     */
    public static void showOneButtonDialog(Context context, String title, String description,
                                           View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View inflate = inflater.inflate(R.layout.dialog_one_button, null);
        TextView tvButton = (TextView) inflate.findViewById(R.id.confirm);
        TextView titleView = (TextView) inflate.findViewById(butterknife.R.id.title);
        titleView.setText(StringDeviceUitl.getStringByDevice(R.string.h100_net_abnormal, -1));
        TextView descriptionView = (TextView) inflate.findViewById(R.id.description);
        titleView.setText(title);
        if (description != null) {
            descriptionView.setText(description);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
        tvButton.setOnClickListener(listener);
        dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(inflate);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Adds custom button text and an optional close icon. With showClose false the icon is gone,
     * leaving the listener and the back key, since cancelable is set to true.
     */
    public static void showOneButtonDialog(Context context, String title, String description,
                                           String buttonText, boolean showClose,
                                           View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View inflate = inflater.inflate(R.layout.dialog_one_button, null);
        TextView tvButton = (TextView) inflate.findViewById(R.id.confirm);
        TextView titleView = (TextView) inflate.findViewById(butterknife.R.id.title);
        ImageView ivClose = (ImageView) inflate.findViewById(R.id.iv_x);
        titleView.setText(StringDeviceUitl.getStringByDevice(R.string.h100_net_abnormal, -1));
        TextView descriptionView = (TextView) inflate.findViewById(R.id.description);
        titleView.setText(title);
        if (description != null) {
            descriptionView.setText(description);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
        if (showClose) {
            ivClose.setVisibility(View.VISIBLE);
        } else {
            ivClose.setVisibility(View.GONE);
        }
        tvButton.setText(buttonText);
        tvButton.setOnClickListener(listener);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses whatever the shared field holds at click time, and does nothing when
                // the field is null.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(inflate);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Shows a re-activation notice with a device-name string formatted into the tip.
     * setCancelable(false) and the disabled outside touch mean only the listener or addlistener
     * can close it, so each has to dismiss it through the shared field.
     */
    public static void showH90RedeployDialog(Context context, View.OnClickListener listener, View.OnClickListener addlistener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View inflate = inflater.inflate(R.layout.dialog_h90_reactivate, null);
        TextView descriptionView = (TextView) inflate.findViewById(R.id.description);
        descriptionView.setText(context.getString(R.string.device_reactivate_tip, context.getString(R.string.device_h90)));
        TextView tvButton = (TextView) inflate.findViewById(R.id.confirm);
        TextView tvAddOhter = (TextView) inflate.findViewById(R.id.add_other);
        tvAddOhter.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvButton.setOnClickListener(listener);
        tvAddOhter.setOnClickListener(addlistener);
        dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(inflate);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Single-button dialog whose only text set here is the title. The button runs the listener,
     * and the back key can also close the dialog.
     */
    public static void showCancelDialog(Context context, String title, View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View inflate = inflater.inflate(R.layout.dialog_one_cancel_button, null);
        TextView tvButton = (TextView) inflate.findViewById(R.id.confirm);
        TextView titleView = (TextView) inflate.findViewById(butterknife.R.id.title);
        titleView.setText(title);
        tvButton.setOnClickListener(listener);
        dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(inflate);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Confirms removing the iQIYI plug-in from the H100; the check box also deletes its data.
     * IQiYiUtil.uninstall closes the activity once the device has done it.
     */
    public static void showUninstallIQiYiDialog(final Activity activity) {
        // A one-element array lets the check-box listener write a value that the confirm handler
        // reads later, because anonymous classes can capture only effectively final locals.
        final boolean[] toDelete = {false};
        new HSUninstallDialog.Builder(activity)
                .setTitle(activity.getString(R.string.uninstall_iqiyi_confirm))
                .setCheckBox(activity.getString(R.string.delete_iqiyi_file_also), new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        toDelete[0] = isChecked;
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses before starting the uninstall. The flag passed is the check
                        // box state at confirm time, or false if the box was never touched.
                        dialog.dismiss();
                        IQiYiUtil.uninstall(activity, toDelete[0]);
                    }
                }).create().show();
    }

    /**
     * Username dialog where the textWatcher sees every edit and the listener handles the copy
     * button, while cancel dismisses the shared field at click time. The entered name is not
     * returned, so the watcher or the listener has to read it.
     */
    public static void showCreateUserDialog(Context context, String createName, View.OnClickListener listener, TextWatcher textWatcher) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View inflate = inflater.inflate(R.layout.dialog_create_user, null);
        EditText etUsername = (EditText) inflate.findViewById(R.id.et_username);
        Button btnCancel = (Button) inflate.findViewById(R.id.btn_cancel);
        Button btnCopy = (Button) inflate.findViewById(R.id.btn_copy);
        etUsername.addTextChangedListener(textWatcher);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnCopy.setOnClickListener(listener);
        dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(inflate);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Plain AlertDialog with the builder's default cancel behaviour. It is kept in uploadingDialog
     * for later dismissal, not in the shared field.
     */
    public static void showUploadlingDialog(Context context, String message) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_upload_icon, null);
        TextView textView = (TextView) inflate.findViewById(R.id.tvContent);
        textView.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(inflate);
        uploadingDialog = builder.create();
        uploadingDialog.show();
    }

    /**
     * 在屏幕中心向上弹出popupwindow
     */
    public static void showAtDropUpCenter(PopupWindow popupWindow, View content) {
        // A GONE anchor still serves as the window token for showAtLocation; the popup is then
        // placed with no gravity at offset 0,0, the top-left corner. A visible anchor centers the
        // popup on screen instead.
        if (content.getVisibility() == View.GONE) {
            popupWindow.showAtLocation(content, Gravity.NO_GRAVITY, 0, 0);
        } else {
            int[] loc = new int[2];
            content.getLocationOnScreen(loc);
            popupWindow.showAtLocation(content, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Notice whose single button dismisses through the shared field. A non-empty description is
     * wrapped in parentheses, so "full" becomes "(full)", and type 1 colors it with warning_text
     * while any other type keeps the layout color. A null or empty description hides the view.
     */
    public static void showZipButtonDialog(Context context, String title, String description, int type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View inflate = inflater.inflate(R.layout.dialog_zip_one_button, null);
        TextView tvButton = (TextView) inflate.findViewById(R.id.confirm);
        TextView titleView = (TextView) inflate.findViewById(butterknife.R.id.title);
        titleView.setText(StringDeviceUitl.getStringByDevice(R.string.h100_net_abnormal, -1));
        TextView descriptionView = (TextView) inflate.findViewById(R.id.description);
        titleView.setText(title);
        if (description != null && !"".equals(description)) {
            descriptionView.setText("(" + description + ")");
            if ( type == 1 ) {
                descriptionView.setTextColor(context.getResources().getColor(R
                        .color.warning_text));
            }
        } else {
            descriptionView.setVisibility(View.GONE);
        }
        tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(inflate);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Two-message confirmation. Confirm runs only the confrimListener, which has to close the
     * dialog itself. Cancel dismisses the shared field, which showDialog sets below before any
     * click can arrive.
     */
    public static void showDoubleMsgDialog(final Context context, String title, String firstMsg, String secondMsg,
                                           View.OnClickListener confrimListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_delete_double_tip, null);
        TextView titleTv = (TextView) view.findViewById(butterknife.R.id.title);
        TextView confirm = (TextView) view.findViewById(R.id.confirm);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);

        TextView tvMsgSecond = (TextView) view.findViewById(R.id.tv_msg_second);
        TextView tvMsgFirst = (TextView) view.findViewById(R.id.tv_msg_first);

        titleTv.setText(title);
        tvMsgFirst.setText(firstMsg);
        tvMsgSecond.setText(secondMsg);

        confirm.setOnClickListener(confrimListener);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        showDialog(context, view);
    }

    /**
     * Builds a spinner dialog that is kept out of the shared field, so no handler in this class
     * dismisses it; the caller must dismiss the returned Dialog.
     */
    public static Dialog showLoadingDialog(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View rootView = mInflater.inflate(R.layout.dialog_wait_cycle, null);
        Dialog dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(rootView);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.iv_load_img);
        // Glide loads the loading image into the view; DiskCacheStrategy.SOURCE keeps the original
        // source data in the disk cache.
        Glide.with(context)
            .load(R.mipmap.loading)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(imageView);

        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(wl);
        // Outside touches are ignored and the back key is blocked below, so only the returned
        // reference can close this dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);//屏蔽返回键取消
        dialog.show();
        return dialog;
    }
}
