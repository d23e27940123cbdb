/*
 * Shows the device's plugins in a RecyclerView with drag-to-reorder, and turns install, update and
 * remove taps into presenter calls. setPresenter must have run before onResume, which calls
 * start() and clears mDataRefresh. The presenter then delivers lists to showPlugins. That method
 * filters the list in place by region, edition, supported ids and account, hands it to the
 * adapter, and on the first delivery after each resume asks for one more refresh. Removal goes
 * through a confirm dialog whose check box sets mClearData, and mClearData is passed on to
 * setPluginState. onDestroy detaches the view from the presenter.
 */
package com.selnelia.histor.h100.smartlife.plugins;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.smartlife.HSPluginUtil;
import com.selnelia.histor.h100.smartlife.data.HSPluginBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.presenter.HSPluginsContract;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.ui.view.HSUninstallDialog;
import com.selnelia.histor.ui.view.RecyclerViewDivider;
import com.selnelia.histor.utils.BdPanUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.RegionUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.UmAppUtil;
import com.selnelia.histor.utils.UpdateUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HSPluginsFragment extends Fragment implements HSPluginsContract.View, OnStartDragListener {

    @BindView(R.id.rv_plugins_list)
    RecyclerView rvPluginsList;
    private HSPluginsContract.Presenter mPresenter;
    private HSPluginItemAdapter mPluginItemAdapter;
    /**
     * After showPlugins this references the very list the presenter passed in, which showPlugins
     * trims, so it holds the filtered list, not a copy.
     */
    private List<HSPluginBean> mPlugins = new ArrayList<>();
    private ItemTouchHelper mItemTouchHelper;
    // 卸载时是否同时删除插件数据，由卸载对话框中的复选框设置
    boolean mClearData = false;
    /**
     * Written asynchronously by the CDN query in showPlugins and read when the id 7 uninstall
     * dialog is built. It holds the queried value only if the reply arrived before that, and a
     * parse or request failure sets it true.
     */
    private boolean isCDNOpen;


    public static HSPluginsFragment newInstance() {
        return new HSPluginsFragment();
    }

    @Override
    public void setPresenter(HSPluginsContract.Presenter presenter) {
        // checkNotNull throws NullPointerException for null, so a missing presenter fails here
        // instead of later in onResume.
        mPresenter = Preconditions.checkNotNull(presenter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_plugins, container, false);
        ButterKnife.bind(this, root);
        initView();
        return root;
    }

    private void initView() {
        rvPluginsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvPluginsList.addItemDecoration(new RecyclerViewDivider(getActivity(), LinearLayoutManager.VERTICAL, 4, getResources().getColor(R.color.gray_item_bg)));
        mPluginItemAdapter = new HSPluginItemAdapter(getActivity(), this);
        rvPluginsList.setAdapter(mPluginItemAdapter);

        /**
         * 设置recyclerView item持续按住的拖拽移动
         */
        ItemTouchHelper.Callback callback = new HSItemTouchHelperCallback(mPluginItemAdapter);
        // The helper's callback wraps the adapter; onStartDrag below lets a drag be started
        // through this same helper.
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rvPluginsList);

        // Only the right widget acts, and its action string picks the path. "install" and "update"
        // log an event, mark the bean to show a success tip and call the presenter at once.
        // "remove" opens the confirm dialog first, and any other string is ignored.
        mPluginItemAdapter.addIWidgetOnClickListener(new IWidgetOnClick() {
            @Override
            public void onLeftWidgetClick(HSPluginBean pluginBean) {

            }
            @Override
            public void onRightWidgetClick(HSPluginBean pluginBean, String action) {
                if (action.equals("install")) {
                    //统计插件安装
                    UmAppUtil.onEventPlugAdd(UmAppUtil.getPlugValById(pluginBean.getId()));
                    if (pluginBean.getId() == 7) {//百度安装
                        MobclickAgent.onEvent(HSApplication.mContext, "plugin_baidu_install");
                    }
                    pluginBean.setShowSuccessTip(true);
                    // mClearData here is whatever the last uninstall dialog left, because it is
                    // reset only when that dialog opens.
                    mPresenter.setPluginState(getActivity().getApplicationContext(), pluginBean, action, mClearData);
                } else if (action.equals("update")) {
                    UmAppUtil.onEventPlugUpdate(UmAppUtil.getPlugValById(pluginBean.getId()));
                    pluginBean.setShowSuccessTip(true);
                    mPresenter.setPluginState(getActivity().getApplicationContext(), pluginBean, action, mClearData);
                } else if (action.equals("remove")) {
                    showPluginUninstallView(pluginBean, action);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // start() runs on every resume, and clearing mDataRefresh lets the next showPlugins call
        // request exactly one refreshPlugins.
        mPresenter.start();
        mDataRefresh = false;
    }

    /**
     * False until showPlugins has requested its one refresh after the latest resume.
     */
    private boolean mDataRefresh;

    @Override
    public void showPlugins(List<HSPluginBean> plugins) {
        // Runs before the filtering below, so the added entry goes through the same id rules as
        // the rest.
        HSPluginUtil.addContactSyncPlugin(plugins);//添加contactSync插件
        mPlugins = plugins;

        // allPlugins is the same list object as plugins, so every removal below changes the
        // caller's list and mPlugins as well.
        List<HSPluginBean> allPlugins = plugins;
        Iterator<HSPluginBean> iterator;
        // Removing inside a for-each loop works here only because break leaves the loop before the
        // iterator advances again; this drops the first id 23 entry.
        for (HSPluginBean plugin : allPlugins) {
            if (23 == plugin.getId()) {
                plugins.remove(plugin);
                break;
            }
        }
        //国内版添加百度网盘,其他版本没有这个功能
        if (!RegionUtil.isChineseMainLand()) {
            // Iterator.remove lets this loop delete every id 7 and id 23 entry in one pass without
            // a ConcurrentModificationException.
            iterator = allPlugins.iterator();
            while (iterator.hasNext()) {
                HSPluginBean plugin = iterator.next();
                if (7 == plugin.getId() || 23 == plugin.getId()) {
                    iterator.remove();
                }
            }
        }
        // Editions that are not deluxe drop the first id 23 entry, using the same
        // remove-then-break pattern.
        if (!HSH100Util.isH100DeluxeEdition()) {
            for (HSPluginBean plugin : allPlugins) {
                if (23 == plugin.getId()) {
                    plugins.remove(plugin);
                    break;
                }
            }
        }

        // Whitelist pass that keeps only ids 2, 3, 4, 7, 8 and 23; for example, ids [1, 2, 7, 9]
        // become [2, 7]. An empty list is left as it is.
        if (plugins != null && plugins.size() > 0) {//只保留已支持的插件
            iterator = allPlugins.iterator();
            while (iterator.hasNext()) {
                HSPluginBean plugin = iterator.next();
                if (2 != plugin.getId() && 3 != plugin.getId()
                        && 4 != plugin.getId() && 7 != plugin.getId()
                        && 8 != plugin.getId() && 23 != plugin.getId()) {
                    iterator.remove();
                }
            }
        }
        if (plugins != null) {
            for (HSPluginBean plugin : plugins) {
                // The switch is queried only when the device supports CDN, compareVersion puts the
                // plugin's current version at or above V1.1.0, and the user is logged in. An
                // exception from these checks is printed and skipped, which leaves isCDNOpen
                // unchanged.
                if (7 == plugin.getId()) {//设备支持百度云CDN，查询开关状态
                    try {
                        if (HSH100Util.isSupportCDNDevice() && (HSH100Util.compareVersion(plugin.getCurrentVer(), "V1.1.0") >= 0) && (BdPanUtil.getIsBdLogin(getActivity()))) {
                            BdPanUtil.queryCDNState(getActivity(), new JsonResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    try {
                                        // Only code 0 changes the flag: onflag 1 means open and
                                        // any other value means closed. A nonzero code keeps the
                                        // previous value.
                                        if (response.getInt("code") == 0) {
                                            int onflag = response.getInt("onflag");
                                            if (onflag == 1) isCDNOpen = true;
                                            else isCDNOpen = false;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A parse error sets isCDNOpen true, as a failed request
                                        // does below, so the uninstall dialog then shows the CDN
                                        // tip.
                                        isCDNOpen = true;
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String responseString) {
                                    KLog.e("onFailure statusCode:" + statusCode + " " + responseString);
                                    isCDNOpen = true;
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        //非管理员账户只显示可用的插件
        String userNameTemp = "";
        // userNameTemp stays "" when there is no device record, and that counts like "admin" in
        // the check below.
        HSDeviceBean productBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        HSApplication.getInstance().isNeedRefreshToken = true;

        if (null != productBean) {
            userNameTemp = productBean.getUserName();
        }
        // Any other user name rebuilds the list to hold only ids 4 and 8, in their original order;
        // for example, [2, 4, 7, 8] for "guest" becomes [4, 8].
        if (!("admin".equals(userNameTemp) || "".equals(userNameTemp))) {
            List<HSPluginBean> listTemp = new ArrayList<HSPluginBean>();
            for (HSPluginBean plugin : allPlugins) {
                if (4 == plugin.getId()) {
                    listTemp.add(plugin);
                }
                if (8 == plugin.getId()) {
                    listTemp.add(plugin);
                }
            }
            // The list is cleared and refilled rather than replaced by a new one, so mPlugins and
            // the caller's reference both see the result.
            allPlugins.clear();
            for (HSPluginBean plugin : listTemp) {
                allPlugins.add(plugin);
            }
        }

        mPluginItemAdapter.setPlugins(allPlugins);
        // mDataRefresh is set only after refreshPlugins returns, and the adapter redraw comes
        // after the request.
        if (!mDataRefresh) {
            mPresenter.refreshPlugins();
            mDataRefresh = true;
        }
        mPluginItemAdapter.notifyDataSetChanged();

    }

    /**
     * Both this and showLoadingPluginsError are empty, so in those states the list keeps its last
     * content.
     */
    @Override
    public void showNoPlugins() {
    }

    @Override
    public void showLoadingPluginsError() {
    }

    @Override
    public void showPluginsState(HSPluginBean plugin) {
        // Updates a single plugin row through the adapter instead of resetting the whole list.
        mPluginItemAdapter.refreshCurrentPlugin(plugin);
    }

    @Override
    public void showDeviceUpdateView() {
        // Dialog saying the device must be updated first: "later" only dismisses, while the
        // positive button starts the H100 update with the application context and a null second
        // argument, then dismisses.
        CustomDialog.Builder uninstallBuilder = new CustomDialog.Builder(getActivity());
        uninstallBuilder.setTitle(StringDeviceUitl.getStringByDevice(R.string.update_plugin_need_update_device, -1));
        uninstallBuilder.setNegativeButton(getString(R.string.later_tip),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        uninstallBuilder.setPositiveButton(getString(R.string.background_update),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        UpdateUtil.startH100Update(getActivity().getApplicationContext(), null);
                        dialog.dismiss();
                    }
                });
        uninstallBuilder.create().show();
    }

    @Override
    public void showPluginUninstallView(final HSPluginBean pluginBean, final String toAction) {
        // Reset each time the dialog opens, so an earlier check-box choice does not carry over;
        // after this it changes only through the check box.
        mClearData = false;
        String uninstallTitle = null;
        String uninstallTip = null;
        String uninstallDeleteTip = null;
        // Each id gets its own title. Only id 2 gets check-box text, and only id 7 (while
        // isCDNOpen is true) and id 8 get a message. Ids not listed leave all three null, and the
        // nulls go to the builder as they are.
        switch (pluginBean.getId()) {
            case 2:
                uninstallTitle = getString(R.string.uninstall_ipc_confirm);//卸载手机云相册
                uninstallDeleteTip = getString(R.string.delete_ipc_file_also);
                break;
            case 23:
                uninstallTitle = getString(R.string.uninstall_xunlei_confirm);//卸载迅雷离线
                break;
            case 3:
                uninstallTitle = getString(R.string.uninstall_bt_download_confirm);//卸载bt下载
                break;
            case 4:
                uninstallTitle = getString(R.string.uninstall_baby_album_confirm);//卸载宝宝相册
                break;
            case 7:
                uninstallTitle = getString(R.string.uninstall_baidu_confirm);//卸载百度云
                if (isCDNOpen) {
                    uninstallTip = getString(R.string.uninstall_cdn_tip);
                }
                break;
            case 8:
                uninstallTitle = getString(R.string.uninstall_contact_sync_confirm);//卸载联系人云同步
                uninstallTip = getString(R.string.uninstall_contact_sync_tip);
                break;
        }
        HSUninstallDialog.Builder uninstallBuilder = new HSUninstallDialog.Builder(getActivity());
        uninstallBuilder.setTitle(uninstallTitle)
                .setMessage(uninstallTip);
        uninstallBuilder.setNegativeButton(getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        uninstallBuilder.setPositiveButton(getString(R.string.confirm),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirm the presenter gets the action together with the current
                        // mClearData, and the removal event is logged afterwards.
                        mPresenter.setPluginState(getActivity().getApplicationContext(), pluginBean, toAction, mClearData);
                        UmAppUtil.onEventPlugRemove(UmAppUtil.getPlugValById(pluginBean.getId()));
                        dialog.dismiss();
                    }
                });
        uninstallBuilder.setCheckBox(uninstallDeleteTip, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mClearData = isChecked;
            }
        });
        // Returning false leaves every key event, back included, to the dialog's default handling.
        uninstallBuilder.setKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        uninstallBuilder.create().show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Counterpart of setPresenter: the presenter is detached when the fragment is destroyed.
        mPresenter.detachView();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        // Passes the holder to the ItemTouchHelper set up in initView; the adapter receives this
        // fragment as its listener in its constructor.
        mItemTouchHelper.startDrag(holder);
    }
}
