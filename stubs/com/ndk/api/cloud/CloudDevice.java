/*
 * Stand-in for one device behind the cloud servers of the native SDK (alarm panel, DVR/NVR, IPC, fish-eye
 * IPC, Android host): its GetDevList row, its parameter groups and lists, its zone -> camera links, and the
 * Host/Client/Home commands (and Android host JSON) it answers from that state. Loaded from
 * stubs/cloud-data.txt by Cloud. A command is added with one s_hmHandlers entry.
 */
package com.ndk.api.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

public class CloudDevice
{
	/** NMCallBack code of Android host JSON replies and frames (0xA10A). */
	public static final int CMD_ANDROID_HOST_JSON = 41226;

	/** A device command (Host/Client/Home). Returns the Err code. */
	interface Handler
	{
		String handle(CloudDevice device, CloudLink link, CloudXml.Msg msg, Cloud.Reply reply);
	}

	private static final Map<String, Handler> s_hmHandlers = new HashMap<String, Handler>();
	private static final AtomicLong s_s64AlarmId = new AtomicLong(System.currentTimeMillis());

	static
	{
		s_hmHandlers.put("Host/SetAlarmStatus", CloudDevice::setAlarmStatus);
		s_hmHandlers.put("Host/GetAlarmStatus", CloudDevice::getAlarmStatus);
		s_hmHandlers.put("Host/Reset", (d, l, m, r) -> d.reboot());
		s_hmHandlers.put("Host/ShutDown", (d, l, m, r) -> {
			d.m_cloud.execute(() -> d.setOnlineState(false));
			return Cloud.ERR_OK;
		});
		s_hmHandlers.put("Host/FactoryReset", (d, l, m, r) -> d.factoryReset());
		s_hmHandlers.put("Client/CheckUpdate", CloudDevice::checkUpdate);
		s_hmHandlers.put("Client/Update", CloudDevice::update);
		// Wireless siren enrolment: the panel learns one more siren (list WlWaring) and answers its number.
		s_hmHandlers.put("Host/ConfigWlWaring", (d, l, m, r) -> {
			LinkedHashMap<String, String> hmSiren = new LinkedHashMap<String, String>();
			hmSiren.put("Num", "S32|" + (d.list("WlWaring", true).size() + 1));
			d.list("WlWaring", true).add(hmSiren);
			r.m_hmFields.putAll(hmSiren);
			return Cloud.ERR_OK;
		});
		s_hmHandlers.put("Home/DevSearch", CloudDevice::devSearch);
		s_hmHandlers.put("Home/AddDev", CloudDevice::addDev);
		s_hmHandlers.put("Home/EditDev", CloudDevice::editDev);
		s_hmHandlers.put("Client/OnvifEdit", (d, l, m, r) -> d.editCh(m, true));
		s_hmHandlers.put("Client/WifiSuitEdit", (d, l, m, r) -> d.editCh(m, false));
		s_hmHandlers.put("Client/IpcOneKeyConfig", (d, l, m, r) -> d.oneKeyConfig());
		// The camera's privacy switch (video screens' function tab): Privacy of its list row and InfoType 7.
		s_hmHandlers.put("Client/SetPrivacy", (d, l, m, r) -> {
			d.setPrivacy(CloudXml.s32(m.m_hmFields.get("Privacy"), 0));
			return Cloud.ERR_OK;
		});
	}

	final Cloud m_cloud;
	final String m_strDevId;
	/** Fields of the device's GetDevList row (DevId first). */
	final LinkedHashMap<String, String> m_hmRow = new LinkedHashMap<String, String>();
	/** Client/GetX and SetX groups. */
	final LinkedHashMap<String, LinkedHashMap<String, String>> m_hmGroups = new LinkedHashMap<String, LinkedHashMap<String, String>>();
	/** Paged lists (GetSensorEx, GetChInfo, GetLog, Home/AreaDevList, ...) and Relate, HostArea, HostDev, LanCam. */
	final LinkedHashMap<String, List<LinkedHashMap<String, String>>> m_hmLists = new LinkedHashMap<String, List<LinkedHashMap<String, String>>>();
	/** The data file lines of this device, replayed by FactoryReset. */
	private final List<String[]> m_listLines = new ArrayList<String[]>();
	/** Link that started the Android host camera search (Cmd 85), until Cmd 86. */
	private CloudLink m_searchLink;
	/** Link that started Home/DevSearch, until its STOP. */
	private CloudLink m_devSearchLink;

	CloudDevice(Cloud cloud, String strDevId)
	{
		m_cloud = cloud;
		m_strDevId = strDevId;
		m_hmRow.put("DevId", "STR,16|" + strDevId);
	}

	/** One data file line: "Label", "Group.Label" or "List[]". */
	void load(String strKey, String strValue)
	{
		if (strKey.endsWith("[]"))
		{
			String strList = strKey.substring(0, strKey.length() - 2);
			m_hmLists.computeIfAbsent(strList, k -> new ArrayList<LinkedHashMap<String, String>>()).add(Cloud.parseRow(strValue));
		}
		else if (strKey.indexOf('.') > 0)
		{
			String strGroup = strKey.substring(0, strKey.indexOf('.'));
			m_hmGroups.computeIfAbsent(strGroup, k -> new LinkedHashMap<String, String>())
				.put(strKey.substring(strKey.indexOf('.') + 1), strValue);
		}
		else
		{
			m_hmRow.put(strKey, strValue);
		}
		m_listLines.add(new String[]{strKey, strValue});
	}

	LinkedHashMap<String, String> listRow()
	{
		LinkedHashMap<String, String> hmRow = new LinkedHashMap<String, String>(m_hmRow);
		// The online flag goes out as State too; the app's lists read DevState.
		hmRow.put("State", m_hmRow.get("DevState"));
		return hmRow;
	}

	boolean isOnlineState()
	{
		return CloudXml.s32(m_hmRow.get("DevState"), 0) == 1;
	}

	/** List strName; a list the device does not have is read as empty and made when written. */
	private List<LinkedHashMap<String, String>> list(String strName, boolean bCreate)
	{
		if (bCreate)
		{
			return m_hmLists.computeIfAbsent(strName, k -> new ArrayList<LinkedHashMap<String, String>>());
		}
		List<LinkedHashMap<String, String>> list = m_hmLists.get(strName);
		return list == null ? new ArrayList<LinkedHashMap<String, String>>() : list;
	}

	// ---------------------------------------------------------------- test API (any thread)

	/** Raises an alarm (Contact-ID event, e.g. "1131") on a zone: log row and Pat/InfoPush InfoType 1. */
	public void raiseAlarm(String strEvent, int s32Zone)
	{
		m_cloud.call(() -> {
			pushAlarm(strEvent, s32Zone, "");
			return null;
		});
	}

	/** Brings the device on or off line: DevState and Pat/InfoPush InfoType 2. */
	public void setOnline(boolean bOnline)
	{
		m_cloud.call(() -> {
			setOnlineState(bOnline);
			return null;
		});
	}

	/** Armed (0), disarmed (1) or stay (2) at the panel's keypad: AlarmState and InfoType 1 (3401 / 1401 / 3441). */
	public void keypad(int s32DevStatus)
	{
		m_cloud.call(() -> {
			m_hmRow.put("AlarmState", CloudXml.withValue(m_hmRow.get("AlarmState"), "" + new int[]{3, 1, 2}[s32DevStatus]));
			pushAlarm(new String[]{"3401", "1401", "3441"}[s32DevStatus], 0, "");
			return null;
		});
	}

	/** Area s32Area of the panel goes to state s32State (1 disarmed, 2 stay, 3 armed): InfoType 3, Ln of every area's AreaStatus. */
	public void setAreaState(int s32Area, int s32State)
	{
		m_cloud.call(() -> {
			List<LinkedHashMap<String, String>> listAreas = list("AreaStatus", true);
			listAreas.removeIf(hmRow -> CloudXml.s32(hmRow.get("Area"), -1) == s32Area);
			LinkedHashMap<String, String> hmArea = new LinkedHashMap<String, String>();
			hmArea.put("Area", "S32|" + s32Area);
			hmArea.put("AreaStatus", "S32|" + s32State);
			listAreas.add(hmArea);
			LinkedHashMap<String, String> hm = new LinkedHashMap<String, String>();
			hm.put("InfoType", "S32|3");
			hm.put("DevId", m_hmRow.get("DevId"));
			hm.put("Alias", m_hmRow.get("DevAlias"));
			m_cloud.sendInfoPush(account -> account.hasDevice(m_strDevId), hm, listAreas);
			return null;
		});
	}

	/** The device is renamed (e.g. from another phone): DevAlias of its list row and its pushes. */
	public void setAlias(String strAlias)
	{
		m_cloud.call(() -> m_hmRow.put("DevAlias", CloudXml.withValue(m_hmRow.get("DevAlias"), strAlias)));
	}

	/** Video privacy on (1) or off (0): Privacy and InfoType 7. */
	public void setPrivacy(int s32Privacy)
	{
		rowPush("Privacy", s32Privacy, "7");
	}

	/** The device's network (NetType) changes: InfoType 9 with DevType and NetType. */
	public void setNetType(int s32NetType)
	{
		rowPush("NetType", s32NetType, "9");
	}

	private void rowPush(String strLabel, int s32Value, String strInfoType)
	{
		m_cloud.call(() -> {
			m_hmRow.put(strLabel, CloudXml.withValue(m_hmRow.get(strLabel), "" + s32Value));
			LinkedHashMap<String, String> hm = new LinkedHashMap<String, String>();
			hm.put("InfoType", "S32|" + strInfoType);
			hm.put("DevId", m_hmRow.get("DevId"));
			hm.put("DevType", m_hmRow.get("DevType"));
			hm.put(strLabel, m_hmRow.get(strLabel));
			m_cloud.sendInfoPush(this, hm);
			return null;
		});
	}

	public boolean isOnline()
	{
		return m_cloud.call(this::isOnlineState);
	}

	/** 1 disarmed, 2 stay, 3 armed. */
	public int getAlarmState()
	{
		return m_cloud.call(() -> CloudXml.s32(m_hmRow.get("AlarmState"), 0));
	}

	/** Raw value of a group field (e.g. "NetPara", "Dhcp"), or of a GetDevList field when strGroup is null. */
	public String getParam(String strGroup, String strLabel)
	{
		return m_cloud.call(() -> strGroup == null ? m_hmRow.get(strLabel)
			: m_hmGroups.containsKey(strGroup) ? m_hmGroups.get(strGroup).get(strLabel) : null);
	}

	/** Copies of the rows of list strList (raw values), e.g. "ChInfo", "AreaDevList"; empty if the device has none. */
	public List<Map<String, String>> getList(String strList)
	{
		return m_cloud.call(() -> {
			List<Map<String, String>> listCopy = new ArrayList<Map<String, String>>();
			list(strList, false).forEach(hmRow -> listCopy.add(new LinkedHashMap<String, String>(hmRow)));
			return listCopy;
		});
	}

	// ---------------------------------------------------------------- state changes (cloud thread)

	void setOnlineState(boolean bOnline)
	{
		m_hmRow.put("DevState", CloudXml.withValue(m_hmRow.get("DevState"), bOnline ? "1" : "0"));
		LinkedHashMap<String, String> hm = new LinkedHashMap<String, String>();
		hm.put("InfoType", "S32|2");
		hm.put("DevId", m_hmRow.get("DevId"));
		hm.put("Alias", m_hmRow.get("DevAlias"));
		hm.put("DevType", m_hmRow.get("DevType"));
		hm.put("AlarmState", m_hmRow.get("AlarmState"));
		hm.put("State", "S32|" + (bOnline ? 1 : 0));
		m_cloud.sendInfoPush(this, hm);
	}

	/** Goes offline now and back online 3 s later. */
	private String reboot()
	{
		m_cloud.execute(() -> setOnlineState(false));
		m_cloud.schedule(() -> setOnlineState(true), 3000);
		return Cloud.ERR_OK;
	}

	/** Puts the groups and lists back as the data file has them; the firmware and the cloud's zone links stay. */
	private String factoryReset()
	{
		List<LinkedHashMap<String, String>> listRelate = m_hmLists.get("Relate");
		LinkedHashMap<String, String> hmUpdate = m_hmGroups.get("Update");
		m_hmGroups.clear();
		m_hmLists.clear();
		List<String[]> listLines = new ArrayList<String[]>(m_listLines);
		m_listLines.clear();
		for (String[] strLine : listLines)
		{
			if (!strLine[0].equals("Relate[]") && !strLine[0].startsWith("Update.")
				&& (strLine[0].endsWith("[]") || strLine[0].indexOf('.') > 0))
			{
				load(strLine[0], strLine[1]);
			}
			else
			{
				m_listLines.add(strLine);
			}
		}
		if (listRelate != null)
		{
			m_hmLists.put("Relate", listRelate);
		}
		if (hmUpdate != null)
		{
			m_hmGroups.put("Update", hmUpdate);
		}
		return reboot();
	}

	private static String now(boolean bUtc)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss", Locale.US);
		if (bUtc)
		{
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		return format.format(new Date());
	}

	private void addLog(String strEvent, int s32Zone, String strOperator, boolean bIsAlarm)
	{
		LinkedHashMap<String, String> hmLog = new LinkedHashMap<String, String>();
		hmLog.put("Time", "DTA,19|" + now(false));
		hmLog.put("Cid", "STR,8|" + strEvent);
		hmLog.put("Num", "S32|" + s32Zone);
		hmLog.put("OptCode", "S32|0");
		hmLog.put("OptType", "S32|" + (bIsAlarm ? 0 : 1));
		hmLog.put("Operator", "STR,32|" + strOperator);
		hmLog.put("Event", "S32|" + strEvent);
		hmLog.put("Type", bIsAlarm ? "TYP,ALARM|1" : "TYP,SYSTEM|2");
		list("Log", true).add(0, hmLog);
	}

	/** Log row and InfoType 1 push; the zone's camera link (if any) goes in RelateIpc/RelateChannel. */
	void pushAlarm(String strEvent, int s32Zone, String strOperator)
	{
		boolean bIsState = "1401".equals(strEvent) || "3401".equals(strEvent) || "3441".equals(strEvent);
		addLog(strEvent, s32Zone, strOperator, !bIsState);
		String strZoneName = "";
		for (LinkedHashMap<String, String> hmSensor : list("SensorEx", false))
		{
			if (CloudXml.s32(hmSensor.get("Zone"), -1) == s32Zone)
			{
				strZoneName = CloudXml.value(hmSensor.get("Name"));
			}
		}
		LinkedHashMap<String, String> hmRelate = relate(s32Zone);
		int s32Channels = CloudXml.s32(m_hmRow.get("Channels"), 0);
		LinkedHashMap<String, String> hm = new LinkedHashMap<String, String>();
		hm.put("InfoType", "S32|1");
		hm.put("DevId", m_hmRow.get("DevId"));
		hm.put("Alias", m_hmRow.get("DevAlias"));
		hm.put("DevType", m_hmRow.get("DevType"));
		hm.put("AlarmEvent", "STR,8|" + strEvent);
		hm.put("AlarmId", "STR,32|" + m_strDevId + "-" + s_s64AlarmId.incrementAndGet());
		hm.put("AlarmTime", "DTA,19|" + now(true));
		hm.put("Area", "S32|1");
		hm.put("Zone", "S32|" + s32Zone);
		hm.put("ZoneName", "STR,32|" + strZoneName);
		hm.put("SubDevName", "STR,32|");
		hm.put("RelateIpc", hmRelate == null ? "STR,16|" : hmRelate.get("IpcId"));
		hm.put("RelateChannel", hmRelate == null ? "S32|-1" : hmRelate.get("Channel"));
		// A camera reports on its own channel (zone n = channel n-1); a panel has none.
		hm.put("Channel", "S32|" + (s32Channels > 0 ? Math.max(0, Math.min(s32Zone - 1, s32Channels - 1)) : -1));
		hm.put("AlarmState", m_hmRow.get("AlarmState"));
		m_cloud.sendInfoPush(this, hm);
	}

	LinkedHashMap<String, String> relate(int s32Zone)
	{
		for (LinkedHashMap<String, String> hmRelate : list("Relate", false))
		{
			if (CloudXml.s32(hmRelate.get("Zone"), -1) == s32Zone)
			{
				return hmRelate;
			}
		}
		return null;
	}

	void setRelate(int s32Zone, String strIpcId, int s32Channel)
	{
		list("Relate", true).remove(relate(s32Zone));
		if (!strIpcId.isEmpty())
		{
			LinkedHashMap<String, String> hmRelate = new LinkedHashMap<String, String>();
			hmRelate.put("Zone", "S32|" + s32Zone);
			hmRelate.put("IpcId", "STR,16|" + strIpcId);
			hmRelate.put("Channel", "S32|" + s32Channel);
			list("Relate", true).add(hmRelate);
		}
	}

	// ---------------------------------------------------------------- XML commands

	String handle(CloudLink link, CloudXml.Msg msg, Cloud.Reply reply)
	{
		Handler handler = s_hmHandlers.get(msg.m_strSecond + "/" + msg.m_strThird);
		if (handler != null)
		{
			return handler.handle(this, link, msg, reply);
		}
		return generic(msg, reply);
	}

	/**
	 * GetX: list X paged by Offset, else the fields of group X. SetX: row Pos of list X, else group X.
	 * A third label without Get/Set (Home/AreaDevList) names a list.
	 */
	private String generic(CloudXml.Msg msg, Cloud.Reply reply)
	{
		String strThird = msg.m_strThird;
		boolean bIsSet = strThird.startsWith("Set");
		String strName = (bIsSet || strThird.startsWith("Get")) ? strThird.substring(3) : strThird;
		LinkedHashMap<String, String> hmReq = new LinkedHashMap<String, String>(msg.m_hmFields);
		hmReq.remove("DevId");
		if (!bIsSet && m_hmLists.containsKey(strName))
		{
			List<LinkedHashMap<String, String>> listRows = new ArrayList<LinkedHashMap<String, String>>();
			for (LinkedHashMap<String, String> hmRow : m_hmLists.get(strName))
			{
				if (matches(hmRow, hmReq))
				{
					listRows.add(hmRow);
				}
			}
			for (Map.Entry<String, String> entry : hmReq.entrySet())
			{
				if (!entry.getKey().matches("Total|Offset|Ln") && !entry.getValue().isEmpty())
				{
					reply.m_hmFields.put(entry.getKey(), entry.getValue());
				}
			}
			Cloud.page(reply, listRows, CloudXml.s32(hmReq.get("Offset"), 0), "Offset");
			return Cloud.ERR_OK;
		}
		if (!bIsSet && m_hmGroups.containsKey(strName))
		{
			reply.m_hmFields.putAll(m_hmGroups.get(strName));
			return Cloud.ERR_OK;
		}
		if (bIsSet && m_hmLists.containsKey(strName) && hmReq.containsKey("Pos"))
		{
			List<LinkedHashMap<String, String>> listRows = m_hmLists.get(strName);
			int s32Pos = CloudXml.s32(hmReq.remove("Pos"), -1);
			if (s32Pos < 0 || s32Pos >= listRows.size())
			{
				return Cloud.ERR_UNSUPPORTED;
			}
			listRows.get(s32Pos).putAll(hmReq);
			return Cloud.ERR_OK;
		}
		if (bIsSet && m_hmGroups.containsKey(strName))
		{
			m_hmGroups.get(strName).putAll(hmReq);
			return Cloud.ERR_OK;
		}
		return Cloud.ERR_UNSUPPORTED;
	}

	/** A row passes when every non-empty request field it also holds has the same value; TimeS/TimeE bound Time. */
	private static boolean matches(Map<String, String> hmRow, Map<String, String> hmReq)
	{
		for (Map.Entry<String, String> entry : hmReq.entrySet())
		{
			String strWant = CloudXml.value(entry.getValue());
			if (strWant.isEmpty() || entry.getKey().matches("Total|Offset|Ln"))
			{
				continue;
			}
			String strTime = CloudXml.value(hmRow.get("Time"));
			if ("TimeS".equals(entry.getKey()) && hmRow.containsKey("Time") && strTime.compareTo(strWant) < 0
				|| "TimeE".equals(entry.getKey()) && hmRow.containsKey("Time") && strTime.compareTo(strWant) > 0
				|| hmRow.containsKey(entry.getKey()) && !CloudXml.value(hmRow.get(entry.getKey())).equals(strWant))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * DevStatus (TYP,ARM|0, DISARM|1, STAY|2, CLEAR|3) sets AlarmState (3 armed, 1 disarmed, 2 stay) and
	 * pushes AlarmEvent 3401 / 1401 / 3441; CLEAR leaves the state and pushes nothing.
	 */
	private static String setAlarmStatus(CloudDevice device, CloudLink link, CloudXml.Msg msg, Cloud.Reply reply)
	{
		int s32Status = CloudXml.s32(msg.m_hmFields.get("DevStatus"), -1);
		final int[] s32State = {3, 1, 2};
		final String[] strEvent = {"3401", "1401", "3441"};
		if (s32Status < 0 || s32Status > 3)
		{
			return Cloud.ERR_UNSUPPORTED;
		}
		reply.m_hmFields.put("DevStatus", msg.m_hmFields.get("DevStatus"));
		if (s32Status < 3)
		{
			device.m_hmRow.put("AlarmState", CloudXml.withValue(device.m_hmRow.get("AlarmState"), "" + s32State[s32Status]));
			// Queued after the reply, as a panel reports its new state after acknowledging the command.
			device.m_cloud.execute(() -> device.pushAlarm(strEvent[s32Status], 0, link.m_strAccount == null ? "" : link.m_strAccount));
		}
		return Cloud.ERR_OK;
	}

	/** DevStatus in the panel's own coding: 0 armed, 1 stay, 2 disarmed. */
	private static String getAlarmStatus(CloudDevice device, CloudLink link, CloudXml.Msg msg, Cloud.Reply reply)
	{
		int s32State = CloudXml.s32(device.m_hmRow.get("AlarmState"), 1);
		reply.m_hmFields.put("DevStatus", "S32|" + (s32State == 3 ? 0 : s32State == 2 ? 1 : 2));
		return Cloud.ERR_OK;
	}

	/** Update = T when the device has a newer firmware than it runs. */
	private static String checkUpdate(CloudDevice device, CloudLink link, CloudXml.Msg msg, Cloud.Reply reply)
	{
		Map<String, String> hmUpdate = device.m_hmGroups.get("Update");
		if (hmUpdate == null)
		{
			return Cloud.ERR_UNSUPPORTED;
		}
		boolean bNew = !CloudXml.value(hmUpdate.get("Version")).equals(CloudXml.value(hmUpdate.get("NewVersion")));
		reply.m_hmFields.put("Update", bNew ? "BOL|T" : "BOL|F");
		return Cloud.ERR_OK;
	}

	/** Installs the newer firmware and reboots. */
	private static String update(CloudDevice device, CloudLink link, CloudXml.Msg msg, Cloud.Reply reply)
	{
		Map<String, String> hmUpdate = device.m_hmGroups.get("Update");
		if (hmUpdate == null)
		{
			return Cloud.ERR_UNSUPPORTED;
		}
		hmUpdate.put("Version", hmUpdate.get("NewVersion"));
		return device.reboot();
	}

	/** The address field of a peripheral row: WlId, ZgbAddr, Mac or WiredAddr, whichever is set. */
	private static String address(Map<String, String> hmRow)
	{
		for (String strLabel : new String[]{"WlId", "ZgbAddr", "Mac", "WiredAddr"})
		{
			if (!CloudXml.value(hmRow.get(strLabel)).isEmpty())
			{
				return CloudXml.value(hmRow.get(strLabel));
			}
		}
		return "";
	}

	/** Status START (0) reports each NewDev row (peripherals in reach) as a Home/NewDev frame, 500 ms apart, until STOP. */
	private static String devSearch(CloudDevice device, CloudLink link, CloudXml.Msg msg, Cloud.Reply reply)
	{
		int s32Status = CloudXml.s32(msg.m_hmFields.get("Status"), -1);
		reply.m_hmFields.put("Status", "S32|" + s32Status);
		device.m_devSearchLink = s32Status == 0 ? link : null;
		List<LinkedHashMap<String, String>> listNew = s32Status == 0 ? device.list("NewDev", false) : new ArrayList<LinkedHashMap<String, String>>();
		for (int s32Index = 0; s32Index < listNew.size(); s32Index++)
		{
			LinkedHashMap<String, String> hmDev = listNew.get(s32Index);
			device.m_cloud.schedule(() -> {
				if (device.m_devSearchLink == link && link.isReachable() && device.list("NewDev", false).contains(hmDev))
				{
					link.callBack(41222, CloudXml.build("Home", "NewDev", hmDev, null));
				}
			}, 500L * (s32Index + 1));
		}
		return Cloud.ERR_OK;
	}

	/**
	 * Binds a peripheral by its address: an Android host puts it in HostDev (Id, Name, Area, En, Type), another
	 * device in AreaDevList with the next DevNo; it leaves NewDev. No address, or one already bound: Err 02.
	 */
	private static String addDev(CloudDevice device, CloudLink link, CloudXml.Msg msg, Cloud.Reply reply)
	{
		LinkedHashMap<String, String> hmReq = new LinkedHashMap<String, String>();
		msg.m_hmFields.forEach((k, v) -> { if (!k.equals("DevId") && !CloudXml.value(v).isEmpty()) hmReq.put(k, v); });
		String strAddr = address(hmReq);
		boolean bIsHost = device.m_hmLists.containsKey("HostArea");
		if (strAddr.isEmpty() || find(device.list("HostDev", false), "Id", strAddr) != null)
		{
			return Cloud.ERR_UNSUPPORTED;
		}
		if (bIsHost)
		{
			LinkedHashMap<String, String> hmDev = new LinkedHashMap<String, String>();
			hmDev.put("Id", "STR,16|" + strAddr);
			hmDev.put("Name", "STR,32|" + CloudXml.value(hmReq.get("Name")));
			hmDev.put("Area", "S32|" + CloudXml.s32(hmReq.get("AreaNo"), 1));
			hmDev.put("En", "BOL|T");
			hmDev.put("Type", "S32|" + CloudXml.s32(hmReq.get("DevType"), 0));
			device.list("HostDev", true).add(hmDev);
		}
		else
		{
			int s32DevNo = 0;
			for (LinkedHashMap<String, String> hmRow : device.list("AreaDevList", false))
			{
				s32DevNo = Math.max(s32DevNo, CloudXml.s32(hmRow.get("DevNo"), 0));
			}
			hmReq.put("DevNo", "S32|" + (s32DevNo + 1));
			device.list("AreaDevList", true).add(hmReq);
		}
		device.list("NewDev", false).removeIf(hmDev -> address(hmDev).equals(strAddr));
		reply.m_hmFields.putAll(hmReq);
		return Cloud.ERR_OK;
	}

	/** Stores the given fields in the AreaDevList row of DevNo. */
	private static String editDev(CloudDevice device, CloudLink link, CloudXml.Msg msg, Cloud.Reply reply)
	{
		LinkedHashMap<String, String> hmRow = find(device.list("AreaDevList", false), "DevNo", CloudXml.value(msg.m_hmFields.get("DevNo")));
		if (hmRow == null)
		{
			return Cloud.ERR_UNSUPPORTED;
		}
		msg.m_hmFields.forEach((k, v) -> { if (!k.equals("DevId") && !CloudXml.value(v).isEmpty()) hmRow.put(k, v); });
		return Cloud.ERR_OK;
	}

	/**
	 * The ChInfo row of Ch takes the given fields. OnvifEdit (Ip, Port, User, Pwd, StreamType, Uuid, SvrUrl) makes it an
	 * ONVIF IP channel (Mode 1, NetType 0); WifiSuitEdit changes En and Ip only. No such channel: Err 02.
	 */
	private String editCh(CloudXml.Msg msg, boolean bIsOnvif)
	{
		LinkedHashMap<String, String> hmCh = find(list("ChInfo", false), "Ch", CloudXml.value(msg.m_hmFields.get("Ch")));
		if (hmCh == null)
		{
			return Cloud.ERR_UNSUPPORTED;
		}
		msg.m_hmFields.forEach((k, v) -> { if (bIsOnvif ? !k.matches("DevId|Ch") : k.matches("En|Ip")) hmCh.put(k, v); });
		if (bIsOnvif)
		{
			hmCh.put("Mode", "S32|1");
			hmCh.put("NetType", "S32|0");
		}
		return Cloud.ERR_OK;
	}

	/** Each channel without a camera (Mode 0) takes the next OnvifSearch camera that no channel has yet. */
	private String oneKeyConfig()
	{
		List<LinkedHashMap<String, String>> listCh = list("ChInfo", false);
		if (listCh.isEmpty())
		{
			return Cloud.ERR_UNSUPPORTED;
		}
		for (LinkedHashMap<String, String> hmCam : list("OnvifSearch", false))
		{
			LinkedHashMap<String, String> hmFree = find(listCh, "Mode", "0");
			if (hmFree == null)
			{
				break;
			}
			if (find(listCh, "Ip", CloudXml.value(hmCam.get("Ip"))) == null)
			{
				hmFree.put("Mode", "S32|1");
				hmFree.put("En", "BOL|T");
				hmFree.put("NetType", "S32|0");
				hmFree.put("Ip", hmCam.get("Ip"));
				hmFree.put("Uuid", hmCam.get("Uuid"));
				hmFree.put("SvrUrl", hmCam.get("SvrUrl"));
			}
		}
		return Cloud.ERR_OK;
	}

	// ---------------------------------------------------------------- Android host JSON

	/**
	 * Answers one NMReqDeviceJson request. The reply carries Cmd and Ack (0 ok; otherwise the Err code as a
	 * number: 2 unsupported or unknown area/device, 3 not logged in, 4 unknown device, 6 offline).
	 */
	static String jsonReply(CloudDevice device, CloudLink link, String strJson, String strErr)
	{
		JSONObject reply = new JSONObject();
		try
		{
			JSONObject req = new JSONObject(strJson);
			int s32Cmd = req.getInt("Cmd");
			reply.put("Cmd", s32Cmd);
			String strAck = Cloud.ERR_OK.equals(strErr) ? device.json(link, s32Cmd, req, reply) : strErr;
			reply.put("Ack", Integer.parseInt(strAck));
		}
		catch (Exception e)
		{
			try
			{
				reply.put("Ack", Integer.parseInt(Cloud.ERR_UNSUPPORTED));
			}
			catch (Exception ignored)
			{
			}
		}
		return reply.toString();
	}

	private String json(CloudLink link, int s32Cmd, JSONObject req, JSONObject reply) throws Exception
	{
		if (!m_hmLists.containsKey("HostArea"))
		{
			return Cloud.ERR_UNSUPPORTED;
		}
		List<LinkedHashMap<String, String>> listAreas = list("HostArea", true);
		List<LinkedHashMap<String, String>> listDevs = list("HostDev", true);
		switch (s32Cmd)
		{
			case 0x21:
				reply.put("Array", toJson(listAreas));
				return Cloud.ERR_OK;
			case 0x22:
			{
				int s32Num = 0;
				for (LinkedHashMap<String, String> hmArea : listAreas)
				{
					s32Num = Math.max(s32Num, CloudXml.s32(hmArea.get("Num"), 0));
				}
				LinkedHashMap<String, String> hmArea = new LinkedHashMap<String, String>();
				hmArea.put("Num", "S32|" + (s32Num + 1));
				hmArea.put("Name", "STR,32|" + req.getString("Name"));
				hmArea.put("Status", "S32|1");
				hmArea.put("Type", "S32|" + req.getInt("Type"));
				listAreas.add(hmArea);
				return Cloud.ERR_OK;
			}
			case 0x23:
				return listAreas.remove(find(listAreas, "Num", "" + req.getInt("Num"))) ? Cloud.ERR_OK : Cloud.ERR_UNSUPPORTED;
			case 0x24:
			{
				LinkedHashMap<String, String> hmArea = find(listAreas, "Num", "" + req.getInt("Num"));
				if (hmArea == null)
				{
					return Cloud.ERR_UNSUPPORTED;
				}
				// Status 1 disarm, 2 arm, 3 stay; 4 clears the alarm and keeps the state.
				int s32Status = req.optInt("Status", 0);
				if (s32Status >= 1 && s32Status <= 3)
				{
					hmArea.put("Status", "S32|" + s32Status);
				}
				if (req.has("Name"))
				{
					hmArea.put("Name", "STR,32|" + req.getString("Name"));
				}
				if (req.has("Type"))
				{
					hmArea.put("Type", "S32|" + req.getInt("Type"));
				}
				return Cloud.ERR_OK;
			}
			case 0x31:
				reply.put("Array", toJson(listDevs));
				return Cloud.ERR_OK;
			case 0x33:
				return listDevs.remove(find(listDevs, "Id", req.getString("Id"))) ? Cloud.ERR_OK : Cloud.ERR_UNSUPPORTED;
			case 85:
				// Each camera found on the host's LAN comes as a Cmd 87 frame, 500 ms apart, until Cmd 86.
				m_searchLink = link;
				List<LinkedHashMap<String, String>> listCams = list("LanCam", false);
				for (int s32Index = 0; s32Index < listCams.size(); s32Index++)
				{
					LinkedHashMap<String, String> hmCam = listCams.get(s32Index);
					m_cloud.schedule(() -> {
						if (m_searchLink == link && link.isReachable())
						{
							JSONObject frame = new JSONObject();
							try
							{
								frame.put("Cmd", 87);
								frame.put("Ip", CloudXml.value(hmCam.get("Ip")));
								frame.put("Path", CloudXml.value(hmCam.get("Path")));
							}
							catch (Exception e)
							{
								return;
							}
							link.callBack(CMD_ANDROID_HOST_JSON, frame.toString().getBytes(StandardCharsets.UTF_8));
						}
					}, 500L * (s32Index + 1));
				}
				return Cloud.ERR_OK;
			case 86:
				m_searchLink = null;
				return Cloud.ERR_OK;
			default:
				return Cloud.ERR_UNSUPPORTED;
		}
	}

	private static LinkedHashMap<String, String> find(List<LinkedHashMap<String, String>> list, String strLabel, String strValue)
	{
		for (LinkedHashMap<String, String> hmRow : list)
		{
			if (CloudXml.value(hmRow.get(strLabel)).equals(strValue))
			{
				return hmRow;
			}
		}
		return null;
	}

	/** Rows as JSON objects: S32/S64 values as numbers, BOL as booleans, the rest as strings. */
	private static JSONArray toJson(List<LinkedHashMap<String, String>> list) throws Exception
	{
		JSONArray array = new JSONArray();
		for (LinkedHashMap<String, String> hmRow : list)
		{
			JSONObject object = new JSONObject();
			for (Map.Entry<String, String> entry : hmRow.entrySet())
			{
				String strRaw = entry.getValue();
				if (strRaw.startsWith("S32") || strRaw.startsWith("S64"))
				{
					object.put(entry.getKey(), Long.parseLong(CloudXml.value(strRaw)));
				}
				else if (strRaw.startsWith("BOL"))
				{
					object.put(entry.getKey(), CloudXml.bol(strRaw));
				}
				else
				{
					object.put(entry.getKey(), CloudXml.value(strRaw));
				}
			}
			array.put(object);
		}
		return array;
	}
}
