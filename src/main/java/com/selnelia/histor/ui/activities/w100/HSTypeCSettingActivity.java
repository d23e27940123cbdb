/*
 * Lists the Type-C modes supplied by the launching screen and marks the active one. Tapping a row
 * sends set_typec_mode with that row's raw mode string to the gateway's config endpoint. The check
 * mark moves only after a reply that is not an error. The adapter marks the row matching
 * currentMode until the first such tap, after which isItemClick makes it use the adapter's
 * selectItem instead.
 */
package com.selnelia.histor.ui.activities.w100;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSTypeCSettingActivity extends HSWDeviceSettingBaseActivity {
    private ListView mTypeCListView;
    private String currentMode;
    private ArrayList<String> modeListStr;
    private ModeListAdapter mModeListAdapter;
    private String saveGateway;
    private String w100AccessToken;
    /**
     * Once set to true it is never reset, so currentMode stops affecting the marks for the rest of
     * this activity's life.
     */
    private boolean isItemClick = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.typec_connect));
        w100AccessToken = SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(this, "saveGateway", "");
        Intent intent = getIntent();
        // Both extras come from the intent. getCount and getView read them directly, so the caller
        // must supply both.
        currentMode = intent.getStringExtra("currentMode");
        modeListStr = intent.getStringArrayListExtra("modeListStr");

        mTypeCListView = (ListView)findViewById(R.id.typec_link_list);
        mModeListAdapter = new ModeListAdapter();
        mTypeCListView.setAdapter(mModeListAdapter);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_typec_setting;
    }

    @Override
    protected void setBackBtnClick() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The click listener is set on every resume and replaces the previous one.
        mTypeCListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // With no stored gateway address a tap does nothing.
                if (saveGateway != null && saveGateway.length() > 0) {
                    Map<String, String> params = new HashMap<>();
                    params.put("access_token", w100AccessToken);
                    params.put("action", "set_typec_mode");
                    params.put("mode", modeListStr.get(position));
                    Log.d("jwfsetmode", "onSuccess: "+modeListStr.get(position));
                    HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            Log.d("jwfsetmode", "onSuccess: "+response.toString());
                            // A reply without "code", or one whose code fails to parse, still
                            // falls through and marks the row. Only a non-zero code returns early
                            // and leaves the mark where it was.
                            if(response.has("code")) {
                                try {
                                    int code = (int) response.get("code");
                                    HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                                    if (code != 0) {
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            mModeListAdapter.setSelectItem(position);
                            isItemClick = true;
                            mModeListAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {

                        }

                    });
                }


            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    class ModeListAdapter extends BaseAdapter{
        /**
         * -1 marks no row; the value is read only after isItemClick becomes true.
         */
        private int selectItem = -1;

        @Override
        public int getCount() {
            return modeListStr.size();
        }

        @Override
        public Object getItem(int i) {
            return modeListStr.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;

        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Rows are recycled, so each branch below sets the mark's visibility explicitly to
            // avoid stale marks on reused views.
            if (view == null) {
                view = LayoutInflater.from(HSTypeCSettingActivity.this).inflate(
                        R.layout.mode_list_item, null);

            }
            final TextView mMode = (TextView) view.findViewById(R.id.mode);
            final ImageView mChoiceBox = (ImageView)view.findViewById(R.id.choice_box);

            if (!isItemClick) {
              // Matching is by exact string equality: if currentMode is "host", only the row whose
              // entry is "host" is marked.
              if (currentMode.equals(modeListStr.get(i)))
              {
                  mChoiceBox.setVisibility(View.VISIBLE);
              }
              else
              {
                  mChoiceBox.setVisibility(View.GONE);
              }
            }
            if (isItemClick) {
                if (selectItem == i) {
                    mChoiceBox.setVisibility(View.VISIBLE);
                } else {
                    mChoiceBox.setVisibility(View.GONE);
                }
            }
            String modeStr = modeListStr.get(i);
            // The entry "host" is shown with the charge label; any other entry gets the
            // storage-device label.
            modeStr = modeStr.equals("host")?getString(R.string.charge):getString(R.string.storage_device);
            mMode.setText(modeStr);

            return view;
        }
    }
}
