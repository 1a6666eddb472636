/*
 * Stand-in for voice.encoder.VoicePlayerListener of the voice.* sound-wave Wi-Fi SDK: told on the
 * player's own thread when a play starts and when it has ended (the end always comes).
 */
package voice.encoder;

public interface VoicePlayerListener
{
	void onPlayStart(VoicePlayer player);

	void onPlayEnd(VoicePlayer player);
}
