/*
 * Shows a full-screen popup that lets the user switch the current device or start adding a new
 * one. The constructor copies the device list, appends a trailing "add" placeholder entry, and
 * builds one grid page per six entries inside a view pager, with page-indicator dots below it. A
 * tap on a device entry makes it current and notifies the registered observers. A tap on the
 * placeholder resets connection state, syncs login info, and then opens either the invite list or
 * the scan screen. The popup closes by playing an exit animation whose end listener dismisses the
 * window and clears the click guard.
 */
package com.selnelia.histor.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.ConnectDevice;
import com.selnelia.histor.h100.contacts.manager.ContactsManager;
import com.selnelia.histor.interfaces.HSToggleDeviceListenerManager;
import com.selnelia.histor.login.INCaptureActivity;
import com.selnelia.histor.login.INInviteDevListActivity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.login.intelbean.LoginBean;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.mqtt.HSMqttSocketServer;
import com.selnelia.histor.utils.DeviceNameUtils;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.PermissionUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.TruncateStringUtil;
import com.selnelia.histor.utils.UmAppUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the page-change listener itself so it can track which grid page is visible; taps map
 * grid positions to list indices through that page.
 */
public class ChooseDevicePopup extends PopupWindow implements ViewPager.OnPageChangeListener{
    /**
     * ADD and NOT_ADD are the two states of the trailing placeholder entry: adding allowed, or the
     * device cap has been reached.
     */
    private final static int ADD = 1;
    private final static int NOT_ADD = 2;
    /**
     * Cap on real device entries. At or above it, the list is cut to this many and the placeholder
     * is marked NOT_ADD.
     */
    private final static int MAX_SIZE = 10;
    /**
     * Byte-length threshold, measured by DeviceNameUtils.getCharlength, above which an ellipsized
     * name is shortened to a head, "**" and a tail.
     */
    public static final int TOTAL_BYTE = 12;
    // 设备列表
    private List<HSDeviceBean> mDeviceList;
    // 扫描二位码权限
    private static final int PERMISSION_SCAN = 1;
    /**
     * Entries per grid page. Together with MAX_TOTAL_PAGE this gives at most 12 visible entries,
     * which covers the 10 devices plus the placeholder.
     */
    private static final int MAX_PAGE_SIZE = 6;
    private static final int MAX_TOTAL_PAGE = 2;
    private Activity mContext;
    private LayoutInflater mInflater;
    private int width;
    private ImageView ivCloseChooseDevice;
    private RelativeLayout rvDevice;
    private Animation animationIn;
    private Animation animationOut;
    private ViewPager viewPager;
    private ViewGroup points;
    private View popupView;
    private DeviceViewPagerAdapter mViewPagerAdapter;
    private List<View> mViewPageList;
    private int mTotalPage;
    private int mCurrentPage;
    private ImageView[] ivPoints;
    /**
     * Set when a tap starts being handled. Cleared on each early return, after the placeholder
     * branch, or when the exit animation ends.
     */
    private boolean mClickProcessing = false; // 正在处理点击事件，防止连续点击导致的bug

    public ChooseDevicePopup(Context context) {
        super(context);
        mContext = (Activity) context;

        // Makes the manager's current device match CURRENT_SN before the list is copied and before
        // the grid shows the check mark.
        HSDeviceManager.getInstance().setCurrentDeviceBySn(HSDeviceInfo.CURRENT_SN);
        // 由于有可能在之后修改设备列表，这里将原来的设备列表复制到新列表中，而不是直接引用
        List<HSDeviceBean> list = HSDeviceManager.getInstance().getDeviceList();
        if(mDeviceList==null){
            mDeviceList = new ArrayList<>();
        }
        // Collections.copy needs a destination at least as long as the source, so the list is
        // first padded with list.size() null slots. The copy then overwrites each slot in order.
        Collections.addAll(mDeviceList, new HSDeviceBean[list.size()]);
        Collections.copy(mDeviceList,list);
        mInflater = LayoutInflater.from(context);

        initData();
        initView();
    }


    /**
     * Device name given to the placeholder entry. The grid tells it apart by its last position,
     * not by this name.
     */
    private static final String IDENTIFICATION = "0x010x030s";
    /**
     * Appends the placeholder to mDeviceList. For example, with 12 devices the list is cut to 10,
     * then the NOT_ADD placeholder is added, giving 11 entries. With 3 devices the list becomes 4
     * entries ending in an ADD placeholder.
     */
    private void initData() {
        HSDeviceBean addItem = new HSDeviceBean();
        addItem.setDeviceName(IDENTIFICATION);
        if (mDeviceList.size() >= MAX_SIZE){
            addItem.setLastItemStatus(NOT_ADD);
            // Drops every entry from index MAX_SIZE onward so that the placeholder lands at index
            // MAX_SIZE.
            mDeviceList.subList(MAX_SIZE,mDeviceList.size()).clear();
            mDeviceList.add(addItem);
        }else{
            addItem.setLastItemStatus(ADD);
            mDeviceList.add(addItem);

        }


    }
    /**
     * Re-adds a placeholder when none marked ADD is present, redraws the pager, and replays the
     * entry animation. The exit animation is rebuilt with its listener reattached so a later close
     * still dismisses the popup.
     */
    public void refreshDeviceView(){
        if (!isHaveADD()){
            initData();
        }
        mViewPagerAdapter.notifyDataSetChanged();
        animationIn = AnimationUtils.loadAnimation(mContext, R.anim.device_tanslate_in);
        rvDevice.startAnimation(animationIn);
        animationOut = AnimationUtils.loadAnimation(mContext, R.anim.device_translate_out);
        animationOut.setAnimationListener(animationListener);
    }
    /**
     * Reports whether any entry carries the ADD status. A NOT_ADD placeholder does not count, so
     * refreshDeviceView calls initData again in that case.
     */
    private boolean isHaveADD() {
        try {
            for (HSDeviceBean hsBean:mDeviceList) {
                if(hsBean.getLastItemStatus()==ADD){
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return true;
        }

        return false;

    }

    /**
     * Inflates the popup, builds the grid pages and indicator dots, and wires the close paths. It
     * must run after initData because the page count depends on the final list size.
     */
    private void initView() {
        popupView = mInflater.inflate(R.layout.switch_device_popup, null);
        viewPager = (ViewPager) popupView.findViewById(R.id.view_pager);
        points = (LinearLayout) popupView.findViewById(R.id.points);
        mViewPageList = new ArrayList<>();

        // Page count is the ceiling of entries over six, capped at two. For example, 8 entries
        // give ceil(8/6.0) = 2 pages, and 5 entries give 1.
        mTotalPage = Math.min(MAX_TOTAL_PAGE, (int) Math.ceil(mDeviceList.size() * 1.0 / MAX_PAGE_SIZE));
        for ( int i = 0; i < mTotalPage; i++){

            GridView gridView = (GridView) ((LinearLayout) mInflater.inflate(R.layout.device_gridview_layout, viewPager, false))
                    .findViewById(R.id.gv_device);
            // Each adapter gets its page index, so it shows only its six-entry slice of the shared
            // mDeviceList.
            gridView.setAdapter(new DeviceGridAdapter(i));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mClickProcessing){
                        return;
                    }
                    mClickProcessing = true;
                    // Converts the tapped grid cell into a list index using the currently selected
                    // page. For example, position 1 on page 1 gives 1 + 1*6 = 7.
                    int selection = position + mCurrentPage * MAX_PAGE_SIZE;  // 选中的index
                    //判断是否有同步正在进行.
                    if (ContactsManager.isSysIng) {
                        HSDeviceBean bean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
                        String deviceName = bean.getDeviceName();
                        if (deviceName == null || "".equals(deviceName)) {
                            deviceName = HSDeviceInfo.CURRENT_SN;
                        }
                        deviceName = String.format(mContext.getString(R.string.device_synchronizing), deviceName);
                        Toast.makeText(mContext, deviceName, Toast.LENGTH_SHORT).show();
                        mClickProcessing = false;
                        return;
                    }

                    HSDeviceBean bean = mDeviceList.get(selection);

                    // 加号
                    if (selection == mDeviceList.size() - 1) {
                        if (bean.getLastItemStatus() == ADD) {

                            // Before adding a device, the popup closes, background jobs are
                            // suspended, and the saved gateway, connection mode, remote flags and
                            // pending HTTP calls are reset.
                            dismiss();
                            if (HSApplication.getJobSchesuler() != null) {
                                HSApplication.getJobSchesuler().suspend();
                            }
                            HSDeviceManager.getInstance().clearSaveGateway();
                            ConnectDevice.getInstance().isSadpSuccess = false;
                            HSApplication.restartingType = -1;
                            SharedPreferencesUtil.setPersistentData(HSApplication.getInstance(),"open_baseone_server",false);
                            HSApplication.CONNECT_MODE=null;
                            HSH100OKHttp.getInstance().cancel();
                            HSApplication.remoteSwitch=0;
                            // Login info is synced first so pending device invitations can be
                            // offered before the scanner.
                            LoginBean.Syncer helper=new LoginBean.Syncer(mContext,false);
                            helper.syncLoginInfo(new LoginBean.Callback() {
                                @Override
                                public void onSuc(LoginBean loginBean) {
                                    // An invite list with entries opens the invite screen and
                                    // passes the list as a Serializable extra with TYPE 0.
                                    loginBean.getData().getDeviceList();
                                    List<LoginBean.DataBean.InviteListBean> deviceList = loginBean.getData().getInviteList();
                                    if (deviceList != null && deviceList.size() > 0) {
                                        Intent intent = new Intent(mContext, INInviteDevListActivity.class);
                                        intent.putExtra("DEVLIST", (Serializable) deviceList);
                                        intent.putExtra("TYPE", 0);
                                        mContext.startActivity(intent);
                                    }else {
                                        // With no invitations, the popup list is replaced by the
                                        // manager's list, and a placeholder is added and redrawn.
                                        mDeviceList = HSDeviceManager.getInstance().getDeviceList();
                                        initData();
                                        refreshDeviceView();
                                        // With no current serial number set,
                                        // HSH100Util.deleteNowDevice is called and the scan screen
                                        // is not opened.
                                        if (ToolUtils.isEmpty(HSDeviceInfo.CURRENT_SN)){
                                            HSH100Util.deleteNowDevice(mContext);
                                            return;
                                        }
                                        // On API 23 and above, camera and storage permissions are
                                        // checked at runtime. When they are missing, they are
                                        // requested with PERMISSION_SCAN, and the activity's
                                        // result callback takes over from there.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            if (PermissionUtil.hasPermission((Context) mContext, new String[]{
                                                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                                                mContext.startActivity(new Intent(mContext, INCaptureActivity.class));
                                            } else {
                                                mContext.requestPermissions(new String[]{
                                                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_SCAN);
                                            }
                                        } else {
                                            mContext.startActivity(new Intent(mContext, INCaptureActivity.class));
                                        }
                                    }
                                }

                                @Override
                                public void onFail(int desCode, String desc) {
                                    // A failed login sync still leads to the scan screen, using
                                    // the same permission check as the success path.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (PermissionUtil.hasPermission((Context) mContext, new String[]{
                                                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                                            mContext.startActivity(new Intent(mContext, INCaptureActivity.class));
                                        } else {
                                            mContext.requestPermissions(new String[]{
                                                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_SCAN);
                                        }
                                    } else {
                                        mContext.startActivity(new Intent(mContext, INCaptureActivity.class));
                                    }
                                }
                            });

                            //Umeng统计添加设备
                            UmAppUtil.onEventMainViewClick("device_add");
                        }else{
                                // The placeholder is NOT_ADD here, so the device cap has been
                                // reached and only a message is shown.
                                Toast.makeText(mContext,R.string.add_device_limit,Toast.LENGTH_LONG).show();

                        }
                        mClickProcessing = false;
                    } else {
                        // Tapping the device that is already current just closes the popup,
                        // without notifying observers.
                        if (HSDeviceInfo.CURRENT_SN.equals(bean.getSn())) {
                            //当显示当前设备时，不刷新界面。直接取消动画
                            mClickProcessing = false;
                            stopAnimation();


                            return;
                        }
                        // In remote mode, MQTT sockets are cleared before switching so no socket
                        // stays tied to the previous device.
                        Boolean isRemoteMode = SharedPreferencesUtil.getPersistentData
                                (HSApplication.getInstance(), "open_mqtt_server", false);
                        if(isRemoteMode){
                            HSMqttSocketServer.getInstance().clearSockets();
                        }
                        // The new device is set current before observers are told, so listeners
                        // that read the manager see the new selection.
                        HSDeviceManager.getInstance().setCurrentDevice(bean);
                        HSToggleDeviceListenerManager.getInstance().notigyAllObserver(bean);
                        stopAnimation();
                        //Umeng统计切换设备
						UmAppUtil.onEventMainViewClick("device_change");
                    }
                }
            });
            mViewPageList.add(gridView);
        }

        mViewPagerAdapter = new DeviceViewPagerAdapter();
        viewPager.setAdapter(mViewPagerAdapter);
        // One indicator dot is created per page. setImageBackground hides the whole row when there
        // is only one page.
        ivPoints = new ImageView[mTotalPage];
        for (int i = 0; i < ivPoints.length; i++){
            ImageView iv = new ImageView(mContext);
            iv.setLayoutParams(new ViewGroup.LayoutParams(10,10 ));
            ivPoints[i] = iv;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            lp.leftMargin = 20;
            lp.rightMargin = 20;
            points.addView(iv,lp);
        }
        viewPager.addOnPageChangeListener(this);
        setImageBackground(0);

        ivCloseChooseDevice = popupView.findViewById(R.id.iv_close_choose_device);
        rvDevice = popupView.findViewById(R.id.rv_device);

        // The popup covers the whole screen with a translucent backdrop. The device panel rvDevice
        // slides inside it.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setOutsideTouchable(true);
        setContentView(popupView);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext,R.color.C_662D2D2D)));
        animationIn = AnimationUtils.loadAnimation(mContext,R.anim.device_tanslate_in);
        rvDevice.startAnimation(animationIn);
        animationOut = AnimationUtils.loadAnimation(mContext,R.anim.device_translate_out);
        animationOut.setAnimationListener(animationListener);
        popupView.setClickable(true);
        popupView.setFocusable(true);
        // Tapping the backdrop or the close icon only plays the exit animation. The dismiss
        // happens in animationListener when it ends.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvDevice.startAnimation(animationOut);
            }
        });
        ivCloseChooseDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvDevice.startAnimation(animationOut);
            }
        });
    }
    /**
     * Shared by every exit path. Dismissing on animation end lets the slide-out finish first, and
     * clearing mClickProcessing there unblocks taps that ended with stopAnimation.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            dismiss();
            mClickProcessing = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    /**
     * Despite its name, this starts the exit animation, which then dismisses the popup.
     */
    public void stopAnimation(){
        rvDevice.startAnimation(animationOut);
    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showAtDropDownCenter(View parent) {

        // When the anchor is GONE, its screen position is not used and the popup is placed at the
        // origin. Otherwise x is derived from the anchor's on-screen location and width, and y is
        // the anchor's top.
        if(parent.getVisibility() == View.GONE){
            showAtLocation(parent,Gravity.NO_GRAVITY,0,0);
        }else{
            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            showAtLocation(parent,Gravity.NO_GRAVITY,location[0]/2+parent.getWidth()/2-width/6,location[1]);
        }

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // The dot highlight and mCurrentPage are both updated, and tap handling reads mCurrentPage
        // to compute the list index.
        setImageBackground(i);
        mCurrentPage = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Serves the prebuilt grid pages from mViewPageList. Each page view is itself the key object,
     * which isViewFromObject relies on.
     */
    private class DeviceViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViewPageList != null ? mViewPageList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removes the page view from the pager when it goes out of range. instantiateItem adds
            // the same stored view back, so pages are reused, not rebuilt.
            container.removeView(mViewPageList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewPageList.get(position));
            return mViewPageList.get(position);
        }
    }

    /**
     * Marks the dot at selectItems as selected and all others as normal. With zero or one page,
     * the dot row is hidden and no dot is styled.
     */
    private void setImageBackground(int selectItems) {
        if (ivPoints.length > 1){
            points.setVisibility(View.VISIBLE);
        }else{
            points.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < ivPoints.length; i++) {
            if (i == selectItems) {
                ivPoints[i].setBackgroundResource(R.drawable.page_selected_indicator);
            } else {
                ivPoints[i].setBackgroundResource(R.drawable.page_normal_indicator);
            }
        }
    }

    /**
     * Adapter for one page of the grid. Positions are offset by mIndex * MAX_PAGE_SIZE into the
     * shared list, so every page reads the same mDeviceList.
     */
    public class DeviceGridAdapter extends BaseAdapter {

        private int mIndex;

        public DeviceGridAdapter(int index) {
            mIndex = index;
        }

        @Override
        public int getCount() {
            // A full page holds six entries, and the last page holds what remains. For example,
            // with 8 entries: page 0 has 8 <= 6 false, so 6; page 1 has 8 <= 12, so 8 - 6 = 2.
            return mDeviceList.size() <= (mIndex +1) * MAX_PAGE_SIZE ?
                    (mDeviceList.size() -
                    mIndex * MAX_PAGE_SIZE) : MAX_PAGE_SIZE;
        }

        @Override
        public Object getItem(int position) {
            return mDeviceList.get(position + mIndex * MAX_PAGE_SIZE);
        }

        @Override
        public long getItemId(int position) {
            return position + mIndex * MAX_PAGE_SIZE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Item views are inflated once and recycled. The ViewHolder stored in the tag
                // avoids repeated findViewById calls.
                convertView = mInflater.inflate(R.layout.device_item, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.checked = (ImageView) convertView.findViewById(R.id.iv_checked);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            HSDeviceBean bean = mDeviceList.get(position + mIndex * MAX_PAGE_SIZE);

            // The final list entry draws the "add device" cell. Its color and icon depend on
            // whether the placeholder is ADD or NOT_ADD, and it never shows the check mark.
            if ((position + mIndex * MAX_PAGE_SIZE) == mDeviceList.size() - 1) {
                holder.text.setText(R.string.add_device);
                if (ADD == bean.getLastItemStatus()) {
                    holder.text.setTextColor(ContextCompat.getColor(mContext,R.color.C_2D2D2D));
                    holder.image.setImageResource(R.drawable.bg_device_add_seletor);
                }else{
                    holder.text.setTextColor(ContextCompat.getColor(mContext,R.color.CD1D4DC));
                    holder.image.setImageResource(R.mipmap.add_dis);
                }
                holder.checked.setVisibility(View.GONE);
            } else {

                // Only the entry whose serial number equals CURRENT_SN shows the check mark.
                if (HSDeviceInfo.CURRENT_SN.equals(bean.getSn())) {
                    // 表示选中
                    holder.checked.setVisibility(View.VISIBLE);
                } else {
                    holder.checked.setVisibility(View.GONE);
                }
                holder.image.setImageResource(R.mipmap.pc_2);
                setStarText(holder,bean);
            }

            return convertView;
        }
        private class ViewHolder {
            private ImageView image;
            private ImageView checked;
            private TextView text;
        }
        /**
         * Sets the name, or the serial number when the name is empty. After the first layout it
         * rewrites the text depending on whether the last line was ellipsized.
         */
        private void setStarText(final ViewHolder holder, final HSDeviceBean bean) {
            holder.text.setText(TextUtils.isEmpty(bean.getDeviceName()) ? bean
                    .getSn() : bean.getDeviceName());
            holder.text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener
                    () {
                boolean isFirstRunning = true;

                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call. isFirstRunning also stops any
                    // repeat run, so a recycled view is not reformatted again by this listener.
                    holder.text.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (!isFirstRunning) return;
                    Layout layout = holder.text.getLayout();
                    if (holder.text == null || layout == null) {
                        isFirstRunning = false;
                        return;
                    }
                    int lines = layout.getLineCount();
                    if (lines < 1) {
                        isFirstRunning = false;
                        return;
                    }
                    String text = holder.text.getText().toString();
                    // The ellipsis count of the last line tells whether the text fit. When it is
                    // zero, the full text is passed through DeviceNameUtils.getSpecialStyleString.
                    int ellipsisCount = layout.getEllipsisCount(lines - 1);
                    if (ellipsisCount == 0) {
                        text = DeviceNameUtils
                                .getSpecialStyleString(text);
                        holder.text.setText(text);
                    } else {

                        // The ellipsis start is the character index on the last line where the
                        // hidden text begins.
                        int limit = layout.getEllipsisStart(lines - 1);
                        KLog.e("jwftext","截取前: "+text+" ellipsisStart: "+limit+" ellipsisCount: "
                                + ""+ellipsisCount);
                        // Names whose byte length exceeds TOTAL_BYTE become a head of up to six
                        // bytes, then "**", then a tail from the reversed string. The head drops
                        // to four bytes if six was exceeded.
                        if (DeviceNameUtils.getCharlength(text) > TOTAL_BYTE){
                            try {
                                String firstText = TruncateStringUtil.truncateString(text, 6);
                                String reversText = new StringBuilder(text).reverse().toString();
                                String lastText = new StringBuilder
                                        (TruncateStringUtil.truncateString(reversText, 4)).reverse()
                                        .toString();
                                if (DeviceNameUtils.getCharlength(firstText) > 6){
                                    firstText = TruncateStringUtil.truncateString(text, 4);
                                }
                                // If the head is still over four bytes, the tail shrinks from four
                                // bytes to two, keeping the shortened name near a fixed byte
                                // budget.
                                text = firstText+ "**" + (DeviceNameUtils.getCharlength(firstText) >4
                                            ? new StringBuilder(TruncateStringUtil.truncateString(reversText, 2)).reverse()
                                            .toString() : lastText);
                                holder.text.setText(text);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }else {
                            // Shorter names have the hidden range [limit, limit+count) replaced
                            // with "**". For example, start 8 and count 3 hide chars 8 to 10. When
                            // that span is two bytes or fewer, one more char is also replaced,
                            // since "**" alone would not make the text shorter.
                            int i = limit + ellipsisCount;
                            String substring = text.substring(limit, i);
                            StringBuilder stringBuilder = new StringBuilder(text);
                            if (DeviceNameUtils.getCharlength(substring)<=2){
                                try {
                                    stringBuilder.replace(limit, i+1, "**");
                                }catch (Exception e){}

                            }else {
                                stringBuilder.replace
                                        (limit, i, "**");
                            }
                            holder.text.setText(stringBuilder.toString());
                        }
                    }
                    // Marks the single formatting pass as done, so any later invocation returns at
                    // the isFirstRunning check.
                    isFirstRunning = false;
                }
            });
        }
    }
}
