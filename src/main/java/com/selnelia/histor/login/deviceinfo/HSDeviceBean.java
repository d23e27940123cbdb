/*
 * Holds one device record, both as an in-memory object and as a row of the device table. The
 * static string constants are the column names. parseCursorToBean reads a row into a new bean, and
 * buildContentValues turns a bean back into a row, using the same 24 columns in both directions.
 * Fields outside those 24 live only in memory and come back as defaults after a round trip through
 * the database.
 */
package com.selnelia.histor.login.deviceinfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;

public class HSDeviceBean implements Cloneable, Serializable {

    /**
     * These strings are both the column names and the ContentValues keys. Renaming one changes
     * which column is read and written.
     */
    public static final String OEM = "oem";
    public static final String SN = "sn";
    public static final String MODEL = "model";
    public static final String UUID = "uuid";
    public static final String V = "v";
    public static final String VN = "vn";
    public static final String MAC = "mac";
    public static final String INFO = "info";
    public static final String WIFI = "w";
    public static final String RCT = "rct";
    public static final String DEVICE_NAME = "deviceName";
    public static final String PASSWORD = "password";
    public static final String USER_NAME = "userName";
    public static final String USER_ID = "userId";
    public static final String NICK_NAME = "nickName";
    public static final String IS_LOGIN = "isLogin";
    public static final String USED_STORAGE = "usedStorage";
    public static final String TOTAL_STORAGE = "totalStorage";
    public static final String FIRMWAREVERSION = "firmwareVersion";
    public static final String CHECKUPDATETIME = "checkUpdateTime";
    public static final String VERSION_CODE = "versionCode";
    public static final String SAVE_GATEWAY = "saveGateway";
    public static final String BT_SAVE_GATEWAY = "btSaveGateway";
    public static final String HTTPS_SAVE_GATEWAY = "httpsSaveGateway";
    public static final String REMOTE_SWITCH = "remoteSwitch";
    public static final String REMOTE_FILE_LIMIT = "remoteFileLimit";

    /**
     * Of the gateway keys, neither parseCursorToBean nor buildContentValues uses this one,
     * SAVE_GATEWAY, BT_SAVE_GATEWAY or HTTPS_SAVE_GATEWAY.
     */
    public static final String iQiy_SAVE_GATEWAY = "iQiySaveGateway";
    public static final String ROLE = "role";

    public static final String FILTER = "FamilyCloud";
    /**
     * KEY is FILTER with "H100" appended, giving "FamilyCloudH100".
     */
    public static final String KEY = FILTER + "H100";
    /**
     * These are role values meant to be compared with getRole. A bean built with new starts at
     * role 0, which matches neither ADMIN nor GUEST.
     */
    public static final int ADMIN = 1;
    public static final int GUEST = 2;

    private String sn;
    private String model;
    private String uuid;
    private String v;
    private String vn;
    private String mac;
    private String info;
    private String wifi;
    private String rct;
    private String deviceName;
    /**
     * lastItemStatus and selected are UI state only: they are not persisted, so a bean read from
     * the cursor starts at 0 and false.
     */
    private int lastItemStatus;
    private boolean selected;
    private String password;
    private String userName;
    private String userId;
    private String nickName;
    /**
     * The default of 1 applies only to beans built with new. A bean read from the cursor takes the
     * stored value instead.
     */
    private int isLogin = 1;
    /**
     * deviceVersion is not one of the persisted columns.
     */
    private String deviceVersion;                    //设备版本号
    private String usedStorage;                        //已使用空间
    private String totalStorage;                    //总的空间
    private String firmwareVersion;
    /**
     * The default "0" can be replaced by null when the stored column is null, so callers should
     * not assume a non-null value.
     */
    private String checkUpdateTime = "0";
    private String versionCode;
    /**
     * The four gateway fields are not read from or written to the table, so they hold values only
     * as long as this object lives.
     */
    private String saveGateway;
    private String iQiySaveGateway;
    private String btSaveGateway;
    private String httpsSaveGateway;
    private int role;
    private String oem;
    /**
     * remoteSwitch starts at 0 and remoteFileLimit at 10. Both are persisted, so stored rows
     * override these defaults.
     */
    private int remoteSwitch = 0;
    private long remoteFileLimit = 10;

    /**
     * Returns true for null, or for a missing serial or model. HSDeviceInfo uses it to skip writes
     * that would lack the sn key its queries filter on.
     */
    public static boolean isEmpty(HSDeviceBean bean) {
        return bean == null || TextUtils.isEmpty(bean.getSn()) || TextUtils.isEmpty(bean.getModel());
    }

    /**
     * Every one of the 24 named columns must be in the cursor's projection, and the cursor must
     * already be positioned on a row. Fields not read here keep their declared defaults.
     */
    public static HSDeviceBean parseCursorToBean(Cursor c) {
        HSDeviceBean bean = new HSDeviceBean();
        bean.sn = c.getString(c.getColumnIndex(SN));
        bean.model = c.getString(c.getColumnIndex(MODEL));
        bean.uuid = c.getString(c.getColumnIndex(UUID));
        bean.v = c.getString(c.getColumnIndex(V));
        bean.vn = c.getString(c.getColumnIndex(VN));
        bean.mac = c.getString(c.getColumnIndex(MAC));
        bean.info = c.getString(c.getColumnIndex(INFO));
        bean.wifi = c.getString(c.getColumnIndex(WIFI));
        bean.rct = c.getString(c.getColumnIndex(RCT));
        bean.deviceName = c.getString(c.getColumnIndex(DEVICE_NAME));
        bean.password = c.getString(c.getColumnIndex(PASSWORD));
        bean.userName = c.getString(c.getColumnIndex(USER_NAME));
        bean.userId = c.getString(c.getColumnIndex(USER_ID));
        bean.nickName = c.getString(c.getColumnIndex(NICK_NAME));
        // role, isLogin and remoteSwitch are read as ints and remoteFileLimit as a long, so those
        // columns must hold numbers.
        bean.isLogin = c.getInt(c.getColumnIndex(IS_LOGIN));
        bean.usedStorage = c.getString(c.getColumnIndex(USED_STORAGE));
        bean.totalStorage = c.getString(c.getColumnIndex(TOTAL_STORAGE));
        bean.firmwareVersion = c.getString(c.getColumnIndex(FIRMWAREVERSION));
        bean.checkUpdateTime = c.getString(c.getColumnIndex(CHECKUPDATETIME));
        bean.versionCode = c.getString(c.getColumnIndex(VERSION_CODE));
        bean.role = c.getInt(c.getColumnIndex(ROLE));
        bean.oem = c.getString(c.getColumnIndex(OEM));
        bean.remoteSwitch = c.getInt(c.getColumnIndex(REMOTE_SWITCH));
        bean.remoteFileLimit = c.getLong(c.getColumnIndex(REMOTE_FILE_LIMIT));
        return bean;
    }

    /**
     * This mirrors parseCursorToBean key for key, so a new persisted field must be added to both
     * methods. The bean must be non-null, since its fields are read directly.
     */
    public static ContentValues buildContentValues(HSDeviceBean bean) {
        ContentValues values = new ContentValues();
        values.put(SN, bean.sn);
        values.put(MODEL, bean.model);
        values.put(UUID, bean.uuid);
        values.put(V, bean.v);
        values.put(VN, bean.vn);
        values.put(MAC, bean.mac);
        values.put(INFO, bean.info);
        values.put(WIFI, bean.wifi);
        values.put(RCT, bean.rct);
        values.put(DEVICE_NAME, bean.deviceName);
        values.put(PASSWORD, bean.password);
        values.put(USER_NAME, bean.userName);
        values.put(USER_ID, bean.userId);
        values.put(NICK_NAME, bean.nickName);
        // Numeric fields are put with their primitive types. For example, remoteFileLimit goes in
        // as a Long of 10 unless it has been changed.
        values.put(IS_LOGIN, bean.isLogin);
        values.put(USED_STORAGE, bean.usedStorage);
        values.put(TOTAL_STORAGE, bean.totalStorage);
        values.put(FIRMWAREVERSION, bean.firmwareVersion);
        values.put(CHECKUPDATETIME, bean.checkUpdateTime);
        values.put(VERSION_CODE, bean.versionCode);
        values.put(ROLE, bean.role);
        values.put(OEM, bean.oem);
        values.put(REMOTE_SWITCH, bean.remoteSwitch);
        values.put(REMOTE_FILE_LIMIT, bean.remoteFileLimit);
        return values;
    }

    public String getSn() {
        return sn;
    }

    /**
     * Object.clone makes a field-by-field copy. Every field is a primitive or a String, so
     * changing the copy through its setters leaves the original unchanged. Because the class
     * implements Cloneable, super.clone does not throw here, and b is returned set.
     */
    @Override
    public HSDeviceBean clone() throws CloneNotSupportedException {
        HSDeviceBean b = null;
        try {
            b = (HSDeviceBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return b;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getVn() {
        return vn;
    }

    public void setVn(String vn) {
        this.vn = vn;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getWifi() {
        return wifi;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    public String getRct() {
        return rct;
    }

    public void setRct(String rct) {
        this.rct = rct;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getLastItemStatus() {
        return lastItemStatus;
    }

    public void setLastItemStatus(int lastItemStatus) {
        this.lastItemStatus = lastItemStatus;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * isLogin is an int flag stored as-is. Nothing in this class gives meaning to values other
     * than the default 1.
     */
    public int getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(int isLogin) {
        this.isLogin = isLogin;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getUsedStorage() {
        return usedStorage;
    }

    public void setUsedStorage(String usedStorage) {
        this.usedStorage = usedStorage;
    }

    public String getTotalStorage() {
        return totalStorage;
    }

    public void setTotalStorage(String totalStorage) {
        this.totalStorage = totalStorage;
    }

    /**
     * saveGateway is set and read only in memory, and is not copied into or out of the database.
     */
    public void setSaveGateway(String saveGateway) {
        this.saveGateway = saveGateway;
    }

    public String getSaveGateway() {
        return saveGateway;
    }

    public void setHttpsSaveGateway(String httpsSaveGateway) {
        this.httpsSaveGateway = httpsSaveGateway;
    }

    public String getHttpsSaveGateway() {
        return httpsSaveGateway;
    }

    public String getCheckUpdateTime() {
        return checkUpdateTime;
    }

    public void setCheckUpdateTime(String checkUpdateTime) {
        this.checkUpdateTime = checkUpdateTime;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }


    public void setiQiySaveGateway(String iQiySaveGateway) {
        this.iQiySaveGateway = iQiySaveGateway;
    }

    public String getiQiySaveGateway() {
        return iQiySaveGateway;
    }


    /**
     * The parameter name uses upper case but is stored in btSaveGateway, the field that
     * getBTSaveGateway reads.
     */
    public void setBTSaveGateway(String BTSaveGateway) {
        this.btSaveGateway = BTSaveGateway;
    }

    public String getBTSaveGateway() {
        return btSaveGateway;
    }

    /**
     * Compare the result with ADMIN (1) or GUEST (2). A value of 0 means no role has been set or
     * stored.
     */
    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getOem() {
        return oem;
    }

    public void setOem(String oem) {
        this.oem = oem;
    }

    public int getRemoteSwitch() {
        return remoteSwitch;
    }

    public void setRemoteSwitch(int remoteSwitch) {
        this.remoteSwitch = remoteSwitch;
    }

    /**
     * The value is a long, matching the getLong and put(Long) used for its column.
     */
    public long getRemoteFileLimit() {
        return remoteFileLimit;
    }

    public void setRemoteFileLimit(long remoteFileLimit) {
        this.remoteFileLimit = remoteFileLimit;
    }
}
