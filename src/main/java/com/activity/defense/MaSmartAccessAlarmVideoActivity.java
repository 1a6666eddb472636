package com.activity.defense;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.util.ToastUtil;
import com.util.AccessUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Door-access call (InfoType 6, PushUtil.showRequestOpenDoorActivity). Extras: IT_DEV_ID (the
 * 8-char door id) and IT_DATA_KEY (the full DevId). Shows the door and opens it on request
 * through AccessUtil (AppOpenDoor).
 */
public class MaSmartAccessAlarmVideoActivity extends MaBaseActivity {
	private String m_strDoorId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_smart_access_alarm_video);
		setBackButton();
		setTitle(R.string.push_alarm_title);
		findViewById(R.id.iv_more).setVisibility(View.GONE);

		m_strDoorId = getIntent().getStringExtra("IT_DEV_ID");
		((TextView) findViewById(R.id.tv_door_id)).setText(getString(R.string.push_door_id, m_strDoorId));
		findViewById(R.id.btn_open_door).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccessUtil.getSingleton().reqAppOpenDoor(m_handler, m_strDoorId);
			}
		});
	}

	/**
	 * AccessUtil answers with what MsgDefined.CMD_JSON and the reply body only when the server accepted the
	 * request (HTTP 200); its result is 0 only when the door opened (1 and a msg when refused).
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MsgDefined.CMD_JSON) {
				boolean bOpened = false;
				try {
					bOpened = new JSONObject((String) msg.obj).getInt("result") == 0;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ToastUtil.showTips(bOpened ? R.string.push_open_door_success : R.string.all_ctrl_fail);
			}
			return false;
		}
	});
}
