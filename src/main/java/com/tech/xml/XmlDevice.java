/*
 * Builds XML request bytes and reads parsed reply documents, all through static methods with no
 * shared state. Every setSimplePara overload and the request helpers funnel into buildXml, which
 * writes the XML text by hand and encodes it as UTF-8; field values are made with the setXxxValue
 * builders. On the reply side parseInStreamToDoc gives a DOM Document, findElement walks it down
 * to the element of one command, and the parse methods gather its fields into maps and its Ln rows
 * into lists, checking Err. The getXxxValue readers strip the type prefix from a single field.
 */
package com.tech.xml;

import com.MaApplication;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.util.ToastUtil;
import com.util.DeviceUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Builds the XML requests sent over NetManage and reads the replies. A request is
 * Root/second label/third label with one child per field; every field value is a String
 * "TYPE[,attr...]|value" (e.g. "STR,32|bob", "BOL|T", "S32|5"). Readers also accept a bare value.
 */
public class XmlDevice {

    // ---------------- value builders ----------------

    public static String setStrValue(String strValue) {
        // The declared length is at least 32 and grows with the text: "bob" gives "STR,32|bob", a
        // 40-character value gives "STR,40|..." ; null is sent as an empty string.
        String str = (strValue == null) ? "" : strValue;
        return "STR," + Math.max(32, str.length()) + "|" + str;
    }

    public static String setPwdValue(String strValue) {
        // The declared length is 64 whatever the value's length; null gives "PWD,64|".
        return "PWD,64|" + ((strValue == null) ? "" : strValue);
    }

    public static String setS32Value(int s32Value) {
        // Negative numbers keep their sign, e.g. -3 gives "S32|-3".
        return "S32|" + s32Value;
    }

    public static String setBolValue(boolean bValue) {
        return bValue ? "BOL|T" : "BOL|F";
    }

    public static String setTypValue(int s32Value) {
        return "TYP|" + s32Value;
    }

    public static String setIpValue(String strIp) {
        // null gives "IPA|" with nothing after the bar.
        return "IPA|" + ((strIp == null) ? "" : strIp);
    }

    // ---------------- value readers ----------------

    /** The part after the first '|', or the whole string when it has none; "" for null. */
    public static String getLabelResult(String strRaw) {
        if (strRaw == null) {
            return "";
        }
        int s32Pos = strRaw.indexOf('|');
        // Only the first bar splits, so "STR,32|a|b" gives "a|b".
        return (s32Pos < 0) ? strRaw : strRaw.substring(s32Pos + 1);
    }

    /** The value as text: UTF and GBA values (hex of the bytes) are decoded. */
    public static String getStrValue(String strRaw) {
        String strValue = getLabelResult(strRaw);
        // getType gives the text before the first comma or bar, e.g. "UTF" for a "UTF,..|" value;
        // other types such as STR are returned as they are.
        String strType = getType(strRaw);
        if ("UTF".equals(strType)) {
            return decodeHex(strValue, StandardCharsets.UTF_8);
        } else if ("GBA".equals(strType)) {
            return decodeHex(strValue, Charset.forName("GB2312"));
        }
        return strValue;
    }

    public static String getStrResult(String strRaw) {
        return getStrValue(strRaw);
    }

    public static int getS32Value(String strRaw) {
        try {
            // trim lets " 5" parse; null raw gives "", and that, a non-number or a value beyond
            // int range (e.g. "S32|3000000000") all give 0 through the catch.
            return Integer.parseInt(getLabelResult(strRaw).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long getS64Value(String strRaw) {
        try {
            // Same as getS32Value but over the long range; a failed parse gives 0.
            return Long.parseLong(getLabelResult(strRaw).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int changeStrToS32(String str) {
        // Same result as getS32Value, so a type prefix is stripped and bad input gives 0.
        return getS32Value(str);
    }

    public static long changeStrToS64(String str) {
        return getS64Value(str);
    }

    public static String changeS32ToStr(int s32Value) {
        return String.valueOf(s32Value);
    }

    public static String changeS64ToStr(long s64Value) {
        return String.valueOf(s64Value);
    }

    /** "ENU,a,b,c|1" gives {"a","b","c"}; null without names. */
    public static String[] getEnumResultArray(String strRaw) {
        // A value with no bar, e.g. a bare "1", has no header and so no names.
        if (strRaw == null || strRaw.indexOf('|') < 0) {
            return null;
        }
        String strHead = strRaw.substring(0, strRaw.indexOf('|'));
        int s32Pos = strHead.indexOf(',');
        // "ENU|1" has no comma and gives null; split drops trailing empty names, so "ENU,a,,|0"
        // gives {"a"}.
        return (s32Pos < 0) ? null : strHead.substring(s32Pos + 1).split(",");
    }

    /** "ENU,a,b,c|1" gives 1 (0-based); -1 if the value is not a number. */
    public static int getEnumSelectPos(String strRaw) {
        try {
            // Unlike getS32Value this gives -1 on failure, so "no selection" differs from the
            // first item at 0.
            return Integer.parseInt(getLabelResult(strRaw).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---------------- requests ----------------

    public static byte[] setSimplePara(String strSecond, String strThird, HashMap<String, String> hmPara) {
        // No DevId is written; map entries follow HashMap order.
        return buildXml(null, strSecond, strThird, hmPara, null);
    }

    public static byte[] setSimplePara(String strSecond, String strThird, HashMap<String, String> hmPara, int s32ArrayResId) {
        // The label order comes from a string-array resource; an unknown id makes getStringArray
        // throw.
        return buildXml(null, strSecond, strThird, hmPara, getArray(s32ArrayResId));
    }

    public static byte[] setSimplePara(String strDevId, String strSecond, String strThird) {
        // Only DevId goes inside the third element.
        return buildXml(strDevId, strSecond, strThird, null, null);
    }

    public static byte[] setSimplePara(String strDevId, String strSecond, String strThird, HashMap<String, String> hmPara) {
        return buildXml(strDevId, strSecond, strThird, hmPara, null);
    }

    public static byte[] setSimplePara(String strDevId, String strSecond, String strThird, String[] arrayLabel) {
        return buildXml(strDevId, strSecond, strThird, null, arrayLabel);
    }

    public static byte[] setSimplePara(String strDevId, String strSecond, String strThird,
                                       HashMap<String, String> hmPara, int s32ArrayResId) {
        return buildXml(strDevId, strSecond, strThird, hmPara, getArray(s32ArrayResId));
    }

    public static byte[] setSimplePara(String strDevId, String strSecond, String strThird,
                                       HashMap<String, String> hmPara, String[] arrayLabel) {
        return buildXml(strDevId, strSecond, strThird, hmPara, arrayLabel);
    }

    public static byte[] setSimpleParaOrderly(String strDevId, String strSecond, String strThird, String[] arrayLabel) {
        // Same output as the setSimplePara overload with the same arguments; labels come out in
        // arrayLabel order either way.
        return buildXml(strDevId, strSecond, strThird, null, arrayLabel);
    }

    public static byte[] setSimpleParaOrderly(String strDevId, String strSecond, String strThird,
                                              HashMap<String, String> hmPara, String[] arrayLabel) {
        return buildXml(strDevId, strSecond, strThird, hmPara, arrayLabel);
    }

    /** One page (from s32Offset) of the device list named by strThird, e.g. GetSensorEx. */
    public static byte[] getList(String strDevId, int s32Offset, String strThird) {
        HashMap<String, String> hmPara = new HashMap<String, String>();
        hmPara.put("Offset", setS32Value(s32Offset));
        // Total and Ln have no map value, so they go out empty: getList("X", 20, "GetSensorEx")
        // gives
        // <Root><Host><GetSensorEx><DevId>STR,16|X</DevId><Total/><Offset>S32|20</Offset><Ln/></GetSensorEx></Host></Root>.
        return buildXml(strDevId, "Host", strThird, hmPara, new String[]{"Total", "Offset", "Ln"});
    }

    public static byte[] hostShutDown(String strDevId) {
        // Host/ShutDown carrying only the DevId field.
        return buildXml(strDevId, "Host", "ShutDown", null, null);
    }

    private static String[] getArray(int s32ResId) {
        // Reads the array through the application context's resources.
        return MaApplication.getContext().getResources().getStringArray(s32ResId);
    }

    /**
     * DevId (if given and not in the map) comes first, then the labels of arrayLabel in their order
     * (empty element when the map has no value), then the other map keys.
     */
    private static byte[] buildXml(String strDevId, String strSecond, String strThird,
                                   Map<String, String> hmPara, String[] arrayLabel) {
        // strSecond and strThird go in as given, so they must be valid XML element names.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Root><");
        sb.append(strSecond).append("><").append(strThird).append('>');
        Set<String> setDone = new HashSet<String>();
        // DevId is written as "STR,16|" plus the id only when the map does not supply its own
        // DevId; a map DevId goes out through the passes below.
        if (strDevId != null && (hmPara == null || !hmPara.containsKey("DevId"))) {
            appendNode(sb, "DevId", "STR,16|" + strDevId);
            setDone.add("DevId");
        }
        if (arrayLabel != null) {
            for (String strLabel : arrayLabel) {
                // setDone keeps each label to one element: a label repeated in arrayLabel, or
                // already written as DevId, is skipped.
                if (setDone.add(strLabel)) {
                    appendNode(sb, strLabel, (hmPara == null) ? null : hmPara.get(strLabel));
                }
            }
        }
        if (hmPara != null) {
            // Keys not in arrayLabel follow HashMap iteration order, which is not fixed, so only
            // arrayLabel pins the order of fields.
            for (Map.Entry<String, String> entry : hmPara.entrySet()) {
                if (setDone.add(entry.getKey())) {
                    appendNode(sb, entry.getKey(), entry.getValue());
                }
            }
        }
        sb.append("</").append(strThird).append("></").append(strSecond).append("></Root>");
        // Encoded as UTF-8 to match the declaration at the start of the text.
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void appendNode(StringBuilder sb, String strLabel, String strValue) {
        // A null value becomes an empty element such as <Total/>.
        if (strValue == null) {
            sb.append('<').append(strLabel).append("/>");
            return;
        }
        sb.append('<').append(strLabel).append('>');
        // Only <, > and & are escaped, which is what element text needs; quotes may stay as they
        // are.
        for (int i = 0; i < strValue.length(); i++) {
            char c = strValue.charAt(i);
            switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            default: sb.append(c); break;
            }
        }
        sb.append("</").append(strLabel).append('>');
    }

    // ---------------- replies ----------------

    public static Document parseInStreamToDoc(InputStream inStream) {
        try {
            // A new factory and builder per call; any parse or read error is printed and turned
            // into null, so callers must check for null.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The element path root / second / third, e.g. {"Root","Pat","Login"}; null for no document. */
    public static String[] getXmlLabel(Document doc) {
        if (doc == null || doc.getDocumentElement() == null) {
            return null;
        }
        List<String> listLabel = new ArrayList<String>();
        Element element = doc.getDocumentElement();
        // Follows the first child element at each level and stops after three names or at a leaf:
        // <Root><Pat><Login>... gives {"Root","Pat","Login"}, while a Root with no child element
        // gives {"Root"}.
        while (element != null && listLabel.size() < 3) {
            listLabel.add(element.getNodeName());
            element = firstChild(element);
        }
        return listLabel.toArray(new String[0]);
    }

    /** The fields of the third-level element, raw "TYPE|value" Strings. */
    @SuppressWarnings("unchecked")
    public static <V> HashMap<String, V> parseThird(Document doc) {
        HashMap<String, V> hmResult = new HashMap<String, V>();
        // No labels means two steps below the root, taking the first element each time.
        Element element = findElement(doc, null);
        if (element != null) {
            for (Element child : children(element)) {
                // Only leaf fields are kept; fields with child elements, such as Ln, are left out.
                // Values are Strings stored as V, so reading them as another type throws
                // ClassCastException at the caller.
                if (firstChild(child) == null) {
                    hmResult.put(child.getNodeName(), (V) child.getTextContent());
                }
            }
        }
        return hmResult;
    }

    /** Fields of the element at arrayLabels as raw Strings; "Ln" holds the rows (List of HashMap). */
    public static HashMap<String, Object> parseLnList(Document doc, String[] arrayLabels) {
        // arrayLabels[0] is never compared; the walk starts matching at arrayLabels[1].
        return parseLn(findElement(doc, arrayLabels), false);
    }

    /** As parseLnList, with the type part dropped from every value ("S32|5" gives "5"). */
    public static HashMap<String, Object> parseLnListNoType(Document doc, String[] arrayLabels) {
        return parseLn(findElement(doc, arrayLabels), true);
    }

    private static HashMap<String, Object> parseLn(Element element, boolean bNoType) {
        HashMap<String, Object> hmResult = new HashMap<String, Object>();
        List<HashMap<String, Object>> listRow = new ArrayList<HashMap<String, Object>>();
        // "Ln" is always present, as an empty list when the element is missing or has no rows, so
        // callers can iterate it without a null check.
        hmResult.put("Ln", listRow);
        if (element == null) {
            return hmResult;
        }
        for (Element child : children(element)) {
            // Each child of an Ln element is a row and each child of a row is a field; several Ln
            // elements are all merged into the one list.
            if ("Ln".equals(child.getNodeName())) {
                for (Element row : children(child)) {
                    HashMap<String, Object> hmRow = new HashMap<String, Object>();
                    for (Element field : children(row)) {
                        String strValue = field.getTextContent();
                        // With bNoType the value goes through getStrValue, so UTF and GBA hex
                        // values come back decoded.
                        hmRow.put(field.getNodeName(), bNoType ? getStrValue(strValue) : strValue);
                    }
                    listRow.add(hmRow);
                }
            } else {
                String strValue = child.getTextContent();
                // For a field with its own child elements, getTextContent joins the text of all of
                // them.
                hmResult.put(child.getNodeName(), bNoType ? getStrValue(strValue) : strValue);
            }
        }
        return hmResult;
    }

    /** Fields of second/third (getMapLabel) and its Ln rows (getListData); null if absent or Err is not 00. */
    public static StructMuxData parseMuxDataFour(Document doc, String strSecond, String strThird) {
        // The first entry is a placeholder for the root, which findElement does not compare.
        Element element = findElement(doc, new String[]{null, strSecond, strThird});
        // A missing element or an Err other than 00 gives null; a reply with no Err at all counts
        // as success.
        if (!isElementSuccess(element)) {
            return null;
        }
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        for (Element child : children(element)) {
            // Err, Total, Offset and any other non-Ln fields are kept raw in the label map; rows
            // go through getMuxList.
            if (!"Ln".equals(child.getNodeName())) {
                hmLabel.put(child.getNodeName(), child.getTextContent());
            }
        }
        return new StructMuxData(hmLabel, getMuxList(element));
    }

    public static StructMuxList parseListDataFourLabel(Document doc, String strSecond, String strThird) {
        Element element = findElement(doc, new String[]{null, strSecond, strThird});
        // Same lookup and success rule as parseMuxDataFour, returning only the rows and paging.
        return isElementSuccess(element) ? getMuxList(element) : null;
    }

    private static StructMuxList getMuxList(Element element) {
        StructMuxList stMuxList = new StructMuxList();
        stMuxList.getLabelData().addAll(getRows(element));
        // A missing Total or Offset gives null text, which getS32Value turns into 0.
        stMuxList.setTotal(getS32Value(childText(element, "Total")));
        stMuxList.setOffset(getS32Value(childText(element, "Offset")));
        return stMuxList;
    }

    /** The Ln rows of the third-level element named strThird (any second label); null if absent or failed. */
    public static StructMutilList parseMultilList(Document doc, String strThird) {
        if (doc == null || doc.getDocumentElement() == null) {
            return null;
        }
        // Searches every second-level element in document order; a match whose Err is not 00 is
        // passed over and the search goes on to later matches.
        for (Element second : children(doc.getDocumentElement())) {
            for (Element third : children(second)) {
                if (third.getNodeName().equals(strThird) && isElementSuccess(third)) {
                    return new StructMutilList(getRows(third), getS32Value(childText(third, "Total")),
                            getS32Value(childText(third, "Offset")));
                }
            }
        }
        return null;
    }

    /**
     * Same row walk as parseLn but with String values kept raw and no other fields collected.
     */
    private static List<HashMap<String, String>> getRows(Element element) {
        List<HashMap<String, String>> listRow = new ArrayList<HashMap<String, String>>();
        for (Element child : children(element)) {
            if ("Ln".equals(child.getNodeName())) {
                for (Element row : children(child)) {
                    HashMap<String, String> hmRow = new HashMap<String, String>();
                    for (Element field : children(row)) {
                        hmRow.put(field.getNodeName(), field.getTextContent());
                    }
                    listRow.add(hmRow);
                }
            }
        }
        return listRow;
    }

    /** True when the element at arrayLabels holds Err 00. */
    public static boolean parseReqIsSuccess(Document doc, String[] arrayLabels) {
        Element element = findElement(doc, arrayLabels);
        // Unlike isElementSuccess, a missing Err counts as failure here: getStrValue(null) gives
        // "", which is not "00".
        return element != null && "00".equals(getStrValue(childText(element, "Err")));
    }

    /** Toasts the text of the reply's Err code (cmd_result_00 is the success text). */
    public static void showXmlResultToastTips(Document doc, String[] arrayLabels) {
        Element element = findElement(doc, arrayLabels);
        // A missing element passes "FF" on and a missing Err passes "", both to
        // DeviceUtil.getCmdResultString.
        String strErr = (element == null) ? "FF" : getStrValue(childText(element, "Err"));
        ToastUtil.showTips(DeviceUtil.getCmdResultString(strErr));
    }

    /** The AlarmId of an InfoPush ("" if it has none). */
    public static String getInfoPushAlarmId(Document doc) {
        HashMap<String, String> hmData = parseThird(doc);
        // A missing AlarmId gives null from the map, which getStrValue turns into "".
        return getStrValue(hmData.get("AlarmId"));
    }

    // ---------------- helpers ----------------

    private static String getType(String strRaw) {
        // "STR,32|x" gives "STR", "S32|5" gives "S32", and a bare "5" gives "".
        if (strRaw == null || strRaw.indexOf('|') < 0) {
            return "";
        }
        String strHead = strRaw.substring(0, strRaw.indexOf('|'));
        int s32Pos = strHead.indexOf(',');
        return (s32Pos < 0) ? strHead : strHead.substring(0, s32Pos);
    }

    private static String decodeHex(String strHex, Charset charset) {
        try {
            // Two hex digits per byte; an odd last digit is dropped by the integer division.
            byte[] arrayByte = new byte[strHex.length() / 2];
            for (int i = 0; i < arrayByte.length; i++) {
                arrayByte[i] = (byte) Integer.parseInt(strHex.substring(i * 2, i * 2 + 2), 16);
            }
            // Byte sequences that are not valid in the charset become replacement characters
            // rather than an error.
            return new String(arrayByte, charset);
        } catch (NumberFormatException e) {
            // A pair that is not hex makes the method return the hex text as it came.
            return strHex;
        }
    }

    /** Walks from the root through the children named arrayLabels[1..]; null labels: the first element each level. */
    private static Element findElement(Document doc, String[] arrayLabels) {
        if (doc == null || doc.getDocumentElement() == null) {
            return null;
        }
        Element element = doc.getDocumentElement();
        // Without labels the depth is 3, giving root, second and third level.
        int s32Depth = (arrayLabels == null) ? 3 : arrayLabels.length;
        // Index 0 is skipped, so the root is taken whatever its name; the loop stops as soon as a
        // level has no match, and null comes back.
        for (int i = 1; i < s32Depth && element != null; i++) {
            String strLabel = (arrayLabels == null) ? null : arrayLabels[i];
            Element next = null;
            for (Element child : children(element)) {
                // The first matching child in document order wins; a null label matches any
                // element.
                if (strLabel == null || strLabel.equals(child.getNodeName())) {
                    next = child;
                    break;
                }
            }
            element = next;
        }
        return element;
    }

    /** Missing Err counts as success; any other code than 00 does not. */
    private static boolean isElementSuccess(Element element) {
        if (element == null) {
            return false;
        }
        String strErr = childText(element, "Err");
        // Only an Err present with a code other than 00 counts as failure.
        return strErr == null || "00".equals(getStrValue(strErr));
    }

    private static String childText(Element element, String strName) {
        for (Element child : children(element)) {
            if (strName.equals(child.getNodeName())) {
                // The first child with that name wins; its text includes the text of any elements
                // below it.
                return child.getTextContent();
            }
        }
        return null;
    }

    private static Element firstChild(Element element) {
        // Skips text, whitespace and comment nodes, which sit between elements in indented
        // replies.
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) node;
            }
        }
        return null;
    }

    private static List<Element> children(Element element) {
        // A new list on each call, so changes to it do not touch the document.
        List<Element> list = new ArrayList<Element>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) node);
            }
        }
        return list;
    }
}
