/*
 * Renders a list of StructXmlParam items as Android list rows, choosing a layout for each item
 * from its XML value string and its numeric type. getView splits the value on "|". A null value
 * goes to displayXmlValueEmptyType, keyed by the item's type. One or two parts go to the one-row
 * or two-row builder, keyed by the text before the first comma. Three or more parts give a
 * title-only row. The builders write a new type back into the shared items through setType, so
 * rendering changes the caller's list. Row controls report taps and switch changes through the
 * CallBackListener, using the CMD_ codes and the row position; three tag-held view caches let some
 * rows reuse convertView.
 */
package com.adapter;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatalin.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.util.AlarmUtil;
import com.util.DeviceUtil;
import com.util.StringUtil;
import com.view.SlipButton;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class AdapterXmlParam extends BaseAdapter
{
	/**
	 * Receives every row event. Each send is guarded by a null check, so rows still work when no
	 * listener has been set.
	 */
	private CallBackListener m_callBackListener;
	/**
	 * When false, the edit-style rows hide their next arrow. It starts true, so arrows show until
	 * setContentEditMode(false) is called. NEA and HMA rows hide the arrow whatever this flag
	 * says.
	 */
	private boolean m_bIsEditMode = true;
	/**
	 * When true, both builders render S32 values the way they render NUM values. Otherwise S32
	 * falls through to the generic row.
	 */
	private boolean m_bIsNumberPage;
	/**
	 * Only the one-row builder reads this flag. When it is true, STR values use the full-text
	 * layout and are retyped to 1.
	 */
	private boolean m_bIsDisplayFull;
	/**
	 * These are indexes into the device area string, and they run in reverse: character 0 stands
	 * for area 4 and character 3 for area 1.
	 */
	private final int AREA_4_INDEX = 0;
	private final int AREA_3_INDEX = 1;
	private final int AREA_2_INDEX = 2;
	private final int AREA_1_INDEX = 3;
	/**
	 * A character equal to this one marks an area as selected in the device area string.
	 */
	private final char CHAR_SELECTED_AREA = '1';

	/**
	 * Command codes passed as the first argument of onVideoCallBack, so the listener can tell
	 * which kind of row control fired.
	 */
	public static final int CMD_SLBUTTON = 0;
	public static final int CMD_LAYOUT_BUTTON_CLICK = 1;
	public static final int CMD_CLICK_ADD = 2;
	public static final int CMD_CLICK_INFO = 3;
	public static final int CMD_CLICK_NEXT = 4;

	/**
	 * Held as given, not copied. getCount reads its size on each call, and the builders call
	 * setType on its items, so the caller and the adapter share the same objects.
	 */
	private List<StructXmlParam> m_listXmlParam;
	private Context m_context;
	private LayoutInflater m_inflater;
	
	public AdapterXmlParam(Context context, List<StructXmlParam> listParam)
	{
		m_context = context;
		m_inflater = LayoutInflater.from(context);
		m_listXmlParam = listParam;
		// Both flags start false. Edit mode starts true from its field initializer.
		m_bIsDisplayFull = false;
		m_bIsNumberPage = false;
	}

	/**
	 * Only rows built after this call see the new value. Visible rows change only when the list is
	 * refreshed, because this setter does not call notifyDataSetChanged.
	 */
	public void setIsNumberPage(boolean isNumberPage)
	{
		m_bIsNumberPage = isNumberPage;
	}

	public void setContentEditMode(boolean editMode)
	{
		m_bIsEditMode = editMode;
	}

	@Override
	public int getCount()
	{
		return m_listXmlParam.size();
	}

	/**
	 * Returns the position itself, boxed as an Integer, not the StructXmlParam at that position.
	 * getItemId also returns the position.
	 */
	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * The row listeners read this field when an event happens, not when the row is built. A
	 * listener set after the rows exist therefore still receives their events.
	 */
	public void setCallBackListener(CallBackListener callBackListener)
	{
		this.m_callBackListener = callBackListener;
	}
	
	/**
	 * 设置此适配器是否完整显示STR类型的文字内容
	 * 
	 * @param display true则显示所有文字,false则反之
	 */
	public void setTextDisplayFull(boolean display){
		m_bIsDisplayFull = display;
	}

	/**
	 * Picks the row builder. Example: "BOL|T" splits into two parts, so it goes to a builder with
	 * the type text "BOL". Example: "A|B|C" has three parts, so it gets a title-only row with its
	 * type forced to 1. Example: a null value is dispatched on the item's stored type instead.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		int type = m_listXmlParam.get(position).getType();

		if (null == m_listXmlParam.get(position).getXmlVal())
		{
			view = displayXmlValueEmptyType(type, convertView, position);
		}
		else
		{
			// The pipe must be escaped because split takes a regex. Java drops trailing empty
			// strings, so "NUM|" yields one part, and the builder leaves the content text blank.
			String[] valueArray = m_listXmlParam.get(position).getXmlVal().split("\\|");
			if (valueArray.length == 2 || valueArray.length == 1)
			{
				// Display type 101 selects the two-row builder. Every other display type uses the
				// one-row builder.
				if (m_listXmlParam.get(position).getDisplayType() == 101)
				{
					view = displayTwoParaTwoRow(valueArray, type, position, convertView);
				}
				else
				{
					view = displayTwoParaOneRow(valueArray, type, position, convertView);
				}
			}
			else
			{
				// Too many parts to read as a type and a value, so only the option name is shown.
				// The item is retyped to 1.
				m_listXmlParam.get(position).setType(1);
				view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
				TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
				tvTitle.setText(m_listXmlParam.get(position).getOptionName());

				ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);
				if (!m_bIsEditMode)
				{
					ivNext.setVisibility(View.INVISIBLE);
				}
			}
		}
		return view;
	}
	
	/**
	 * Formats a raw "type|value" string for display. Examples: "HMA|12.30" gives "12:30", and
	 * "MAC|00.11.22.33.44.55" gives "00-11-22-33-44-55". Another type with two parts returns only
	 * its second part. Input that does not split into exactly two parts comes back unchanged, and
	 * null returns null.
	 */
	private String DataFormatConvert(String strInput)
	{
		if (null == strInput)
		{
			return null;
		}
		String[] arrays = strInput.split("\\|");
		if (arrays.length == 2)
		{
			String strResult = arrays[1];
			final String xmlType = arrays[0].split(",")[0];
			if (xmlType.equals("HMA"))
			{
				if (arrays.length == 2)
				{
					arrays = arrays[1].split("\\.");
					// If the HMA value does not split into exactly two dot-separated pieces,
					// control falls through to return the raw second part.
					if (arrays.length == 2)
					{
						StringBuffer result = new StringBuffer();
						result.append(arrays[0]);
						result.append(":");
						result.append(arrays[1]);
						return result.toString();
					}
				}
			}
			else if (xmlType.equals("MAC"))// 00-00-00-00-00-00
			{
				arrays = arrays[1].split("\\.");
				// A MAC value needs exactly six dot-separated pieces to be joined with dashes. Any
				// other count returns the raw second part.
				if (arrays.length == 6)
				{
					StringBuffer result = new StringBuffer();
					result.append(arrays[0]).append("-");
					result.append(arrays[1]).append("-");
					result.append(arrays[2]).append("-");
					result.append(arrays[3]).append("-");
					result.append(arrays[4]).append("-");
					result.append(arrays[5]);
					return result.toString();
				}
			}

			return strResult;
		}
		return strInput;
	}

	/**
	 * 获取Xml值为空时的视图
	 * 
	 * @param type
	 *            显示类型
	 * @param convertView
	 *            布局
	 * @return 视图
	 */
	private View displayXmlValueEmptyType(int type, View convertView,
			int position)
	{
		View view;
		// Builds a row for an item with no XML value, choosing by the item's type. Only switch
		// rows of type 14, log rows of type 19 and Wi-Fi rows of type 33 reuse convertView. Every
		// other type inflates a fresh view on each call.
		if (type == 4)
		{
			view = m_inflater.inflate(R.layout.item_ma_empty, null);
		}
		else if (type == 27)
		{
			view = m_inflater.inflate(R.layout.item_ma_empty_with_para, null);
		}
		else if (type == 16)
		{
			view = m_inflater.inflate(R.layout.item_simple_text_button, null);

			TextView tvName = (TextView) view.findViewById(R.id.tv_title);
			tvName.setText(m_listXmlParam.get(position).getOptionName());
			
			view.findViewById(R.id.layout_button).setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (null != m_callBackListener)
							{
								// Position 0 and null data are sent whatever row was clicked.
								m_callBackListener.onVideoCallBack(CMD_LAYOUT_BUTTON_CLICK, 0, null);
							}
						}
					});
			
		}
		else if (type == 17)
		{
			view = m_inflater.inflate(R.layout.item_simple_tips_head, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_name);
			tvTitle.setText(m_listXmlParam.get(position).getOptionName());
		}
		else if(type == 14 || type == 12)
		{
		    SwitchViewCache cache;
		    // Type 12 always inflates a new view and never reuses convertView. Type 14 reuses
		    // convertView only when it is a switch row (tagged with a SwitchViewCache).
		    if (type == 12 || convertView == null || !(convertView.getTag() instanceof SwitchViewCache))
		    {
				view = m_inflater.inflate(R.layout.item_setting_smart_switch,null);
				cache = new SwitchViewCache(view);
				view.setTag(cache);
			}
			else
			{
				view = convertView;
				cache = (SwitchViewCache) view.getTag();
			}
			
			TextView tvName = cache.getTitleView();
			tvName.setText(m_listXmlParam.get(position).getOptionName());

			// Type 12 hides the title; a type 14 row shows it again in a reused type 12 view.
			tvName.setVisibility(type == 12 ? View.GONE : View.VISIBLE);
			
			// The switch state comes from a separate status value, not from the empty XML value.
			// Any exception while reading or parsing it leaves status 0, which shows the off image
			// with the switch off.
			String statusXmlVal = m_listXmlParam.get(position).getSwitchStatusXmlVal();
			
			int status = 0;
			
			try 
			{
				status = Integer.parseInt(XmlDevice.getLabelResult(statusXmlVal));
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			ImageView ivStatus = cache.getStatusView();
			// Only status 1 shows the on image, and status 2 shows the unknown image. Status 0,
			// status 3 and every other value show the off image.
			switch(status)
			{
			case 0:
				ivStatus.setImageResource(R.drawable.device_colorlight_off);
				break;
				
			case 1://开
				ivStatus.setImageResource(R.drawable.device_colorlight_on);
				break;
				
			case 2://未知
				ivStatus.setImageResource(R.drawable.device_colorlight_unknown);
				break;
				
			case 3://从机未注册
				ivStatus.setImageResource(R.drawable.device_colorlight_off);
				break;
				
			default :
				ivStatus.setImageResource(R.drawable.device_colorlight_off);
				break;
			}
			
			SlipButton sbEnable = cache.getButtonView();
	   
			sbEnable.setSelect((status ==1?true:false));   //   status 为  1 时, 开关按钮打开
			// The position is stored on the button's tag, and the listener reads it at change
			// time. This keeps a reused view reporting the row it currently shows.
			sbEnable.setTag(position);
	  
			sbEnable.setOnChangedListener(new SlipButton.OnChangedListener() {
				@Override
				public void OnChanged(View v, boolean CheckState) 
				{
					int position = (Integer)v.getTag();
					StructXmlParam xmlParam = m_listXmlParam.get(position);
					// The item's enable flag is updated before the callback fires. This row sends
					// plain "T" or "F", unlike the BOL rows, which send "BOL|T" or "BOL|F".
					xmlParam.setBtnEnable(CheckState);
					
					if (CheckState)
					{
						if (null != m_callBackListener)
						{
							m_callBackListener.onVideoCallBack(CMD_SLBUTTON, position, "T");
						}
					}
					else
					{
						 if (null != m_callBackListener)
							{
								m_callBackListener.onVideoCallBack(CMD_SLBUTTON, position, "F");
							}
					}
				}
			});

			
			TextView tips = cache.getStatusTextView();
			
			// Status 3 replaces the switch with a text tip. Every other status restores the switch
			// and hides the tip, because a reused view may have been left in the status-3 state.
			if(status == 3)
			{
				tips.setText(m_context.getString(R.string.all_unregister));
				tips.setVisibility(View.VISIBLE);
					
				sbEnable.setVisibility(View.GONE);
			}
			else
			{
				tips.setVisibility(View.GONE);
				sbEnable.setVisibility(View.VISIBLE);
			}
		}
		else if (type == 19)
		{
			// Log row. Its fields come from the item's label map, not from the XML value, and each
			// label is optional.
			StructXmlParam param = m_listXmlParam.get(position);
			
			HashMap<String, String> listMapLabel = param.getMapLabel();
			long devType = param.getDevType();
			
			ViewCacheLog cacheLog;

			if (convertView == null || !(convertView.getTag() instanceof ViewCacheLog))
			{
				// The layout depends on the device type, but it is chosen only when a new view is
				// inflated. A reused log view keeps the layout it was first inflated with.
				if (DeviceUtil.checkIsMaxPanel(devType) || DeviceUtil.checkIsGsm4A(devType) || DeviceUtil.checkIsGsm4B(devType))
				{
					convertView = m_inflater.inflate(R.layout.item_system_logs_ex, null);
				}
				else
				{
					convertView = m_inflater.inflate(R.layout.item_system_logs, null);
				}
				cacheLog = new ViewCacheLog(convertView);
				convertView.setTag(cacheLog);
			}
			else
			{
				cacheLog = (ViewCacheLog) convertView.getTag();
			}

			// Log numbers are 1-based: position 0 shows "1".
			cacheLog.getLogIdView().setText(String.valueOf(position + 1));
			// A reused row keeps none of the previous row's labels that this row lacks.
			cacheLog.getLogTimeView().setText("");
			cacheLog.getLogEventView().setText("");
			cacheLog.getLogAreaView().setText("");
			// getLogZoneView returns null when the inflated layout has no zone view, so every use
			// of it is checked.
			if (cacheLog.getLogZoneView() != null)
			{
				cacheLog.getLogZoneView().setText("");
			}
			
			if (listMapLabel.containsKey("Time"))
			{
				TextView tvTime = cacheLog.getLogTimeView();
				String dateTime = listMapLabel.get("Time");
				// The time is set only when formatting gives non-empty text. Otherwise the field
				// keeps the empty text from the reset above.
				String strTime = StringUtil.formatDateTime(XmlDevice.getLabelResult(dateTime));
				if (!TextUtils.isEmpty(strTime))
				{
					tvTime.setText(strTime);
				}
			}

			if (listMapLabel.containsKey("Event"))
			{
				String event = listMapLabel.get("Event");
				String eventStr = XmlDevice.getLabelResult(event);
				TextView tvEvent = cacheLog.getLogEventView();
				// A non-empty event code is mapped to text by AlarmUtil. An empty one shows the
				// alarm_wrong string.
				if (!TextUtils.isEmpty(eventStr))
				{
					tvEvent.setText(AlarmUtil.getAlarmString(eventStr));
				}
				else
				{
					tvEvent.setText(m_context.getString(R.string.alarm_wrong));
				}
			}
			
			if (listMapLabel.containsKey("Area"))
			{
				String areaStr = listMapLabel.get("Area");
				String areaNo = XmlDevice.getLabelResult(areaStr);
				if (!TextUtils.isEmpty(areaNo))
				{
					cacheLog.getLogAreaView().setText(areaNo);
				}
			}

			if (listMapLabel.containsKey("Zone"))
			{
				String zoneStr = listMapLabel.get("Zone");
				String zoneNo = XmlDevice.getLabelResult(zoneStr);
				if (!TextUtils.isEmpty(zoneNo))
				{
					// Zone is handled after area. In a layout without a zone view, the zone number
					// overwrites the area just written into the area view.
					if (cacheLog.getLogZoneView() != null)
					{
						cacheLog.getLogZoneView().setText(zoneNo);
					}
					else
					{
						cacheLog.getLogAreaView().setText(zoneNo);
					}
				}
			}
			view = convertView;
		}
		else if(type == 20){
			// A two-pair text row with a 1-based number, optional device area tip and optional
			// weekday markers. It is always inflated fresh.
			view = m_inflater
					.inflate(R.layout.item_ma_pair_text, null); 
			
			TextView tvNum = (TextView)view.findViewById(R.id.tv_num); 
			TextView tvName = (TextView)view.findViewById(R.id.tv_title);
			TextView tvOpen = (TextView)view.findViewById(R.id.tv_content);
			
			TextView tvName1 = (TextView)view.findViewById(R.id.tv_title_download);
			TextView tvOpen1 = (TextView)view.findViewById(R.id.tv_content_sub);
			
			TextView tips  =(TextView)view.findViewById(R.id.tv_tip);
			
			tvNum.setText(String.valueOf(position+1));
			tvName.setText(m_listXmlParam.get(position).getTitle());
			tvOpen.setText(XmlDevice.getLabelResult(m_listXmlParam.get(position).getContent()));
			
			tvName1.setText(m_listXmlParam.get(position).getTitle2());
			tvOpen1.setText(XmlDevice.getLabelResult(m_listXmlParam.get(position).getContent2()));
			
		     
			 String devArea = m_listXmlParam.get(position).getDevArea();  
			// 显示设备所属区域
			if(!TextUtils.isEmpty(devArea)){
			
				tips.setVisibility(View.VISIBLE);
			
				String area="";
				area = m_context.getString(R.string.max_area)+" ";
				char[] chars = devArea.toCharArray();
				// The loop walks from the last character to the first, and only indexes 0 to 3
				// have cases, so characters after the fourth are ignored. Example: "1010" appends
				// "2 ," at i=2 and then "4 ," at i=0, giving "label 2 ,4 ,".
				for(int i =chars.length-1;i >=0;i--)
				{
					switch(i)
					{
					case AREA_4_INDEX:
						if(chars[AREA_4_INDEX] == CHAR_SELECTED_AREA)
							area += "4 ,";
						break;
						
					case AREA_3_INDEX:
						if(chars[AREA_3_INDEX] == CHAR_SELECTED_AREA)
							area += "3 ,";
						break;
						
					case AREA_2_INDEX:
						if(chars[AREA_2_INDEX] == CHAR_SELECTED_AREA)
							area += "2 ,";
						break;
						
					case AREA_1_INDEX:
						if(chars[AREA_1_INDEX] == CHAR_SELECTED_AREA)
							area += "1 ,";
						break;
						
					}
					
				}
				
				// Strips one trailing comma, so the example becomes "label 2 ,4 ". When no area is
				// selected, the text ends in the space after the label and nothing is stripped.
				if(area.lastIndexOf(",")==area.length()-1)
				{
					area = area.substring(0,area.length()-1);
				}
				
				tips.setText(area);
			}
			
			String week = m_listXmlParam.get(position).getWeek();
			
			if(!TextUtils.isEmpty(week)){
			
				view.findViewById( R.id.ll_week).setVisibility( View.VISIBLE);
			
				TextView tvSun = (TextView) view.findViewById( R.id.tv_sun);
				TextView tvMon = (TextView) view.findViewById( R.id.tv_mon);
				TextView tvTues = (TextView) view.findViewById( R.id.tv_tues);
				TextView tvWed = (TextView) view.findViewById( R.id.tv_wed);
				TextView tvThur = (TextView) view.findViewById( R.id.tv_thur);
				TextView tvFir = (TextView) view.findViewById( R.id.tv_fri);
				TextView tvSat = (TextView) view.findViewById( R.id.tv_sat);
				
				// The array runs in reverse weekday order: chars[0] drives Saturday and chars[6]
				// drives Sunday. The week string must hold at least seven characters, and only the
				// first seven are read. Example: "1000001" selects Saturday and Sunday.
				TextView[] selectedTv = {tvSat,tvFir,tvThur,tvWed,tvTues,tvMon,tvSun};
				
				char[] chars = week.toCharArray();
				
				for(int i =0;i < 7;i++)
				{
					selectedTv[i].setSelected(chars[i]=='1'?true:false);
				}
			}
		}
		else if (type == 26)
		{
			// Search result row showing the Did and Ip labels. Both the info button and the whole
			// info layout send CMD_CLICK_INFO with the row index taken from the tag.
			view = m_inflater.inflate(R.layout.item_ma_search_dev, null);
			TextView tvIp = (TextView) view.findViewById(R.id.tv_ip);
			TextView tvDid = (TextView) view.findViewById(R.id.tv_did);

			HashMap<String, String> listMapLabel = m_listXmlParam.get(position)
					.getMapLabel();
			if (listMapLabel.containsKey("Did"))
			{
				tvDid.setText(XmlDevice.getStrResult(listMapLabel.get("Did")));
			}

			if (listMapLabel.containsKey("Ip"))
			{
				tvIp.setText(XmlDevice.getStrResult(listMapLabel.get("Ip")));
			}

			Button btnDevice = (Button) view.findViewById(R.id.btn_info);
			btnDevice.setTag(position);
			btnDevice.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int index = (Integer) v.getTag();
					if (null != m_callBackListener)
					{
						m_callBackListener.onVideoCallBack(CMD_CLICK_INFO,
								index, null);
					}
				}
			});
			LinearLayout layoutInfo = (LinearLayout) view
					.findViewById(R.id.layout_info);
			layoutInfo.setTag(position);
			layoutInfo.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int index = (Integer) v.getTag();
					if (null != m_callBackListener)
					{
						m_callBackListener.onVideoCallBack(CMD_CLICK_INFO,
								index, null);
					}
				}
			});

		}
		else if (type == 22)
		{
			// Video channel row. The stored channel is shown one higher, so a stored 0 shows as
			// "1".
			view = m_inflater.inflate(R.layout.item_video_ch, null);
			TextView tvChannel = (TextView) view.findViewById(R.id.tv_ch);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			TextView tvIp = (TextView) view.findViewById(R.id.tv_ip);
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);
			LinearLayout layoutIp = (LinearLayout) view.findViewById(R.id.layout_ip);

			HashMap<String, String> listMapLabel = m_listXmlParam.get(position).getMapLabel();
			if (listMapLabel.containsKey("Ch")
					&& listMapLabel.get("Ch") != null)
			{
				int value = XmlDevice.getS32Value(listMapLabel.get("Ch"));
				value++;
				tvChannel.setText("" + value);
			}
			if (listMapLabel.containsKey("Name")
					&& listMapLabel.get("Name") != null)
			{
				tvName.setText(XmlDevice.getStrResult(listMapLabel.get("Name")));
			}
			if (listMapLabel.containsKey("Mode")
					&& listMapLabel.get("Mode") != null)
			{
				int value = XmlDevice.getS32Value(listMapLabel.get("Mode"));
				// Mode 1 with an Ip label shows the address and the arrow. Any other mode hides
				// the address layout and the arrow. Mode 1 without Ip leaves the layout's default
				// visibility.
				if (value == 1)
				{
					if (listMapLabel.containsKey("Ip")
							&& listMapLabel.get("Ip") != null)
					{
						ivNext.setVisibility(ImageView.VISIBLE);
						tvIp.setText(
								XmlDevice.getStrResult(listMapLabel.get("Ip")));
					}
				}
				else
				{
					layoutIp.setVisibility(View.INVISIBLE);
					ivNext.setVisibility(ImageView.INVISIBLE);
				}
			}
		}
		else if (type == 23)
		{
			// The add button sends CMD_CLICK_ADD with the row position read from its tag.
			view = m_inflater.inflate(R.layout.item_ma_string_with_add, null);
			TextView tvIp = (TextView) view.findViewById(R.id.tv_ip);
			tvIp.setText(m_listXmlParam.get(position).getContent());

			Button btnAdd = (Button) view.findViewById(R.id.btn_add);
			btnAdd.setTag(position);
			btnAdd.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int index = (Integer) v.getTag();
					if (null != m_callBackListener)
					{
						m_callBackListener.onVideoCallBack(CMD_CLICK_ADD, index,
								null);
					}
				}
			});
		}
		else if (type == 24)
		{
			view = m_inflater.inflate(R.layout.item_content_three_column, null);
			TextView tv1 = (TextView) view.findViewById(R.id.tv1);
			TextView tv2 = (TextView) view.findViewById(R.id.tv2);
			TextView tv3 = (TextView) view.findViewById(R.id.tv3);
			tv1.setText(m_listXmlParam.get(position).getTitle());
			tv2.setText(m_listXmlParam.get(position).getContent());
			tv3.setText(m_listXmlParam.get(position).getContent2());
		}
		else if(type == 33)
		{
			ViewWifiList HolderAddrItem;
			// Reuses convertView only when its tag is a ViewWifiList. Otherwise a view of another
			// row type could be handed in, and the cast would fail.
			if (convertView == null || !(convertView.getTag() instanceof ViewWifiList))
			{
				convertView = m_inflater.inflate(R.layout.item_wifi_ssid, null);
				HolderAddrItem = new ViewWifiList(convertView);
				convertView.setTag(HolderAddrItem);
			}
			else
			{
				HolderAddrItem = (ViewWifiList) convertView.getTag();
			}
			
			HashMap<String, String> hashValue = m_listXmlParam.get(position).getMapLabel();
				
			TextView tvName = HolderAddrItem.getTitleView();
			ImageView ivWifiImg = HolderAddrItem.getWifiImgView();
			if (hashValue.containsKey("Ssid"))
			{
				String content = XmlDevice.getStrValue(hashValue.get("Ssid"));
				tvName.setText(content);
			}

			if (hashValue.containsKey("Signal"))
			{
				int value = XmlDevice.getS32Value(hashValue.get("Signal"));
				// Signal thresholds: above 70 shows the full icon, 31 to 70 shows the two-bar
				// icon, and 30 or below shows the one-bar icon. Example: 71 gives full, 70 gives
				// two bars, 30 gives one bar.
				if (value > 70)
				{
					ivWifiImg.setImageResource(R.drawable.all_wifi_img);
				}
				else if (value > 30)
				{
					ivWifiImg.setImageResource(R.drawable.all_wifi_two);
				}
				else
				{
					ivWifiImg.setImageResource(R.drawable.all_wifi_img_one);
				}
			}

			view = convertView;
		}
		else {
			// Any type not handled above becomes an editable title-only row retyped to 1.
			m_listXmlParam.get(position).setType(1);
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView textView = (TextView) view.findViewById(R.id.tv_title);
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);
			if (!m_bIsEditMode)
			{
				ivNext.setVisibility(View.INVISIBLE);
			}
			textView.setText(m_listXmlParam.get(position).getOptionName());
		}
		return view;
	}

	/**
	 * 获取双数据单行类型的视图
	 * 
	 * @param arrayPara
	 *            xml数据
	 * @param type
	 *            类型
	 * @return 视图
	 */
	private View displayTwoParaOneRow(String[] arrayPara, int type,
			int position, View convertView)
	{
		// The type text is everything before the first comma of the first part. Each branch sets
		// the item's type before inflating. Branch order matters: the STR full-display branch
		// comes before the STR type 25 branch, so a type 25 row shows its title and is retyped to
		// 1 while full display is on.
		View view;
		final String xmlType = arrayPara[0].split(",")[0];

		if (xmlType.equals("MAC"))
		{
			m_listXmlParam.get(position)
					.setType(1);
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);

			if (!m_bIsEditMode)
			{
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvTitle.setText(m_listXmlParam.get(position).getOptionName());

			if (2 == arrayPara.length)
			{
				// The raw MAC value is shown as stored. Only the two-row builder formats it with
				// dashes.
				tvContent.setText(arrayPara[1]);
			}
		}
		else if (xmlType.equals("BOL")) // Boolean
		{
			m_listXmlParam.get(position)
					.setType(2);
			view = m_inflater.inflate(R.layout.item_ma_enable_slide, null);
			TextView tvName = (TextView) view.findViewById(R.id.tv_item_title);
			tvName.setText(m_listXmlParam.get(position).getOptionName());
			SlipButton sbEnable = (SlipButton) view
					.findViewById(R.id.sbtn_zone_bypass);
			if (arrayPara.length == 2)
			{
				// The switch is on only when the value is exactly "T". Any other value, or a
				// missing value, leaves the layout's default state.
				sbEnable.setSelect(arrayPara[1].equals("T"));
			}
			sbEnable.setTag(position);
			sbEnable.setOnChangedListener(new SlipButton.OnChangedListener()
			{
				@Override
				public void OnChanged(View v, boolean CheckState)
				{
					// Unlike the type 12 and 14 switch, this listener does not update the item. It
					// only reports "BOL|T" or "BOL|F" with the position taken from the tag.
					int position = (Integer) v.getTag();
					if (CheckState)
					{
						if (null != m_callBackListener)
						{
							m_callBackListener.onVideoCallBack(CMD_SLBUTTON,
									position, "BOL|T");
						}
					}
					else
					{
						if (null != m_callBackListener)
						{
							m_callBackListener.onVideoCallBack(CMD_SLBUTTON,
									position, "BOL|F");
						}
					}
				}
			});
		}
		else if (xmlType.equals("NEA"))
		{
			m_listXmlParam.get(position)
					.setType(7);
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvName = (TextView) view.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			tvName.setText(m_listXmlParam.get(position).getOptionName());
			if (arrayPara.length == 2)
			{
				tvContent.setText(arrayPara[1]);
			}
			// NEA rows always hide the arrow, whatever the edit mode.
			view.findViewById(R.id.iv_next).setVisibility(View.INVISIBLE);
		}
		else if (xmlType.equals("PWD"))
		{
			m_listXmlParam.get(position)
					.setType(1);
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvName = (TextView) view.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);

			if (!m_bIsEditMode)
			{
				ivNext.setVisibility(View.INVISIBLE);
			}

			tvName.setText(m_listXmlParam.get(position).getOptionName());
			if (arrayPara.length == 2)
			{
				tvContent.setText(arrayPara[1]);
			}
			// The input type flags make the content field render as a masked password, not as
			// plain text.
			tvContent
					.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_CLASS_TEXT);// 转为密码
		}
		else if (xmlType.equals("TYP"))
		{
			m_listXmlParam.get(position).setType(3);
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvName = (TextView) view.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);

			if (!m_bIsEditMode)
			{
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvName.setText(m_listXmlParam.get(position).getOptionName());

			// The selected index defaults to 0 when the value is missing or not a number, so the
			// first selector name shows. Example: "TYP|2" with three names shows the third name
			// and records selection 2. The selection is recorded only when the name is actually
			// shown.
			int pos = 0;
			try
			{
				if (arrayPara.length == 2)
				{
					pos = Integer.parseInt(arrayPara[1]);
				}
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			if (m_listXmlParam.get(position).getSelectorNames() != null)
			{
				if (pos < m_listXmlParam.get(position).getSelectorNames().length)
				{
					tvContent.setText(m_listXmlParam.get(position).getSelectorNames()[pos]);
					m_listXmlParam.get(position).setSelPosition(pos);
				}
			}
		}
		else if (xmlType.equals("ENU"))
		{
			m_listXmlParam.get(position).setType(30);
			
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvName = (TextView) view.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);

			if (!m_bIsEditMode)
			{
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvName.setText(m_listXmlParam.get(position).getOptionName());
			// Unlike the other branches, this one passes the whole unsplit XML value to the
			// XmlDevice helpers. An index outside the names array leaves the content blank.
			final String strString = m_listXmlParam.get(position).getXmlVal();
			String[] selectNames = XmlDevice.getEnumResultArray(strString);
			int selectPos = XmlDevice.getEnumSelectPos(strString);
			if (selectNames != null
					&& selectPos < selectNames.length
					&& selectPos >= 0)
			{
				tvContent.setText(selectNames[selectPos]);
			}
		}
		else if (xmlType.equals("DTA")) // 时间
		{
			// Date rows are retyped to 15. Their arrow is not touched, so it keeps the layout's
			// default visibility.
			m_listXmlParam.get(position).setType(15);
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			tvTitle.setText(m_listXmlParam.get(position).getOptionName());
			if (arrayPara.length == 2)
			{
				tvContent.setText(StringUtil.formatDateTime(arrayPara[1]));
			}
		}
		else if (xmlType.equals("NUM") || (xmlType.equals("S32") && m_bIsNumberPage))
		{
			m_listXmlParam.get(position).setType(1);
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvName = (TextView) view.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);

			if (!m_bIsEditMode)
			{
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvName.setText(m_listXmlParam.get(position).getOptionName());

			if (arrayPara.length == 2)
			{
				// Scaling applies only in this one-row builder. The two-row builder shows NUM
				// values unscaled.
				if (m_listXmlParam.get(position).isNumScale())
				{
					int scale = m_listXmlParam.get(position).getNumScale();
					int value = Integer.parseInt(arrayPara[1]);
					// Scale is a power of ten that gives the number of decimals. Example: value 125
					// with scale 10 shows "12.5", 105 with scale 100 "1.05", -15 with scale 10
					// "-1.5". The value must parse as an int.
					String strValue = BigDecimal.valueOf(value, String.valueOf(scale).length() - 1).toPlainString();
					tvContent.setText(strValue);
				}
				else
				{
					tvContent.setText(arrayPara[1]);
				}
			}
		}
		else if (xmlType.equals("HMA"))
		{
			// HMA shows the raw second part, without the colon formatting done by
			// DataFormatConvert. The arrow is always hidden.
			m_listXmlParam.get(position).setType(18);
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);

			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);
			ivNext.setVisibility(View.INVISIBLE);

			tvTitle.setText(m_listXmlParam.get(position).getOptionName());
			if (arrayPara.length == 2)
			{
				tvContent.setText(arrayPara[1]);
			}
		}
		else if (xmlType.equals("STR") && m_bIsDisplayFull)
		{
			m_listXmlParam.get(position).setType(1);
			view = m_inflater.inflate(R.layout.item_simple_text_full_display,
					null);
			TextView tvName = (TextView) view.findViewById(R.id.tv_title);
			tvName.setText(m_listXmlParam.get(position).getOptionName());
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);

			if (arrayPara.length == 2)
			{
				tvContent.setText(arrayPara[1]);
			}
		}
		else if (xmlType.equals("UTF"))
		{
			m_listXmlParam.get(position)
					.setType(1);
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);

			if (!m_bIsEditMode)
			{
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvTitle.setText(m_listXmlParam.get(position).getOptionName());
			if (arrayPara.length == 2)
			{
				// The content is converted by StringUtil.HexStringToFormatCode with the charset
				// name "UTF-8". The GBA branch below does the same with "GB2312".
				String encodeFormat = "UTF-8";
				String strUtf8 = StringUtil.HexStringToFormatCode(arrayPara[1],
						encodeFormat);
				tvContent.setText(strUtf8);
			}
		}
		else if (xmlType.equals("GBA"))
		{
			m_listXmlParam.get(position)
					.setType(1);
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);

			if (!m_bIsEditMode)
			{
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvTitle.setText(m_listXmlParam.get(position).getOptionName());
			if (arrayPara.length == 2)
			{
				String encodeFormat = "GB2312";
				String strUtf8 = StringUtil.HexStringToFormatCode(arrayPara[1],
						encodeFormat);
				tvContent.setText(strUtf8);
			}
		}
		else if (xmlType.equals("STR") && type == 25)
		{
			// Type 25 STR rows hide the title, show only the content, and keep their stored type.
			view = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
			TextView tvName = (TextView) view.findViewById(R.id.tv_title);
			tvName.setVisibility(View.GONE);
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);

			if (arrayPara.length == 2)
			{
				tvContent.setText(arrayPara[1]);
			}
		}
		else if(xmlType.equals("BIT"))
		{
			// BIT rows show only the title. The content is cleared and removed from the layout,
			// and the item is retyped to 21.
			m_listXmlParam.get(position).setType(21);

			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);

			if (!m_bIsEditMode)
			{
				ivNext.setVisibility(View.INVISIBLE);
			}
		
			tvContent.setText("");
			
			tvContent.setVisibility( View.GONE);
			
			tvTitle.setText(m_listXmlParam.get(position).getOptionName());
		} 
		else {
			m_listXmlParam.get(position).setType(1);
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);
			// This generic branch is the only one that also hides the arrow for items marked not
			// editable.
			if (!m_bIsEditMode || !m_listXmlParam.get(position).isEdit())
			{
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvTitle.setText(m_listXmlParam.get(position).getOptionName());
			if (arrayPara.length == 2)
			{
				tvContent.setText(arrayPara[1]);
			}
		}
		return view;
	}

	/**
	 * 获取双数据双行类型的视图
	 * 
	 * @param arrayPara
	 *            xml数据
	 * @param type
	 *            类型
	 * @return 视图
	 */
	private View displayTwoParaTwoRow(String[] arrayPara, int type,
			int position, View convertView)
	{
		// The two-row layout is inflated up front. The UTF and GBA branches replace it with the
		// simple edit layout, so those rows look the same as in the one-row builder. No branch
		// here attaches a listener.
		View view;
		final String xmlType = arrayPara[0].split(",")[0];
		view = m_inflater.inflate(R.layout.item_two_row_text, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);

		if (xmlType.equals("MAC"))
		{
			m_listXmlParam.get(position).setType(1);
			tvTitle.setText(m_listXmlParam.get(position).getOptionName());

			if (2 == arrayPara.length)
			{
				// Passes the whole item value, not the split parts. Example:
				// "MAC|00.11.22.33.44.55" shows "00-11-22-33-44-55".
				tvContent.setText(DataFormatConvert(m_listXmlParam.get(position)
						.getXmlVal()));
			}
		}
		else if (xmlType.equals("BOL")) // Boolean
		{
			tvTitle.setText(m_listXmlParam.get(position).getOptionName());
			if (arrayPara.length == 2)
			{
				// "T" shows the all_yes string and any other value shows all_no. The BOL item's
				// type is not rewritten here.
				tvContent.setText(arrayPara[1].equals("T") ? m_context
						.getString(R.string.all_yes) : m_context
						.getString(R.string.all_no));
			}
		}
		else if (xmlType.equals("NEA"))
		{
			m_listXmlParam.get(position).setType(7);
			tvTitle.setText(m_listXmlParam.get(position).getOptionName());
			if (arrayPara.length == 2)
			{
				tvContent.setText(arrayPara[1]);
			}
		}
		else if (xmlType.equals("PWD"))
		{
			m_listXmlParam.get(position)
					.setType(1);
			tvTitle.setText(m_listXmlParam.get(position).getOptionName());
			if (arrayPara.length == 2)
			{
				tvContent.setText(arrayPara[1]);
			}
			tvContent
					.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
		}
		else if (xmlType.equals("TYP"))
		{
			m_listXmlParam.get(position).setType(3);
			tvTitle.setText(m_listXmlParam.get(position).getOptionName());
			int pos = 0;
			try
			{
				if (arrayPara.length == 2)
				{
					pos = Integer.parseInt(arrayPara[1]);
				}
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			if (m_listXmlParam.get(position).getSelectorNames() != null)
			{
				if (pos < m_listXmlParam.get(position).getSelectorNames().length)
				{
					tvContent.setText(m_listXmlParam.get(position)
							.getSelectorNames()[pos]);
					m_listXmlParam.get(position).setSelPosition(pos);
				}
			}
		}
		else if (xmlType.equals("DTA")) // 时间
		{
			m_listXmlParam.get(position).setType(15);
			tvTitle.setText(m_listXmlParam.get(position).getOptionName());
			if (arrayPara.length == 2)
			{
				tvContent.setText(StringUtil.formatDateTime(arrayPara[1]));
			}
		}
		else if (xmlType.equals("NUM")|| (xmlType.equals("S32") && m_bIsNumberPage))
		{
			m_listXmlParam.get(position).setType(1);
			tvTitle.setText(m_listXmlParam.get(position).getOptionName());
			if (arrayPara.length == 2)
			{
				// Numbers are shown as stored. The item's num scale is not applied in the two-row
				// builder.
				tvContent.setText(arrayPara[1]);
			}
		}
		else if (xmlType.equals("HMA"))
		{
			m_listXmlParam.get(position).setType(18);
			tvTitle.setText(m_listXmlParam.get(position).getOptionName());
			if (arrayPara.length == 2)
			{
				tvContent.setText(arrayPara[1]);
			}
		}
		else if(xmlType.equals("BIT"))
		{
			m_listXmlParam.get(position).setType(21);
			tvTitle.setText(m_listXmlParam.get(position).getOptionName());
			tvContent.setVisibility( View.GONE);
			tvContent.setText("");
		} 
		else if (xmlType.equals("UTF")) {
			m_listXmlParam.get(position).setType(1);
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvTitle1 = (TextView) view.findViewById(R.id.tv_title);
			TextView tvContent1 = (TextView) view.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);

			if (!m_bIsEditMode)
			{
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvTitle1.setText(m_listXmlParam.get(position).getOptionName());
			if (arrayPara.length == 2)
			{
				String encodeFormat = "UTF-8";
				String strUtf8 = StringUtil.HexStringToFormatCode(arrayPara[1],
						encodeFormat);
				tvContent1.setText(strUtf8);
			}
		}
		else if (xmlType.equals("GBA")) {
			m_listXmlParam.get(position).setType(1);
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvTitle1 = (TextView) view.findViewById(R.id.tv_title);
			TextView tvContent1 = (TextView) view.findViewById(R.id.tv_content);
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);

			if (!m_bIsEditMode)
			{
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvTitle1.setText(m_listXmlParam.get(position).getOptionName());
			if (arrayPara.length == 2)
			{
				String encodeFormat = "GB2312";
				String strUtf8 = StringUtil.HexStringToFormatCode(arrayPara[1],
						encodeFormat);
				tvContent1.setText(strUtf8);
			}
		} else {
			m_listXmlParam.get(position).setType(1);
			tvTitle.setText(m_listXmlParam.get(position).getOptionName());
			if (arrayPara.length == 2)
			{
				tvContent.setText(arrayPara[1]);
			}
		}
		return view;
	}

	/**
	 * Kept as the tag of a log row so that getView can recognise a reusable log view with
	 * instanceof. Each getter looks its child up on first use and keeps the result. A child
	 * missing from the layout stays null, so its lookup repeats on every call.
	 */
	public class ViewCacheLog
	{
		private View viewBase;
		private TextView tvLogId;
		private TextView tvLogTime;
		private TextView tvLogEvent;
		private TextView tvLogZone;
		private TextView tvLogArea;

		public ViewCacheLog(View convertView)
		{
			viewBase = convertView;
		}

		public TextView getLogIdView()
		{
			if (tvLogId == null)
			{
				tvLogId = (TextView) viewBase.findViewById(R.id.tv_log_id);
			}
			return tvLogId;
		}

		public TextView getLogTimeView()
		{
			if (tvLogTime == null)
			{
				tvLogTime = (TextView) viewBase.findViewById(R.id.tv_log_time);
			}
			return tvLogTime;
		}

		public TextView getLogEventView()
		{
			if (tvLogEvent == null)
			{
				tvLogEvent = (TextView) viewBase.findViewById(R.id.tv_log_event);
			}
			return tvLogEvent;
		}

		public TextView getLogZoneView()
		{
			if (tvLogZone == null)
			{
				tvLogZone = (TextView) viewBase.findViewById(R.id.tv_log_zone);
			}
			return tvLogZone;
		}

		public TextView getLogAreaView()
		{
			if (tvLogArea == null)
			{
				tvLogArea = (TextView) viewBase.findViewById(R.id.tv_log_area);
			}
			return tvLogArea;
		}
	}

	//////////////////////////////支持开关类型的缓存类
	public class SwitchViewCache
	{
		private View viewBase;
		private ImageView ivStatus;
		private TextView  tvName;
		private SlipButton sbEnable;	
		private TextView tvTips;
		
		public SwitchViewCache(View view)
		{
			viewBase = view;
		}
		
		public TextView getStatusTextView()
		{
			if (tvTips == null)
			{
				tvTips = (TextView) viewBase.findViewById(R.id.tv_status);
			}
			return tvTips;
		}
		
		public TextView getTitleView()
		{
			if (tvName == null)
			{
				tvName = (TextView) viewBase.findViewById(R.id.tv_name);
			}
			return tvName;
		}
		
		public ImageView getStatusView()
		{
			if (ivStatus == null)
			{
				ivStatus = (ImageView) viewBase.findViewById(R.id.iv_status);
			}
			return ivStatus;
		}
		
		public SlipButton getButtonView()
		{
			if (sbEnable == null)
			{
				sbEnable = (SlipButton) viewBase.findViewById(R.id.sbtn_switch);
			}
			return sbEnable;
		}
	}
	
	/**
	 * Tag of Wi-Fi rows. It lazily finds the SSID title and the signal icon, so reused rows skip
	 * the lookups.
	 */
	public class ViewWifiList
	{
		private View baseView;
		private TextView tvTitle;
		private ImageView ivWifiImg;
		
		public ViewWifiList(View view)
		{
			baseView = view;
		}
		
		public TextView getTitleView()
		{
			if (tvTitle == null)
			{
				tvTitle = (TextView) baseView.findViewById(R.id.tv_title);
			}
			return tvTitle;
		}
		
		public ImageView getWifiImgView()
		{
			if (ivWifiImg == null)
			{
				ivWifiImg = (ImageView) baseView.findViewById(R.id.iv_wifi_img);
			}
			return ivWifiImg;
		}
	}
}
