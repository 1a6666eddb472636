/*
 * Stand-in for voice.encoder.VoicePlayer of the voice.* sound-wave Wi-Fi SDK: plays a tone sequence from
 * DataEncoder, each tone VoiceAir.TONE_MS long at its frequency from setFreqs, as 16-bit mono PCM at
 * VoiceAir.SAMPLE_RATE through an AudioTrack on the music stream, on its own thread. The same sound goes
 * out through VoiceAir, where a listening VoiceRecognizer of this process hears it. Tells its listener
 * onPlayStart, then onPlayEnd once every repeat has been played (always, even if playing fails).
 */
package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import voice.VoiceAir;

public class VoicePlayer
{
	private int[] m_aFreqs;
	private VoicePlayerListener m_listener;

	public void setFreqs(int[] aFreqs)
	{
		m_aFreqs = aFreqs;
	}

	public void setListener(VoicePlayerListener listener)
	{
		m_listener = listener;
	}

	public void play(byte[] aTones)
	{
		play(aTones, 1, 0);
	}

	/** Plays the tones s32Times times, s32GapMs of silence between two plays. */
	public void play(final byte[] aTones, final int s32Times, final int s32GapMs)
	{
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				playTones(aTones, s32Times, s32GapMs);
			}
		}, "VoicePlayer");
		thread.setDaemon(true);
		thread.start();
	}

	private void playTones(byte[] aTones, int s32Times, int s32GapMs)
	{
		VoicePlayerListener listener = m_listener;
		if (listener != null) {
			listener.onPlayStart(this);
		}
		AudioTrack audioTrack = null;
		try {
			short[] aPcm = toPcm(aTones);
			byte[] aBytes = new byte[aPcm.length * 2];
			for (int i = 0; i < aPcm.length; i++) {
				aBytes[2 * i] = (byte) aPcm[i];
				aBytes[2 * i + 1] = (byte) (aPcm[i] >> 8);
			}
			int s32MinBuf = AudioTrack.getMinBufferSize(VoiceAir.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, VoiceAir.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(s32MinBuf, 4096), AudioTrack.MODE_STREAM);
			audioTrack.play();
			for (int i = 0; i < s32Times; i++) {
				if (i > 0) {
					Thread.sleep(s32GapMs);
				}
				audioTrack.write(aBytes, 0, aBytes.length);
				VoiceAir.emit(aPcm);
			}
			audioTrack.stop();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (audioTrack != null) {
				audioTrack.release();
			}
			if (listener != null) {
				listener.onPlayEnd(this);
			}
		}
	}

	private short[] toPcm(byte[] aTones)
	{
		int s32ToneLen = VoiceAir.SAMPLE_RATE * VoiceAir.TONE_MS / 1000;
		short[] aPcm = new short[aTones.length * s32ToneLen];
		for (int t = 0; t < aTones.length; t++) {
			double dStep = 2 * Math.PI * m_aFreqs[aTones[t]] / VoiceAir.SAMPLE_RATE;
			for (int i = 0; i < s32ToneLen; i++) {
				aPcm[t * s32ToneLen + i] = (short) (Math.sin(dStep * i) * 16000);
			}
		}
		return aPcm;
	}
}
