/*
 * Holds one Program together with its background music list, its text-to-speech schedule and a
 * list of XmlRect entries. Setters store the given references and getters return them as they are,
 * with no copying or null checks.
 */
package com.eldabex.server.handle;

import com.eldabex.server.model.Program;
import com.eldabex.server.model.ProgramMusic;
import com.eldabex.server.model.TTSText;

import java.util.List;

class XmlProgram {
	/**
	 * 节目单
	 */
	protected Program program;
	protected List<ProgramMusic> music; // 节目背景音乐
	protected List<TTSText> ttsTexts; // 文字转语音计划表
	protected List<XmlRect> rects;

	public Program getProgram() {
		return program;
	}

	public void setProgram(Program value) {
		program = value;
	}

	public List<ProgramMusic> getMusic() {
		return music;
	}

	public void setMusic(List<ProgramMusic> value) {
		music = value;
	}

	public List<TTSText> getTTSText() {
		return ttsTexts;
	}

	public void setTTSText(List<TTSText> value) {
		ttsTexts = value;
	}

	public List<XmlRect> getRects() {
		return rects;
	}

	public void setRects(List<XmlRect> value) {
		rects = value;
	}
}
