/*
 * Sends the selected photos to a chosen custom album on the device over its HTTP gateway. onCreate
 * resolves the gateway first; without one it only shows the empty view. An "album_id" extra skips
 * the list; otherwise getAlbumList fills two parallel lists whose positions match the rows, and a
 * tap passes that row's id to addToAlbum. addToAlbum posts the URL-encoded paths as JSON and
 * closes the screen whatever the reply.
 */
package com.selnelia.histor.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.h100.AlbumOperateBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds the photos held in HSApplication's operation list to a custom album on the device. With
 * "album_id" the photos go straight into that album; otherwise the custom albums are listed
 * (1.1/album get_all_album_list) and the tapped one is used.
 */
public class HSImageAddedToAlbumActivity extends BaseActivity {

    /**
     * albumIds and albumNames are parallel: index i in both is the same album. albumNames also
     * backs the adapter, so a row's position indexes albumIds.
     */
    private final List<String> albumIds = new ArrayList<>();
    private final List<String> albumNames = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView tvEmpty;
    /**
     * Gateway base URL, read once in onCreate and reused by both requests.
     */
    private String saveGateWay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_added_to_album);
        initBaseActivity();
        setCenterTitle(R.string.add_to_album);
        ListView lvAlbum = (ListView) findViewById(R.id.lv_album);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, albumNames);
        lvAlbum.setAdapter(adapter);
        lvAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addToAlbum(albumIds.get(position));
            }
        });
        saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // No gateway means no request can be built, so only the empty view is shown and nothing is
        // fetched.
        if (TextUtils.isEmpty(saveGateWay)) {
            tvEmpty.setVisibility(View.VISIBLE);
            return;
        }
        String albumId = getIntent().getStringExtra("album_id");
        if (!TextUtils.isEmpty(albumId)) {
            addToAlbum(albumId);
        } else {
            getAlbumList();
        }
    }

    private void getAlbumList() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "get_all_album_list");
        HSH100OKHttp.getInstance().get(null, saveGateWay + "/rest/1.1/album", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A reply that arrives after the screen has started closing is ignored.
                if (isFinishing()) {
                    return;
                }
                JSONArray list = response.optJSONArray("all_album_list");
                // A missing all_album_list leaves list null, so the loop runs zero times and the
                // empty view is shown.
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject album = list.optJSONObject(i);
                    // Entries without album_id are skipped in both lists, keeping them aligned.
                    // For example, with three entries where the second lacks an id, rows 0 and 1
                    // map to the first and third albums.
                    if (album != null && album.has("album_id")) {
                        albumIds.add(album.optString("album_id"));
                        albumNames.add(album.optString("name"));
                    }
                }
                adapter.notifyDataSetChanged();
                tvEmpty.setVisibility(albumIds.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int code, String message) {
                KLog.e("get_all_album_list", message);
                if (!isFinishing()) {
                    tvEmpty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void addToAlbum(String albumId) {
        AlbumOperateBean bean = new AlbumOperateBean();
        for (HSFileItemForOperation operation : HSApplication.getInstance().getAllItemForOperations()) {
            AlbumOperateBean.PathListBean path = new AlbumOperateBean.PathListBean();
            try {
                // Each path is URL-encoded before going into the JSON body, so a path like "/a b"
                // is sent as "%2Fa+b".
                path.setPath(URLEncoder.encode(operation.getFileItem().getFilePath(), "UTF-8"));
                bean.getPath_list().add(path);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "add_to_album");
        params.put("album_id", albumId);
        HSH100OKHttp.getInstance().post(this, saveGateWay + "/rest/1.1/album", params, new Gson().toJson(bean), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Only code 0 counts as success; a reply without a code reads as -1 and is treated
                // as a failure.
                if (response.optInt("code", -1) == 0) {
                    ToastUtil.showShortToast(R.string.add_to_album_success);
                    // The selection is cleared only on success, so a failed add keeps it for
                    // another try.
                    HSApplication.getInstance().clearFileItem();
                } else {
                    ToastUtil.showShortToast(R.string.add_to_album_fail);
                }
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                KLog.e("add_to_album", message);
                ToastUtil.showShortToast(R.string.add_to_album_fail);
                finish();
            }
        });
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
