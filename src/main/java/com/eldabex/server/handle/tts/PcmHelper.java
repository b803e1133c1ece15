/*
 * Converts raw PCM audio files in two ways: addHeader prepends a 44-byte WAV header and copies the
 * samples unchanged, and toMp3 streams the samples through a LAME encoder into an MP3 file. Both
 * treat the PCM as 16 kHz, 16-bit, mono, signed little-endian. Both return -1 for a missing or
 * empty input or on any exception. The fill helpers write into the header buffer and return the
 * next offset, so their calls chain in header order.
 */
package com.eldabex.server.handle.tts;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;

import net.sourceforge.lame.lowlevel.LameEncoder;
import net.sourceforge.lame.mp3.MPEGMode;

/**
 * PcmHelper.java
 * 功能说明: PCM输出流生成WAV文件输出流
 */
public final class PcmHelper {
	/** Short类型数据占用长度 */
	private static final int SIZE_OF_SHORT = 2;
	/** Int类型数据占用长度 */
	private static final int SIZE_OF_INT = 4;
	/** WAV头结构长度 */
	private static final int SIZE_OF_WAVHEADER = 44;
	
	/**
	 * Closing quietly means that a failure closing one stream in a finally block cannot prevent
	 * the other from being closed.
	 */
	private static void _close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			}catch (IOException e) {}
		}
	}
	
	/**
	 * 填充Int值到缓存的指定位置
	 * @param buf 缓存
	 * @param pos 写入的开始位置 [0，N]
	 * @param value Int值(4字节)
	 * @return 返回下一次写入位置
	 */
	private static int fillInt32(byte[] buf, int pos, int value) {
		if (buf == null) {
			throw new IllegalArgumentException("[fillInt32]invalid buffer");
		}
		// The check guarantees all four bytes fit; for example, pos 42 in a 44-byte buffer throws,
		// since 42 + 4 > 44.
		if (pos < 0 || pos + SIZE_OF_INT > buf.length) {
			throw new IllegalArgumentException("[fillInt32]invalid pos");
		}
		
		// Bytes are written low byte first (little-endian), as WAV requires: 16000 becomes 80 3E
		// 00 00.
		buf[pos++] = (byte) (value & 0xFF); 
		buf[pos++] = (byte) ((value >> 8) & 0xFF);
		buf[pos++] = (byte) ((value >> 16) & 0xFF);
		buf[pos++] = (byte) ((value >> 24) & 0xFF);

		return pos;
	}
	
	/**
	 * 填充Short值到缓存的指定位置
	 * @param buf 缓存
	 * @param pos 写入的开始位置 [0，N]
	 * @param value Short值(2字节)
	 * @return 返回下一次写入位置
	 */
	private static int fillShort16(byte[] buf, int pos, short value) {
		if (buf == null) {
			throw new IllegalArgumentException("[fillShort16]invalid buffer");
		}
		if (pos < 0 || pos + SIZE_OF_SHORT > buf.length) {
			throw new IllegalArgumentException("[fillShort16]invalid pos");
		}

		buf[pos++] = (byte) (value & 0xFF);
		buf[pos++] = (byte) ((value >> 8) & 0xFF);

		return pos;
	}
	
	/**
	 * 填充指定字节数组到缓存的指定位置
	 * @param buf 缓存
	 * @param pos 写入的开始位置 [0，N]
	 * @param value 填充的字节数组
	 * @return 返回下一次写入位置
	 */
	private static int fillBytes(byte[] buf, int pos, byte[] value) {
		if (buf == null) {
			throw new IllegalArgumentException("[fillBytes]invalid buffer");
		}
		if (pos < 0 || pos + value.length > buf.length) {
			throw new IllegalArgumentException("[fillBytes]invalid pos");
		}

		System.arraycopy(value, 0, buf, pos, value.length);
		pos += value.length;

		return pos;
	}
	
	/**
	 * 给PCM文件前面添加Wav文件头
	 * @param pcm PCM文件路径
	 * @param wav WAV文件路径
	 * @return 返回转换后的WAV文件长度，错误返回-1
	 */
	public static int addHeader(String pcm, String wav) {
		File filePcm = new File(pcm);
		// A missing or zero-length PCM file is rejected before any output file is created.
		if (!filePcm.exists() || filePcm.length() == 0) {
			return -1;
		}
		
		FileInputStream input = null;
		FileOutputStream output = null;
		
		try {
			/* 打开PCM输入流 */
			input = new FileInputStream(filePcm);
			
			/* 打开WAV输出流 */
			File fileWav = new File(wav);
			if (!fileWav.getParentFile().exists()) {
				fileWav.getParentFile().mkdirs();
			}
			output = new FileOutputStream(fileWav);
			
			/* 生成WAV头 */
			int pos = 0;
			byte[] header = new byte[SIZE_OF_WAVHEADER];
			/********************* RIFF 与  PCM规范 ***********************/
			/***************************************************************
			Chunk Name	Bytes	为止		描述
			ChunkID		4	   00-03	RIFF
			ChunkSize	4	   04-07	Data Size
			Format		4	   08-11	WAVE
			Subchunk1ID	4	   12-15	fmt  (666D7420)
			Subchunk1Size	   16-19	16-论数（16，或者18）
			AudioFormat	2	   20-21	1-论数（1-PCM，0-Compressed）
			NumChannels	2	   22-23	1-论数（1-Mono，2-Stereo）
			SampleRate	4	   24-27	(0x00003E80)0x3E80为16000Hz
			ByteRate	4	   28-31	SampleRate * NumChannels * bytes per sample
			BlockAlign	2	   32-33	NumChannels * bytes per sample=2
			BitsPerSample		   34-35	16-论数
			Subchunk2ID	4	   36-39	data  (64617461)
			Subchunk2Size	   40-43	= PCMDataSize 
			Data * * *  * *      44-	PCM数据
			 ****************************************************************/
			pos = fillBytes(header, pos, new byte[] {'R', 'I', 'F', 'F'});
			// The RIFF size counts everything after this field, which is 36 header bytes plus the
			// data; for example, 32000 PCM bytes (one second at 16 kHz, 16-bit mono) give 32036.
			pos = fillInt32(header, pos, 36 + (int)filePcm.length());
			pos = fillBytes(header, pos, new byte[] {'W', 'A', 'V', 'E'});
			pos = fillBytes(header, pos, new byte[] {'f', 'm', 't', ' '});
			
			// The fmt chunk declares size 16, format 1, one channel, 16000 Hz, byte rate
			// 16000*1*16/8 = 32000, block align 2 and 16 bits per sample, so changing the PCM
			// layout means changing all of these together.
			pos = fillInt32(header, pos, 16);
			pos = fillShort16(header, pos, (short) 1);
			pos = fillShort16(header, pos, (short) 1);
			pos = fillInt32(header, pos, 16000);
			pos = fillInt32(header, pos, 16000 * 1 * 16 / 8);
			pos = fillShort16(header, pos, (short) (1 * 16 / 8));
			pos = fillShort16(header, pos, (short) 16);
			
			pos = fillBytes(header, pos, new byte[] {'d', 'a', 't', 'a'});
			pos = fillInt32(header, pos, (int)filePcm.length());
			
			/* 输出WAV头 */
			output.write(header);
			
			/* 从PCM输入流输出到当前输出流 */
			byte[] data = new byte[1024];
			int length = -1;
			while (true) {
				length = input.read(data);
				if (length == -1) {
					break;
				}
				output.write(data, 0, length);
			}
			output.flush();
		}catch (Exception e) {
			return -1;
		}finally {
			_close(output);
			_close(input);
		}
		
		// The result is the header plus the data length, for example 44 + 32000 = 32044.
		return SIZE_OF_WAVHEADER + (int)filePcm.length();
	}
	
	public static int toMp3(String pcm, String mp3) {
		File filePcm = new File(pcm);
		if (!filePcm.exists() || filePcm.length() == 0) {
			return -1;
		}
		
		FileInputStream input = null;
		FileOutputStream output = null;
		try {
			input = new FileInputStream(filePcm);
			
			File fileMp3 = new File(mp3);
			if (!fileMp3.getParentFile().exists()) {
				fileMp3.getParentFile().mkdirs();
			}
			output = new FileOutputStream(fileMp3);
			
			// The AudioFormat describes the input as 16000 Hz, 16-bit, one channel, signed,
			// little-endian, the same layout the WAV header declares.
			LameEncoder encoder = new LameEncoder(
					new AudioFormat(16000, 16, 1, true, false),
					256,
					MPEGMode.STEREO,
					1,
					true);
			byte[] inData = new byte[encoder.getPCMBufferSize()];
			byte[] outData = new byte[encoder.getPCMBufferSize()];
			
			int length = -1, outLength = 0;
			while (true) {
				length = input.read(inData);
				if (length == -1) {
					break;
				}
				// encodeBuffer returns how many MP3 bytes it produced, which can be zero while the
				// encoder gathers a full frame, so only positive counts are written.
				outLength = encoder.encodeBuffer(inData, 0, length, outData);
				if (outLength > 0) {
					output.write(outData, 0, outLength);
				}
			}
			// encodeFinish flushes the frames still held inside the encoder; without it the tail
			// of the audio would be lost.
			outLength = encoder.encodeFinish(outData);
			if (outLength > 0) {
				output.write(outData, 0, outLength);
			}
			encoder.close();
			output.flush();
			// Syncing to disk before reading fileMp3.length() makes the returned size reflect the
			// finished file.
			output.getFD().sync();
			
			return (int) fileMp3.length();
		}catch (Exception e) {
		}finally {
			_close(output);
			_close(input);
		}
		// This line is reached only after an exception, since the success path returns inside the
		// try.
		return -1;
	}
}
