/*
 * Keeps a source's list of RSS entries in an XML file on disk and changes it on request: add, edit
 * by URL, edit text, reorder and remove. Each change opens a DbShell transaction, locks the
 * interned file path, reads the list from the file and alters it in memory. It then hands the list
 * to doRssTagChain, which upgrades the source version, rewrites the file through RssTagWriter and
 * calls toTerminal. Commit comes only after that, and send(source) only after commit; an exception
 * rolls back and is rethrown. Reads go through RssTagReader, with or without its rebuild step.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.model.RssCustom;
import com.eldabex.server.model.RssXml;
import com.eldabex.server.model.Source;
import com.eldabex.struts.utils.CrcUtil;
import com.eldabex.struts.utils.RssUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RssTagHandle extends SourceTagHandle {

	public RssTagHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	/**
	 * Every rewrite goes through this factory, both doRssTagChain and initialSaveTag, so
	 * overriding it changes how each stored file is written.
	 */
	public ITagWriter getRssWriter(File xmlFile, RssCustom rssCustom) {
		return new RssTagWriter(xmlFile, rssCustom);
	}

	/** 新建模式 */
	public RssXml addRss(Source source, RssXml marqueeParam) {
		// A fresh entry is built from the URL alone, so any id, text or sum already on the
		// parameter is dropped; genarateId is called on it before it is appended.
		RssXml marquee = CrcUtil.buildRss(marqueeParam.getUrl());
		genarateId(null, marquee);
		addRss(source, Arrays.asList(marquee));
		// Returns the built entry, not the argument, so the caller sees what was stored.
		return marquee;
	}

	/**
	 * 新建模式，把一个列表过来<br />
	 */
	public void addRss(Source source, List<RssXml> marqueeParam) {
		DbShell shell = new DbShell(getCstmId());
		
		try {
			shell.BeginTransaction();
			// These checks sit inside the try, so a bad argument is rolled back and reaches the
			// caller wrapped in RuntimeException.
			if (source == null || source.getSourceId() == 0)
				throw new IllegalArgumentException("必须从网页传入source.catId和source.sourceId");
			if (marqueeParam == null)
				throw new IllegalArgumentException("文本内容为空");
			File word = getSourcePath(source.getSourceId());

			// Reading, appending to and rewriting the file all happen inside this lock on the file's
			// path, not just the write.
			synchronized (word.getAbsolutePath().intern()) {

				// The source row is read on the same shell, so the version upgrade that follows
				// belongs to this transaction.
				Source sourceTemp = read(shell, source.getSourceId());
				RssCustom sourceXml = getRssTagWithFile(word);
				List<RssXml> arr = getRssCustomsBySourceXml(marqueeParam, sourceXml);

				doRssTagChain(shell, new RssCustom(sourceTemp, arr), sourceTemp);
			}

			shell.Commit();
			// send runs only after the commit has succeeded.
			send(source);
		} catch (Exception e) {
			shell.Rollback();
			throw new RuntimeException(e);
		}
	}

	// 把新rss加入到老rss的序列中，返回最后所有的Xml数组
	private List<RssXml> getRssCustomsBySourceXml(List<RssXml> marqueeParam, RssCustom sourceXml) {
		// Appends in place to the list read from the file, so new entries always land after the
		// existing ones; duplicates are not filtered.
		sourceXml.getRsses().addAll(marqueeParam);
		return sourceXml.getRsses();
	}

	/**
	 * Order matters: the version is upgraded, the file rewritten with it, then toTerminal runs, all
	 * on the caller's shell so a thrown error reaches its rollback.
	 */
	private void doRssTagChain(DbShell shell, RssCustom rssTagWriter, Source sourceTemp) throws IOException {
		UpgradeSourceVersion(sourceTemp, shell);
		rssTagWriter.setVersion(sourceTemp.getTaskVersion());
		getRssWriter(getSourcePath(sourceTemp.getSourceId()), rssTagWriter).write();
		toTerminal(sourceTemp, shell);
	}

	// 从本地获得原始标签内容
	private RssCustom getRssTagWithFile(File word) {
		RssCustom sourceXml = null;
		// A missing file is the normal case for a first add. It yields an RssCustom with an empty,
		// growable list that getRssCustomsBySourceXml can append to.
		if (word.exists()) {
			// Read with rebuild off (false), so entries are written back as they were stored.
			sourceXml = readRss(word, false);
		}
		if (sourceXml == null) {
			sourceXml = new RssCustom();
			sourceXml.setRsses(new ArrayList<RssXml>());
		}
		return sourceXml;
	}

	/**
	 * 将一个xml往上或往下移动
	 */
	public void move(Source source, RssXml marquee, boolean isUpOrDown) {
		DbShell shell = new DbShell(getCstmId());
		try {
			shell.BeginTransaction();
			if (exist(source)) {
				File word = getSourcePath(source.getSourceId());
				synchronized (word.getAbsolutePath().intern()) {
				RssCustom sourceXml = getNoRebuildRss(source);
				// Found by indexOf, so matching follows RssXml.equals; an entry that isn't found
				// leaves the order unchanged.
				int index = sourceXml.getRsses().indexOf(marquee);
				if (index != -1) {
					RssXml vo = sourceXml.getRsses().get(index);
					// true moves the entry towards index 0, false moves it away; at either end
					// nothing is swapped. Example: with [a, b, c], moving b with true gives [b, a,
					// c], while a with true stays put.
					if (isUpOrDown && index - 1 >= 0) {
						RssXml swap = sourceXml.getRsses().get(index - 1);
						sourceXml.getRsses().set(index, swap);
						sourceXml.getRsses().set(index - 1, vo);
					} else if (!isUpOrDown && index + 1 < sourceXml.getRsses().size()) {
						RssXml swap = sourceXml.getRsses().get(index + 1);
						sourceXml.getRsses().set(index, swap);
						sourceXml.getRsses().set(index + 1, vo);
					}
				}
				// Even when nothing was swapped, the version is upgraded and the file rewritten.
				Source sourceTemp = read(shell, source.getSourceId());
				doRssTagChain(shell, new RssCustom(sourceTemp, sourceXml.getRsses()), sourceTemp);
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
	 * The one-argument form reads with rebuild on; this handle's own updates pass false.
	 */
	public static RssCustom readRss(File file) {
		return readRss(file, true);
	}

	public static RssCustom readRss(File file, boolean autoDecoding) {
		return new RssTagReader(file, autoDecoding).reader();
	}

	/**
	 * 单一对象编辑
	 */
	public void editRssXml(Source source, RssXml marqueeParam) {
		DbShell shell = new DbShell(getCstmId());
		try {
			shell.BeginTransaction();
			if (source == null || source.getSourceId() == 0)
				throw new IllegalArgumentException("必须从网页传入source.catId和source.sourceId");
			File word = getSourcePath(source.getSourceId());

			synchronized (word.getAbsolutePath().intern()) {

				Source sourceTemp = read(shell, source.getSourceId());
				RssCustom sourceXml = null;
				List<RssXml> arr = null;
				if (!word.exists())
					throw new IllegalArgumentException("要编辑的标签不存在");
				sourceXml = readRss(word, false);
				if (sourceXml == null)
					sourceXml = new RssCustom();

				arr = sourceXml.getRsses();
				if (arr == null)
					throw new IllegalArgumentException("要编辑的内容不存在");

				// Matching uses RssXml.equals. For the matched entry only url and sum are
				// replaced, from a fresh CrcUtil.buildRss of the new URL; id and text stay as
				// stored.
				int index = arr.indexOf(marqueeParam);
				if (index == -1)
					throw new IllegalArgumentException("要编辑的内容不存在");
				RssXml arrMarquee = arr.get(index);
				RssXml tempMarquee = CrcUtil.buildRss(marqueeParam.getUrl());
				arrMarquee.setUrl(tempMarquee.getUrl());
				arrMarquee.setSum(tempMarquee.getSum());
				arr.set(index, arrMarquee);

				doRssTagChain(shell, new RssCustom(sourceTemp, arr), sourceTemp);
			}

			shell.Commit();
			send(source);
		} catch (FileNotFoundException e) {
			shell.Rollback();
			throw new IllegalArgumentException("文件没找到错误", e);
		} catch (IOException e) {
			shell.Rollback();
			throw new UnsupportedOperationException("IO错误", e);
		} catch (RuntimeException e) {
			// a refused edit must not leave the transaction open on this thread
			shell.Rollback();
			throw e;
		}
	}

	/**
	 * Fetches each listed entry again through RssUtil.getContextByURL. It stores the fetched text
	 * when the stored text, passed through CrcUtil.rebuildCrc32, is blank or differs from it. Each
	 * such entry goes to editRssXmlText, so every update is its own transaction and lock, and an
	 * earlier one stays committed if a later one throws. The list is read once, before any edit.
	 */
	public void updateRssXmlText(Source source, List<Integer> rssids) {
		try {
			RssCustom custom = getNoRebuildRss(source);
			List<RssXml> rsses = custom.getRsses();
			for (RssXml xml : rsses) {
				if (rssids.contains(xml.getId())) {
					String marqueeText = CrcUtil.rebuildCrc32(xml.getText());
					RssXml xmlTemp = RssUtil.getContextByURL(xml);
					if (StringUtils.isBlank(marqueeText) || !xmlTemp.getText().equals(marqueeText)) {
						editRssXmlText(source, xmlTemp);
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 编辑时，只编辑text
	 */
	public void editRssXmlText(Source source, RssXml marqueeParam) {
		DbShell shell = new DbShell(getCstmId());
		try {
			shell.BeginTransaction();
			if (source == null || source.getSourceId() == 0)
				throw new IllegalArgumentException("必须从网页传入source.catId和source.sourceId");
			File word = getSourcePath(source.getSourceId());

			synchronized (word.getAbsolutePath().intern()) {

				Source sourceTemp = read(shell, source.getSourceId());
				RssCustom sourceXml = null;
				List<RssXml> arr = null;
				if (!word.exists())
					throw new IllegalArgumentException("要编辑的标签不存在");
				sourceXml = readRss(word, false);
				if (sourceXml == null)
					sourceXml = new RssCustom();

				arr = sourceXml.getRsses();
				if (arr == null)
					throw new IllegalArgumentException("要编辑的内容不存在");

				int index = arr.indexOf(marqueeParam);
				if (index == -1)
					throw new IllegalArgumentException("要编辑的内容不存在");
				RssXml arrMarquee = arr.get(index);
				// Unlike editRssXml, this keeps url and replaces text and sum, built with the
				// stored id.
				RssXml tempMarquee = CrcUtil.buildRssText(marqueeParam.getText(), arrMarquee.getId());
				arrMarquee.setText(tempMarquee.getText());
				arrMarquee.setSum(tempMarquee.getSum());
				arr.set(index, arrMarquee);

				doRssTagChain(shell, new RssCustom(sourceTemp, arr), sourceTemp);
			}

			shell.Commit();
			send(source);
		} catch (FileNotFoundException e) {
			shell.Rollback();
			throw new IllegalArgumentException("文件没找到错误", e);
		} catch (IOException e) {
			shell.Rollback();
			throw new UnsupportedOperationException("IO错误", e);
		} catch (Exception e) {
			shell.Rollback();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes the first file for a newly saved source from an RssCustom built only from the source;
	 * it takes no path lock and does not upgrade the version.
	 */
	@Override
	protected void initialSaveTag(Source source) throws IOException {
		getRssWriter(getSourcePath(source.getSourceId()), new RssCustom(source)).write();
	}

	/** 得到标签，但对标签列表不做动态重新构建 */
	private RssCustom getNoRebuildRss(Source source) {
		return getRssCustom(source, false);
	}

	/**
	 * 得到标签，并且会对标签动态重新构建
	 */
	public RssCustom getRssCustom(Source source) {
		return getRssCustom(source, true);
	}

	/**
	 * Returns null when no file exists; otherwise returns the reader's result, rebuilt only when
	 * isRebuild is true.
	 */
	private RssCustom getRssCustom(Source source, boolean isRebuild) {
		RssCustom sourcexml = null;
		try {
			File word = getSourcePath(source.getSourceId());
			if (word.exists())
				sourcexml = readRss(word, isRebuild);
			return sourcexml;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Removal uses List.remove, so only the first entry equal to marquee goes. If none matches,
	 * the file is still rewritten under a new version.
	 */
	public void removeRssXml(Source source, RssXml marquee) {
		DbShell shell = new DbShell(getCstmId());
		try {
			shell.BeginTransaction();

			File word = getSourcePath(source.getSourceId());
			synchronized (word.getAbsolutePath().intern()) {
			RssCustom sourceXml = getRssTagWithFile(word);

			sourceXml.getRsses().remove(marquee);
			Source sourceTemp = read(shell, source.getSourceId());

			doRssTagChain(shell, new RssCustom(sourceTemp, sourceXml.getRsses()), sourceTemp);
			}
			shell.Commit();
			send(source);
		} catch (Exception e) {
			shell.Rollback();
			throw new RuntimeException(e);
		}
	}
}
