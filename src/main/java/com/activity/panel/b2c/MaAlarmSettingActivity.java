/*
 * Starts wireless alarm configuration on one host and shows a radiating animation while it waits.
 * A tap on the config layout either sends a Host/ConfigWlWaring request and starts the animation,
 * or stops the animation and sends nothing to the host. m_bIsAdding holds which of the two the
 * next tap does. The ConfigWlWaring reply stops the animation, resets the button text, shows a
 * success or failure tip and clears the flag.
 */
package com.activity.panel.b2c;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.RadiationView;

import org.w3c.dom.Document;

public class MaAlarmSettingActivity extends MaBaseActivity {
	private RadiationView m_radiationView;
	/**
	 * True from a start tap until the ConfigWlWaring reply or a second tap; the next tap stops if
	 * true and starts if false.
	 */
	private boolean m_bIsAdding;
	private TextView m_tvStart;
	private String m_strDevId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ma_alarm_setting);
		setBackButton();
		setTitle(R.string.setting_alarm_setting);

		NetManage.getSingleton().registerHandler(m_handler);

		Intent intent = getIntent();
		m_strDevId    = intent.getStringExtra("IT_DEV_ID");

		ViewUtil.setViewListener(this, R.id.layout_config, m_onClickListener);

		m_radiationView = (RadiationView) findViewById(R.id.rv_view);
		// Animation settings for the radiating view: smallest ring radius 80 and speed 15, in
		// whatever units RadiationView uses.
		m_radiationView.setMinRadius(80);
		m_radiationView.setSpeed(15);
		m_tvStart = (TextView) findViewById(R.id.tv_start);

		m_bIsAdding = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);

		// Only the first back key event, repeat count 0, finishes the screen; held-key repeats do
		// not call finish again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MsgDefined.CMD_XML: {
					StructDocument structDocument = (StructDocument) msg.obj;
					Document document = structDocument.getDocument();
					String arrayLabels[] = structDocument.getArrayLabels();
					String sLastLabel = arrayLabels[arrayLabels.length - 1];
					// Success and failure both stop the animation and reset the text; only the tip
					// differs, and the flag is cleared either way so the next tap starts again.
					if (sLastLabel.equals("ConfigWlWaring")) {
						if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
							m_radiationView.stopRadiate();
							m_tvStart.setText(getString(R.string.all_start));
							ToastUtil.showTips(R.string.setting_add_alarm);
						} else {
							m_radiationView.stopRadiate();
							m_tvStart.setText(getString(R.string.all_start));
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
						m_bIsAdding = false;
					}

					break;
				}
			}
			return false;
		}
	});

	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.layout_config: {

					// A tap during a pending request only stops the animation locally; the reply
					// can still arrive later and show its tip.
					if (m_bIsAdding) {
						m_radiationView.stopRadiate();
						m_tvStart.setText(getString(R.string.all_start));
					} else {
						m_radiationView.startRadiate();
						byte[] msg = XmlDevice.setSimplePara(m_strDevId, "Host",
								"ConfigWlWaring");
						NetManage.getSingleton().reqTap(msg, TapDefined.CMD_SMART_HOME);

						m_tvStart.setText(getString(R.string.all_stop));
					}

					// Flips after either branch: from false the request goes out and the flag
					// becomes true; a second tap before the reply sets it back to false.
					m_bIsAdding = !m_bIsAdding;
					break;
				}
			}
		}
	};
}
