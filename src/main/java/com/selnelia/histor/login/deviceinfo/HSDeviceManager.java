/*
 * Keeps the app's in-memory list of known devices, each identified by its serial number, and
 * decides which one is current. Removing and selecting devices go through refreshData. It writes
 * the chosen serial into the shared HSDeviceInfo.CURRENT_SN and the persisted "currentSN"
 * preference, and for H100 models it also records the device type. Lookups by serial refill the
 * list from HSDeviceInfo when the list is empty. A second group of methods stores and reads
 * gateway addresses in preferences, one key per SaveGatewayType, and falls back to defSaveGateway.
 */
package com.selnelia.histor.login.deviceinfo;

import android.text.TextUtils;

import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class HSDeviceManager {
    /**
     * addDevice keeps serials unique and models non-empty here. getDeviceList hands out this same
     * list, so changes made by callers show up in every lookup.
     */
    private List<HSDeviceBean> mDeviceLists = new ArrayList<>();
    /** The gateway while none is known; the system property histor.default.gateway sets it for a run. */
    public static final String defSaveGateway = System.getProperty("histor.default.gateway", "https://128.0.0.1:5566");

    /**
     * The holder class is loaded on the first getInstance call, so the JVM's class initialisation
     * creates the single instance lazily without explicit locking.
     */
    private static class HSDeviceManagerHolder {
        public static HSDeviceManager INSTANCE = new HSDeviceManager();
    }

    private HSDeviceManager() {

    }

    public static HSDeviceManager getInstance() {
        return HSDeviceManagerHolder.INSTANCE;
    }

    public List<HSDeviceBean> getDeviceList() {
        return mDeviceLists;
    }

    /**
     * A null bean, or one with an empty serial or model, is dropped silently. If the serial is
     * already present, the existing bean stays and the new one is ignored.
     */
    public void addDevice(HSDeviceBean deviceBean) {
        if (deviceBean == null || TextUtils.isEmpty(deviceBean.getSn()) || TextUtils.isEmpty(deviceBean.getModel())) {
            return;
        }
        if (!isExist(deviceBean.getSn())) {
            mDeviceLists.add(deviceBean);
        }
    }

    public boolean isExist(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return false;
        }
        for (HSDeviceBean deviceBean : mDeviceLists) {
            if (sn.equals(deviceBean.getSn())) {
                return true;
            }

        }
        return false;
    }

    /**
     * Null entries are skipped here and addDevice filters the rest, so one bad entry does not stop
     * the others from being added.
     */
    public void addDeviceList(List<HSDeviceBean> deviceBeanList) {
        if (deviceBeanList == null) {
            return;
        }
        for (int i = 0; i < deviceBeanList.size(); i++) {
            HSDeviceBean deviceBean = deviceBeanList.get(i);
            if (deviceBean != null) {
                addDevice(deviceBean);
            }
        }
    }

    /**
     * Before removing, moves the selection to a neighbour, whether or not the removed bean was the
     * selected one. With [A,B,C], removing B selects C and removing C selects A. Removing the only
     * bean clears the current serial both in memory and in preferences.
     */
    public void removeDevice(HSDeviceBean deviceBean) {
        if (deviceBean == null) {
            return;
        }
        // indexOf compares with HSDeviceBean.equals. A bean that is not found leaves both the list
        // and the selection untouched.
        int index = mDeviceLists.indexOf(deviceBean);
        if (index < 0) {
            return;
        }
        if (index == mDeviceLists.size() - 1) {
            if (index == 0) {
                HSDeviceInfo.CURRENT_SN = "";
                SharedPreferencesUtil.setPersistentData(HSApplication.getContext(), "currentSN", "");
            } else {
                mDeviceLists.get(0).setSelected(true);
                refreshData(mDeviceLists.get(0));
            }
        } else if (index < mDeviceLists.size() - 1) {
            mDeviceLists.get(index + 1).setSelected(true);
            refreshData(mDeviceLists.get(index + 1));
        } else {
            HSDeviceInfo.CURRENT_SN = "";
            SharedPreferencesUtil.setPersistentData(HSApplication.getContext(), "currentSN", "");
        }

        // Removal comes last because the neighbour indices above are counted on the list as it was
        // before this bean was taken out.
        mDeviceLists.remove(deviceBean);
    }

    /**
     * An empty serial is stored as an empty string, never null. Models without "H100" leave
     * CURRENT_DEVICE and the stored deviceType as they were.
     */
    private void refreshData(HSDeviceBean deviceBean) {
        if (deviceBean == null) {
            return;
        }
        // 更新当前的SN
        HSDeviceInfo.CURRENT_SN = deviceBean.getSn();
        if (ToolUtils.isEmpty(HSDeviceInfo.CURRENT_SN)) {
            SharedPreferencesUtil.setPersistentData(HSApplication.getContext(), "currentSN", "");
        } else {
            SharedPreferencesUtil.setPersistentData(HSApplication.getContext(), "currentSN", deviceBean.getSn());
        }

        // 更新当前的设备类型
        if (deviceBean.getModel() != null && deviceBean.getModel().contains("H100")) {
            HSApplication.CURRENT_DEVICE = R.string.device_h100;

            SharedPreferencesUtil.setH100Param(HSApplication.getContext(), "deviceType", HSApplication.CURRENT_DEVICE);
        }
    }

    /**
     * sn must not be null. The loop stops at the first match because removeDevice changes the list
     * under the for-each iterator, and going on would throw ConcurrentModificationException.
     */
    public void removeDeviceBySn(String sn) {
        for (HSDeviceBean deviceBean : mDeviceLists) {
            if (sn.equals(deviceBean.getSn())) {
                removeDevice(deviceBean);
                break;
            }
        }
    }

    /**
     * Matching uses equals. Each match is selected and refreshed and every other bean is
     * deselected, so a bean that is not in the list deselects all of them but leaves the current
     * serial unchanged.
     */
    public void setCurrentDevice(HSDeviceBean deviceBean) {
        if (deviceBean == null) {
            return;
        }

        for (HSDeviceBean deviceBeanInList : mDeviceLists) {
            if (deviceBean.equals(deviceBeanInList)) {
                deviceBeanInList.setSelected(true);
                refreshData(deviceBeanInList);
            } else {
                deviceBeanInList.setSelected(false);
            }
        }
    }

    public void updateDeviceName(HSDeviceBean deviceBean) {

        if (deviceBean == null) {
            return;
        }

        for (HSDeviceBean deviceBeanInList : mDeviceLists) {
            try {
                // If the given bean's serial is null, equals throws for every entry. The catch
                // logs each throw and continues, so nothing gets renamed.
                if (deviceBean.getSn().equals(deviceBeanInList.getSn())) {
                    deviceBeanInList.setDeviceName(deviceBean.getDeviceName());
                }
            } catch (NullPointerException e) {
                KLog.e("updateDeviceName","值更新异常"+e.toString());
            }

        }
    }
    /**
     * Same matching by serial as updateDeviceName, including the logged per-entry exception when
     * the given serial is null.
     */
    public void updateUserName(HSDeviceBean deviceBean) {
        if (deviceBean == null) {
            return;
        }

        for (HSDeviceBean deviceBeanInList : mDeviceLists) {
            try {
                if (deviceBean.getSn().equals(deviceBeanInList.getSn())) {
                    deviceBeanInList.setUserName(deviceBean.getUserName());
                }
            } catch (NullPointerException e) {
                KLog.e("updateUserName","值更新异常"+e.toString());
            }

        }
    }

    /**
     * sn must not be null. Stopping at the first match is enough because addDevice keeps serials
     * unique.
     */
    public void setCurrentDeviceBySn(String sn) {
        for (HSDeviceBean deviceBean : mDeviceLists) {
            if (sn.equals(deviceBean.getSn())) {
                setCurrentDevice(deviceBean);
                break;
            }
        }
    }

    public HSDeviceBean getDeviceBySn(String sn) {
        if (sn == null || sn.length() <= 0) {
            return null;
        }
        // The empty list is refilled from HSDeviceInfo on demand, so a lookup after clear() or at
        // a cold start still finds stored devices.
        if (mDeviceLists == null || mDeviceLists.size() == 0) {
            List<HSDeviceBean> deviceLists = HSDeviceInfo.getDevicesList();
            if(deviceLists!=null&&deviceLists.size()>0){
                for(int i=0;i<deviceLists.size();i++){
                    // Entries without a model are deleted from storage and from the list. The i--
                    // makes the entry that shifts into slot i get checked: with [A, B, C] where A
                    // and B lack models, A is removed at i=0, i becomes -1 and then 0 again, and B
                    // is checked next.
                    if(deviceLists.get(i).getModel()==null){
                        HSDeviceInfo.deleteDevice(deviceLists.get(i).getSn());
                        deviceLists.remove(i);
                        i--;
                    }
                }
            }
            // addDeviceList also skips a null list and filters out empty serials, empty models and
            // duplicate serials.
            getInstance().addDeviceList(deviceLists);
        }
        if (mDeviceLists != null) {

            for (HSDeviceBean deviceBean : mDeviceLists) {
                if (sn.equals(deviceBean.getSn())) {
                    return deviceBean;
                }
            }
        }


        return null;
    }

    public boolean isDeviceExist(String deviceType) {
        for (HSDeviceBean deviceBean : mDeviceLists) {
            if (deviceBean.getModel() != null && deviceBean.getModel().contains(deviceType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Goes through getDeviceBySn, so it may trigger the refill. Returns false when there is no
     * current serial or no bean matches it.
     */
    public boolean isCurrentDeviceType(String deviceType) {
        HSDeviceBean deviceBean = getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (deviceBean == null) {
            return false;
        }
        return deviceBean.getModel() != null && deviceBean.getModel().contains(deviceType);
    }

    /**
     * The check order decides when a model contains several names: "H90-H100" gives "H90". Any
     * other model is returned as it is, and an unknown serial gives null.
     */
    public String getDeviceType(String sn) {
        HSDeviceBean deviceBean = getDeviceBySn(sn);

        if (deviceBean == null) {
            return null;
        }

        if (deviceBean.getModel().contains("H90")) {
            return "H90";
        } else if (deviceBean.getModel().contains("H100")) {
            return "H100";
        } else if (deviceBean.getModel().contains("W100")) {
            return "W100";
        } else if (deviceBean.getModel().contains("H101")) {
            return "H101";
        } else {
            return deviceBean.getModel();
        }
    }

    /**
     * UPLOAD falls to default and stores nothing, because its value is read from the same key that
     * HTTP writes.
     */
    public void setSaveGateway(SaveGatewayType type, String value) {
        switch (type) {
            case HTTP:
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "saveGateway", value);
                break;
            case HTTPS:
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "httpsSaveGateway", value);
                break;
            case BT:
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "BTSaveGateway", value);
                break;
            default:
                break;
        }
    }

    /**
     * A key that was never written yields defSaveGateway. UPLOAD and HTTP both read "saveGateway".
     */
    public String getSaveGateWay(SaveGatewayType type) {
        String gateWay = "";
        switch (type) {
            case UPLOAD:
                gateWay = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "saveGateway", defSaveGateway);
                break;
            case HTTP:
                gateWay = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "saveGateway", defSaveGateway);
                break;
            case HTTPS:
                gateWay = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "httpsSaveGateway", defSaveGateway);
                break;
            case BT:
                gateWay = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "BTSaveGateway", defSaveGateway);
                break;
        }
        return gateWay;
    }

    /**
     * Writes the default back instead of removing the keys, so later reads return defSaveGateway
     * either way.
     */
    public void clearSaveGateway() {
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "saveGateway", defSaveGateway);
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "httpsSaveGateway", defSaveGateway);
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "BTSaveGateway", defSaveGateway);
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "iQiySaveGateway", defSaveGateway);
    }

    /**
     * Clears only the in-memory list. CURRENT_SN and the stored preferences stay as they are, and
     * the next getDeviceBySn reloads the list from HSDeviceInfo.
     */
    public void clear() {
        mDeviceLists.clear();
    }

    /**
     * Chooses the preference key for a gateway. UPLOAD can only be read and shares HTTP's key.
     */
    public enum SaveGatewayType {
        HTTP, HTTPS, UPLOAD, BT
    }
}
