/*
 * Stand-in for the wire format of the native SDK's cloud servers (part of the cloud stand-in behind
 * com.ndk.api.NetCore / PushCore): reads a request <Root><Second><Third>fields</Third></Second></Root> and
 * builds replies and InfoPush frames in the same form, with javax.xml DOM.
 */
package com.ndk.api.cloud;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class CloudXml
{
	/** One request: the second and third labels and the third level's leaf children (label -> raw value). */
	public static class Msg
	{
		public String m_strSecond;
		public String m_strThird;
		public LinkedHashMap<String, String> m_hmFields = new LinkedHashMap<String, String>();
	}

	/** Parses a request; null when it is not Root/second/third XML. */
	public static Msg parse(byte[] byData, int s32Len)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(byData, 0, s32Len));
			Element second = firstChild(doc.getDocumentElement());
			Element third = firstChild(second);
			if (third == null)
			{
				return null;
			}
			Msg msg = new Msg();
			msg.m_strSecond = second.getTagName();
			msg.m_strThird = third.getTagName();
			for (Node node = third.getFirstChild(); node != null; node = node.getNextSibling())
			{
				if (node instanceof Element && firstChild((Element) node) == null)
				{
					msg.m_hmFields.put(((Element) node).getTagName(), node.getTextContent());
				}
			}
			return msg;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static Element firstChild(Element parent)
	{
		if (parent == null)
		{
			return null;
		}
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element)
			{
				return (Element) node;
			}
		}
		return null;
	}

	/**
	 * Builds Root/second/third with the fields in order, then, when listRows is not null, an Ln element
	 * holding one L per row.
	 */
	public static byte[] build(String strSecond, String strThird, Map<String, String> hmFields, List<? extends Map<String, String>> listRows)
	{
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.setXmlStandalone(true);
			Element root = doc.createElement("Root");
			doc.appendChild(root);
			Element second = doc.createElement(strSecond);
			root.appendChild(second);
			Element third = doc.createElement(strThird);
			second.appendChild(third);
			addFields(doc, third, hmFields);
			if (listRows != null)
			{
				Element ln = doc.createElement("Ln");
				third.appendChild(ln);
				for (Map<String, String> row : listRows)
				{
					Element l = doc.createElement("L");
					ln.appendChild(l);
					addFields(doc, l, row);
				}
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			transformer.transform(new DOMSource(doc), new StreamResult(baos));
			return baos.toByteArray();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void addFields(Document doc, Element parent, Map<String, String> hmFields)
	{
		for (Map.Entry<String, String> entry : hmFields.entrySet())
		{
			Element element = doc.createElement(entry.getKey());
			element.setTextContent(entry.getValue() == null ? "" : entry.getValue());
			parent.appendChild(element);
		}
	}

	/** The value part of "TYPE[,attr...]|value"; a bare value is returned as it is, null as "". */
	public static String value(String strRaw)
	{
		if (strRaw == null)
		{
			return "";
		}
		int s32Bar = strRaw.indexOf('|');
		if (s32Bar >= 3 && strRaw.substring(0, s32Bar).matches("[A-Z0-9]{3}(,.*)?"))
		{
			return strRaw.substring(s32Bar + 1);
		}
		return strRaw;
	}

	/** The number in a raw value, or s32Default when there is none. */
	public static int s32(String strRaw, int s32Default)
	{
		try
		{
			return Integer.parseInt(value(strRaw).trim());
		}
		catch (NumberFormatException e)
		{
			return s32Default;
		}
	}

	/** "BOL|T" / "T" / "1" read as true. */
	public static boolean bol(String strRaw)
	{
		String strValue = value(strRaw);
		return "T".equalsIgnoreCase(strValue) || "1".equals(strValue) || "true".equalsIgnoreCase(strValue);
	}

	/** Replaces the value part of a stored raw value, keeping its type prefix ("S32|1" + 3 = "S32|3"). */
	public static String withValue(String strRaw, String strValue)
	{
		int s32Bar = strRaw == null ? -1 : strRaw.indexOf('|');
		return s32Bar < 0 ? strValue : strRaw.substring(0, s32Bar + 1) + strValue;
	}
}
