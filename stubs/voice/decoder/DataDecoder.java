/*
 * Stand-in for voice.decoder.DataDecoder of the voice.* sound-wave Wi-Fi SDK: reads the frame a
 * VoiceRecognizer heard (its hexData as bytes of hex digits; frame layout in DataEncoder) back into its
 * info type (1 Wi-Fi, 3 text), its text, or its Wi-Fi name and password.
 */
package voice.decoder;

import java.nio.charset.StandardCharsets;

import voice.SSIDWiFiInfo;

public class DataDecoder
{
	/** 1 (Wi-Fi), 3 (text) or another type byte; -1 when there is no frame. */
	public static int decodeInfoType(byte[] aHexData)
	{
		byte[] aFrame = unhex(aHexData);
		return aFrame == null || aFrame.length == 0 ? -1 : aFrame[0] & 0xFF;
	}

	public static String decodeString(int s32Result, byte[] aHexData)
	{
		byte[] aFrame = s32Result == 0 ? unhex(aHexData) : null;
		if (aFrame == null || aFrame.length == 0) {
			return null;
		}
		return new String(aFrame, 1, aFrame.length - 1, StandardCharsets.UTF_8);
	}

	public static SSIDWiFiInfo decodeSSIDWiFi(int s32Result, byte[] aHexData)
	{
		byte[] aFrame = s32Result == 0 ? unhex(aHexData) : null;
		if (aFrame == null || aFrame.length < 2 || 2 + (aFrame[1] & 0xFF) > aFrame.length) {
			return null;
		}
		int s32SsidLen = aFrame[1] & 0xFF;
		SSIDWiFiInfo info = new SSIDWiFiInfo();
		info.ssid = new String(aFrame, 2, s32SsidLen, StandardCharsets.UTF_8);
		info.pwd = new String(aFrame, 2 + s32SsidLen, aFrame.length - 2 - s32SsidLen, StandardCharsets.UTF_8);
		return info;
	}

	private static byte[] unhex(byte[] aHexData)
	{
		if (aHexData == null || aHexData.length % 2 != 0) {
			return null;
		}
		byte[] aFrame = new byte[aHexData.length / 2];
		for (int i = 0; i < aFrame.length; i++) {
			int s32Hi = Character.digit(aHexData[2 * i], 16);
			int s32Lo = Character.digit(aHexData[2 * i + 1], 16);
			if (s32Hi < 0 || s32Lo < 0) {
				return null;
			}
			aFrame[i] = (byte) ((s32Hi << 4) | s32Lo);
		}
		return aFrame;
	}
}
