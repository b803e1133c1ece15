package net.sourceforge.lame.mp3;

/**
 * Stand-in for the LAME encoder's MPEGMode enum (java-lame), written from its caller PcmHelper:
 * only the mode it uses. de.sciss.jump3r.mp3.MPEGMode has the same constant.
 */
public enum MPEGMode {
	STEREO
}
