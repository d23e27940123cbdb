/*
 * Turns the invitations from the DEVLIST extra into text rows. After the user confirms a row, it
 * sends request 212 with that device's serial. A 200 reply triggers a login sync through
 * LoginBean.Syncer, whose usualSucJump or usualFailJump chooses the next screen. Any other code
 * shows the server's message, and a transport error shows phone_net_error.
 */
package com.selnelia.histor.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selnelia.histor.R;
import com.selnelia.histor.login.intelbean.LoginBean;
import com.selnelia.histor.network.server.HSRetrofitClient;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.intel.net.WebBulidBody;
import com.selnelia.intel.net.WebService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the devices the account has been invited to (extra DEVLIST). Accepting one sends the
 * accept request (212) and then syncs the account, which routes on to the main screen.
 */
public class INInviteDevListActivity extends BaseActivity {

    public static final String DEVLIST = "DEVLIST";
    public static final String TYPE = "TYPE";

    /**
     * Kept as a field so the click listener can map a row position back to its invitation.
     */
    private List<LoginBean.DataBean.InviteListBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_invite_dev_list);
        initBaseActivity();
        initOldTop();
        setCenterTitle(R.string.join_family_cloud);
        // The cast is unchecked. A missing extra yields null, which is replaced by an empty list
        // so the loop and adapter run on nothing instead of failing.
        list = (List<LoginBean.DataBean.InviteListBean>) getIntent().getSerializableExtra(DEVLIST);
        if (list == null) {
            list = new ArrayList<>();
        }
        // Each row is inviter account, model and serial joined by two spaces, e.g. "a  M1  SN01".
        // Rows are built in list order, so a row's position is the index of its invitation.
        List<String> rows = new ArrayList<>();
        for (LoginBean.DataBean.InviteListBean bean : list) {
            rows.add(bean.getInviterAccount() + "  " + bean.getDeviceModel() + "  " + bean.getDeviceSn());
        }
        ListView listView = (ListView) findViewById(R.id.lv_invite_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) ->
                DialogUtil.confirmMessage(this, 0, R.string.join_family_cloud, (dialog, which) -> {
                    dialog.dismiss();
                    // The dialog is closed before the request starts, and the request then runs in
                    // the background while the user stays on this screen.
                    acceptInvite(list.get(position));
                }));
    }

    /**
     * The Disposable returned by subscribe is not stored, so the request keeps running and its
     * callbacks still fire if the screen is left first.
     */
    @SuppressLint("CheckResult")
    private void acceptInvite(LoginBean.DataBean.InviteListBean bean) {
        // The call runs on the io scheduler, and the reply is observed on the main thread because
        // both the toast and the sync's screen jump touch the UI.
        HSRetrofitClient.getInstance().create(WebService.class)
                .bindInviteDev(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API212, bean.getDeviceSn()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webResBaseBean -> {
                    // Only code 200 counts as accepted; every other code is reported with the
                    // reply's message.
                    if (webResBaseBean.getCode() == 200) {
                        LoginBean.Syncer syncer = new LoginBean.Syncer(this, false);
                        // Either callback ends in a Syncer jump, so the user leaves this screen
                        // whether or not the sync succeeds.
                        syncer.syncLoginInfo(new LoginBean.Callback() {
                            @Override
                            public void onSuc(LoginBean loginBean) {
                                syncer.usualSucJump(loginBean);
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                syncer.usualFailJump();
                            }
                        });
                    } else {
                        ToastUtil.showShortToast(webResBaseBean.getMsg());
                    }
                }, throwable -> ToastUtil.showShortToast(getString(R.string.phone_net_error)));
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
