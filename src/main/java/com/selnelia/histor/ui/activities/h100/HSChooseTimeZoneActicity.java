/*
 * Shows time zones read from the timezones XML resource, filtered by a search box, and returns the
 * one the user taps to the calling activity. onCreate wires the views, then getData fills the
 * shared list, which the adapter reads directly rather than copying. Each text change reloads that
 * list and tells the adapter to redraw. A tap puts the entry's id, cityName and utcTimeZone into
 * the result intent with RESULT_OK and closes the screen.
 */
package com.selnelia.histor.ui.activities.h100;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.utils.DateUtils;
import com.selnelia.histor.utils.ToolUtils;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HSChooseTimeZoneActicity extends Activity implements AdapterView.OnItemClickListener, TextWatcher{

    private final String TAG = this.getClass().getSimpleName();
    private ListView listview;
    private ChooseTimeAdapter chooseTimeAdapter;
    /**
     * Each map has the keys id, cityName, timeZone and utcTimeZone; getData refills this same
     * object, so the adapter and onItemClick always read the current results.
     */
    private List<HashMap<String, String>> list = new ArrayList<>();
    private EditText editText;
    private ImageView ivX;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_time_zone);

        View llTitle = findViewById(R.id.llTitle);
        llTitle.setPadding(0,ToolUtils.getStatusBarHeight(HSChooseTimeZoneActicity.this),0,0);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.choose_time_zone));

        editText = (EditText) findViewById(R.id.editText);
        editText.addTextChangedListener(this);
        listview = (ListView) findViewById(R.id.listview);
        // ivX must be found before initData runs, because initData attaches its click listener.
        ivX = (ImageView) findViewById(R.id.iv_x);


        initData();
        // The search box is still empty here, and any string contains "", so every timezone
        // element that has a name is loaded at first.
        getData();
        chooseTimeAdapter = new ChooseTimeAdapter();
        listview.setAdapter(chooseTimeAdapter);
        listview.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initData() {
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without setResult leaves the caller with Activity's default
                // RESULT_CANCELED and no extras.
                finish();
            }
        });
        ivX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which hides this icon and reloads the
                // full list.
                editText.setText("");
            }
        });
    }

    /**
     * Reloads the time zones from R.xml.timezones whose name contains the search text.
     */
    public void getData() {
        XmlResourceParser xmlResourceParser = null;
        try {
            // Clearing rather than replacing keeps the one list the adapter holds, so each reload
            // replaces old results instead of adding to them.
            list.clear();
            xmlResourceParser = getResources().getXml(R.xml.timezones);
            // Every parse event is visited, and next() below advances on each one, not only on
            // matching tags.
            while (xmlResourceParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if ((xmlResourceParser.getEventType() == XmlPullParser.START_TAG) && (xmlResourceParser.getName().equals("timezone"))) {
                    String s = xmlResourceParser.getAttributeValue(null, "name");
                    // The match is a case-sensitive substring test, so "Shang" matches "Shanghai"
                    // but "shang" does not.
                    if (s.contains(editText.getText().toString())) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("id", xmlResourceParser.getAttributeValue(null, "id"));
                        hashMap.put("cityName", xmlResourceParser.getAttributeValue(null, "name"));
                        // timeZone is only shown in the list and logged, while utcTimeZone is what
                        // the caller gets back; both are computed by DateUtils from the zone id.
                        hashMap.put("timeZone", DateUtils.getCurrentTimezoneOffset(xmlResourceParser.getAttributeValue(null, "id")));
                        hashMap.put("utcTimeZone", DateUtils.getUTCTimeZone(xmlResourceParser.getAttributeValue(null, "id")));
                        list.add(hashMap);
                    }
                }
                xmlResourceParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (xmlResourceParser != null) {
                // Runs on success and on failure, so the resource parser is always released.
                xmlResourceParser.close();
            }
        }
    }



    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s)) {
            ivX.setVisibility(View.GONE);
        } else {
            ivX.setVisibility(View.VISIBLE);
        }
        // Every keystroke parses the whole XML resource again.
        getData();
        // Needed because the list was changed in place, so the ListView would not otherwise
        // redraw.
        chooseTimeAdapter.notifyDataSetChanged();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    private class ChooseTimeAdapter extends BaseAdapter {
        /**
         * Selected row, with -1 meaning none; it is set on a tap, but getView does not read it.
         */
        private int position = -1;

        public void setSelectItem(int selectItem) {
            position = selectItem;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated only when the ListView has none to recycle, and the holder stored
            // in the tag saves repeating the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(HSChooseTimeZoneActicity.this).inflate(R.layout.item_choose_time_zone, null);
                viewHolder = new ViewHolder();
                viewHolder.tvCountry = (TextView) convertView.findViewById(R.id.tvCountry);
                viewHolder.tvTimeZone = (TextView) convertView.findViewById(R.id.tvTimeZone);
                viewHolder.imgStatus = (TextView) convertView.findViewById(R.id.imgStatus);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Only the city name and display offset are set; imgStatus is looked up but left
            // unchanged.
            viewHolder.tvCountry.setText(list.get(position).get("cityName"));
            viewHolder.tvTimeZone.setText(list.get(position).get("timeZone"));

            return convertView;
        }

        class ViewHolder {
            private TextView tvCountry;
            private TextView tvTimeZone;
            private TextView imgStatus;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        chooseTimeAdapter.setSelectItem(position);
        Intent intent = new Intent();
        // position indexes the list as filtered at the moment of the tap, which matches the rows
        // on screen because each change is followed by notifyDataSetChanged.
        intent.putExtra("id",list.get(position).get("id"));
        intent.putExtra("cityName",list.get(position).get("cityName"));
        intent.putExtra("utcTimeZone",list.get(position).get("utcTimeZone"));
        Log.e(TAG,"onItemClick: " + list.get(position).get("timeZone"));
        setResult(RESULT_OK,intent);
        finish();
    }
}
