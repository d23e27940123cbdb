/*
 * Models the server's login reply and turns it into local app state and a screen change. LoginBean
 * carries a status code, a message and a DataBean with the account id, token, profile fields,
 * owned devices and pending invites. Syncer sends the login request, and on the main thread it
 * filters the reply, saves the token and profile to shared preferences, rebuilds HSDeviceInfo and
 * HSDeviceManager from the server's device list, picks the current serial, then calls a Callback.
 * The jump methods then read the saved token and device state to choose the next activity. When
 * the Syncer was built from the welcome screen, the jump is held until jumpTime.
 */
package com.selnelia.histor.login.intelbean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.selnelia.histor.base.baserx.RxManager;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.INAddDevActivity;
import com.selnelia.histor.login.INInviteDevListActivity;
import com.selnelia.histor.login.INSMSPhoneNumActivity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.network.server.HSRetrofitClient;
import com.selnelia.histor.ui.core.common.ServerUploadManager;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.vip.VipContract;
import com.selnelia.intel.net.WebBulidBody;
import com.selnelia.intel.net.WebService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable so the bean and its nested lists can go into Intent extras, as the invite list does
 * in the jump methods. A code of 200 is success, 300 and 403 also wipe the saved token, and any
 * other code is a plain failure.
 */
public class LoginBean implements Serializable {

    private int code;
    private String msg;
    /**
     * filterDevice tolerates a null data object and leaves it null.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Payload of a login reply. After filterDevice, both lists are non-null and hold only entries
     * with a non-empty serial and deviceSn.
     */
    public static class DataBean implements Serializable {

        private long accountId;
        private String token;
        private String nickName;
        private String headShot;
        /**
         * Maps onto HSDeviceBean entries: serial is matched against the local sn, deviceSn becomes
         * mac, number becomes uuid and rconntype becomes rct.
         */
        private List<DeviceListBean> deviceList;
        private List<InviteListBean> inviteList;

        public long getAccountId() {
            return accountId;
        }

        public void setAccountId(long accountId) {
            this.accountId = accountId;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getHeadShot() {
            return headShot;
        }

        public void setHeadShot(String headShot) {
            this.headShot = headShot;
        }

        public List<DeviceListBean> getDeviceList() {
            return deviceList;
        }

        public void setDeviceList(List<DeviceListBean> deviceList) {
            this.deviceList = deviceList;
        }

        public List<InviteListBean> getInviteList() {
            return inviteList;
        }

        public void setInviteList(List<InviteListBean> inviteList) {
            this.inviteList = inviteList;
        }

        /**
         * One device the account is bound to. The serial identifies it locally and can become
         * HSDeviceInfo.CURRENT_SN.
         */
        public static class DeviceListBean implements Serializable {

            private String deviceSn;
            private String serial;
            private String number;
            private String rconntype;
            private String deviceModel;
            private String rcode;
            /**
             * Compared only with HSDeviceBean.ADMIN. Any other value, including the default 0,
             * makes the device a guest with user name "guest".
             */
            private int role;
            private long createTime;

            public String getDeviceSn() {
                return deviceSn;
            }

            public void setDeviceSn(String deviceSn) {
                this.deviceSn = deviceSn;
            }

            public String getDeviceModel() {
                return deviceModel;
            }

            public void setDeviceModel(String deviceModel) {
                this.deviceModel = deviceModel;
            }

            public String getSerial() {
                return serial;
            }

            public void setSerial(String serial) {
                this.serial = serial;
            }

            public String getRconntype() {
                return rconntype;
            }

            public void setRconntype(String rconntype) {
                this.rconntype = rconntype;
            }

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public String getRcode() {
                return rcode;
            }

            public void setRcode(String rcode) {
                this.rcode = rcode;
            }

            public int getRole() {
                return role;
            }

            public void setRole(int role) {
                this.role = role;
            }

            public long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }
        }

        /**
         * A device shared with this account by another account. It has the same device fields as
         * DeviceListBean, but without a role and with the inviter's account. The whole list is
         * passed as the "DEVLIST" extra when the account owns no device.
         */
        public static class InviteListBean implements Serializable {

            private String deviceSn;
            private String serial;
            private String number;
            private String rconntype;
            private String deviceModel;
            private String rcode;
            private String inviterAccount;
            private long createTime;

            public String getInviterAccount() {
                return inviterAccount;
            }

            public void setInviterAccount(String inviterAccount) {
                this.inviterAccount = inviterAccount;
            }

            public long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public String getDeviceSn() {
                return deviceSn;
            }

            public void setDeviceSn(String deviceSn) {
                this.deviceSn = deviceSn;
            }

            public String getDeviceModel() {
                return deviceModel;
            }

            public void setDeviceModel(String deviceModel) {
                this.deviceModel = deviceModel;
            }

            public String getSerial() {
                return serial;
            }

            public void setSerial(String serial) {
                this.serial = serial;
            }

            public String getRconntype() {
                return rconntype;
            }

            public void setRconntype(String rconntype) {
                this.rconntype = rconntype;
            }

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public String getRcode() {
                return rcode;
            }

            public void setRcode(String rcode) {
                this.rcode = rcode;
            }
        }
    }
    /**
     * onSuc receives the filtered bean after preferences and device stores are updated. onFail
     * receives the server code and message, or code 0 and the throwable's message on a transport
     * error.
     */
    public interface Callback {
        void onSuc(LoginBean bean);
        void onFail(int code, String msg);
    }
    /**
     * Drives one login sync for a given activity and then moves that activity to the next screen,
     * finishing it.
     */
    public static class Syncer {

        private Activity activity;
        /**
         * When true, jumps wait for jumpTime, main-screen intents get the "isLauncher" extra and
         * keep the current task; otherwise the task is cleared.
         */
        private boolean fromWelcome;
        /**
         * Holds the login subscription; it is cleared once a reply or error has been handled.
         */
        private RxManager rxManager;
        /**
         * Uptime in milliseconds, set one second after the request starts; it stays 0 until
         * innerSyncLoginInfo runs, so a jump before any sync is never delayed.
         */
        private long jumpTime;
        public Syncer(Activity activity, boolean fromWelcome) {
            this.activity = activity;
            this.fromWelcome = fromWelcome;
            rxManager = new RxManager();
        }

        /**
         * Builds an API202 request body from the account and verification code and hands the call
         * to innerSyncLoginInfo.
         */
        public void syncLoginInfo(Callback callback, String account, String verifyCode) {
            WebService webService = HSRetrofitClient.getInstance().create(WebService.class);
            Observable<LoginBean> result = webService.login(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API202, account, verifyCode));
            innerSyncLoginInfo(result, callback);
        }
        /**
         * Same API202 request, but the body is built without account or code arguments.
         */
        public void syncLoginInfo(Callback callback){
            WebService webService = HSRetrofitClient.getInstance().create(WebService.class);
            Observable<LoginBean> result = webService.login(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API202));
            innerSyncLoginInfo(result, callback);

        }

        @SuppressLint("CheckResult")
        private void innerSyncLoginInfo(Observable<LoginBean> webbean, Callback callback) {
            // Example: a request starting at uptime 5000 gives jumpTime 6000. If the reply arrives
            // at 5300, a welcome-screen jump is posted for 6000, so the splash stays at least one
            // second.
            jumpTime = SystemClock.uptimeMillis() + 1000;
            // The network call runs on the io scheduler. The handlers run on the main thread, so
            // callbacks can start activities directly.
            rxManager.add(webbean.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(loginBean -> {
                        if (loginBean.getCode() == 200) {
                            // Filtering comes first, so every serial used below is non-empty and
                            // CURRENT_SN can never be set to an empty serial from the list.
                            LoginBean bean = filterDevice(loginBean);
                            SharedPreferencesUtil.setPersistentData(activity, "token", bean.getData().getToken());
                            SharedPreferencesUtil.setPersistentData(activity, "accountId", bean.getData().getAccountId());
                            String tempName = bean.getData().getNickName();
                            String tempHead = bean.getData().getHeadShot();
                            // Null profile fields are stored as "" so later reads never get null
                            // from these keys.
                            SharedPreferencesUtil.setPersistentData(activity, "nickName", tempName==null?"":tempName);
                            SharedPreferencesUtil.setPersistentData(activity, "headShot", tempHead==null?"":tempHead);
                            // Merges the server list with the current local devices. Devices known
                            // locally are updated in place, which keeps their other local fields;
                            // unknown ones are created.
                            List<DataBean.DeviceListBean> deviceList = bean.getData().getDeviceList();
                            if (deviceList != null) {
                                List<HSDeviceBean> list = new ArrayList<>();
                                List<HSDeviceBean> localList = HSDeviceInfo.getDevicesList();
                                for (DataBean.DeviceListBean deviceListBean : deviceList) {
                                    boolean flag = false;
                                    // The inner loop does not break, so each local device with a
                                    // matching sn is updated and added to the new list.
                                    for (HSDeviceBean deviceBean : localList) {
                                        if (deviceBean.getSn().equals(deviceListBean.getSerial())) {
                                            deviceBean.setOem(deviceListBean.getDeviceModel());
                                            deviceBean.setUuid(deviceListBean.getNumber());
                                            deviceBean.setRct(deviceListBean.getRconntype());
                                            if (deviceListBean.getRole() == HSDeviceBean.ADMIN) {
                                                deviceBean.setRole(HSDeviceBean.ADMIN);
                                                deviceBean.setUserName("admin");
                                            } else {
                                                deviceBean.setRole(HSDeviceBean.GUEST);
                                                deviceBean.setUserName("guest");
                                            }
                                            list.add(deviceBean);
                                            flag = true;
                                        }
                                    }
                                    // No local match: a new bean is built entirely from server
                                    // fields, with the model fixed to "FamilyCloudH100".
                                    if (!flag) {
                                        HSDeviceBean deviceBean = new HSDeviceBean();
                                        deviceBean.setMac(deviceListBean.getDeviceSn());
                                        deviceBean.setOem(deviceListBean.getDeviceModel());
                                        deviceBean.setModel("FamilyCloudH100");
                                        deviceBean.setSn(deviceListBean.getSerial());
                                        deviceBean.setRct(deviceListBean.getRconntype());
                                        deviceBean.setUuid(deviceListBean.getNumber());
                                        if (deviceListBean.getRole() == HSDeviceBean.ADMIN) {
                                            deviceBean.setRole(HSDeviceBean.ADMIN);
                                            deviceBean.setUserName("admin");
                                        } else {
                                            deviceBean.setRole(HSDeviceBean.GUEST);
                                            deviceBean.setUserName("guest");
                                        }
                                        list.add(deviceBean);
                                    }
                                }
                                // Both stores are cleared only after the new list is built from
                                // the old one, then refilled. Example: local A and B, server B and
                                // C gives B (updated) and C (new); A is dropped.
                                HSDeviceInfo.clearDevices();
                                HSDeviceManager.getInstance().clear();
                                for (HSDeviceBean deviceBean : list) {
                                    HSDeviceInfo.replaceDevice(deviceBean);
                                    HSDeviceManager.getInstance().addDevice(deviceBean);
                                }
                                // Keeps the saved current serial if the server still lists it.
                                // Otherwise it falls back to the first server device, or to ""
                                // when the list is empty. A saved "" never matches, because
                                // filtered serials are non-empty.
                                String currentSn = SharedPreferencesUtil.getPersistentData(HSApplication.getContext(), "currentSN", "");
                                if (containCurrentSn(currentSn, deviceList)) {
                                    HSDeviceInfo.CURRENT_SN = currentSn;
                                } else {
                                    if (deviceList.size() > 0) {
                                        HSDeviceInfo.CURRENT_SN = deviceList.get(0).getSerial();
                                        SharedPreferencesUtil.setPersistentData(HSApplication.getContext(), "currentSN",
                                                HSDeviceInfo.CURRENT_SN);
                                    } else {
                                        // Empty server list: nothing is selected, and the
                                        // persisted "currentSN" is reset so the next launch does
                                        // not look for a stale device.
                                        HSDeviceInfo.clearDevices();
                                        HSDeviceManager.getInstance().clear();
                                        HSDeviceInfo.CURRENT_SN = "";
                                        SharedPreferencesUtil.setPersistentData(HSApplication.getContext(), "currentSN", "");
                                    }
                                }
                            } else {//移除本地记录的所有设备
                                HSDeviceInfo.clearDevices();
                                HSDeviceManager.getInstance().clear();
                                SharedPreferencesUtil.setPersistentData(HSApplication.getContext(), "currentSN", "");
                                HSDeviceInfo.CURRENT_SN = "";
                            }
                            // Called only after all state is written, so a callback that goes
                            // straight to usualSucJump sees the new token and devices.
                            callback.onSuc(bean);
                        } else {
                            // 300 and 403 wipe the token and device stores, so the jump methods
                            // route to the SMS login screen. Other failure codes keep the cached
                            // token and devices, so usualFailJump can still open the main screen.
                            if (loginBean.getCode() == 300 || loginBean.getCode()==403) {
                                SharedPreferencesUtil.setPersistentData(activity, "token", "");
                                HSDeviceInfo.clearDevices();
                                HSDeviceManager.getInstance().clear();
                            }
                            callback.onFail(loginBean.getCode(), loginBean.getMsg());
                        }
                        // Runs after both success and server-side failure. The follow-up
                        // getZenvivioId call below is not made on the transport error path.
                        rxManager.clear();
                        ServerUploadManager.Companion.getInstance().getZenvivioId(null);

                    }, throwable -> {
                        throwable.printStackTrace();
                        // Code 0 marks a transport or parsing error rather than a server reply.
                        callback.onFail(0, throwable.getMessage());
                        rxManager.clear();

                    }));
        }
        /**
         * Mutates the given bean and returns the same instance. It drops null entries and entries
         * whose serial or deviceSn is empty. Example: [{S1,M1}, {"",M2}, null] becomes [{S1,M1}].
         * Null or empty lists become new empty lists; null data is returned unchanged.
         */
        private LoginBean filterDevice(LoginBean loginBean) {
            DataBean dataBean = loginBean.getData();
            if (dataBean != null) {
                List<DataBean.DeviceListBean> deviceListBeans = dataBean.getDeviceList();
                List<DataBean.DeviceListBean> newDeviceListBeans = new ArrayList<>();
                if (deviceListBeans != null && deviceListBeans.size() > 0) {
                    for (DataBean.DeviceListBean deviceListBean : deviceListBeans) {
                        if (deviceListBean != null && !TextUtils.isEmpty(deviceListBean.serial)
                                && !TextUtils.isEmpty(deviceListBean.deviceSn))
                            newDeviceListBeans.add(deviceListBean);
                    }
                }


                List<DataBean.InviteListBean> inviteListBeans = dataBean.getInviteList();
                List<DataBean.InviteListBean> newInviteListBeans = new ArrayList<>();
                if (inviteListBeans != null && inviteListBeans.size() > 0) {
                    for (DataBean.InviteListBean inviteListBean : inviteListBeans) {
                        if (inviteListBean != null && !TextUtils.isEmpty(inviteListBean.serial)
                                && !TextUtils.isEmpty(inviteListBean.deviceSn))
                            newInviteListBeans.add(inviteListBean);
                    }
                }
                dataBean.setDeviceList(newDeviceListBeans);
                dataBean.setInviteList(newInviteListBeans);

            }
            return loginBean;
        }

        /**
         * Routes after a successful sync, checking in this order. No saved token goes to SMS login
         * with the task cleared. Owned devices go to the main screen. Pending invites go to the
         * invite list. Otherwise it goes to add-device. The device and invite lists come from the
         * bean, but the token comes from preferences.
         */
        public void usualSucJump(LoginBean bean) {
            List<DataBean.DeviceListBean> deviceListBeans = bean.getData().getDeviceList();
            List<DataBean.InviteListBean> inviteListBeans = bean.getData().getInviteList();
            Intent intent;
            if (TextUtils.isEmpty(SharedPreferencesUtil.getPersistentData(HSApplication.getContext(), "token", ""))) {
                intent = new Intent(activity, INSMSPhoneNumActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if (deviceListBeans != null && deviceListBeans.size() > 0) {
                intent = new Intent(activity, MainActivitySecondVer.class);
                // From the welcome screen, the main screen is flagged as launched and the task is
                // kept. Otherwise the saved gateway is cleared and the task replaced.
                if (fromWelcome) {
                    intent.putExtra("isLauncher", true);
                } else {
                    HSDeviceManager.getInstance().clearSaveGateway();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
            } else if (inviteListBeans != null && inviteListBeans.size() > 0) {
                // TYPE 0 and the filtered invite list are passed; no task flags are set here, so
                // the invite screen stacks on the current task.
                intent = new Intent(activity, INInviteDevListActivity.class);
                intent.putExtra("DEVLIST", (Serializable) inviteListBeans);
                intent.putExtra("TYPE", 0);
            } else {
                HSDeviceManager.getInstance().clearSaveGateway();
                intent = new Intent(activity, INAddDevActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            // Handler.postAtTime takes an uptimeMillis timestamp, which is why jumpTime is based
            // on SystemClock.uptimeMillis(). A jump that is already late starts at once.
            if (fromWelcome) {
                if (SystemClock.uptimeMillis() >= jumpTime) {
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    Intent finalIntent = intent;
                    new Handler().postAtTime(() -> {
                        activity.startActivity(finalIntent);
                        activity.finish();
                    }, jumpTime);
                }

            } else {
                activity.startActivity(intent);
                activity.finish();
            }

            // Requests a VIP info refresh each time this method runs, after the jump is started or
            // scheduled.
            VipContract.IVipPresenter.getVipInfo("normal_refresh");
        }

        /**
         * Routes from the locally stored device list instead of a reply, since a failed sync has
         * no usable data. It has no invite branch.
         */
        public void usualFailJump() {

            List<HSDeviceBean> list = HSDeviceInfo.getDevicesList();
            Intent intent;
            // After a 300 or 403 reply, the token is "" here, so the user goes to SMS login.
            if (TextUtils.isEmpty(SharedPreferencesUtil.getPersistentData(HSApplication.getContext(), "token", ""))) {
                intent = new Intent(activity, INSMSPhoneNumActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if (list.size() > 0) {
                intent = new Intent(activity, MainActivitySecondVer.class);
                if (fromWelcome) {
                    intent.putExtra("isLauncher", true);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
            } else {
                intent = new Intent(activity, INAddDevActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            // Same welcome-screen delay as usualSucJump, based on the jumpTime set when the sync
            // started.
            if (fromWelcome) {
                if (SystemClock.uptimeMillis() >= jumpTime) {
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    Intent finalIntent = intent;
                    new Handler().postAtTime(() -> {
                        activity.startActivity(finalIntent);
                        activity.finish();
                    }, jumpTime);
                }

            } else {
                activity.startActivity(intent);
                activity.finish();
            }
        }

        /**
         * Same choice of destination as usualSucJump, but it never delays. It always clears the
         * saved gateway and always replaces the task. The setFlags call overrides the flags added
         * in the token branch with the same pair.
         */
        public void unbindSucJump(LoginBean bean) {
            List<DataBean.DeviceListBean> deviceListBeans = bean.getData().getDeviceList();
            List<DataBean.InviteListBean> inviteListBeans = bean.getData().getInviteList();
            Intent intent;
            if (TextUtils.isEmpty(SharedPreferencesUtil.getPersistentData(HSApplication.getContext(), "token", ""))) {
                intent = new Intent(activity, INSMSPhoneNumActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if (deviceListBeans != null && deviceListBeans.size() > 0) {
                intent = new Intent(activity, MainActivitySecondVer.class);
            } else if (inviteListBeans != null && inviteListBeans.size() > 0) {
                intent = new Intent(activity, INInviteDevListActivity.class);
                intent.putExtra("DEVLIST", (Serializable) inviteListBeans);
                intent.putExtra("TYPE", 0);
            } else {
                intent = new Intent(activity, INAddDevActivity.class);
            }
            // Runs on every branch, unlike usualSucJump, which skips it for the invite and
            // welcome-screen main-screen cases.
            HSDeviceManager.getInstance().clearSaveGateway();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }

        /**
         * Ignores the token and invites. It opens the main screen if any local device remains,
         * otherwise add-device, always in a fresh task.
         */
        public void unbindFailJump() {
            List<HSDeviceBean> list = HSDeviceInfo.getDevicesList();
            Intent intent;
            if (list != null && list.size() > 0) {
                intent = new Intent(activity, MainActivitySecondVer.class);
            } else {
                intent = new Intent(activity, INAddDevActivity.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }


        /**
         * Linear scan of serials. A null list gives false, and sn must be non-null because equals
         * is called on it.
         */
        private boolean containCurrentSn(String sn, List<DataBean.DeviceListBean> deviceList) {
            if (deviceList != null) {
                for (DataBean.DeviceListBean bean : deviceList) {
                    if (sn.equals(bean.serial)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
