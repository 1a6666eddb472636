/*
 * Asks a device to search for video sources and lets the user pick one. It sets the target device
 * on the NetManage singleton, sends a JSON search-start command, and adds each search-result reply
 * that has an "Ip" to a list shown with an add button per row. Picking a row or pressing back
 * sends the search-end command. Picking a row also returns that entry's Ip and Path to the caller
 * as the activity result.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.AndroidHostVideoInfo;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 *  监控设置 - 搜索IPC
 */
public class MaAndroidHostSearchVideoActivity extends MaBaseActivity
{
	private ListView    m_lvSetting;
	/**
	 * Backing list for the adapter. It is appended to only by the handler, one entry per accepted
	 * reply.
	 */
	private List<AndroidHostVideoInfo> m_listSearchVideo;
	private AdapterSearchVideo m_adapterSearchVideo;

	private String m_strDevId;
	
	private LoadingDialog  m_loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_search_device);
		setBackButton();

        m_lvSetting = (ListView)findViewById(R.id.lv_setting_system);
        
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        
        m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);

        m_listSearchVideo = new ArrayList<AndroidHostVideoInfo>();
        m_adapterSearchVideo = new AdapterSearchVideo();
        m_lvSetting.setAdapter(m_adapterSearchVideo);
        
        m_loadingDialog = new LoadingDialog(this); 
        
        // The handler is registered before the start request so that replies can reach m_handler.
        NetManage.getSingleton().registerHandler(m_handler);
        searchVideo(true);
	}
	
	/**
	 * Passing true sends the start command and false sends the end command. changeState(1) first
	 * points NetManage at m_strDevId and shows the dialog. The payload is just {"Cmd": value},
	 * sent as default-charset bytes; any failure is only printed.
	 */
	private void searchVideo(boolean isSearch)
	{
		changeState(1);
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Cmd", isSearch ? MsgDefined.ANDROID_HOST_CMD_REQ_SEARCH_VIDEO_START
					: MsgDefined.ANDROID_HOST_CMD_REQ_SEARCH_VIDEO_END);
			byte[] data = jsonObject.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MsgDefined.CMD_ANDROID_HOST_JSON:
				LogUtil.d("CMD_JSON=" + msg.obj);
				// Every MsgDefined.CMD_ANDROID_HOST_JSON message cancels the dialog, including replies that are not Cmd 87 or
				// do not parse.
				changeState(2);
				try
				{
					JSONObject jsonObject =  new JSONObject((String)msg.obj);
					int cmd = jsonObject.getInt("Cmd");
					// A reply is kept only when it has the result command and a non-null Ip. If
					// "Path" is missing, getString throws, the catch swallows it, and that reply
					// adds no row.
					if(cmd == MsgDefined.ANDROID_HOST_CMD_REQ_SEARCH_VIDEO_RESULT && !jsonObject.isNull("Ip"))
					{
						AndroidHostVideoInfo videoInfo = new AndroidHostVideoInfo();
						videoInfo.setIp(jsonObject.getString("Ip"));
						videoInfo.setPath(jsonObject.getString("Path"));
						m_listSearchVideo.add(videoInfo);
						m_adapterSearchVideo.notifyDataSetChanged();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Returning false leaves the message marked as not handled by this callback.
				return false;
			default:
				break;
			}
			return false;
		}
	});
	
    /**
     * State 1 sets the device and shows the dialog, and state 2 cancels it. Any other value is
     * ignored.
     */
    private void changeState(int state)
	{
		switch (state)
		{
		case 1:
			NetManage.getSingleton().setDeviceId(m_strDevId);
			m_loadingDialog.show();
			break;
		case 2:
			m_loadingDialog.cancel();
			break;
		default:
			break;
		}
	}
	
	public class AdapterSearchVideo extends BaseAdapter
	{
        public int getCount()
        {
            return m_listSearchVideo.size();
        }

        public Object getItem(int position)
        {
            // Returns the position itself, not the AndroidHostVideoInfo at that position.
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
        	View view = LayoutInflater.from(MaAndroidHostSearchVideoActivity.this).inflate(R.layout.item_ma_string_with_add, null);
        	// The row's entry is captured as final so its add button returns this row's Ip and
        	// Path.
        	final AndroidHostVideoInfo searchVideoInfo = m_listSearchVideo.get(position);
        	TextView tvIp = (TextView)view.findViewById(R.id.tv_ip);
        	tvIp.setText(searchVideoInfo.getIp());
			ButtonUtil.setButtonListener(view, R.id.btn_add, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The stop command is sent before the result is set and the screen finishes.
					searchVideo(false);
					Intent intent = new Intent();
					intent.putExtra("IT_RESULT_DATA_KEY", searchVideoInfo.getIp());
					intent.putExtra("IT_RESULT_DATA_KEY_2", searchVideoInfo.getPath());
					setResult(RESULT_OK, intent);
					finish();
				}
			});
            return view;
        }
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back press (repeat count 0) sends the stop command. super still handles
		// the key, so back navigation goes ahead.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			searchVideo(false);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		// The stop request shows the loading dialog just before the screen finishes.
		m_loadingDialog.dismiss();
		super.onDestroy();
	}
}
