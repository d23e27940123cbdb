/*
 * Shows recent activity entries in a RecyclerView, each with an icon and message chosen by its
 * numeric log code and a date/time label. Timestamps are strings of Unix seconds. getRealTime
 * formats them and drops the year when it is the current one, and getDateString replaces dates
 * within the last two local days with today or yesterday labels. For devices that fail the version
 * check, it first subtracts a stored hour offset. addAllLatestNewsBean replaces the whole list in
 * place. addLatestNewsBean handles pushed messages: it drops code 2180, lets code 2140 replace the
 * first entry, and prepends anything else while capping the list at 10.
 */
package com.selnelia.histor.ui.adapters.h100;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.RecentNewsListBean;
import com.selnelia.histor.h100.event.LatestNewsMessage;
import com.selnelia.histor.interfaces.ExternalDeviceInsertedListener;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class LatestNewsRecyclerViewAdapter extends RecyclerView.Adapter<LatestNewsRecyclerViewAdapter.LatestNewsViewHolder> {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<RecentNewsListBean.RecentNewsBean> newsList;
    private int previousAlbumNews;

    public ExternalDeviceInsertedListener getExternalDeviceConnectedListener() {
        return externalDeviceConnectedListener;
    }

    public void setExternalDeviceConnectedListener(ExternalDeviceInsertedListener externalDeviceConnectedListener) {
        this.externalDeviceConnectedListener = externalDeviceConnectedListener;
    }

    private ExternalDeviceInsertedListener externalDeviceConnectedListener;

    /**
     * Localized labels are resolved once in the constructor and returned by getDateString for
     * stamps from today or yesterday.
     */
    private final String today;
    private final String yesterday;


    public LatestNewsRecyclerViewAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        previousAlbumNews = -1;
        newsList = new ArrayList<>();
        today = context.getString(R.string.latestnews_today);
        yesterday = context.getString(R.string.latestnews_yesterday);
    }

    @Override
    public LatestNewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.recent_news_item, parent, false);
        return new LatestNewsViewHolder(view);
    }

    /**
     * Binds one row: icon and message come from the log code, the user view is always hidden, and
     * the date label comes from getDateTimeString.
     */
    private void initializeViews(RecentNewsListBean.RecentNewsBean recentNewsBean, LatestNewsViewHolder holder) {
        holder.newsImage.setImageResource(getIconResourceId(recentNewsBean));
        holder.newsAction.setText(getMessagebyCode(recentNewsBean));
        holder.newsUser.setVisibility(View.GONE);

        String realTime = getRealTime(recentNewsBean.getLogTime());
        String[] split = realTime.split(" ");
        String date = split[0];

        holder.newsDateAndTime.setText(getDateTimeString(recentNewsBean.getLogTime()));
        TimeZone timeZone = TimeZone.getDefault();

        String h100TimeZone = (String) SharedPreferencesUtil.getH100Param(context, "h100TimeZone", "");
    }

    /**
     * Builds the label from two formats of the same seconds timestamp. A current-year stamp gives
     * the day from getDateString, two spaces and the HH:mm part, for example today followed by the
     * time. A stamp from another year gives only its yyyy.MM.dd part.
     */
    private String getDateTimeString(String logTime) {
        String realTime = getRealTime(logTime);
        String datePart = getDateString(logTime);
        String[] split = realTime.split(" ");

        // A non-numeric logTime makes Long.valueOf throw NumberFormatException here, and the
        // exception propagates out of the bind.
        Long logTimeMillis = Long.valueOf(logTime) * 1000;
        String dateStr = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(logTimeMillis));
        // Compares the four-digit year prefix with the current year. Current-year stamps leave the
        // empty branch and reach the combined label below.
        if (dateStr.substring(0, 4).equals(Calendar.getInstance().get(Calendar.YEAR) + "")) {

        } else {
            return split[0];
        }
        return datePart + "  " + split[1];
    }
    /**
     * Returns the date part of getRealTime, which is MM.dd in the current year and yyyy.MM.dd
     * otherwise. It returns today or yesterday for stamps in those local days, and an empty string
     * when the timestamp cannot be parsed.
     */
    public String getDateString(String longTime) {
        String realTime = getRealTime(longTime);
        if (realTime.equals("")) return "";
        String[] split = realTime.split(" ");
        String date = split[0];
        long logTime = Long.valueOf(longTime);
        if (!HSH100Util.isH100NewVersion(context, "V1.1.0_Build_170913")) {
            //手动添加相对于世界协调时间的偏移
            String h100TimeZone = (String) SharedPreferencesUtil.getH100Param(context, "h100TimeZone", "");
            KLog.i("zyqtz", h100TimeZone);
            // Strips a UTC or GMT prefix and a trailing :00. For example, GMT+08:00 becomes +08,
            // which parses to 8, so 28800 seconds are subtracted. A value such as +05:30, or an
            // empty stored value, fails to parse and returns the plain date without relative
            // labels.
            String dayStr = h100TimeZone;
            if (h100TimeZone.contains("UTC") || h100TimeZone.contains("GMT"))
                dayStr = h100TimeZone.substring(3);
            if (dayStr.contains(":00")) {
                dayStr = dayStr.substring(0, dayStr.length() - 3);
            }
            try {
                int offsetH =Integer.valueOf(dayStr);
                logTime -= offsetH * 60 * 60;
            } catch (Exception e) {
                return date;
            }
        }
        // Seconds elapsed since local midnight
        Calendar cal = Calendar.getInstance();
        long dayOffset = cal.get(Calendar.SECOND);
        dayOffset += cal.get(Calendar.MINUTE) * 60;
        dayOffset += cal.get(Calendar.HOUR_OF_DAY) * 60 * 60;
        long daysecond = System.currentTimeMillis() / 1000;
        // dateOffset is how many seconds ago the event happened. Below dayOffset means since local
        // midnight, so today; below dayOffset plus 86400 means the previous day, so yesterday.
        // Future stamps keep the date. For example, at 10:00 dayOffset is 36000, so an event 40000
        // seconds ago is labelled yesterday.
        long dateOffset = daysecond - logTime;
        if (dateOffset >= 0 && dateOffset < dayOffset + (60 * 60 * 24)) {
            if (dateOffset < dayOffset)
                date = today;
            else
                date = yesterday;
        }


        return date;
    }

    /**
     * Maps log codes to icons. Codes not listed here keep the disk icon set as the default.
     */
    private int getIconResourceId(RecentNewsListBean.RecentNewsBean recentNewsBean) {
        int resId = R.mipmap.latest_news_disk;
        int logCode = recentNewsBean.getLogCode();
        switch (logCode) {
            case 2100:
            case 2101:
            case 2102:
            case 2103:
            case 2104:
            case 2105:
            case 2106:
            case 2107:
            case 2108:
            case 2109:
                resId = R.mipmap.latest_news_disk;
                break;
            case 2120:
            case 2121:
            case 2122:
            case 2123:
                resId = R.mipmap.latest_news_disk;
                break;
            case 2130:
            case 2140:
            case 2141:
            case 2142:
                resId = R.mipmap.latest_news_backup;
                break;
            case 2160:
                resId = R.mipmap.latest_news_disk;
                break;
            case 2180:
                resId = R.mipmap.latest_news_pic_optimize;
                break;
            case 2181:
                resId = R.mipmap.latest_news_file_scan;
                break;
            case 2220:
                resId = R.mipmap.latest_news_download;
                break;
        }
        return resId;
    }

    /**
     * Formats Unix seconds as yyyy.MM.dd HH:mm in the device's default zone and drops the year
     * prefix when it matches the current year. The result is therefore MM.dd HH:mm or yyyy.MM.dd
     * HH:mm, and unparseable input returns an empty string.
     */
    String getRealTime(String trip_time) {
        String realTime = "";
        try {
            Long logTime = Long.valueOf(trip_time) * 1000;
            realTime = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(logTime));
            if (realTime.substring(0, 4).equals(Calendar.getInstance().get(Calendar.YEAR) + "")) {
                realTime = realTime.substring(5);
            }
        } catch (Exception e) {
            return "";
        }
        return realTime;
    }

    /**
     * Formats the localized template for each known code. 2100, 2104 and 2220 insert the attribute
     * name, 2130 and 2140 insert the client, and unknown codes fall back to the entry's raw log
     * message.
     */
    private String getMessagebyCode(RecentNewsListBean.RecentNewsBean recentNewsBean) {
        String message = "";
        int logCode = recentNewsBean.getLogCode();
        switch (logCode) {
            case 2100:
                String sharePath = recentNewsBean.getAttrName();
                message = String.format(context.getString(R.string.latestnews_code_2100), sharePath);
                break;
            case 2101:
                message = String.format(context.getString(R.string.latestnews_code_2101), "");
                break;
            case 2102:
                message = String.format(context.getString(R.string.latestnews_code_2102), "");
                break;
            case 2103:
                message = String.format(context.getString(R.string.latestnews_code_2103), "");
                break;
            case 2104:
                String onlinePath = recentNewsBean.getAttrName();
                message = String.format(context.getString(R.string.latestnews_code_2104), onlinePath);
                break;
            case 2105:
                message = String.format(context.getString(R.string.latestnews_code_2105), "");
                break;
            case 2106:
                message = String.format(context.getString(R.string.latestnews_code_2106), "");
                break;
            case 2107:
                message = String.format(context.getString(R.string.latestnews_code_2107), "");
                break;
            case 2108:
                message = String.format(context.getString(R.string.latestnews_code_2108));
                break;
            case 2109:
                message = String.format(context.getString(R.string.latestnews_code_2109));
                break;
            case 2120:
                message = String.format(context.getString(R.string.latestnews_code_2120));
                break;
            case 2121:
                message = String.format(context.getString(R.string.latestnews_code_2121));
                break;
            case 2122:
                message = String.format(context.getString(R.string.latestnews_code_2122));
                break;
            case 2123:
                message = String.format(context.getString(R.string.latestnews_code_2123));
                break;
            case 2130:
                message = String.format(context.getString(R.string.latestnews_code_2130), recentNewsBean.getLogClient());
                break;
            case 2140:
                message = String.format(context.getString(R.string.latestnews_code_2140), recentNewsBean.getLogClient());
                break;
            case 2141:
                message = String.format(context.getString(R.string.latestnews_code_2141));
                break;
            case 2142:
                message = String.format(context.getString(R.string.latestnews_code_2142));
                break;
            case 2143:
                message = String.format(context.getString(R.string.latestnews_code_2143));
                break;
            case 2160:
                message = String.format(context.getString(R.string.latestnews_code_2160));
                break;
            case 2180:
                message = String.format(context.getString(R.string.latestnews_code_2180));
                break;
            case 2181:
                message = String.format(context.getString(R.string.latestnews_code_2181));
                break;
            case 2220:
                message = String.format(context.getString(R.string.latestnews_code_2220), recentNewsBean.getAttrName());
                break;
            default:
                message = recentNewsBean.getLogMsg();
                break;
        }
        return message;
    }

    @Override
    public void onBindViewHolder(LatestNewsViewHolder holder, int position) {
        RecentNewsListBean.RecentNewsBean recentNewsBean = newsList.get(position);

        initializeViews(recentNewsBean, holder);

    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    public List<RecentNewsListBean.RecentNewsBean> getNewsList() {
        return newsList;
    }

    public void addLatestNewsBean(LatestNewsMessage latestNewsMessage) {

        boolean isUVPlugInNews = false;
        boolean isMobilePlugInNews = false;
        // Code 2140 replaces the head entry instead of adding a new one, and code 2180 messages
        // are ignored entirely.
        isUVPlugInNews = latestNewsMessage.getCode() == 2140;
        isMobilePlugInNews = (latestNewsMessage.getCode() == 2180);
        if (isMobilePlugInNews) {
            return;
        }
        List<RecentNewsListBean.RecentNewsBean> tempList = new ArrayList<>();
        if (isUVPlugInNews) {
            // The new entry replaces the current first entry
            tempList.add(new RecentNewsListBean.RecentNewsBean(latestNewsMessage));
            // Copying from index 1 drops the old head. On an empty list the result is just the new
            // entry, so the list grows from 0 to 1.
            for (int i = 1; i < newsList.size(); i++) {
                tempList.add(newsList.get(i));
            }
            newsList = tempList;
        } else {
            // Prepend the new entry and keep at most 10 entries
            tempList.add(new RecentNewsListBean.RecentNewsBean(latestNewsMessage));
            // The cap of 10 counts the new entry, so at most 9 old entries survive. For example,
            // 10 existing entries become the new one plus the first 9.
            for (RecentNewsListBean.RecentNewsBean recentNewsTemp : newsList) {
                if (tempList.size() < 10) {
                    tempList.add(recentNewsTemp);
                }
            }
            newsList = tempList;
        }
        // A new list object is assigned, so a reference previously returned by getNewsList no
        // longer follows the adapter's contents.
        notifyDataSetChanged();
    }

    public void addAllLatestNewsBean(List<RecentNewsListBean.RecentNewsBean> newsBeans) {

        // A null argument leaves the current entries untouched. Otherwise the contents are
        // replaced in place on the existing list object.
        if (newsBeans != null) {
            newsList.clear();
            newsList.addAll(newsBeans);
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the four row views once per inflated row so binding does not repeat the lookups.
     */
    public static class LatestNewsViewHolder extends RecyclerView.ViewHolder {
        ImageView newsImage;
        TextView newsUser;
        TextView newsAction;
        TextView newsDateAndTime;

        public LatestNewsViewHolder(View itemView) {
            super(itemView);
            newsImage = (ImageView) itemView.findViewById(R.id.news_image);
            newsUser = (TextView) itemView.findViewById(R.id.news_user);
            newsAction = (TextView) itemView.findViewById(R.id.news_action);
            newsDateAndTime = (TextView) itemView.findViewById(R.id.news_date_and_time);
        }
    }
}
