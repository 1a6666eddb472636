/*
 * Stand-in for the cloud's third-party HTTP servers that com.util.BaseAuthorizationUtil and its users (AccessUtil,
 * ContractUtil, AppUpdateUtil) talk to: the OAuth2 code/token server, /3rdParty/Resource.php (door access, rooms,
 * contract pages, device policy) and the app update server /httpUpdate/app/updater.php. A loopback server (the
 * JDK's com.sun.net.httpserver) on a free port of 127.0.0.1, started by port(), that keeps its state: codes and
 * tokens issued, doors opened, temporary passwords made, pages uploaded, policies and do-not-disturb set. It is
 * also the advert server (AdPort; AdPath /ad/list): the adverts of /http-data.txt with their pictures and pages.
 * Accounts, passwords and devices are the cloud's (/cloud-data.txt); doors, rooms and app builds are in
 * /http-data.txt.
 */
package com.ndk.api.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Starts a loopback HTTP server on a free port the first time port() is called, after loading the
 * sections of both resource files into one map. Each request is answered while holding the class
 * lock, so the code, token, record, contract and policy maps change one request at a time.
 * Requests are routed by path. The authorize step swaps an account's password for a one-time code,
 * the token step swaps that code for a token, and Resource.php looks the token up to find the
 * account before it runs an opt. The update check and the advert paths need no token.
 */
public class HttpStandIn
{
	private static HttpServer s_server;
	/** Sections of both data files: "account demo", "door D0000001", "room R0101", "app c1" -> field -> value. */
	private static final Map<String, Map<String, String>> s_hmData = new LinkedHashMap<String, Map<String, String>>();
	private static final Map<String, String> s_hmCodes = new HashMap<String, String>();
	private static final Map<String, String> s_hmTokens = new HashMap<String, String>();
	private static final Map<String, Integer> s_hmServed = new HashMap<String, Integer>();
	/** Doors opened and temporary passwords made, newest first. */
	private static final List<JSONObject> s_listRecords = new ArrayList<JSONObject>();
	private static final List<JSONObject> s_listPasswords = new ArrayList<JSONObject>();
	/** Contract pages per device: page -> JPEG bytes. */
	private static final Map<String, TreeMap<Integer, byte[]>> s_hmContracts = new HashMap<String, TreeMap<Integer, byte[]>>();
	private static final Map<String, JSONObject> s_hmPolicies = new HashMap<String, JSONObject>();
	private static final Random s_random = new Random();

	private static class Reply
	{
		final int m_s32Code;
		final String m_strBody;
		String m_strLocation;
		String m_strType = "application/json; charset=utf-8";
		byte[] m_byBody;

		Reply(int s32Code, String strBody)
		{
			m_s32Code = s32Code;
			m_strBody = strBody;
		}
	}

	/** The server's port on 127.0.0.1 (GetSvrInfo's TrdPort and UpdPort); starts the server on the first call. */
	public static synchronized int port()
	{
		if (s_server == null)
		{
			try
			{
				load("/cloud-data.txt");
				load("/http-data.txt");
				s_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				s_server.createContext("/", HttpStandIn::handle);
				s_server.start();
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
		}
		return s_server.getAddress().getPort();
	}

	/** Test API: every access token issued so far expires (requests with it get 401 invalid_token). */
	public static synchronized void expireTokens()
	{
		s_hmTokens.clear();
	}

	/** Test API: requests answered of one kind: "3rdPartyAuth", "token", a Resource.php opt or type, "UpdateAppReq". */
	public static synchronized int served(String strKind)
	{
		return s_hmServed.getOrDefault(strKind, 0);
	}

	private static void load(String strResource) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				HttpStandIn.class.getResourceAsStream(strResource), StandardCharsets.UTF_8));
		Map<String, String> hmSection = null;
		for (String strLine; (strLine = reader.readLine()) != null; )
		{
			strLine = strLine.trim();
			int s32Eq = strLine.indexOf('=');
			if (strLine.startsWith("[") && strLine.endsWith("]"))
			{
				hmSection = new LinkedHashMap<String, String>();
				s_hmData.put(strLine.substring(1, strLine.length() - 1), hmSection);
			}
			else if (hmSection != null && !strLine.startsWith("#") && s32Eq > 0)
			{
				hmSection.put(strLine.substring(0, s32Eq), strLine.substring(s32Eq + 1));
			}
		}
		reader.close();
	}

	private static void handle(HttpExchange exchange) throws IOException
	{
		byte[] byBody = exchange.getRequestBody().readAllBytes();
		Reply reply;
		synchronized (HttpStandIn.class)
		{
			try
			{
				reply = answer(exchange, byBody);
			}
			catch (Exception e)
			{
				reply = new Reply(400, error("invalid_request", String.valueOf(e)));
			}
		}
		if (reply.m_strLocation != null)
		{
			exchange.getResponseHeaders().add("Location", reply.m_strLocation);
		}
		exchange.getResponseHeaders().add("Content-Type", reply.m_strType);
		byte[] byReply = reply.m_byBody != null ? reply.m_byBody : reply.m_strBody.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(reply.m_s32Code, byReply.length > 0 ? byReply.length : -1);
		OutputStream os = exchange.getResponseBody();
		os.write(byReply);
		os.close();
	}

	private static Reply answer(HttpExchange exchange, byte[] byBody) throws Exception
	{
		Map<String, String> hmQuery = new HashMap<String, String>();
		String strRawQuery = exchange.getRequestURI().getRawQuery();
		for (String strPair : strRawQuery == null ? new String[0] : strRawQuery.split("&"))
		{
			int s32Eq = strPair.indexOf('=');
			if (s32Eq > 0)
			{
				hmQuery.put(URLDecoder.decode(strPair.substring(0, s32Eq), StandardCharsets.UTF_8),
						URLDecoder.decode(strPair.substring(s32Eq + 1), StandardCharsets.UTF_8));
			}
		}
		String strBody = new String(byBody, StandardCharsets.UTF_8).trim();
		JSONObject json = strBody.startsWith("{") ? new JSONObject(strBody) : new JSONObject();
		JSONObject jsonSession = json.optJSONObject("session");
		JSONObject jsonUser = jsonSession == null ? null : jsonSession.optJSONObject("user");
		if (jsonUser == null)
		{
			jsonUser = new JSONObject();
		}

		switch (exchange.getRequestURI().getPath())
		{
		case "/oauth2/3rdPartyAuth.php":
			return authorize(hmQuery, jsonUser);
		case "/oauth2/token.php":
			return token(exchange.getRequestHeaders().getFirst("Authorization"), json);
		case "/3rdParty/Resource.php":
			return resource(hmQuery, json, jsonUser, byBody, exchange.getRequestHeaders().getFirst("Content-Type"));
		case "/httpUpdate/app/updater.php":
			return update(hmQuery);
		case "/ad/list":
			return adverList("http://" + exchange.getRequestHeaders().getFirst("Host"));
		}
		if (exchange.getRequestURI().getPath().startsWith("/ad/"))
		{
			return adverFile(exchange.getRequestURI().getPath().substring(4));
		}
		return new Reply(404, error("not_found", exchange.getRequestURI().getPath()));
	}

	/** OAuth2 authorization request: the account's password is checked, a code goes back in the redirect. */
	private static Reply authorize(Map<String, String> hmQuery, JSONObject jsonUser)
	{
		count("3rdPartyAuth");
		if (!"code".equals(hmQuery.get("response_type")) || !"app".equals(hmQuery.get("client_id")))
		{
			// On a bad request this returns a JSON error with status 400 or 401 here. Standard
			// OAuth2 would instead redirect to a valid redirect_uri, carrying the error and state
			// in the query.
			return new Reply(400, error("invalid_request", "response_type=code and client_id=app expected"));
		}
		String strAccount = jsonUser.optString("userId");
		Map<String, String> hmAccount = s_hmData.get("account " + strAccount);
		if (hmAccount == null || !value(hmAccount.get("Psw")).equals(jsonUser.optString("userPwd")))
		{
			return new Reply(401, error("access_denied", "wrong user or password"));
		}
		String strCode = UUID.randomUUID().toString().replace("-", "");
		s_hmCodes.put(strCode, strAccount);
		Reply reply = new Reply(302, "");
		reply.m_strLocation = hmQuery.get("redirect_uri") + "?code=" + strCode + "&state=" + hmQuery.get("state");
		return reply;
	}

	/** OAuth2 token request: client app:app trades a code (once) for an access token. */
	private static Reply token(String strAuthorization, JSONObject json) throws Exception
	{
		count("token");
		String strClient = "Basic " + Base64.getEncoder().encodeToString("app:app".getBytes(StandardCharsets.UTF_8));
		if (!strClient.equals(strAuthorization))
		{
			return new Reply(401, error("invalid_client", "client app:app expected"));
		}
		// The stub reads code and grant_type from a JSON body. Standard OAuth2 token requests send
		// them as application/x-www-form-urlencoded fields, so a client that posts a form gets
		// invalid_grant here.
		String strAccount = s_hmCodes.remove(json.optString("code"));
		if (strAccount == null || !"authorization_code".equals(json.optString("grant_type")))
		{
			return new Reply(400, error("invalid_grant", "unknown or used authorization code"));
		}
		String strToken = UUID.randomUUID().toString().replace("-", "");
		s_hmTokens.put(strToken, strAccount);
		// The reply claims expires_in 3600, but nothing here checks time. A token stays valid
		// until expireTokens() clears the map, unlike an OAuth2 server that honours its stated
		// lifetime.
		return new Reply(200, new JSONObject().put("access_token", strToken).put("expires_in", 3600)
				.put("token_type", "Bearer").toString());
	}

	private static Reply resource(Map<String, String> hmQuery, JSONObject json, JSONObject jsonUser, byte[] byBody,
			String strContentType) throws Exception
	{
		JSONObject jsonRequest = json.optJSONObject("request");
		String strOpt = hmQuery.containsKey("opt") ? hmQuery.get("opt") : jsonRequest == null ? "" : jsonRequest.optString("type");
		JSONObject jsonData = jsonRequest == null ? null : jsonRequest.optJSONObject("data");
		if (jsonData == null)
		{
			jsonData = new JSONObject();
		}
		count(strOpt);
		String strAccount = s_hmTokens.get(hmQuery.containsKey("access_token")
				? hmQuery.get("access_token") : jsonUser.optString("accessToken"));
		if (strAccount == null)
		{
			return new Reply(401, error("invalid_token", "The access token provided is invalid or has expired"));
		}

		switch (strOpt)
		{
		case "GetAppGrantInfo":
			if (!strAccount.equals(hmQuery.get("id")))
			{
				return fail("id is not the token's account");
			}
			return ok(list("door", strAccount, null));
		case "GetUserRoomInfoListCmdReq":
			return ok(list("room", strAccount, hmQuery.get("filter[unitId]")));
		case "GetTemporaryPasswordListCmdReq":
		case "GetAppTrafficRecordListCmdReq":
			return rows(strOpt.startsWith("GetTemporary") ? s_listPasswords : s_listRecords, strAccount, hmQuery);
		case "AppOpenDoor":
		case "MakeTemporaryPassword":
			String strDoorId = jsonData.optString("doorId");
			if (!granted("door", strDoorId, strAccount))
			{
				return fail("no right to door " + strDoorId);
			}
			JSONObject jsonRow = new JSONObject().put("doorId", strDoorId).put("userId", strAccount)
					.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			if ("AppOpenDoor".equals(strOpt))
			{
				s_listRecords.add(0, jsonRow.put("type", jsonData.optInt("type")));
			}
			else
			{
				s_listPasswords.add(0, jsonRow.put("password", String.format(Locale.US, "%06d", s_random.nextInt(1000000))));
			}
			return ok(jsonRow);
		case "DonotDisturbReq":
			String strRoomId = jsonData.optString("roomId");
			if (!granted("room", strRoomId, strAccount))
			{
				return fail("no such room " + strRoomId);
			}
			s_hmData.get("room " + strRoomId).put("DonotDisturb", jsonData.optString("enable"));
			return ok(section("room", strRoomId));
		case "GetUserContractImgBinReq":
		case "UpdateUserContractReq":
		case "DeleteUserContractReq":
		case "GetDevPolicyInfo":
		case "SetDevPolicyInfo":
			return device(strOpt, strAccount, hmQuery, jsonData, byBody, strContentType);
		}
		return new Reply(400, error("invalid_request", "unknown opt " + strOpt));
	}

	/** Contract pages and policy of one of the account's cloud devices. */
	private static Reply device(String strOpt, String strAccount, Map<String, String> hmQuery, JSONObject jsonData,
			byte[] byBody, String strContentType) throws Exception
	{
		// UpdateUserContractReq names its file <devId>-<page>.jpg
		String strName = hmQuery.getOrDefault("name", "");
		int s32Dash = strName.lastIndexOf('-');
		String strDevId = s32Dash > 0 ? strName.substring(0, s32Dash) : hmQuery.containsKey("userId")
				? hmQuery.get("userId") : jsonData.has("userId") ? jsonData.getString("userId") : jsonData.optString("devId");
		Map<String, String> hmAccount = s_hmData.get("account " + strAccount);
		if (!("," + hmAccount.get("Devs") + "," + hmAccount.get("SubDevs") + ",").contains("," + strDevId + ","))
		{
			return fail("no such device " + strDevId);
		}
		TreeMap<Integer, byte[]> hmPages = s_hmContracts.computeIfAbsent(strDevId, k -> new TreeMap<Integer, byte[]>());
		JSONObject jsonPage = new JSONObject().put("userId", strDevId);
		switch (strOpt)
		{
		case "GetUserContractImgBinReq":
			int s32Page = Integer.parseInt(hmQuery.getOrDefault("page", "-1"));
			JSONArray array = new JSONArray();
			for (Map.Entry<Integer, byte[]> entry : hmPages.entrySet())
			{
				if (s32Page < 0 || s32Page == entry.getKey())
				{
					array.put(new JSONObject().put("page", entry.getKey())
							.put("img", Base64.getEncoder().encodeToString(entry.getValue())));
				}
			}
			return ok(array);
		case "UpdateUserContractReq":
			byte[] byImg = part(byBody, strContentType, "attach[]");
			if (byImg == null || s32Dash <= 0 || !strName.endsWith(".jpg"))
			{
				return fail("name <devId>-<page>.jpg and part attach[] expected");
			}
			s32Page = Integer.parseInt(strName.substring(s32Dash + 1, strName.length() - 4));
			hmPages.put(s32Page, byImg);
			return ok(jsonPage.put("page", s32Page).put("size", byImg.length));
		case "DeleteUserContractReq":
			if (hmPages.remove(jsonData.optInt("page")) == null)
			{
				return fail("no page " + jsonData.optInt("page"));
			}
			return ok(jsonPage.put("page", jsonData.optInt("page")));
		case "GetDevPolicyInfo":
			return ok(s_hmPolicies.getOrDefault(strDevId, new JSONObject().put("devId", strDevId)));
		default:
			s_hmPolicies.put(strDevId, new JSONObject(jsonData.toString()));
			return ok(s_hmPolicies.get(strDevId));
		}
	}

	/** The part named strName of a multipart/form-data body, or null. */
	private static byte[] part(byte[] byBody, String strContentType, String strName)
	{
		if (strContentType == null || !strContentType.contains("boundary="))
		{
			return null;
		}
		String strBoundary = "--" + strContentType.substring(strContentType.indexOf("boundary=") + 9).split(";")[0];
		for (String strPart : new String(byBody, StandardCharsets.ISO_8859_1).split(Pattern.quote(strBoundary)))
		{
			int s32Head = strPart.indexOf("\r\n\r\n");
			if (s32Head > 0 && strPart.substring(0, s32Head).contains("name=\"" + strName + "\""))
			{
				return strPart.substring(s32Head + 4, strPart.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	/** Update check: the newest build of the custom id against the app's version code (no token needed). */
	private static Reply update(Map<String, String> hmQuery) throws Exception
	{
		count("UpdateAppReq");
		Map<String, String> hmApp = s_hmData.get("app " + hmQuery.get("customId"));
		if (!"UpdateAppReq".equals(hmQuery.get("opt")) || !"Android".equals(hmQuery.get("type")) || hmApp == null)
		{
			return fail("no Android build for custom id " + hmQuery.get("customId"));
		}
		int s32Version = Integer.parseInt(hmApp.get("VersionCode"));
		return ok(new JSONObject().put("update", s32Version > Integer.parseInt(hmQuery.get("currVersion")))
				.put("versionCode", s32Version).put("versionName", hmApp.get("VersionName")).put("path", hmApp.get("Path")));
	}

	/**
	 * The advert list: {result, data: [{modelType, title, pushTime, content, picUrl[], clickUrl[]}]}; an advert of
	 * model type 0, 1, 2, 3 has 1, 0, 2, 3 pictures, picture i at /ad/pic/<n>-<i>.png, its link /ad/page/<n>-<i>.
	 */
	private static Reply adverList(String strBase) throws Exception
	{
		count("AdList");
		JSONArray array = new JSONArray();
		for (Map.Entry<String, Map<String, String>> entry : s_hmData.entrySet())
		{
			if (entry.getKey().startsWith("adver "))
			{
				String strId = entry.getKey().substring(6);
				int s32Type = Integer.parseInt(entry.getValue().get("ModelType"));
				JSONArray arrayPic = new JSONArray();
				JSONArray arrayClick = new JSONArray();
				for (int i = 0; i < new int[]{1, 0, 2, 3}[s32Type]; i++)
				{
					arrayPic.put(strBase + "/ad/pic/" + strId + "-" + i + ".png");
					arrayClick.put(strBase + "/ad/page/" + strId + "-" + i);
				}
				array.put(new JSONObject().put("modelType", s32Type).put("title", entry.getValue().get("Title"))
						.put("pushTime", entry.getValue().get("PushTime")).put("content", entry.getValue().get("Content"))
						.put("picUrl", arrayPic).put("clickUrl", arrayClick));
			}
		}
		return ok(array);
	}

	/** An advert's picture (pic/<n>-<i>.png, one colour per picture) or page (page/<n>-<i>). */
	private static Reply adverFile(String strName) throws Exception
	{
		String[] arrayName = strName.replace(".png", "").split("[/-]");
		Map<String, String> hmAdver = arrayName.length == 3 ? s_hmData.get("adver " + arrayName[1]) : null;
		if (hmAdver == null)
		{
			return new Reply(404, error("not_found", strName));
		}
		count("Ad" + arrayName[0]);
		Reply reply = new Reply(200, "<html><body><h1>" + hmAdver.get("Title") + "</h1><p>" + hmAdver.get("Content")
				+ "</p></body></html>");
		reply.m_strType = "text/html; charset=utf-8";
		if ("pic".equals(arrayName[0]))
		{
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
			int s32Rgb = new int[]{0x1E5AC8, 0x2E9E4F, 0xD9822B}[Integer.parseInt(arrayName[2]) % 3];
			for (int i = 0; i < 64 * 48; i++)
			{
				image.setRGB(i % 64, i / 64, s32Rgb);
			}
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(image, "png", out);
			reply.m_byBody = out.toByteArray();
			reply.m_strType = "image/png";
		}
		return reply;
	}

	/** Rows of one door, of this account (and of filter[type]), page by page (page from 1, limit rows). */
	private static Reply rows(List<JSONObject> listAll, String strAccount, Map<String, String> hmQuery) throws Exception
	{
		String strDoorId = hmQuery.get("id");
		if (!granted("door", strDoorId, strAccount))
		{
			return fail("no right to door " + strDoorId);
		}
		String strType = hmQuery.get("filter[type]");
		List<JSONObject> listRows = new ArrayList<JSONObject>();
		for (JSONObject jsonRow : listAll)
		{
			if (strDoorId.equals(jsonRow.getString("doorId")) && strAccount.equals(jsonRow.getString("userId"))
					&& (strType == null || strType.equals(jsonRow.optString("type"))))
			{
				listRows.add(jsonRow);
			}
		}
		int s32Limit = Integer.parseInt(hmQuery.getOrDefault("limit", "10"));
		int s32Page = Math.max(1, Integer.parseInt(hmQuery.getOrDefault("page", "1")));
		JSONArray array = new JSONArray();
		for (int i = (s32Page - 1) * s32Limit; i < Math.min(listRows.size(), s32Page * s32Limit); i++)
		{
			array.put(listRows.get(i));
		}
		return new Reply(200, new JSONObject().put("result", 0).put("total", listRows.size()).put("page", s32Page)
				.put("data", array).toString());
	}

	/** Doors or rooms (strKind) of the account, of one unit when strUnitId is given. */
	private static JSONArray list(String strKind, String strAccount, String strUnitId) throws Exception
	{
		JSONArray array = new JSONArray();
		for (Map.Entry<String, Map<String, String>> entry : s_hmData.entrySet())
		{
			if (entry.getKey().startsWith(strKind + " ")
					&& granted(strKind, entry.getKey().substring(strKind.length() + 1), strAccount)
					&& (strUnitId == null || strUnitId.equals(entry.getValue().get("UnitId"))))
			{
				array.put(section(strKind, entry.getKey().substring(strKind.length() + 1)));
			}
		}
		return array;
	}

	private static boolean granted(String strKind, String strId, String strAccount)
	{
		Map<String, String> hmSection = s_hmData.get(strKind + " " + strId);
		return hmSection != null && Arrays.asList(hmSection.get("Users").split(",")).contains(strAccount);
	}

	/** A door or room as JSON: {doorId|roomId, name, unitId[, donotDisturb]}. */
	private static JSONObject section(String strKind, String strId) throws Exception
	{
		JSONObject json = new JSONObject().put(strKind + "Id", strId);
		for (Map.Entry<String, String> entry : s_hmData.get(strKind + " " + strId).entrySet())
		{
			if (!"Users".equals(entry.getKey()))
			{
				json.put(Character.toLowerCase(entry.getKey().charAt(0)) + entry.getKey().substring(1), entry.getValue());
			}
		}
		return json;
	}

	private static void count(String strKind)
	{
		s_hmServed.put(strKind, s_hmServed.getOrDefault(strKind, 0) + 1);
	}

	/** The value of a cloud field "TYPE[,attr...]|value". */
	private static String value(String strRaw)
	{
		return strRaw == null ? "" : strRaw.substring(strRaw.indexOf('|') + 1);
	}

	private static Reply ok(Object objData) throws Exception
	{
		return new Reply(200, new JSONObject().put("result", 0).put("data", objData).toString());
	}

	private static Reply fail(String strMsg) throws Exception
	{
		return new Reply(200, new JSONObject().put("result", 1).put("msg", strMsg).toString());
	}

	private static String error(String strError, String strDescription)
	{
		return "{\"error\":" + JSONObject.quote(strError) + ",\"error_description\":" + JSONObject.quote(strDescription) + "}";
	}
}
