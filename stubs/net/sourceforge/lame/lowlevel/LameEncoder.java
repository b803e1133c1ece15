package net.sourceforge.lame.lowlevel;

import javax.sound.sampled.AudioFormat;

import net.sourceforge.lame.mp3.MPEGMode;

/**
 * Stand-in for the LAME encoder's LameEncoder (java-lame), written from its caller PcmHelper.
 * It hands on to de.sciss.jump3r.lowlevel.LameEncoder, the same encoder under another package,
 * whose constructor takes the channel mode as an int.
 */
public class LameEncoder {
	private final de.sciss.jump3r.lowlevel.LameEncoder encoder;

	public LameEncoder(AudioFormat sourceFormat, int bitRate, MPEGMode channelMode, int quality, boolean vbr) {
		// jump3r's int is the ordinal of its own MPEGMode, which starts with STEREO as this one does
		// (CHANNEL_MODE_STEREO is 0).
		encoder = new de.sciss.jump3r.lowlevel.LameEncoder(sourceFormat, bitRate, channelMode.ordinal(), quality, vbr);
	}

	public int getPCMBufferSize() {
		return encoder.getPCMBufferSize();
	}

	public int encodeBuffer(byte[] pcm, int offset, int length, byte[] mp3) {
		return encoder.encodeBuffer(pcm, offset, length, mp3);
	}

	public int encodeFinish(byte[] mp3) {
		return encoder.encodeFinish(mp3);
	}

	public void close() {
		encoder.close();
	}
}
