/*
 * Stand-in for voice.encoder.DataEncoder of the voice.* sound-wave Wi-Fi SDK: turns a text, or a Wi-Fi
 * name and password, into the tone sequence a VoicePlayer plays (one byte per tone, an index into the
 * player's frequency table). The stand-in's own code, read back by VoiceRecognizer and DataDecoder:
 * frame = info type (3 text, 1 Wi-Fi), data, checksum (sum of the bytes before it, low 8 bits);
 * tones = VoiceAir.TONE_START, each frame byte as two tones (high nibble, low nibble: tone n for nibble n),
 * VoiceAir.TONE_END. Wi-Fi data = length of the SSID's UTF-8 bytes, those bytes, the password's UTF-8 bytes.
 */
package voice.encoder;

import java.nio.charset.StandardCharsets;

import voice.VoiceAir;

public class DataEncoder
{
	public static byte[] encodeString(String strText)
	{
		return toTones(3, strText.getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] encodeSSIDWiFi(String strSsid, String strPwd)
	{
		byte[] aSsid = strSsid.getBytes(StandardCharsets.UTF_8);
		byte[] aPwd = strPwd.getBytes(StandardCharsets.UTF_8);
		byte[] aData = new byte[1 + aSsid.length + aPwd.length];
		aData[0] = (byte) aSsid.length;
		System.arraycopy(aSsid, 0, aData, 1, aSsid.length);
		System.arraycopy(aPwd, 0, aData, 1 + aSsid.length, aPwd.length);
		return toTones(1, aData);
	}

	private static byte[] toTones(int s32Type, byte[] aData)
	{
		byte[] aFrame = new byte[aData.length + 2];
		aFrame[0] = (byte) s32Type;
		System.arraycopy(aData, 0, aFrame, 1, aData.length);
		int s32Sum = 0;
		for (int i = 0; i < aFrame.length - 1; i++) {
			s32Sum += aFrame[i] & 0xFF;
		}
		aFrame[aFrame.length - 1] = (byte) s32Sum;
		byte[] aTones = new byte[aFrame.length * 2 + 2];
		aTones[0] = VoiceAir.TONE_START;
		for (int i = 0; i < aFrame.length; i++) {
			aTones[1 + 2 * i] = (byte) ((aFrame[i] >> 4) & 0x0F);
			aTones[2 + 2 * i] = (byte) (aFrame[i] & 0x0F);
		}
		aTones[aTones.length - 1] = VoiceAir.TONE_END;
		return aTones;
	}
}
