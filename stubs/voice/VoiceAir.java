/*
 * Part of the stand-in for the voice.* sound-wave Wi-Fi SDK (no class of that SDK): it stands in for the
 * air between the phone's speaker and a microphone. What a VoicePlayer plays (16-bit PCM at SAMPLE_RATE)
 * reaches every VoiceRecognizer that is listening in this process. It also holds what the stand-in's
 * player and recognizer agree on: the length of one tone and the two marker tones.
 */
package voice;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class VoiceAir
{
	public static final int SAMPLE_RATE = 16000;
	public static final int TONE_MS = 40;
	/** Tones 0..15 carry one hex nibble each; these two open and close a frame. */
	public static final int TONE_START = 16;
	public static final int TONE_END = 17;

	private static final List<BlockingQueue<short[]>> s_listEars = new CopyOnWriteArrayList<BlockingQueue<short[]>>();

	public static void listen(BlockingQueue<short[]> queueEar)
	{
		s_listEars.add(queueEar);
	}

	public static void unlisten(BlockingQueue<short[]> queueEar)
	{
		s_listEars.remove(queueEar);
	}

	/** A sound played now: every listening recognizer hears it. */
	public static void emit(short[] aPcm)
	{
		for (BlockingQueue<short[]> queueEar : s_listEars) {
			queueEar.offer(aPcm);
		}
	}
}
