/*
 * Lists the phone's contacts so the user can pick one to invite into a family group, with a search
 * box that filters by digits. ContactsHelper is a shared singleton: it owns the loaded contacts,
 * the search results, the selection and the user list, and this activity registers itself for its
 * load callbacks before starting the load. An invite first sends an API211 request with mode 1 for
 * the chosen number. Only a 200 reply opens InviteMemberDialog, where a second API211 request with
 * mode 2 sends the invitation. A status of 3 on the dialog's copy then offers to share an invite
 * message by SMS or the clipboard.
 */
package com.selnelia.intel.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.selnelia.histor.R;
import com.selnelia.histor.base.baserx.RxWebSubscriber;
import com.selnelia.histor.feedback.HSCheckUtil;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.network.server.HSRetrofitClient;
import com.selnelia.histor.ui.core.base.EditBaseActivity;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.intel.helper.ContactsHelper;
import com.selnelia.intel.helper.ContactsIndexHelper;
import com.selnelia.intel.model.Contacts;
import com.selnelia.intel.model.IntelUserInfoBean;
import com.selnelia.intel.model.WebResBaseBean;
import com.selnelia.intel.net.WebBulidBody;
import com.selnelia.intel.net.WebErrorCode;
import com.selnelia.intel.net.WebService;
import com.selnelia.intel.util.ShareUtil;
import com.selnelia.intel.view.ContactsOperationView;
import com.selnelia.intel.view.EasyPopup;
import com.selnelia.intel.view.InviteMemberDialog;
import com.selnelia.intel.view.SearchBox;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class InviteFamilyUserActivity extends EditBaseActivity implements ContactsHelper.OnContactsLoad, ContactsOperationView.OnContactsOperationView, SearchBox.OnSearchBox {
    private static final String TAG = "QwertySearchFragment";
    /**
     * True until the first onResume, so the list is not refreshed while the initial load is still
     * running.
     */
    private boolean mFirstRefreshView = true;
    private Context mContext;
    private View mView;
    /**
     * The device read in initData; its MAC is sent with the first invite request.
     */
    private HSDeviceBean deviceBean;
    /**
     * Share popup built lazily and set back to null on every option, so the next use builds it
     * again.
     */
    private EasyPopup noticePopup;
    ContactsOperationView mContactsOperationView;
    /**
     * Non-null only while an invite dialog is open; showInviteOperate checks it to prevent a
     * second dialog.
     */
    InviteMemberDialog inviteMemberDialog;
    private SearchBox mSearchBox;
    /**
     * Copy of the contact in the open dialog, made from id, name and phone only. Its status drives
     * the dialog's buttons separately from the list's contact.
     */
    Contacts temp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_invite_member);
        // The window's decor view. It is used only as the anchor passed to the share popup's
        // showAtLocation.
        mView = getWindow().getDecorView();
        initBaseActivity();
        // initData must run before initView so the load listener is registered before initView can
        // start loading.
        initData();
        initView();
    }

    private void initData() {
        ContactsHelper.getInstance().setOnContactsLoad(this);
        ContactsHelper.getInstance().initContactsHelper();
        deviceBean = HSDeviceInfo.getCurrentDevice();
        setFirstRefreshView(true);

    }


    @Override
    public void onResume() {
        // Skips the first resume, which follows onCreate. Later resumes reload the list to pick up
        // changes made while the activity was hidden.
        if (!isFirstRefreshView()) {
            mContactsOperationView.refreshContactList();
        } else {
            setFirstRefreshView(false);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared singleton's search, load listener and selections so the next screen to
        // use ContactsHelper does not inherit this one's state.
        mSearchBox.getSearchEt().setText("");
        ContactsHelper.getInstance().qwertySearch(null);
        ContactsHelper.getInstance().clearDataLoadInf();
        mContactsOperationView.clearSelectedContacts();
        ContactsHelper.getInstance().clearSelectedContacts();
    }

    private void initView() {
        setCenterTitle(R.string.add_family_memebers);

        mSearchBox = findViewById(R.id.search_box);
        mSearchBox.setOnSearchBox(this);

        mContactsOperationView = (ContactsOperationView) findViewById(R.id.contacts_operation_layout);
        mContactsOperationView.setOnContactsOperationView(this);
        // startLoadContacts returning true means a load has begun, so the loading state is shown
        // until onContactsLoadSuccess or onContactsLoadFailed.
        if (ContactsHelper.getInstance().startLoadContacts()) {
            mContactsOperationView.contactsLoading();
        }
    }

    @Override
    public void onContactsLoadSuccess() {
        // Resets any search before refreshing, so the freshly loaded list shows all contacts
        // rather than stale results.
        ContactsHelper.getInstance().qwertySearch(null);
        mContactsOperationView.contactsLoadSuccess();
        // Builds the quick-bar index from the full contact list before the list is drawn.
        ContactsIndexHelper.getInstance().praseContacts(ContactsHelper.getInstance().getBaseContacts());
        mContactsOperationView.refreshContactList();
    }

    @Override
    public void onTopBarClickLeft() {
        super.onTopBarClickLeft();
        finish();
    }

    @Override
    public void onTopBarClickRight() {
        super.onTopBarClickRight();
    }


    @Override
    public void onContactsLoadFailed() {
        mContactsOperationView.contactsLoadFailed();
    }

    @Override
    public void onSearchTextChanged(String text) {
        updateSearch(text);
    }

    @Override
    public void onInviteClicked(Contacts contacts) {
        inviteFamilyTip(contacts);
    }


    @Override
    public void onListItemClick(Contacts contacts, int position) {

    }


    private void inviteFamilyTip(final Contacts item) {
        // Numbers that fail the mobile check get a toast and no request.
        if (!HSCheckUtil.isMobile(item.getPhoneNumber())) {
            ToastUtil.showShortToast(R.string.invite_tip2);
            return;
        }


        HSRetrofitClient.getInstance().create(WebService.class)
                .sendCheckCodeReq(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API211, 1,
                        item.getPhoneNumber(), item.getName(), deviceBean.getMac()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new RxWebSubscriber<WebResBaseBean>(this) {
                    @Override
                    protected void doNext(WebResBaseBean webResCheckCodeBean) {
                        // Only 200 opens the invite dialog. 502 and 503 also reload the list, 405
                        // shows its own toast, and any other code is passed to WebErrorCode.
                        if (webResCheckCodeBean.getCode() == 405) {
                            ToastUtil.showShortToast(R.string.invite_tip3);
                        } else if (webResCheckCodeBean.getCode() == 503 || webResCheckCodeBean.getCode() == 502) {
                            ToastUtil.showShortToast(R.string.invite_tip4);
                            mContactsOperationView.refreshContactList();
                        } else if (webResCheckCodeBean.getCode() == 200) {
                            showInviteOperate(item);
                        } else {
                            WebErrorCode.handleErrorCodeToast(webResCheckCodeBean.getCode());
                        }
                    }

                    @Override
                    protected void doError(Throwable e) {

                    }
                });
    }

    @Override
    public void onAddContactsSelected(Contacts contacts) {
        // Null contacts are ignored, so the shared selection never holds null.
        if (contacts != null) {
            ContactsHelper.getInstance().addSelectedContacts(contacts);
        }
    }

    @Override
    public void onRemoveContactsSelected(Contacts contacts) {
        if (contacts != null) {
            ContactsHelper.getInstance().removeSelectedContacts(contacts);
        }
    }

    @Override
    public void onContactsCall(Contacts contacts) {
    }

    @Override
    public void onContactsSms(Contacts contacts) {
        inviteFamilyTip(contacts);
    }

    private void showInviteOperate(final Contacts contacts) {
        // A dialog already open wins; a second tap does nothing until the reference is cleared by
        // close, back or a finished invite.
        if (inviteMemberDialog != null) return;
        inviteMemberDialog = new InviteMemberDialog(mContext, contacts);
        temp = new Contacts(contacts.getId(), contacts.getName(), contacts.getPhoneNumber());
        inviteMemberDialog.setOnClickListener(v -> {
            switch (v.getId()) {
                case R.id.iv_close_invite:
                    inviteMemberDialog.dismiss();
                    // Closing after a successful invite (temp status 3) also clears the search
                    // box.
                    if (temp.getStatus() == 3) {
                        mSearchBox.delete();
                    }
                    inviteMemberDialog = null;
                    break;
                case R.id.tv_invite_status:
                    // Branches on the copy's status, while the list's contact is updated
                    // separately. For example, a fresh copy with status 0 sends the invite and
                    // marks the list entry 2, but the copy stays 0 until the reply arrives.
                    switch (temp.getStatus()) {
                        case 0:
                            contacts.setStatus(2);
                            inviteMemberDialog.refreshView(contacts);

                            HSRetrofitClient.getInstance().create(WebService.class)
                                    .sendCheckCodeReq(WebBulidBody.
                                            Companion.buildBody(WebBulidBody.APICODE.API211, 2, contacts.getPhoneNumber(),
                                                    contacts.getName(), HSDeviceInfo.getCurrentDevice().getMac()))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeWith(new RxWebSubscriber<WebResBaseBean>(InviteFamilyUserActivity.this) {
                                        @Override
                                        protected void doNext(WebResBaseBean sendInvite) {
                                            // On 200 the list entry becomes 1 and an invite-role
                                            // entry with this phone is added to the shared user
                                            // list. The copy becomes 3, so the dialog's next tap
                                            // opens the share popup.
                                            if (sendInvite.getCode() == 200) {
                                                contacts.setStatus(1);
                                                mContactsOperationView.refreshContactList();

                                                IntelUserInfoBean.DataBean.UserListBean userBean = new IntelUserInfoBean.DataBean.UserListBean();
                                                userBean.setRole(IntelUserInfoBean.Companion.getROLE_INVITE());
                                                userBean.setAccount(contacts.getPhoneNumber());
                                                ContactsHelper.getInstance().getUserList().add(userBean);
                                                mContactsOperationView.refreshContactList();

                                                temp.setStatus(3);
                                                // The dialog may already be closed when the reply
                                                // arrives, hence the null check before refreshing
                                                // it.
                                                if (inviteMemberDialog != null) inviteMemberDialog.refreshView(temp);
                                            } else if (sendInvite.getCode() == 502 || sendInvite.getCode() == 503) {
                                                ToastUtil.showShortToast(R.string.invite_tip4);
                                                mContactsOperationView.refreshContactList();
                                            } else if (sendInvite.getCode() == 405) {
                                                ToastUtil.showShortToast(R.string.invite_tip3);
                                                contacts.setStatus(1);
                                                mContactsOperationView.refreshContactList();
                                                if (inviteMemberDialog != null) inviteMemberDialog.dismiss();
                                                inviteMemberDialog = null;
                                            } else {
                                                ToastUtil.showShortToast(R.string.invite_family_fail);
                                                // Resetting the copy to 0 lets the next tap on the
                                                // status button send the invite again; doError does
                                                // the same.
                                                temp.setStatus(0);
                                                if (inviteMemberDialog != null) inviteMemberDialog.refreshView(temp);
                                            }
                                        }

                                        @Override
                                        protected void doError(Throwable e) {
                                            ToastUtil.showShortToast(getString(R.string.invite_family_fail));
                                            temp.setStatus(0);
                                            if (inviteMemberDialog != null) inviteMemberDialog.refreshView(temp);
                                        }
                                    });
                            break;
                        case 1:
                            break;
                        case 2:
                            break;
                        case 3:
                            // The popup's three options all dismiss it and drop the reference, so
                            // a popup is only reused while it is still showing.
                            if (noticePopup == null) {
                                noticePopup = EasyPopup.create()
                                        .setContentView(mContext, R.layout.popuwindow_sms_message)
                                        .setAnimationStyle(R.style.main_menu_animstyle)
                                        .setFocusable(true)
                                        .setBackgroundDimEnable(true)
                                        .setFocusAndOutsideEnable(true)
                                        .setOnViewListener((view, popup) -> {
                                            view.findViewById(R.id.llsms).setOnClickListener(v1 -> {
                                                // The message is formatted from a string resource
                                                // with a link and the invited phone number. The SMS
                                                // option sends it to that number, while the text
                                                // option copies the same message to the clipboard.
                                                String str = String.format(mContext.getString(R.string.invite_sms_message), "https://api.vendor.example/common/app/FamilyCloud", temp.getPhoneNumber());
                                                ShareUtil.shareTextBySms(mContext, temp.getPhoneNumber(), str);
                                                noticePopup.dismiss();
                                                noticePopup = null;
                                            });
                                            view.findViewById(R.id.lltext).setOnClickListener(v12 -> {
                                                String str = String.format(mContext.getString(R.string.invite_sms_message), "https://api.vendor.example/common/app/FamilyCloud", temp.getPhoneNumber());
                                                ShareUtil.shareTextByClip(mContext, str);
                                                ToastUtil.showShortToast(mContext.getString(R.string.sms_notice_copy));
                                                noticePopup.dismiss();
                                                noticePopup = null;
                                            });
                                            view.findViewById(R.id.tv_sms_cancel).setOnClickListener(v13 -> {
                                                noticePopup.dismiss();
                                                noticePopup = null;
                                            });
                                        }).apply();
                            }
                            // Clears the search, shows the popup at the bottom of the window, and
                            // closes the dialog in place of the close button.
                            mSearchBox.delete();
                            noticePopup.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
                            inviteMemberDialog.dismiss();
                            inviteMemberDialog = null;
                            break;

                    }
                    break;
            }
        });
        inviteMemberDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog and clears its reference so a new one can open. Other
                // keys are passed on to the activity's onKeyDown.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    inviteMemberDialog = null;
                    return true;
                }
                return onKeyDown(keyCode, event);
            }
        });
        inviteMemberDialog.show();
    }


    public boolean isFirstRefreshView() {
        return mFirstRefreshView;
    }

    public void setFirstRefreshView(boolean firstRefreshView) {
        mFirstRefreshView = firstRefreshView;
    }

    private void updateSearch(String source) {
        // Input is trimmed first. For example, "  138 " becomes "138", which is all digits and
        // goes to qwertySearch. "Ann" clears the results instead, and blank input restores the
        // full list with the quick bar.
        String key = source == null ? null : source.trim();
        if (TextUtils.isEmpty(key)) {
            ContactsHelper.getInstance().qwertySearch(null);
            mContactsOperationView.refreshQuickBar(View.VISIBLE);
            mContactsOperationView.refreshContactList();
        } else {
            if (key.matches("[0-9]+")) {
                ContactsHelper.getInstance().qwertySearch(key);
            } else {
                ContactsHelper.getInstance().getSearchContacts().clear();
            }
            // The quick bar is hidden while search results are shown.
            mContactsOperationView.refreshQuickBar(View.INVISIBLE);
            mContactsOperationView.refreshContactList();
        }
    }
}
