/*
 * Binds a list of StructDeviceClassify entries to list rows and turns taps on those rows into
 * calls on an AdapterCallBackListener. getView reads each entry's devMap, using its "DevType"
 * value to choose a header row or one of several device layouts (multi-switch, single socket,
 * curtain or plain text). Each control gets view tags (control type, position, "Sn" index, control
 * value), and the shared listeners read those tags back to pick the command and arguments for
 * onListenerCallBack. The list reference can be swapped through notifyDataSetChanged(List), and
 * the next getView reads the new list.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatalin.R;
import com.tech.struct.StructDeviceClassify;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.SlipButton;

import java.util.HashMap;
import java.util.List;

/**
 * Each row is inflated fresh from a layout per device type; the adapter keeps no per-row state
 * other than the tags set on views.
 */
public class AdapterSmartDeviceClassifyEx extends BaseAdapter {
	private LayoutInflater m_inflater;
	/**
	 * Backing list, replaced wholesale by notifyDataSetChanged(List); every getView and getCount
	 * reads it directly.
	 */
	private List<StructDeviceClassify> m_listTypeDevice;
	/**
	 * Drawable ids indexed by device type; any type at or past its length falls back to
	 * R.drawable.device_wlalarm_on.
	 */
	private int[] m_arrayIconOnStatusIds;
	/**
	 * May be null; every listener checks it before calling back, so a null listener just drops
	 * events.
	 */
	private AdapterCallBackListener m_adapterCallBackListener;
	/**
	 * Header captions indexed by device type; an out-of-range type shows the last entry.
	 */
	private String[] m_arrayDeviceName;
	
	/**
	 * First argument passed to onListenerCallBack; CMD_ONCLICK's value 0 is also reused as the
	 * control-type tag of plain switches, which is what routes them to OnChanged's case 0.
	 */
	public static final int CMD_ONCLICK=0;
	public static final int CMD_ONLONG_CLICK=1;
	public static final int CMD_ONCLICK_OPEN=2;
	public static final int CMD_ONCLICK_CLOSE=3;
	public static final int CMD_ONCLICK_UP=4;
	public static final int CMD_ONCLICK_DOWN=5;
	public static final int CMD_ONCLICK_ICON=6;
	public static final int CMD_ONCLICK_THREE_LED=7;
	public static final int CMD_ONCHANGE_SWITCH=8;
	public static final int CMD_ONCHANGE_LIGHT=9;
	public static final int CMD_ONCHANGE_CURTAIN=10;

	/**
	 * The listener may be null; resources are read once here, so later resource changes are not
	 * picked up until a new adapter is built.
	 */
	public AdapterSmartDeviceClassifyEx(Context context, List<StructDeviceClassify> listDevice,
			AdapterCallBackListener adapterCallBackListener) {
		m_inflater = LayoutInflater.from(context);
		m_listTypeDevice = listDevice;
		m_adapterCallBackListener = adapterCallBackListener;
		m_arrayDeviceName = context.getResources().getStringArray(R.array.SmartDeviceText);

		// Each TypedArray is read with getResourceId defaulting to 0, then recycled, since a
		// TypedArray must not be used after recycle().
		TypedArray ta = context.getResources().obtainTypedArray(R.array.DeviceIcon);
		int[] mDrawablesDev = new int[ta.length()];
		for (int i = 0; i < ta.length(); i++)
			mDrawablesDev[i] = ta.getResourceId(i, 0);
		ta.recycle();

		// Only this copy of the DeviceIcon ids is kept in a field; getView uses it for every row
		// icon.
		TypedArray ta1 = context.getResources().obtainTypedArray(R.array.DeviceIcon);
		m_arrayIconOnStatusIds = new int[ta1.length()];
		for (int i = 0; i < ta1.length(); i++)
			m_arrayIconOnStatusIds[i] = ta1.getResourceId(i, 0);
		ta1.recycle();

		TypedArray ta2 = context.getResources().obtainTypedArray(R.array.DeviceIconOffStatus);
		int[] mDrawablesOffDev = new int[ta2.length()];
		for (int i = 0; i < ta2.length(); i++)
			mDrawablesOffDev[i] = ta2.getResourceId(i, 0);
		ta2.recycle();
	}

	@Override
	public int getCount() {
		return m_listTypeDevice.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < m_listTypeDevice.size())
			return m_listTypeDevice.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return m_listTypeDevice.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Swaps the backing list reference and then refreshes, so the caller must not keep mutating
	 * the old list expecting it to show.
	 */
	public void notifyDataSetChanged(List<StructDeviceClassify> listDevice) {
		m_listTypeDevice = listDevice;
		notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		StructDeviceClassify structDeviceClassify = m_listTypeDevice.get(position);
		HashMap<String, Object> devMap = structDeviceClassify.getDevMap();
		// nDevType drives both the layout choice below and the icon and caption lookups, and is
		// stored on the row container for the click listeners.
		int nDevType = XmlDevice.getS32Value((String) devMap.get("DevType"));
		int itemType = getItemViewType(position);
		if (itemType == 0) {
			view = m_inflater.inflate(R.layout.item_smart_device_head, null);
			TextView textView = (TextView) view.findViewById(R.id.tv_name);
			// Example: with a five-entry caption array, type 3 shows entry 3 while type 9 shows
			// entry 4.
			textView.setText((nDevType < m_arrayDeviceName.length) ? m_arrayDeviceName[nDevType]
				: m_arrayDeviceName[m_arrayDeviceName.length - 1]);

		} else {
			// Types 7, 17, 19, 20 and 21 share the light layout but tag their switches with 7, so
			// OnChanged reports CMD_ONCHANGE_LIGHT; type 0 tags them with 0 and reports
			// CMD_ONCHANGE_SWITCH.
			switch (nDevType) {
			case 7:/*二号三状灯*/
			case 17://4路开关
			case 19://6路开关
			case 20://8路开关
			case 21://12路开关
				view = m_inflater.inflate(R.layout.item_smart_device_light, null);
				TextView tvName_1 = (TextView) view.findViewById(R.id.tv_name);
				TextView tvWlid_1 = (TextView) view.findViewById(R.id.tv_wlid);
				ImageView imgIcon_1 = (ImageView) view.findViewById(R.id.iv_icon);
				tvName_1.setText(XmlDevice.getStrValue((String) devMap.get("Name")));
				tvWlid_1.setText(XmlDevice.getStrValue((String) devMap.get("WlId")));
				if (nDevType < m_arrayIconOnStatusIds.length)
					imgIcon_1.setImageResource(m_arrayIconOnStatusIds[nDevType]);
				else
					imgIcon_1.setImageResource(R.drawable.device_wlalarm_on);
				LinearLayout linearLayoutLight = (LinearLayout)view.findViewById(R.id.ll_swith_group);
				SlipButton smartLight_1 = (SlipButton) view.findViewById(R.id.sbtn_smart_swith_1);
				SlipButton smartLight_2 = (SlipButton) view.findViewById(R.id.sbtn_smart_swith_2);
				SlipButton smartLight_3 = (SlipButton) view.findViewById(R.id.sbtn_smart_swith_3);
				smartLight_1.setOnChangedListener(m_onChangedListener);
				smartLight_2.setOnChangedListener(m_onChangedListener);
				smartLight_3.setOnChangedListener(m_onChangedListener);
				// Tag value 7 is read by OnChanged to choose the CMD_ONCHANGE_LIGHT branch.
				smartLight_1.setTag(R.id.sbtn_smart_dev_type, 7);
				smartLight_2.setTag(R.id.sbtn_smart_dev_type, 7);
				smartLight_3.setTag(R.id.sbtn_smart_dev_type, 7);
				// The position tag lets the shared listener tell which list entry fired, because
				// one listener instance serves every row.
				smartLight_1.setTag(R.id.smart_dev_position, position);
				smartLight_2.setTag(R.id.smart_dev_position, position);
				smartLight_3.setTag(R.id.smart_dev_position, position);
				
				// "Sn" holds one map per channel; each map's "OnOffStatus" equal to 1 turns the
				// matching switch on, any other value leaves it off.
				List<HashMap<String, String>> listSn_light = (List<HashMap<String, String>>) devMap.get("Sn");
				if(listSn_light != null && listSn_light.size() > 0)
				{
					// Only one to three channels are drawn; unused switches are made INVISIBLE so
					// the layout keeps its spacing, and more than three channels hide the whole
					// switch group.
					switch(listSn_light.size())
					{
					case 1:
						HashMap<String, String> map_light1 = listSn_light.get(0);
						// The sn tag is the channel index sent as the fourth callback argument, so
						// switch 1 always addresses entry 0 of "Sn".
						smartLight_1.setTag(R.id.smart_dev_sn,0);
						smartLight_1.setSelect((XmlDevice.getS32Value(map_light1.get("OnOffStatus")) == 1) ? true : false);
						smartLight_2.setVisibility(View.INVISIBLE);
						smartLight_3.setVisibility(View.INVISIBLE);
					
						break;
						
					case 2:
						HashMap<String, String> map_light2 = listSn_light.get(0);
						smartLight_1.setTag(R.id.smart_dev_sn,0);
						smartLight_1.setSelect((XmlDevice.getS32Value(map_light2.get("OnOffStatus")) == 1) ? true : false);
						HashMap<String, String> map2_light2 = listSn_light.get(1);
						smartLight_2.setTag(R.id.smart_dev_sn,1);
						smartLight_2.setSelect((XmlDevice.getS32Value(map2_light2.get("OnOffStatus")) == 1) ? true : false);
						smartLight_3.setVisibility(View.INVISIBLE);
					
						break;
					case 3:
						HashMap<String, String> map_light3 = listSn_light.get(0);
						smartLight_1.setTag(R.id.smart_dev_sn,0);
						smartLight_1.setSelect((XmlDevice.getS32Value(map_light3.get("OnOffStatus")) == 1) ? true : false);
						HashMap<String, String> map2_light3 = listSn_light.get(1);
						smartLight_2.setTag(R.id.smart_dev_sn,1);
						smartLight_2.setSelect((XmlDevice.getS32Value(map2_light3.get("OnOffStatus")) == 1) ? true : false);
						HashMap<String, String> map3_light3 = listSn_light.get(2);
						smartLight_3.setTag(R.id.smart_dev_sn,2);
						smartLight_3.setSelect((XmlDevice.getS32Value(map3_light3.get("OnOffStatus")) == 1) ? true : false);
					
						break;
					default:
						linearLayoutLight.setVisibility(View.GONE);
						break;
					}
				}
				else
				{
					linearLayoutLight.setVisibility(View.GONE);
				}
				
				break;

			// Same layout as above, but tagged with CMD_ONCLICK (0) so changes go out as
			// CMD_ONCHANGE_SWITCH, and channel names can also be shown.
			case 0:// 灯
				view = m_inflater.inflate(R.layout.item_smart_device_light, null);
				TextView tvLightName = (TextView) view.findViewById(R.id.tv_name);
				TextView tvLightWlid = (TextView) view.findViewById(R.id.tv_wlid);
				ImageView imgLightIcon = (ImageView) view.findViewById(R.id.iv_icon);
				tvLightName.setText(XmlDevice.getStrValue((String) devMap.get("Name")));
				tvLightWlid.setText(XmlDevice.getStrValue((String) devMap.get("WlId")));
				if (nDevType < m_arrayIconOnStatusIds.length)
					imgLightIcon.setImageResource(m_arrayIconOnStatusIds[nDevType]);
				else
					imgLightIcon.setImageResource(R.drawable.device_wlalarm_on);
				
				LinearLayout  linearLayout = (LinearLayout)view.findViewById(R.id.ll_swith_group);
				SlipButton smartLightSwith_1 = (SlipButton) view.findViewById(R.id.sbtn_smart_swith_1);
				SlipButton smartLightSwith_2 = (SlipButton) view.findViewById(R.id.sbtn_smart_swith_2);
				SlipButton smartLightSwith_3 = (SlipButton) view.findViewById(R.id.sbtn_smart_swith_3);
				smartLightSwith_1.setOnChangedListener(m_onChangedListener);
				smartLightSwith_2.setOnChangedListener(m_onChangedListener);
				smartLightSwith_3.setOnChangedListener(m_onChangedListener);
				smartLightSwith_1.setTag(R.id.sbtn_smart_dev_type, CMD_ONCLICK);
				smartLightSwith_2.setTag(R.id.sbtn_smart_dev_type, CMD_ONCLICK);
				smartLightSwith_3.setTag(R.id.sbtn_smart_dev_type, CMD_ONCLICK);
				smartLightSwith_1.setTag(R.id.smart_dev_position, position);
				smartLightSwith_2.setTag(R.id.smart_dev_position, position);
				smartLightSwith_3.setTag(R.id.smart_dev_position, position);
				
				// The name row appears only when the first channel map has a "NodeName" key; other
				// channels' names are read without that check.
				LinearLayout linearLayoutName = (LinearLayout)view.findViewById(R.id.ll_switch_name_group);
				TextView tvSwitchName1 = (TextView)view.findViewById(R.id.tv_smart_switch_name_1);
				TextView tvSwitchName2 = (TextView)view.findViewById(R.id.tv_smart_switch_name_2);
				TextView tvSwitchName3 = (TextView)view.findViewById(R.id.tv_smart_switch_name_3);
				
				List<HashMap<String, String>> listSn = (List<HashMap<String, String>>) devMap.get("Sn");
				if(listSn != null && listSn.size() > 0)
				{
					switch(listSn.size())
					{
					case 1:
						HashMap<String, String> map = listSn.get(0);
						smartLightSwith_1.setTag(R.id.smart_dev_sn,0);
						smartLightSwith_1.setSelect((XmlDevice.getS32Value(map.get("OnOffStatus")) == 1) ? true : false);
						smartLightSwith_2.setVisibility(View.INVISIBLE);
						smartLightSwith_3.setVisibility(View.INVISIBLE);
						// Example: a single channel map {"OnOffStatus"="1","NodeName"=...} turns
						// switch 1 on, hides switches 2 and 3 and shows the name row with one
						// caption.
						if(map.containsKey("NodeName"))
						{
							linearLayoutName.setVisibility(View.VISIBLE);
							String nodeName_1 = XmlDevice.getStrValue(map.get("NodeName"));
							tvSwitchName1.setText(nodeName_1);
						}
						break;
						
					case 2:
						HashMap<String, String> map_1 = listSn.get(0);
						smartLightSwith_1.setTag(R.id.smart_dev_sn,0);
						smartLightSwith_1.setSelect((XmlDevice.getS32Value(map_1.get("OnOffStatus")) == 1) ? true : false);
						HashMap<String, String> map2 = listSn.get(1);
						smartLightSwith_2.setTag(R.id.smart_dev_sn,1);
						smartLightSwith_2.setSelect((XmlDevice.getS32Value(map2.get("OnOffStatus")) == 1) ? true : false);
						smartLightSwith_3.setVisibility(View.INVISIBLE);
						if(map_1.containsKey("NodeName"))
						{
							linearLayoutName.setVisibility(View.VISIBLE);
							String nodeName_1 = XmlDevice.getStrValue(map_1.get("NodeName"));
							String nodeName_2 = XmlDevice.getStrValue(map2.get("NodeName"));
							tvSwitchName1.setText(nodeName_1);
							tvSwitchName2.setText(nodeName_2);
						}
						break;
					// Three to eight channels all show only the first three switches; channels
					// four onward have no control in this row.
					case 3:			
					case 4:			
					case 5:			
					case 6:			
					case 7:				
					case 8:
						HashMap<String, String> map_3 = listSn.get(0);
						smartLightSwith_1.setTag(R.id.smart_dev_sn,0);
						smartLightSwith_1.setSelect((XmlDevice.getS32Value(map_3.get("OnOffStatus")) == 1) ? true : false);
						HashMap<String, String> map2_3 = listSn.get(1);
						smartLightSwith_2.setTag(R.id.smart_dev_sn,1);
						smartLightSwith_2.setSelect((XmlDevice.getS32Value(map2_3.get("OnOffStatus")) == 1) ? true : false);
						HashMap<String, String> map3 = listSn.get(2);
						smartLightSwith_3.setTag(R.id.smart_dev_sn,2);
						smartLightSwith_3.setSelect((XmlDevice.getS32Value(map3.get("OnOffStatus")) == 1) ? true : false);
						if(map_3.containsKey("NodeName"))
						{
							linearLayoutName.setVisibility(View.VISIBLE);
							String nodeName_1 = XmlDevice.getStrValue(map_3.get("NodeName"));
							String nodeName_2 = XmlDevice.getStrValue(map2_3.get("NodeName"));
							String nodeName_3 = XmlDevice.getStrValue(map3.get("NodeName"));
							tvSwitchName1.setText(nodeName_1);
							tvSwitchName2.setText(nodeName_2);
							tvSwitchName3.setText(nodeName_3);
						}
						
						break;
					// Zero or more than eight channels hide the switch group entirely, leaving
					// only name, id and icon.
					default:
						linearLayout.setVisibility(View.GONE);
						break;
					}
				}
				else
				{
					linearLayout.setVisibility(View.GONE);
				}
				
				break;

			// A single switch row; it is tagged like a type-0 switch with channel 0, so toggling
			// reports CMD_ONCHANGE_SWITCH with sn 0.
			case 37: // 智能插座
				view = m_inflater.inflate(R.layout.item_smart_device_swith, null);
				TextView tvSwithName = (TextView) view.findViewById(R.id.tv_name);
				TextView tvSwithWlid = (TextView) view.findViewById(R.id.tv_wlid);
				ImageView imgSwithIcon = (ImageView) view.findViewById(R.id.iv_icon);
				tvSwithName.setText(XmlDevice.getStrValue((String) devMap.get("Name")));
				tvSwithWlid.setText(XmlDevice.getStrValue((String) devMap.get("WlId")));
				if (nDevType < m_arrayIconOnStatusIds.length)
					imgSwithIcon.setImageResource(m_arrayIconOnStatusIds[nDevType]);
				else
					imgSwithIcon.setImageResource(R.drawable.device_wlalarm_on);
				SlipButton smartSwith = (SlipButton) view.findViewById(R.id.sbtn_smart_swith);
				smartSwith.setTag(R.id.smart_dev_position, position);
				smartSwith.setTag(R.id.sbtn_smart_dev_type, CMD_ONCLICK);
				smartSwith.setTag(R.id.smart_dev_sn, 0);
				smartSwith.setOnChangedListener(m_onChangedListener);

				List<HashMap<String, String>> listSn1 = (List<HashMap<String, String>>) devMap.get("Sn");
				// Without an "Sn" list the switch keeps whatever default state the layout gives
				// it.
				if (listSn1 != null && listSn1.size() > 0) {
					HashMap<String, String> map = listSn1.get(0);
					int isOnOffStatus = XmlDevice.getS32Value(map.get("OnOffStatus"));
					smartSwith.setSelect((isOnOffStatus == 1) ? true : false);
				}

				break;
			// Curtain rows use plain buttons handled by m_onClickListener instead of SlipButtons.
			case 8: // 窗帘
				view = m_inflater.inflate(R.layout.item_smart_device_curtain, null);
				TextView tvCurtainName = (TextView) view.findViewById(R.id.tv_name);
				TextView tvCurtainWlid = (TextView) view.findViewById(R.id.tv_wlid);
				ImageView imgCurtainIcon = (ImageView) view.findViewById(R.id.iv_icon);
				tvCurtainName.setText(XmlDevice.getStrValue((String) devMap.get("Name")));
				tvCurtainWlid.setText(XmlDevice.getStrValue((String) devMap.get("WlId")));
				if (nDevType < m_arrayIconOnStatusIds.length)
					imgCurtainIcon.setImageResource(m_arrayIconOnStatusIds[nDevType]);
				else
					imgCurtainIcon.setImageResource(R.drawable.device_wlalarm_on);

				ImageButton btnCurtainUP = (ImageButton) ViewUtil.setViewListener(view,
						R.id.btn_smart_swith_1, m_onClickListener);
				ImageButton btnCurtainStop = (ImageButton) ViewUtil.setViewListener(view,
						R.id.btn_smart_swith_2, m_onClickListener);
				ImageButton btnCurtainDown = (ImageButton) ViewUtil.setViewListener(view,
						R.id.btn_smart_swith_3, m_onClickListener);
				// Tag 8 sends these buttons to the curtain branch of m_onClickListener.
				btnCurtainUP.setTag(R.id.sbtn_smart_dev_type, 8);
				btnCurtainStop.setTag(R.id.sbtn_smart_dev_type, 8);
				btnCurtainDown.setTag(R.id.sbtn_smart_dev_type, 8);
				btnCurtainUP.setTag(R.id.smart_dev_position, position);
				btnCurtainStop.setTag(R.id.smart_dev_position, position);
				btnCurtainDown.setTag(R.id.smart_dev_position, position);
				// The control tag is passed as the third callback argument: 1 for the first
				// button, 3 for the second, 2 for the third.
				btnCurtainUP.setTag(R.id.smart_dev_ctrl, 1);
				btnCurtainStop.setTag(R.id.smart_dev_ctrl, 3);
				btnCurtainDown.setTag(R.id.smart_dev_ctrl, 2);
				break;
			// Any other type gets a read-only row that may show signal and battery icons taken
			// from the first "Sn" map.
			default:
				view = m_inflater.inflate(R.layout.item_smart_device_text, null);
				TextView tvDevName = (TextView) view.findViewById(R.id.tv_name);
				TextView tvWlid = (TextView) view.findViewById(R.id.tv_wlid);
				ImageView imgIcon = (ImageView) view.findViewById(R.id.iv_icon);
				tvDevName.setText(XmlDevice.getStrValue((String) devMap.get("Name")));
				tvWlid.setText(XmlDevice.getStrValue((String) devMap.get("WlId")));
				if (nDevType < m_arrayIconOnStatusIds.length)
					imgIcon.setImageResource(m_arrayIconOnStatusIds[nDevType]);
				else
					imgIcon.setImageResource(R.drawable.device_wlalarm_on);
				if (devMap.containsKey("Sn")) {
					List<HashMap<String, String>> listSnText = (List<HashMap<String, String>>) devMap.get("Sn");
					if (listSnText != null && listSnText.size() > 0) {
						HashMap<String, String> map = listSnText.get(0);
						if (map.containsKey("Signal")) {
							ImageView ivSign = (ImageView) view.findViewById(R.id.iv_signal);
							ivSign.setVisibility(View.VISIBLE);
							int nSign = XmlDevice.getS32Value(map.get("Signal"));
							// Signal buckets: above 96, above 64, above 32, above 0, otherwise not
							// connected; for example 50 selects wifi_02 and 0 or a negative value
							// selects wifi_not_connect.
							if (nSign > 96) {
								ivSign.setImageResource(R.drawable.wifi_04);
							} else if (nSign > 64) {
								ivSign.setImageResource(R.drawable.wifi_03);
							} else if (nSign > 32) {
								ivSign.setImageResource(R.drawable.wifi_02);
							} else if (nSign > 0) {
								ivSign.setImageResource(R.drawable.wifi_01);
							} else {
								ivSign.setImageResource(R.drawable.wifi_not_connect);
							}
						}

						// battery
						if (map.containsKey("Battery")) {
							ImageView ivBatt = (ImageView) view.findViewById(R.id.iv_battery);
							ivBatt.setVisibility(View.VISIBLE);
							int nBattery = XmlDevice.getS32Value(map.get("Battery"));
							// Only the low 8 bits are kept and shifted right by 5, giving a level
							// from 0 to 7; for example 200 gives 6 (battery_4) and 64 gives 2
							// (battery_2).
							nBattery &= 0xFF;
							nBattery >>= 5;
							// Levels 4 to 7 all map to battery_4, so only five icons cover the
							// eight possible levels.
							if (nBattery > 3) {
								ivBatt.setImageResource(R.drawable.battery_4);
							} else if (nBattery > 2) {
								ivBatt.setImageResource(R.drawable.battery_3);
							} else if (nBattery > 1) {
								ivBatt.setImageResource(R.drawable.battery_2);
							} else if (nBattery > 0) {
								ivBatt.setImageResource(R.drawable.battery_1);
							} else {
								ivBatt.setImageResource(R.drawable.battery_0);
							}
						}
					}
				}
				break;
			}

			// 无条件设置监听
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_smart_device);
			// Runs for every device row, whatever branch built it; this tag holds the raw device
			// type, not a CMD_ code.
			layout.setTag(R.id.sbtn_smart_dev_type, nDevType);
			layout.setTag(R.id.smart_dev_position, position);
			// Row taps and long presses go to separate listeners from the in-row switches and
			// buttons, so toggling a switch does not also report a row click.
			layout.setOnLongClickListener(m_onItemLongClickListener);
			layout.setOnClickListener(m_onItemClickListener);
		}
		return view;
	}

	/**
	 * Shared by every SlipButton in every row; all context comes from the view's tags set in
	 * getView.
	 */
	SlipButton.OnChangedListener m_onChangedListener = new SlipButton.OnChangedListener() {
		@Override
		public void OnChanged(View view, boolean checkState) {
			// With no callback listener the change is dropped, though the button itself has
			// already changed state.
			if (m_adapterCallBackListener == null)
				return;
			// The tag is the control type set in getView (0 or 7); any other value matches no case
			// and reports nothing.
			int nDevType = (Integer) view.getTag(R.id.sbtn_smart_dev_type);
			switch (nDevType) {
			case 0://灯

				int nPos = (Integer) view.getTag(R.id.smart_dev_position);
				int sn = (Integer)view.getTag(R.id.smart_dev_sn);
				
				// Third argument is 1 when switched on and 2 when switched off; the fourth is the
				// channel index from the sn tag.
				if (checkState && m_adapterCallBackListener != null)
					m_adapterCallBackListener.onListenerCallBack(CMD_ONCHANGE_SWITCH, nPos, 1,sn);
				else if (m_adapterCallBackListener != null)
					m_adapterCallBackListener.onListenerCallBack(CMD_ONCHANGE_SWITCH, nPos, 2,sn);
				break;

			// Same on/off encoding as case 0, but reported under CMD_ONCHANGE_LIGHT.
			case 7://二号三声光灯
				int nPos_led_3 = (Integer)view.getTag(R.id.smart_dev_position);
				int sn_led_3 = (Integer)view.getTag(R.id.smart_dev_sn);
				
				if (checkState) {
					if (m_adapterCallBackListener != null)
						m_adapterCallBackListener.onListenerCallBack(CMD_ONCHANGE_LIGHT, nPos_led_3, 1,sn_led_3);
				} else {
					if (m_adapterCallBackListener != null)
						m_adapterCallBackListener.onListenerCallBack(CMD_ONCHANGE_LIGHT, nPos_led_3, 2,sn_led_3);
				}
				break;
			}
		}
	};

	/**
	 * Attached to each device row container; reports CMD_ONLONG_CLICK with only the position,
	 * zeros for the other arguments.
	 */
	View.OnLongClickListener m_onItemLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int position = (Integer) v.getTag(R.id.smart_dev_position);
			if (m_adapterCallBackListener != null)
				m_adapterCallBackListener.onListenerCallBack(CMD_ONLONG_CLICK, position, 0, 0);
			// Returning true consumes the long press, so Android does not also deliver a click to
			// m_onItemClickListener.
			return true;
		}
	};

	/**
	 * Used only by the curtain buttons in getView, which always carry tag 8.
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			int nDevType = (Integer) view.getTag(R.id.sbtn_smart_dev_type);
			int position = (Integer) view.getTag(R.id.smart_dev_position);
			switch (nDevType) {
			// The control value tag (1, 2 or 3) is forwarded unchanged as the callback's third
			// argument.
			case 8:
				int nControl = (Integer) view.getTag(R.id.smart_dev_ctrl);
				if (m_adapterCallBackListener != null)
					m_adapterCallBackListener.onListenerCallBack(CMD_ONCHANGE_CURTAIN, position, nControl, 0);
				break;
			// Any view tagged with another type is reported as a plain CMD_ONCLICK for its
			// position.
			default:
				if (m_adapterCallBackListener != null)
					m_adapterCallBackListener.onListenerCallBack(CMD_ONCLICK, position, 0, 0);

				break;

			}
		}
	};
	/**
	 * Handles taps on the row container itself and reports CMD_ONCLICK for its position, whatever
	 * the device type.
	 */
	View.OnClickListener m_onItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag(R.id.smart_dev_position);
			if (m_adapterCallBackListener != null)
				m_adapterCallBackListener.onListenerCallBack(CMD_ONCLICK, position, 0, 0);
		}
	};
}
