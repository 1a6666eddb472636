/*
 * Stand-in for the cloud servers the native SDK (com.ndk.api.NetCore / PushCore) talks to: the
 * server-info, login/registration and push servers, and the devices they relay to (CloudDevice). Its
 * accounts, areas and devices are loaded from the class-path resource /cloud-data.txt (stubs/cloud-data.txt)
 * and every answer is made from that state. Only links given a loopback address (127.0.0.1 / localhost)
 * get answers; all answers and pushes come from one worker thread.
 */
package com.ndk.api.cloud;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/**
 * Replaces the servers with in-memory state that load rebuilds from /cloud-data.txt. Request and
 * reply calls queue onto the single cloud thread. There, request parses the XML and hands Pat
 * commands to the handler table filled in the constructor. Any other command goes, after
 * checkDevice, to the device named by DevId. The built reply returns through the link's callback
 * with the caller's command number. The test API reaches the same state through call, which runs a
 * callable on that thread and waits. InfoPush frames go only to push links picked by account and
 * PushEn.
 */
public class Cloud
{
	/** Err codes sent by the stand-in (bare two digits). */
	public static final String ERR_OK = "00";
	public static final String ERR_UNSUPPORTED = "02";      // unknown command or bad parameter
	public static final String ERR_NOT_LOGIN = "03";        // the link has not logged in
	public static final String ERR_NO_DEVICE = "04";        // unknown device / not the account's / unknown custom id
	public static final String ERR_NO_ACCOUNT = "05";
	public static final String ERR_OFFLINE = "06";          // the device is offline
	public static final String ERR_PASSWORD = "07";
	public static final String ERR_CODE = "08";             // wrong security code
	public static final String ERR_ACCOUNT_EXISTS = "10";
	public static final String ERR_DEV_ADDED = "12";       // the device is already the account's
	public static final String ERR_NEED_CODE = "98";

	public static final int PAGE_ROWS = 10;

	/** A reply under construction: Err is always the first field; listRows (when set) becomes Ln. */
	public static class Reply
	{
		public final LinkedHashMap<String, String> m_hmFields = new LinkedHashMap<String, String>();
		public List<LinkedHashMap<String, String>> m_listRows;

		Reply()
		{
			m_hmFields.put("Err", ERR_OK);
		}
	}

	/** A server command (second label Pat). Returns the Err code. */
	interface PatHandler
	{
		String handle(CloudLink link, CloudXml.Msg msg, Reply reply);
	}

	static class Account
	{
		final String m_strName;
		final LinkedHashMap<String, String> m_hmFields = new LinkedHashMap<String, String>();
		final List<String> m_listDevs = new ArrayList<String>();
		final List<String> m_listSubDevs = new ArrayList<String>();
		final List<LinkedHashMap<String, String>> m_listAreas = new ArrayList<LinkedHashMap<String, String>>();
		final List<LinkedHashMap<String, String>> m_listSubAreas = new ArrayList<LinkedHashMap<String, String>>();
		/** PushEn per IdentityId, from Login and PushEnable. */
		final Map<String, Boolean> m_hmPushEn = new HashMap<String, Boolean>();
		/** Devices shared to this account: DevId -> the account that shared it (GetDevList FromAccount). */
		final Map<String, String> m_hmFrom = new HashMap<String, String>();

		Account(String strName)
		{
			m_strName = strName;
		}

		boolean hasDevice(String strDevId)
		{
			return m_listDevs.contains(strDevId) || m_listSubDevs.contains(strDevId);
		}
	}

	private static Cloud s_cloud;

	private final ScheduledExecutorService m_executor = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "cloud-stand-in");
		thread.setDaemon(true);
		return thread;
	});
	private volatile Thread m_thread;
	private final Map<Long, CloudLink> m_hmLinks = new ConcurrentHashMap<Long, CloudLink>();
	private final AtomicLong m_s64NextHandle = new AtomicLong(0x1000);
	private final Map<String, PatHandler> m_hmPat = new HashMap<String, PatHandler>();
	final LinkedHashMap<String, String> m_hmServer = new LinkedHashMap<String, String>();
	final LinkedHashMap<String, Account> m_hmAccounts = new LinkedHashMap<String, Account>();
	final LinkedHashMap<String, CloudDevice> m_hmDevices = new LinkedHashMap<String, CloudDevice>();

	public static synchronized Cloud get()
	{
		if (s_cloud == null)
		{
			s_cloud = new Cloud();
			s_cloud.load();
		}
		return s_cloud;
	}

	private Cloud()
	{
		// Records the worker thread so that call can run a callable directly when it is already on
		// it. Submitting from that thread and waiting would deadlock the single-thread executor.
		m_executor.execute(() -> m_thread = Thread.currentThread());
		m_hmPat.put("GetSvrInfo", this::getSvrInfo);
		m_hmPat.put("Login", this::login);
		m_hmPat.put("WeChatSecurityCode", this::weChatSecurityCode);
		m_hmPat.put("GetSecurityCode", this::getSecurityCode);
		m_hmPat.put("P2p", this::p2p);
		m_hmPat.put("PushEnable", this::pushEnable);
		m_hmPat.put("GetJurisdiction", this::getJurisdiction);
		m_hmPat.put("Pos", this::pos);
		m_hmPat.put("GetAreaList", this::getAreaList);
		m_hmPat.put("GetDevList", this::getDevList);
		m_hmPat.put("GetRelateIpc", this::getRelateIpc);
		m_hmPat.put("SetRelateIpc", this::setRelateIpc);
		m_hmPat.put("ChangePsw", this::changePsw);
		m_hmPat.put("AddDev", this::addDev);
		m_hmPat.put("GetAlarmList", this::getAlarmList);
	}

	// ---------------------------------------------------------------- test API

	/** Reloads accounts and devices from the data file; open links stay open. */
	public void reset()
	{
		call(() -> {
			load();
			return null;
		});
	}

	/** The device with this id, or null. */
	public CloudDevice device(String strDevId)
	{
		return call(() -> m_hmDevices.get(strDevId));
	}

	/** A field of an account as the server stores it (e.g. Longitude after Pat/Pos), null if never set. */
	public String accountField(String strAccount, String strLabel)
	{
		return call(() -> m_hmAccounts.get(strAccount).m_hmFields.get(strLabel));
	}

	/** PushEn the account last got from the phone strIdentityId (Login, PushEnable), null if none. */
	public Boolean pushEn(String strAccount, String strIdentityId)
	{
		return call(() -> m_hmAccounts.get(strAccount).m_hmPushEn.get(strIdentityId));
	}

	/** Another member of strAccount asks where its phones are: InfoType 4 (they answer with Pat/Pos). */
	public void askPosition(String strAccount)
	{
		pushTo(strAccount, "4", null);
	}

	/** A door station calls strAccount's phones: InfoType 6, DevId "<unit>-<door>" (e.g. U01-D0000001, /http-data.txt). */
	public void doorCall(String strAccount, String strDevId)
	{
		pushTo(strAccount, "6", "STR,32|" + strDevId);
	}

	/**
	 * The phone strIdentityId of strFrom shares its device strDevId with strTo: strTo's list gets it (with
	 * FromAccount) and both accounts get InfoType 8 (ShareAction 1, the sharing phone's IdentityId) and 10
	 * (device list changed).
	 */
	public void share(String strDevId, String strFrom, String strTo, String strIdentityId)
	{
		call(() -> {
			Account account = m_hmAccounts.get(strTo);
			if (!account.m_listDevs.contains(strDevId))
			{
				account.m_listDevs.add(strDevId);
			}
			account.m_hmFrom.put(strDevId, strFrom);
			LinkedHashMap<String, String> hm = new LinkedHashMap<String, String>();
			hm.put("InfoType", "S32|8");
			hm.put("DevId", "STR,16|" + strDevId);
			hm.put("ShareAction", "S32|1");
			hm.put("IdentityId", "STR,64|" + strIdentityId);
			hm.put("Account", "STR,32|" + strFrom);
			sendInfoPush(a -> a == account || a.m_strName.equals(strFrom), hm, null);
			return null;
		});
		pushTo(strTo, "10", null);
		pushTo(strFrom, "10", null);
	}

	private void pushTo(String strAccount, String strInfoType, String strDevId)
	{
		call(() -> {
			LinkedHashMap<String, String> hm = new LinkedHashMap<String, String>();
			hm.put("InfoType", "S32|" + strInfoType);
			if (strDevId != null)
			{
				hm.put("DevId", strDevId);
			}
			sendInfoPush(account -> account.m_strName.equals(strAccount), hm, null);
			return null;
		});
	}

	/** Runs on the cloud thread and waits for the result (state is only touched there). */
	<T> T call(Callable<T> callable)
	{
		try
		{
			if (Thread.currentThread() == m_thread)
			{
				return callable.call();
			}
			return m_executor.submit(callable).get();
		}
		catch (Exception e)
		{
			// Any exception from the callable comes back wrapped in an IllegalStateException. An
			// unknown account passed to accountField or pushEn is an example, since it fails on a
			// null Account.
			throw new IllegalStateException(e);
		}
	}

	void execute(Runnable runnable)
	{
		m_executor.execute(runnable);
	}

	void schedule(Runnable runnable, long s64DelayMs)
	{
		m_executor.schedule(runnable, s64DelayMs, TimeUnit.MILLISECONDS);
	}

	// ---------------------------------------------------------------- data file

	private void load()
	{
		m_hmServer.clear();
		m_hmAccounts.clear();
		m_hmDevices.clear();
		try (InputStream is = Cloud.class.getResourceAsStream("/cloud-data.txt"))
		{
			if (is == null)
			{
				throw new IllegalStateException("cloud-data.txt is not on the class path");
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			Account account = null;
			CloudDevice device = null;
			String strLine;
			while ((strLine = reader.readLine()) != null)
			{
				strLine = strLine.trim();
				if (strLine.isEmpty() || strLine.startsWith("#"))
				{
					continue;
				}
				if (strLine.startsWith("["))
				{
					String[] strSection = strLine.substring(1, strLine.length() - 1).trim().split("\\s+");
					account = null;
					device = null;
					if ("account".equals(strSection[0]))
					{
						account = new Account(strSection[1]);
						m_hmAccounts.put(strSection[1], account);
					}
					else if ("device".equals(strSection[0]))
					{
						device = new CloudDevice(this, strSection[1]);
						m_hmDevices.put(strSection[1], device);
					}
					continue;
				}
				// Every line that is not a section header must hold '='. Without one, substring(0,
				// -1) throws and the whole load fails with IllegalStateException.
				int s32Eq = strLine.indexOf('=');
				String strKey = strLine.substring(0, s32Eq);
				String strValue = strLine.substring(s32Eq + 1);
				if (device != null)
				{
					device.load(strKey, strValue);
				}
				else if (account != null)
				{
					loadAccount(account, strKey, strValue);
				}
				else
				{
					m_hmServer.put(strKey, strValue);
				}
			}
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void loadAccount(Account account, String strKey, String strValue)
	{
		if ("Devs".equals(strKey) || "SubDevs".equals(strKey))
		{
			List<String> list = "Devs".equals(strKey) ? account.m_listDevs : account.m_listSubDevs;
			for (String strId : strValue.split(","))
			{
				if (!strId.trim().isEmpty())
				{
					list.add(strId.trim());
				}
			}
		}
		else if ("Area[]".equals(strKey))
		{
			account.m_listAreas.add(parseRow(strValue));
		}
		else if ("SubArea[]".equals(strKey))
		{
			account.m_listSubAreas.add(parseRow(strValue));
		}
		else
		{
			account.m_hmFields.put(strKey, strValue);
		}
	}

	/** "Label=VALUE;Label=VALUE" as an ordered map. */
	static LinkedHashMap<String, String> parseRow(String strRow)
	{
		LinkedHashMap<String, String> hmRow = new LinkedHashMap<String, String>();
		for (String strPart : strRow.split(";"))
		{
			int s32Eq = strPart.indexOf('=');
			if (s32Eq > 0)
			{
				hmRow.put(strPart.substring(0, s32Eq).trim(), strPart.substring(s32Eq + 1));
			}
		}
		return hmRow;
	}

	// ---------------------------------------------------------------- links (NetCore NM*, PushCore TP*)

	public long openLink(boolean bIsPush)
	{
		long s64Handle = m_s64NextHandle.getAndIncrement();
		m_hmLinks.put(s64Handle, new CloudLink(s64Handle, bIsPush));
		return s64Handle;
	}

	public CloudLink link(long s64Handle)
	{
		return m_hmLinks.get(s64Handle);
	}

	public void closeLink(long s64Handle)
	{
		CloudLink link = m_hmLinks.remove(s64Handle);
		if (link != null)
		{
			stopLink(link);
		}
	}

	public void setCallBack(long s64Handle, Object objCallBack)
	{
		CloudLink link = link(s64Handle);
		if (link != null)
		{
			link.m_objCallBack = objCallBack;
		}
	}

	public void setNetInfo(long s64Handle, byte[] byInfo, int s32Len)
	{
		CloudLink link = link(s64Handle);
		if (link != null && byInfo != null)
		{
			link.setNetInfo(byInfo, s32Len);
		}
	}

	public void setEncrypt(long s64Handle, boolean bEncrypt)
	{
		CloudLink link = link(s64Handle);
		if (link != null)
		{
			link.m_bIsEncrypt = bEncrypt;
		}
	}

	public void setTapInfo(long s64Handle, byte[] byLogin, int s32Len)
	{
		CloudLink link = link(s64Handle);
		if (link != null && byLogin != null)
		{
			link.m_byLogin = Arrays.copyOf(byLogin, s32Len);
		}
	}

	/** Starts the link. A push link then logs in with its TPSetTapInfo request and gets the Login reply. */
	public int startLink(long s64Handle)
	{
		CloudLink link = link(s64Handle);
		if (link == null)
		{
			return -1;
		}
		link.m_bIsRun = true;
		if (link.m_bIsPush && link.m_byLogin != null)
		{
			byte[] byLogin = link.m_byLogin;
			execute(() -> request(link, byLogin, byLogin.length, 0));
		}
		return 0;
	}

	/**
	 * Stopping also logs the link out. A restarted link must send Pat/Login again before account
	 * or device commands stop answering 03.
	 */
	public void stopLink(CloudLink link)
	{
		link.m_bIsRun = false;
		link.m_strAccount = null;
		link.m_strCodeAccount = null;
	}

	/** NMReqTap: the reply comes back as NMCallBack(cmd, replyXml). */
	public int reqTap(long s64Handle, byte[] byXml, int s32Len, int s32Cmd)
	{
		CloudLink link = link(s64Handle);
		if (link == null || !link.m_bIsRun || byXml == null)
		{
			return -1;
		}
		byte[] byCopy = Arrays.copyOf(byXml, s32Len);
		execute(() -> request(link, byCopy, byCopy.length, s32Cmd));
		return 0;
	}

	/** NMReqDeviceJson: the reply comes back as NMCallBack(41226, json). */
	public int reqDeviceJson(long s64Handle, String strDevId, byte[] byJson, int s32Len)
	{
		CloudLink link = link(s64Handle);
		if (link == null || !link.m_bIsRun || byJson == null)
		{
			return -1;
		}
		String strJson = new String(byJson, 0, s32Len, StandardCharsets.UTF_8);
		execute(() -> {
			if (!link.isReachable())
			{
				return;
			}
			CloudDevice device = m_hmDevices.get(strDevId);
			String strErr = checkDevice(link, strDevId);
			link.callBack(CloudDevice.CMD_ANDROID_HOST_JSON,
				CloudDevice.jsonReply(device, link, strJson, strErr).getBytes(StandardCharsets.UTF_8));
		});
		return 0;
	}

	private void request(CloudLink link, byte[] byXml, int s32Len, int s32Cmd)
	{
		if (!link.isReachable())
		{
			return;
		}
		CloudXml.Msg msg = CloudXml.parse(byXml, s32Len);
		if (msg == null)
		{
			return;
		}
		Reply reply = new Reply();
		String strErr;
		if ("Pat".equals(msg.m_strSecond))
		{
			PatHandler handler = m_hmPat.get(msg.m_strThird);
			strErr = handler == null ? ERR_UNSUPPORTED : handler.handle(link, msg, reply);
		}
		else
		{
			String strDevId = CloudXml.value(msg.m_hmFields.get("DevId"));
			strErr = checkDevice(link, strDevId);
			if (ERR_OK.equals(strErr))
			{
				strErr = m_hmDevices.get(strDevId).handle(link, msg, reply);
			}
		}
		reply.m_hmFields.put("Err", strErr);
		link.callBack(s32Cmd, CloudXml.build(msg.m_strSecond, msg.m_strThird, reply.m_hmFields, reply.m_listRows));
	}

	/** A device request needs a logged-in link, a device of that account, and the device online. */
	String checkDevice(CloudLink link, String strDevId)
	{
		if (link.m_strAccount == null)
		{
			return ERR_NOT_LOGIN;
		}
		Account account = m_hmAccounts.get(link.m_strAccount);
		CloudDevice device = m_hmDevices.get(strDevId);
		if (account == null || device == null || !account.hasDevice(strDevId))
		{
			return ERR_NO_DEVICE;
		}
		return device.isOnlineState() ? ERR_OK : ERR_OFFLINE;
	}

	/** Sends Pat/InfoPush to every running push link logged in as an account that holds the device. */
	void sendInfoPush(CloudDevice device, LinkedHashMap<String, String> hmFields)
	{
		sendInfoPush(account -> account.hasDevice(device.m_strDevId), hmFields, null);
	}

	/** Sends Pat/InfoPush (listRows as Ln) to every running push link, push on, of an account that passes. */
	void sendInfoPush(Predicate<Account> toAccount, LinkedHashMap<String, String> hmFields, List<LinkedHashMap<String, String>> listRows)
	{
		byte[] byFrame = CloudXml.build("Pat", "InfoPush", hmFields, listRows);
		for (CloudLink link : m_hmLinks.values())
		{
			Account account = link.m_strAccount == null ? null : m_hmAccounts.get(link.m_strAccount);
			if (link.m_bIsPush && link.isReachable() && account != null && toAccount.test(account)
				&& !Boolean.FALSE.equals(account.m_hmPushEn.get(link.m_strIdentityId)))
			{
				link.callBack(0, byFrame);
			}
		}
	}

	/** Rows [s32Offset, s32Offset + 10) of listRows into the reply, with Total and the offset label. */
	static void page(Reply reply, List<LinkedHashMap<String, String>> listRows, int s32Offset, String strOffsetLabel)
	{
		// For example, with 23 rows, offset 20 gives rows 20 to 22 and Total 23. Offset 30 is
		// clamped to 23, which gives an empty page that reports offset 23. A negative offset
		// becomes 0.
		int s32Start = Math.max(0, Math.min(s32Offset, listRows.size()));
		int s32End = Math.min(listRows.size(), s32Start + PAGE_ROWS);
		reply.m_hmFields.put("Total", "S32|" + listRows.size());
		reply.m_hmFields.put(strOffsetLabel, "S32|" + s32Start);
		reply.m_listRows = new ArrayList<LinkedHashMap<String, String>>(listRows.subList(s32Start, s32End));
	}

	private Account loggedIn(CloudLink link)
	{
		return link.m_strAccount == null ? null : m_hmAccounts.get(link.m_strAccount);
	}

	private static String field(CloudXml.Msg msg, String strLabel)
	{
		return CloudXml.value(msg.m_hmFields.get(strLabel));
	}

	// ---------------------------------------------------------------- Pat commands

	private String getSvrInfo(CloudLink link, CloudXml.Msg msg, Reply reply)
	{
		if (CloudXml.s32(msg.m_hmFields.get("CustomId"), -1) != CloudXml.s32(m_hmServer.get("CustomId"), 1))
		{
			return ERR_NO_DEVICE;
		}
		String strIp = "STR,64|" + link.m_strDomain;
		Map<String, String> hm = reply.m_hmFields;
		hm.put("RegIp", strIp);
		hm.put("RegPort", m_hmServer.get("RegPort"));
		hm.put("PushIp", strIp);
		hm.put("PushPort", m_hmServer.get("PushPort"));
		hm.put("P2pIp", strIp);
		hm.put("P2pPort", m_hmServer.get("P2pPort"));
		hm.put("TrdIp", strIp);
		// The third-party and update servers are the HTTP stand-in, started here on first use.
		hm.put("TrdPort", "S32|" + HttpStandIn.port());
		hm.put("UpdIp", strIp);
		hm.put("UpdPort", "S32|" + HttpStandIn.port());
		hm.put("AdIp", strIp);
		hm.put("AdPort", "S32|" + HttpStandIn.port());
		hm.put("AdPath", m_hmServer.get("AdPath"));
		return ERR_OK;
	}

	private String login(CloudLink link, CloudXml.Msg msg, Reply reply)
	{
		Account account = m_hmAccounts.get(field(msg, "Account"));
		if (account == null)
		{
			return ERR_NO_ACCOUNT;
		}
		if (!field(msg, "Psw").equals(CloudXml.value(account.m_hmFields.get("Psw"))))
		{
			return ERR_PASSWORD;
		}
		link.m_strIdentityId = field(msg, "IdentityId");
		if (msg.m_hmFields.containsKey("PushEn"))
		{
			account.m_hmPushEn.put(link.m_strIdentityId, CloudXml.bol(msg.m_hmFields.get("PushEn")));
		}
		// A non-empty stored code makes Login answer 98 without UserAlias. The link only remembers
		// the account in m_strCodeAccount and stays logged out until WeChatSecurityCode matches
		// and clears the code.
		boolean bNeedCode = !CloudXml.value(account.m_hmFields.get("SecurityCode")).isEmpty();
		reply.m_hmFields.put("UserType", account.m_hmFields.get("UserType"));
		reply.m_hmFields.put("UserDbId", account.m_hmFields.get("UserDbId"));
		if (!bNeedCode)
		{
			reply.m_hmFields.put("UserAlias", account.m_hmFields.get("UserAlias"));
		}
		reply.m_hmFields.put("AreaId", account.m_hmFields.get("AreaId"));
		reply.m_hmFields.put("Version", m_hmServer.get("Version"));
		if (bNeedCode)
		{
			link.m_strCodeAccount = account.m_strName;
			return ERR_NEED_CODE;
		}
		link.m_strAccount = account.m_strName;
		return ERR_OK;
	}

	private String weChatSecurityCode(CloudLink link, CloudXml.Msg msg, Reply reply)
	{
		Account account = m_hmAccounts.get(field(msg, "ReqAccount"));
		if (account == null)
		{
			return ERR_NO_ACCOUNT;
		}
		String strCode = CloudXml.value(account.m_hmFields.get("SecurityCode"));
		if (!strCode.isEmpty() && !strCode.equals(field(msg, "SecurityCode")))
		{
			return ERR_CODE;
		}
		account.m_hmFields.put("SecurityCode", CloudXml.withValue(account.m_hmFields.get("SecurityCode"), ""));
		if (account.m_strName.equals(link.m_strCodeAccount))
		{
			link.m_strAccount = account.m_strName;
			link.m_strCodeAccount = null;
		}
		return ERR_OK;
	}

	/** Registration: creates the account (user type 1, no devices). */
	private String getSecurityCode(CloudLink link, CloudXml.Msg msg, Reply reply)
	{
		String strName = field(msg, "Account");
		if (strName.isEmpty() || field(msg, "Psw").isEmpty())
		{
			return ERR_UNSUPPORTED;
		}
		Account accountOld = m_hmAccounts.get(strName);
		int s32Mode = CloudXml.s32(msg.m_hmFields.get("Mode"), 0);
		if (s32Mode == 3)
		{
			// reset by e-mail: the account takes the new password
			if (accountOld == null)
			{
				return ERR_NO_ACCOUNT;
			}
			accountOld.m_hmFields.put("Psw", "PWD,64|" + field(msg, "Psw"));
			return ERR_OK;
		}
		if (accountOld != null)
		{
			// e-mail registration (Mode 2) of a known address: 34 with its password, else 32 (address taken)
			if (s32Mode != 2)
			{
				return ERR_ACCOUNT_EXISTS;
			}
			return field(msg, "Psw").equals(CloudXml.value(accountOld.m_hmFields.get("Psw"))) ? "34" : "32";
		}
		// The new UserDbId is one above the highest existing one, but never below 1001. Accounts
		// at 1000 and 1005 give 1006; with no id above 1000 it is 1001.
		int s32DbId = 1000;
		for (Account account : m_hmAccounts.values())
		{
			s32DbId = Math.max(s32DbId, CloudXml.s32(account.m_hmFields.get("UserDbId"), 0));
		}
		Account account = new Account(strName);
		account.m_hmFields.put("Psw", "PWD,64|" + field(msg, "Psw"));
		account.m_hmFields.put("UserType", "S32|1");
		account.m_hmFields.put("UserDbId", "S32|" + (s32DbId + 1));
		account.m_hmFields.put("UserAlias", "STR,32|" + strName);
		account.m_hmFields.put("AreaId", "S32|" + CloudXml.s32(msg.m_hmFields.get("AreaId"), 1));
		account.m_hmFields.put("SecurityCode", "STR,8|");
		m_hmAccounts.put(strName, account);
		return ERR_OK;
	}

	private String p2p(CloudLink link, CloudXml.Msg msg, Reply reply)
	{
		if (loggedIn(link) == null)
		{
			return ERR_NOT_LOGIN;
		}
		reply.m_hmFields.put("Addr", "STR,64|" + link.m_strDomain);
		reply.m_hmFields.put("Flag", m_hmServer.get("P2pFlag"));
		return ERR_OK;
	}

	private String pushEnable(CloudLink link, CloudXml.Msg msg, Reply reply)
	{
		Account account = loggedIn(link);
		if (account == null)
		{
			return ERR_NOT_LOGIN;
		}
		account.m_hmPushEn.put(field(msg, "IdentityId"), CloudXml.bol(msg.m_hmFields.get("PushEn")));
		return ERR_OK;
	}

	/** The account's rights, one '0'/'1' each (com.util.JurisdictionUtil); none set: every right off. */
	private String getJurisdiction(CloudLink link, CloudXml.Msg msg, Reply reply)
	{
		Account account = loggedIn(link);
		if (account == null)
		{
			return ERR_NOT_LOGIN;
		}
		reply.m_hmFields.put("Jurisdiction", account.m_hmFields.getOrDefault("Jurisdiction", "STR,128|" + "0".repeat(80)));
		return ERR_OK;
	}

	private String pos(CloudLink link, CloudXml.Msg msg, Reply reply)
	{
		Account account = loggedIn(link);
		if (account == null)
		{
			return ERR_NOT_LOGIN;
		}
		account.m_hmFields.put("Longitude", msg.m_hmFields.get("Longitude"));
		account.m_hmFields.put("Latitude", msg.m_hmFields.get("Latitude"));
		return ERR_OK;
	}

	/** ReqMark 3 and 4 ask for the sub list, any other mark for the main list. */
	private static boolean isSubMark(CloudXml.Msg msg)
	{
		int s32Mark = CloudXml.s32(msg.m_hmFields.get("ReqMark"), 0);
		return s32Mark == 3 || s32Mark == 4;
	}

	private String getAreaList(CloudLink link, CloudXml.Msg msg, Reply reply)
	{
		Account account = loggedIn(link);
		if (account == null)
		{
			return ERR_NOT_LOGIN;
		}
		page(reply, isSubMark(msg) ? account.m_listSubAreas : account.m_listAreas,
			CloudXml.s32(msg.m_hmFields.get("Offset"), 0), "Offset");
		return ERR_OK;
	}

	private String getDevList(CloudLink link, CloudXml.Msg msg, Reply reply)
	{
		Account account = loggedIn(link);
		if (account == null)
		{
			return ERR_NOT_LOGIN;
		}
		List<LinkedHashMap<String, String>> listRows = new ArrayList<LinkedHashMap<String, String>>();
		for (String strDevId : isSubMark(msg) ? account.m_listSubDevs : account.m_listDevs)
		{
			CloudDevice device = m_hmDevices.get(strDevId);
			if (device != null)
			{
				listRows.add(device.listRow());
				if (account.m_hmFrom.containsKey(strDevId))
				{
					listRows.get(listRows.size() - 1).put("FromAccount", "STR,32|" + account.m_hmFrom.get(strDevId));
				}
			}
		}
		page(reply, listRows, CloudXml.s32(msg.m_hmFields.get("OffPos"), 0), "OffPos");
		return ERR_OK;
	}

	private String getRelateIpc(CloudLink link, CloudXml.Msg msg, Reply reply)
	{
		String strErr = checkDevice(link, field(msg, "DevId"));
		if (ERR_OFFLINE.equals(strErr) || ERR_OK.equals(strErr))
		{
			CloudDevice device = m_hmDevices.get(field(msg, "DevId"));
			int s32Zone = CloudXml.s32(msg.m_hmFields.get("Zone"), -1);
			LinkedHashMap<String, String> hmRelate = device.relate(s32Zone);
			reply.m_hmFields.put("IpcId", hmRelate == null ? "STR,16|" : hmRelate.get("IpcId"));
			reply.m_hmFields.put("Channel", hmRelate == null ? "S32|0" : hmRelate.get("Channel"));
			reply.m_hmFields.put("Zone", "S32|" + s32Zone);
			return ERR_OK;
		}
		return strErr;
	}

	/** An empty IpcId unbinds the zone; otherwise the camera must be one of the account's devices. */
	private String setRelateIpc(CloudLink link, CloudXml.Msg msg, Reply reply)
	{
		String strErr = checkDevice(link, field(msg, "DevId"));
		if (!ERR_OFFLINE.equals(strErr) && !ERR_OK.equals(strErr))
		{
			return strErr;
		}
		String strIpcId = field(msg, "IpcId");
		// loggedIn cannot be null here, because checkDevice only returns 00 or 06 after it has
		// found the link's account.
		if (!strIpcId.isEmpty() && !loggedIn(link).hasDevice(strIpcId))
		{
			return ERR_NO_DEVICE;
		}
		int s32Channel = strIpcId.isEmpty() ? 0 : CloudXml.s32(msg.m_hmFields.get("Channel"), 0);
		m_hmDevices.get(field(msg, "DevId")).setRelate(CloudXml.s32(msg.m_hmFields.get("Zone"), -1), strIpcId, s32Channel);
		reply.m_hmFields.put("IpcId", "STR,16|" + strIpcId);
		reply.m_hmFields.put("Channel", "S32|" + s32Channel);
		return ERR_OK;
	}

	/** The logged-in account's password: OldPsw must match; NewPsw replaces it. */
	private String changePsw(CloudLink link, CloudXml.Msg msg, Reply reply)
	{
		Account account = loggedIn(link);
		if (account == null)
		{
			return ERR_NOT_LOGIN;
		}
		if (!field(msg, "OldPsw").equals(CloudXml.value(account.m_hmFields.get("Psw"))))
		{
			return ERR_PASSWORD;
		}
		if (field(msg, "NewPsw").isEmpty())
		{
			return ERR_UNSUPPORTED;
		}
		account.m_hmFields.put("Psw", CloudXml.withValue(account.m_hmFields.get("Psw"), field(msg, "NewPsw")));
		return ERR_OK;
	}

	/** A known device joins the logged-in account's list (the sub list too for a sub-list user); answers DevType, Features. */
	private String addDev(CloudLink link, CloudXml.Msg msg, Reply reply)
	{
		Account account = loggedIn(link);
		if (account == null)
		{
			return ERR_NOT_LOGIN;
		}
		CloudDevice device = m_hmDevices.get(field(msg, "DevId"));
		if (device == null)
		{
			return ERR_NO_DEVICE;
		}
		if (account.m_listDevs.contains(device.m_strDevId))
		{
			return ERR_DEV_ADDED;
		}
		account.m_listDevs.add(device.m_strDevId);
		int s32UserType = CloudXml.s32(account.m_hmFields.get("UserType"), 0);
		if ((s32UserType == 2 || s32UserType == 8) && !account.m_listSubDevs.contains(device.m_strDevId))
		{
			account.m_listSubDevs.add(device.m_strDevId);
		}
		reply.m_hmFields.put("DevId", device.m_hmRow.get("DevId"));
		reply.m_hmFields.put("DevType", device.m_hmRow.get("DevType"));
		reply.m_hmFields.put("Features", device.m_hmRow.get("Features"));
		return ERR_OK;
	}

	/**
	 * The alarm rows (Type ALARM) of the logs of the logged-in account's devices, newest first, paged by
	 * Offset: AlarmId, DevId, DevAlias, AlarmCodeId, ZoneName, Zone, Area, AlarmTime (UTC), IsAlarmVideo.
	 */
	private String getAlarmList(CloudLink link, CloudXml.Msg msg, Reply reply)
	{
		Account account = loggedIn(link);
		if (account == null)
		{
			return ERR_NOT_LOGIN;
		}
		SimpleDateFormat formatLocal = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss", Locale.US);
		SimpleDateFormat formatUtc = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss", Locale.US);
		formatUtc.setTimeZone(TimeZone.getTimeZone("UTC"));
		List<LinkedHashMap<String, String>> listRows = new ArrayList<LinkedHashMap<String, String>>();
		for (CloudDevice device : m_hmDevices.values())
		{
			List<LinkedHashMap<String, String>> listLog = device.m_hmLists.get("Log");
			if (!account.hasDevice(device.m_strDevId) || listLog == null)
			{
				continue;
			}
			for (LinkedHashMap<String, String> hmLog : listLog)
			{
				if (!"1".equals(CloudXml.value(hmLog.get("Type"))))
				{
					continue;
				}
				int s32Zone = CloudXml.s32(hmLog.get("Num"), 0);
				String strZoneName = "";
				for (LinkedHashMap<String, String> hmSensor : device.m_hmLists.getOrDefault("SensorEx", new ArrayList<LinkedHashMap<String, String>>()))
				{
					if (CloudXml.s32(hmSensor.get("Zone"), -1) == s32Zone)
					{
						strZoneName = CloudXml.value(hmSensor.get("Name"));
					}
				}
				String strTime = CloudXml.value(hmLog.get("Time"));
				try
				{
					strTime = formatUtc.format(formatLocal.parse(strTime));
				}
				catch (ParseException e)
				{
					// kept as the log has it
				}
				LinkedHashMap<String, String> hmRow = new LinkedHashMap<String, String>();
				hmRow.put("AlarmId", "STR,32|" + device.m_strDevId + "-" + strTime.replace(".", "") + "-" + s32Zone);
				hmRow.put("DevId", device.m_hmRow.get("DevId"));
				hmRow.put("DevAlias", device.m_hmRow.get("DevAlias"));
				hmRow.put("AlarmCodeId", "STR,8|" + CloudXml.value(hmLog.get("Cid")));
				hmRow.put("ZoneName", "STR,32|" + strZoneName);
				hmRow.put("Zone", "S32|" + s32Zone);
				hmRow.put("Area", "S32|1");
				hmRow.put("AlarmTime", "DTA,19|" + strTime);
				boolean bIsVideo = device.relate(s32Zone) != null || CloudXml.s32(device.m_hmRow.get("Channels"), 0) > 0;
				hmRow.put("IsAlarmVideo", bIsVideo ? "BOL|T" : "BOL|F");
				listRows.add(hmRow);
			}
		}
		// Comparing text puts the newest first because the fixed-width year-to-second format sorts
		// like the time. A time that failed to parse stays as the log has it and sorts by its
		// text.
		listRows.sort((hmA, hmB) -> CloudXml.value(hmB.get("AlarmTime")).compareTo(CloudXml.value(hmA.get("AlarmTime"))));
		page(reply, listRows, CloudXml.s32(msg.m_hmFields.get("Offset"), 0), "Offset");
		return ERR_OK;
	}
}
