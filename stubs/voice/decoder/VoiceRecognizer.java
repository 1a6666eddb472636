/*
 * Stand-in for voice.decoder.VoiceRecognizer of the voice.* sound-wave Wi-Fi SDK (whose native part is
 * libvoiceRecog). Between start() and stop() it listens on its own thread; the microphone is stood in for
 * by VoiceAir, which carries what a VoicePlayer of this process plays. It takes the sound at its own sample
 * rate, cuts it into VoiceAir.TONE_MS pieces and finds each piece's tone among the setFreqs frequencies
 * (Goertzel). The start tone gives onRecognizeStart; after the end tone and a short silence it checks the
 * frame (whole bytes, checksum; layout in DataEncoder) and gives onRecognizeEnd(seconds of sound, 0 and the
 * frame's bytes without the checksum in hex) or (seconds, -1, "") for a broken frame.
 */
package voice.decoder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import voice.VoiceAir;

public class VoiceRecognizer
{
	private static final int SILENCE_MS = 200;

	private final int m_s32SampleRate;
	private int[] m_aFreqs;
	private VoiceRecognizerListener m_listener;
	private Thread m_thread;
	private BlockingQueue<short[]> m_queueEar;

	// The frame being heard: its nibbles, its tone count, whether its end tone has come.
	private StringBuilder m_sbNibbles;
	private int m_s32Tones;
	private boolean m_bEnd;

	public VoiceRecognizer(int s32SampleRate)
	{
		m_s32SampleRate = s32SampleRate;
	}

	public void setFreqs(int[] aFreqs)
	{
		m_aFreqs = aFreqs;
	}

	public void setListener(VoiceRecognizerListener listener)
	{
		m_listener = listener;
	}

	/** Starts listening; does nothing when already listening. */
	public synchronized void start()
	{
		if (m_thread != null) {
			return;
		}
		final BlockingQueue<short[]> queueEar = new LinkedBlockingQueue<short[]>();
		VoiceAir.listen(queueEar);
		m_queueEar = queueEar;
		m_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				listen(queueEar);
			}
		}, "VoiceRecognizer");
		m_thread.setDaemon(true);
		m_thread.start();
	}

	public synchronized void stop()
	{
		if (m_thread == null) {
			return;
		}
		VoiceAir.unlisten(m_queueEar);
		m_thread.interrupt();
		m_thread = null;
		m_queueEar = null;
	}

	private void listen(BlockingQueue<short[]> queueEar)
	{
		m_sbNibbles = null;
		try {
			while (!Thread.currentThread().isInterrupted()) {
				short[] aSound = queueEar.poll(SILENCE_MS, TimeUnit.MILLISECONDS);
				if (aSound == null) {
					if (m_sbNibbles != null) {
						endFrame();
					}
					continue;
				}
				short[] aPcm = resample(aSound);
				int s32ToneLen = m_s32SampleRate * VoiceAir.TONE_MS / 1000;
				for (int s32Off = 0; s32Off + s32ToneLen <= aPcm.length; s32Off += s32ToneLen) {
					hearTone(findTone(aPcm, s32Off, s32ToneLen));
				}
			}
		} catch (InterruptedException e) {
			// stopped
		}
	}

	private void hearTone(int s32Tone)
	{
		if (s32Tone == VoiceAir.TONE_START) {
			m_sbNibbles = new StringBuilder();
			m_s32Tones = 1;
			m_bEnd = false;
			if (m_listener != null) {
				m_listener.onRecognizeStart(m_s32Tones * VoiceAir.TONE_MS / 1000f);
			}
			return;
		}
		if (m_sbNibbles == null || m_bEnd) {
			return;
		}
		m_s32Tones++;
		if (s32Tone == VoiceAir.TONE_END) {
			m_bEnd = true;
		} else if (s32Tone >= 0 && s32Tone < 16) {
			m_sbNibbles.append(Character.forDigit(s32Tone, 16));
		} else {
			m_sbNibbles.append('?');
		}
	}

	private void endFrame()
	{
		String strHex = m_sbNibbles.toString();
		float fSoundTime = m_s32Tones * VoiceAir.TONE_MS / 1000f;
		m_sbNibbles = null;
		int s32Result = -1;
		if (m_bEnd && strHex.length() >= 4 && strHex.length() % 2 == 0 && strHex.indexOf('?') < 0) {
			int s32Sum = 0;
			for (int i = 0; i < strHex.length() - 2; i += 2) {
				s32Sum += Integer.parseInt(strHex.substring(i, i + 2), 16);
			}
			if ((s32Sum & 0xFF) == Integer.parseInt(strHex.substring(strHex.length() - 2), 16)) {
				s32Result = 0;
				strHex = strHex.substring(0, strHex.length() - 2);
			}
		}
		if (m_listener != null) {
			m_listener.onRecognizeEnd(fSoundTime, s32Result, s32Result == 0 ? strHex : "");
		}
	}

	/** The sound in the air taken at this recognizer's sample rate (nearest sample). */
	private short[] resample(short[] aSound)
	{
		if (m_s32SampleRate == VoiceAir.SAMPLE_RATE) {
			return aSound;
		}
		short[] aPcm = new short[(int) ((long) aSound.length * m_s32SampleRate / VoiceAir.SAMPLE_RATE)];
		for (int i = 0; i < aPcm.length; i++) {
			aPcm[i] = aSound[(int) ((long) i * VoiceAir.SAMPLE_RATE / m_s32SampleRate)];
		}
		return aPcm;
	}

	/** Index of the strongest table frequency in the piece, or -1 for silence or noise. */
	private int findTone(short[] aPcm, int s32Off, int s32Len)
	{
		double dEnergy = 0;
		for (int i = 0; i < s32Len; i++) {
			dEnergy += (double) aPcm[s32Off + i] * aPcm[s32Off + i];
		}
		if (dEnergy == 0 || m_aFreqs == null) {
			return -1;
		}
		int s32Best = -1;
		double dBest = 0;
		for (int f = 0; f < m_aFreqs.length; f++) {
			double dCoeff = 2 * Math.cos(2 * Math.PI * m_aFreqs[f] / m_s32SampleRate);
			double dS1 = 0, dS2 = 0;
			for (int i = 0; i < s32Len; i++) {
				double dS0 = aPcm[s32Off + i] + dCoeff * dS1 - dS2;
				dS2 = dS1;
				dS1 = dS0;
			}
			double dPower = dS1 * dS1 + dS2 * dS2 - dCoeff * dS1 * dS2;
			if (dPower > dBest) {
				dBest = dPower;
				s32Best = f;
			}
		}
		// A clean tone puts about half of len * energy into its bin; noise spreads it out.
		return dBest > 0.2 * s32Len * dEnergy ? s32Best : -1;
	}
}
