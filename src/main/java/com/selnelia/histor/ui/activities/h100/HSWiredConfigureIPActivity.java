/*
 * Lets the user type the device's IP address, checks that the address answers a reachability test,
 * and on success stores it along with gateway URLs built from it. Pressing confirm locks the field
 * and the button, then hands the address to HSW100Util.isHIpReachable with this activity as the
 * PingIPInterface, so the outcome comes back through handleResult. The stored light_status value
 * then picks the next screen: setting a password, logging in, or staying here so the user can try
 * again.
 */
package com.selnelia.histor.ui.activities.h100;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.HSLoginV3Activity;
import com.selnelia.histor.login.HSSetPwdV4Activity;
import com.selnelia.histor.ui.activities.MainActivity;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;

public class HSWiredConfigureIPActivity extends HSHDeviceGuideBaseActivity implements HSW100Util.PingIPInterface {
	private EditText etInputIP;
	private Button btnConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wired_connect_ip);
		setCenterTitle(getString(R.string.enter_ip_address));
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		setBottomProgress(1);
	}

	@Override
	protected  void  onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		etInputIP = (EditText)findViewById(R.id.et_input_ip);
		btnConfirm = (Button)findViewById(R.id.btn_confirm);
		img = (ImageView)findViewById(R.id.img);

		etInputIP.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Only ever enables the confirm button when the field holds text. After a failed
			// check, this callback is what turns the button back on once the user edits the
			// address.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String ip = etInputIP.getText().toString();
				if(!TextUtils.isEmpty(ip)){
					btnConfirm.setEnabled(true);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button before the check starts stops repeated taps from launching
				// several reachability checks at once.
				btnConfirm.setEnabled(false);
				gotoConnect();
			}
		});
	}

	private void gotoConnect(){
		loadStart();
		String iPAddress = etInputIP.getText().toString();
		// The result is not returned here; it arrives later in handleResult through the
		// PingIPHandler wrapping this activity.
		HSW100Util.isHIpReachable(iPAddress, 300, new HSW100Util.PingIPHandler(this));
	}

	private void loadStart(){
		etInputIP.setEnabled(false);
		btnConfirm.setEnabled(false);
	}


	@Override
	public void onTopBarClickLeft() {
		finish();
	}

	@Override
	public void onTopBarClickRight() {
		Intent intent = new Intent(this, MainActivity.class);
		// These flags clear the existing task, so MainActivity becomes the only screen and back
		// does not return to the guide.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	@Override
	public void onTopBarClickRightSecond() {

	}

	@Override
	public void onTopBarClickCenter() {

	}

	@Override
	public void handleResult(boolean isReachable) {
		if (!isReachable) {
			ToastUtil.showShortToast(getString(R.string.network_not_available));
			// Only the field is re-enabled here; the confirm button stays off until the text
			// changes.
			etInputIP.setEnabled(true);
		} else {
			String iPAddress = etInputIP.getText().toString();
			SharedPreferencesUtil.setH100Param(this, "h100IpAddress", iPAddress);
			SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "saveGateway", "http://" + iPAddress + ":80");
			SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "httpsSaveGateway", "https://"+ iPAddress + ":20443");
			SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "iQiySaveGateway", "http://" + iPAddress + ":46736");
			SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "BTSaveGateway", "http://" + iPAddress + ":6800");

			// Falls back to 0 when nothing is stored. A value that matches neither light constant
			// re-enables the form rather than moving on.
			int status = (int)SharedPreferencesUtil.getH100Param(this, "light_status", 0);
			if(status == HSHDeviceGuideActivity.RED_LIGHT){   //需要激活H100
				startActivity(new Intent(this, HSSetPwdV4Activity.class));
			}else if(status == HSHDeviceGuideActivity.WHITE_LIGHT){  //H100激活成功， 只需要登录
				Intent intent = new Intent(this, HSLoginV3Activity.class);
				intent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
				startActivity(intent);
			}else{
				etInputIP.setEnabled(true);
				btnConfirm.setEnabled(true);
			}

		}
	}
}
