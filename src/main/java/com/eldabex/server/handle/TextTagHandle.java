/*
 * Keeps the ordered list of marquee text entries in a source's tag file and sends each change on.
 * Add, edit, move and remove each read the current entries under a lock on the interned absolute
 * path of the tag file and change them in memory. Then doTextTagChain rewrites the whole file and
 * queues the source for terminals, all on one DbShell, and commit and send follow. move starts its
 * transaction after the swap, and the others start it first. On failure the shell is rolled back
 * and the exception is rethrown, wrapped or mapped.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.model.ITextTag;
import com.eldabex.server.model.MarqueeXML;
import com.eldabex.server.model.Source;
import com.eldabex.server.model.TextTag;
import com.eldabex.struts.utils.CrcUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class TextTagHandle extends SourceTagHandle {

	public TextTagHandle(IUserInfo user) {
		super(user);
	}

	public ITagWriter getWriter(File file, ITextTag tag) {
		return new TextTagWriter(file, tag);
	}

	public void addMarquee(Source source, MarqueeXML marquee) {
		// Only the argument's text is used: CrcUtil.build makes a fresh entry from it, which goes
		// through genarateId and is appended with isRewrite false.
		MarqueeXML temp = CrcUtil.build(marquee.getText());
		genarateId(null, temp);
		addMarquees(source, false, temp);
	}

	public void addMarquees(Source source, boolean isRewrite, MarqueeXML... marqueeParam) {
		addMarquees(source, isRewrite, Arrays.asList(marqueeParam));
	}

	public void addMarquees(Source source, boolean isRewrite, List<MarqueeXML> marqueeParam) {
		DbShell shell = new DbShell(getCstmId());
		try {
			shell.BeginTransaction();
			// These checks run inside the try, so the caller gets the IllegalArgumentException
			// wrapped in a RuntimeException, after rollback.
			if (source == null || source.getSourceId() == 0) {
				throw new IllegalArgumentException("必须从网页传入source.catId和source.sourceId");
			}
			if (marqueeParam == null) {
				throw new IllegalArgumentException("文本内容为空");
			}

			File word = getSourcePath(source.getSourceId());
			// The read, merge and write happen inside one block synchronized on the tag file's
			// path.
			synchronized (word.getAbsolutePath().intern()) {
				Source sourceTemp = read(shell, source.getSourceId());
				ITextTag sourcexml = getSourceXmlWithFile(word);
				// With isRewrite the given list replaces the stored entries; otherwise it is added
				// after them.
				List<MarqueeXML> arr = isRewrite ? marqueeParam : getMarqueeXmlsBySourceXml(marqueeParam, sourcexml);// 此处MarqueeXml为引用类型，赋值后值onChange
				// 将arr写进XML文件中
				doTextTagChain(shell, new TextTag(sourceTemp, arr), sourceTemp);
			}
			shell.Commit();
			send(source);
		} catch (Exception e) {
			shell.Rollback();
			throw new RuntimeException(e);
		}

	}

	private List<MarqueeXML> getMarqueeXmlsBySourceXml(List<MarqueeXML> marqueeParam, ITextTag sourcexml) {
		sourcexml.getMarquees().addAll(marqueeParam);
		return sourcexml.getMarquees();
	}

	private ITextTag getSourceXmlWithFile(File word) throws IOException {
		ITextTag sourcexml = null;
		if (word.exists()) {
			sourcexml = read(word);
		}
		// A missing file, or a read that returns null, gives an empty TextTag, so adding works on
		// a source with no entries yet.
		if (sourcexml == null)
			sourcexml = new TextTag();
		return sourcexml;
	}

	public ITextTag getMarquees(Source source) {
		ITextTag sourcexml = null;
		try {
			File word = getSourcePath(source.getSourceId());
			if (word.exists()) {
				// Reads with autoDecoding true, unlike the update paths, and returns null when the
				// file is missing.
				sourcexml = read(word, true);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return sourcexml;
	}

	public void editMarquee(Source source, MarqueeXML marquee) {
		DbShell shell = new DbShell(getCstmId());
		try {
			shell.BeginTransaction();

			if (source == null || source.getSourceId() == 0) {
				throw new IllegalArgumentException("必须从网页传入source.catId和source.sourceId");
			}

			File word = getSourcePath(source.getSourceId());
			synchronized (word.getAbsolutePath().intern()) {
				Source sourceTemp = read(shell, source.getSourceId());
				ITextTag sourcexml = null;
				List<MarqueeXML> arr = null;
				if (word.exists()) {
					sourcexml = read(word);
					if (sourcexml == null)
						sourcexml = new TextTag();
					arr = sourcexml.getMarquees();

				} else {
					throw new IllegalArgumentException("要编辑的标签不存在");
				}
				if (arr != null) {

					// indexOf matches by MarqueeXML.equals.
					int index = arr.indexOf(marquee);
					if (index == -1) {
						throw new IllegalArgumentException("要编辑的内容不存在");
					}
					// The stored entry is changed in place: only its text and sum are replaced by
					// the values CrcUtil.build gives, and its other fields are kept.
					MarqueeXML arrMarquee = arr.get(index);
					// 新修改的汉字和crc
					MarqueeXML tempMarquee = CrcUtil.build(marquee.getText());
					// 改变text
					arrMarquee.setText(tempMarquee.getText());
					// 重新计算crc校验之和
					arrMarquee.setSum(tempMarquee.getSum());
					// 将汉字和crc重新放入到List中
					arr.set(index, arrMarquee);
				} else {
					throw new IllegalArgumentException("要编辑的内容不存在");
				}
				doTextTagChain(shell, new TextTag(sourceTemp, arr), sourceTemp);
			}
			shell.Commit();
			send(source);
		} catch (FileNotFoundException fe) {
			shell.Rollback();
			throw new IllegalArgumentException("文件没找到错误", fe);
		} catch (IOException e) {
			shell.Rollback();
			throw new UnsupportedOperationException("IO错误", e);
		} catch (RuntimeException e) {
			// a refused edit must not leave the transaction open on this thread
			shell.Rollback();
			throw e;
		}
	}

	private void doTextTagChain(DbShell shell, TextTag marqueeXml, Source sourceTemp) throws IOException {
		// Order: bump the version, rewrite the tag file with it, queue for terminals, all on the
		// caller's shell.
		UpgradeSourceVersion(sourceTemp, shell);
		marqueeXml.setVersion(sourceTemp.getTaskVersion());
		// 写入标签文件
		getWriter(getSourcePath(sourceTemp.getSourceId()), marqueeXml).write();
		// 加入发送队列
		toTerminal(sourceTemp, shell);
	}

	public void move(Source source, MarqueeXML marquee, boolean isUpOrDown) {
		DbShell shell = new DbShell(getCstmId());
		try {
			if (exist(source)) {
				File word = getSourcePath(source.getSourceId());
				synchronized (word.getAbsolutePath().intern()) {
				// The read and the swap happen before the transaction starts, under the lock
				// used by add and edit.
				ITextTag sourcexml = readSourceXml(source);
				int index = sourcexml.getMarquees().indexOf(marquee);
				if (index != -1) {
					MarqueeXML vo = sourcexml.getMarquees().get(index);
					// Up swaps with index-1 and down with index+1. At either end, or when no entry
					// matches, the order stays the same but the file still goes through
					// doTextTagChain.
					if (isUpOrDown && index - 1 >= 0) {
						MarqueeXML swap = sourcexml.getMarquees().get(index - 1);
						// 向前交换
						sourcexml.getMarquees().set(index, swap);
						// 向后交换
						sourcexml.getMarquees().set(index - 1, vo);
					} else if (!isUpOrDown && index + 1 < sourcexml.getMarquees().size()) {
						MarqueeXML swap = sourcexml.getMarquees().get(index + 1);
						// 向前交换
						sourcexml.getMarquees().set(index, swap);
						// 向后交换
						sourcexml.getMarquees().set(index + 1, vo);
					}
				}
				shell.BeginTransaction();
				Source sourceTemp = read(shell, source.getSourceId());
				doTextTagChain(shell, new TextTag(sourceTemp, sourcexml.getMarquees()), sourceTemp);
				}
			}
			shell.Commit();
			send(source);
		} catch (Exception e) {
			shell.Rollback();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns null for a missing file, whereas getSourceXmlWithFile gives an empty tag.
	 */
	public ITextTag readSourceXml(Source source) throws IOException {
		ITextTag sourcexml = null;
		File word = getSourcePath(source.getSourceId());
		if (word.exists()) {
			sourcexml = read(word);
		}
		return sourcexml;
	}

	/**
	 * Writes the first tag file for a new source, built from the source alone.
	 */
	@Override
	protected void initialSaveTag(Source source) throws IOException {
		// 第一条
		getWriter(getSourcePath(source.getSourceId()), new TextTag(source)).write();
	}

	/**
	 * The update paths read with autoDecoding false.
	 */
	public static ITextTag read(File file) {
		return read(file, false);
	}

	public static ITextTag read(File file, boolean autoDecoding) {
		return new TextTagReader(file, autoDecoding).reader();
	}

	public void removeMarquee(Source source, MarqueeXML marquee) {
		DbShell shell = new DbShell(getCstmId());
		try {
			shell.BeginTransaction();
			// Here the lock is taken after BeginTransaction, the reverse of the order in move.
			synchronized (getSourcePath(source.getSourceId()).getAbsolutePath().intern()) {
			ITextTag sourcexml = readSourceXml(source);
			// List.remove(Object) drops only the first entry equal to marquee; when none matches,
			// the unchanged list still goes through doTextTagChain.
			sourcexml.getMarquees().remove(marquee);

			Source sourceTemp = read(shell, source.getSourceId());
			doTextTagChain(shell, new TextTag(sourceTemp, sourcexml.getMarquees()), sourceTemp);
			}
			shell.Commit();
			send(source);
		} catch (Exception e) {
			shell.Rollback();
			throw new RuntimeException(e);
		}
	}
}
