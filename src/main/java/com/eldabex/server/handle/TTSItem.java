/*
 * Holds one text-to-speech request's text, voice name, speed and output file path; equals compares
 * all four fields.
 */
package com.eldabex.server.handle;

class TTSItem
{
	String text;
	String voiceName;
	int speed;
	String filePath;
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || !(obj instanceof TTSItem))
			return false;
		TTSItem item = (TTSItem) obj;
		// The reference test covers the same object and both null; otherwise both must be non-null
		// and equal, and the same rule applies to voiceName and filePath.
		if (text != item.text && (text == null || item.text == null || !text.equals(item.text)))
			return false;
		if (voiceName != item.voiceName && (voiceName == null || item.voiceName == null || !voiceName.equals(item.voiceName)))
			return false;
		if (speed != item.speed)
			return false;
		if (filePath != item.filePath && (filePath == null || item.filePath == null || !filePath.equals(item.filePath)))
			return false;
		return true;
	}
}
