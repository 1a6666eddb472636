/*
 * Stand-in for voice.SSIDWiFiInfo of the voice.* sound-wave Wi-Fi SDK: the network name and password
 * that DataDecoder.decodeSSIDWiFi reads back out of a frame made by DataEncoder.encodeSSIDWiFi.
 */
package voice;

public class SSIDWiFiInfo
{
	public String ssid;
	public String pwd;
}
