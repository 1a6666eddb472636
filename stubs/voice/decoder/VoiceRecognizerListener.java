/*
 * Stand-in for voice.decoder.VoiceRecognizerListener of the voice.* sound-wave Wi-Fi SDK: told on the
 * recognizer's thread when a frame's start tone is heard and when the frame has ended. result 0 = a
 * whole frame with a right checksum, hexData its bytes in hex (read by DataDecoder); else hexData is "".
 */
package voice.decoder;

public interface VoiceRecognizerListener
{
	void onRecognizeStart(float soundTime);

	void onRecognizeEnd(float soundTime, int result, String hexData);
}
