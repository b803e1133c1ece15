/*
 * Keeps built-in text tags (stock indices, exchange rates and news headlines) current. It pulls
 * data from web-service clients, renders it to text and writes each tag's dynamic.xml file under
 * the work root. After each write it bumps the tag's version in the database and notifies every
 * terminal linked to that tag. Tag and category definitions come from InternalTag.xml, parsed with
 * dom4j, and per-tag rows come from SystemSourceTable. Every write goes through getSourceXMLByID,
 * then writeContext, which calls saveTextTag and then sendMessageToTerminal. Most update paths
 * first compare the stored marquee text with the new text, so unchanged data causes no write and
 * no notice.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.Storage;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.SourceTable;
import com.eldabex.server.db.SystemSourceTable;
import com.eldabex.server.model.ITextTag;
import com.eldabex.server.model.MarqueeXML;
import com.eldabex.server.model.RssCustom;
import com.eldabex.server.model.RssXml;
import com.eldabex.server.model.Source;
import com.eldabex.server.model.SystemSource;
import com.eldabex.server.model.Terminal;
import com.eldabex.server.model.TextTag;
import com.eldabex.struts.filter.Context;
import com.eldabex.struts.utils.CrcUtil;
import com.eldabex.struts.utils.RssUtil;
import com.eldabex.struts.vo.SystemSourceCategoryVo;
import com.eldabex.struts.vo.SystemSourceField;
import com.eldabex.webservice.ExchangeRate;
import com.eldabex.webservice.ExchangeRateClient;
import com.eldabex.webservice.Rss;
import com.eldabex.webservice.RssClient;
import com.eldabex.webservice.RssVersionClient;
import com.eldabex.webservice.Stock;
import com.eldabex.webservice.StockChinaClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.util.Assert;

/**
 * 更新内置标签（股票、汇率、新闻）
 *
 */
public class SystemSourceHandle extends Handle {

	/**
	 * Categories are classified by the leading digits of their decimal id in getTypeByCatid; NULL
	 * covers every id that matches no prefix.
	 */
	private enum SystemSourceTypeEnum {
		STOCK, RATE, NEWS, NULL
	}

	/**
	 * Each constant's toString gives the label that is written into rendered rate text, either as
	 * a "label:" prefix or in front of each price. ALL renders every price of each currency
	 * through toExchangeRate.
	 */
	private enum ExchangeRateEnum {
		ALL {
			@Override
			public String toString() {
				return "全部汇率";
			}
		},
		BASE_PRICE {
			@Override
			public String toString() {
				return "现钞卖出";
			}
		},
		F_BUY_PRICE {
			@Override
			public String toString() {
				return "现汇买入";
			}
		},
		M_BUY_PRICE {
			@Override
			public String toString() {
				return "现钞买入";
			}
		},
		SELL_PRICE {
			@Override
			public String toString() {
				return "现汇卖出";
			}
		};

		/**
		 * Declaring toString abstract forces every constant to supply its own label.
		 */
		public abstract String toString();
	}

	/**
	 * Labels used by getFieldsWithStocks and toStock. CURRENT_PRICE values are rendered with an
	 * explicit sign by parseCurrentPrice. ALL renders every figure per stock.
	 */
	private enum StockEnum {
		CURRENT_PRICE {
			@Override
			public String toString() {
				return "涨跌数";
			}
		},
		CURRENT_POINT {
			@Override
			public String toString() {
				return "当前点数";
			}
		},
		CHANGE_RATE {
			@Override
			public String toString() {
				return "涨跌率";
			}
		},
		ALL {
			@Override
			public String toString() {
				return "全部股票";
			}
		};

		public abstract String toString();
	}

	/**
	 * Minimal IUserInfo that carries only a customer id. updateRssBySource uses it to build an
	 * RssTagHandle for the owner of a source. The user id is -1 and both names are null.
	 */
	static class UserInfoImpl implements IUserInfo {
		int cstmid;

		public UserInfoImpl(int cstmid) {
			this.cstmid = cstmid;
		}

		@Override
		public int getCstmId() {
			return cstmid;
		}

		@Override
		public String getShortName() {
			return null;
		}

		@Override
		public int getUserId() {
			return -1;
		}

		@Override
		public String getUserName() {
			return null;
		}
	}

	/**
	 * Uses a fresh DbShell for each call and returns whatever the table layer returns.
	 */
	public static int changeTerminalVersion(SystemSource source) {
		return SystemSourceTable.changeTerminalVersion(new DbShell(), source);
	}

	/**
	 * Concatenates the titles of at most the first 50 items, each preceded by SYMBOL. For titles A
	 * and B the result is "  *A  *B", and an empty list gives "". isUpdateRss compares stored text
	 * against exactly this string.
	 */
	private static String comboRsses(List<Rss> rsses) {
		StringBuilder bufferTitle = new StringBuilder();

		int size = rsses.size() > 50 ? 50 : rsses.size();
		for (int index = 0; index < size; index++) {
			bufferTitle.append(SYMBOL).append(rsses.get(index).getTitle());
		}
		return bufferTitle.toString();
	}

	/**
	 * marquee或其text节点不存在时返回true
	 */
	private static boolean existMarqueeOrText(MarqueeXML marqueeXML) {
		// Callers treat true as "nothing stored yet", which forces visitorServiceRss to write.
		if (marqueeXML != null && marqueeXML.getText() != null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Linear scan that returns the first rate whose symbol equals the argument, or null when none
	 * matches. Spring's Assert throws IllegalArgumentException for a null argument.
	 */
	private static ExchangeRate findBySymbal(String symbal, List<ExchangeRate> rates) {
		Assert.notNull(symbal);
		Assert.notNull(rates);

		for (ExchangeRate ea : rates) {
			if (symbal.equals(ea.getSymbol())) {
				return ea;
			}
		}
		return null;
	}

	/**
	 * Re-reads InternalTag.xml on every call. Id 0 maps the root's direct children. Any other id
	 * maps the children of the element whose "id" attribute equals it. Any exception, including a
	 * null element when nothing matches, yields an empty list, so callers simply loop over
	 * nothing.
	 */
	public static List<SystemSourceCategoryVo> getCategorysSystemSource(int categoryId) throws DocumentException {
		Document document = null;
		List<SystemSourceCategoryVo> groups = null;
		try {
			document = new SAXReader().read(internalFilePath());
			if (categoryId == 0) {
				groups = getSystemSourceCategoryVoWithElements(document.getRootElement().elements());
			} else {
				Element element = search(document.getRootElement(), "category", "id", categoryId);
				groups = getSystemSourceCategoryVoWithElements(element.elements());
			}
		} catch (Exception e) {
			groups = Collections.emptyList();
		}
		return groups;
	}

	/**
	 * 获取Element中日期字段的值
	 */
	private static Date getDateValueWithElement(Element element, SystemSourceField value) {
		// A blank attribute gives the current time. Otherwise the text is parsed with the locale's
		// default SimpleDateFormat pattern, and a parse failure also falls back to the current
		// time.
		try {
			if (StringUtils.isBlank(element.attributeValue(value.valueToString()))) {
				return new Date();
			}
			DateFormat format = new SimpleDateFormat();
			return format.parse(element.attributeValue(value.valueToString()));
		} catch (ParseException e) {
			return new Date();
		}
	}

	/**
	 * A single-price mode starts with "label:" and then appends "name price;" for each rate. ALL
	 * has no prefix and appends toExchangeRate plus ";". The final character is dropped: one rate
	 * named X with price 1.2 gives "label:X 1.2". An empty list gives "" for ALL, and just "label"
	 * for a single price because the colon is removed.
	 */
	private static String getFieldsWithRates(List<ExchangeRate> lists, ExchangeRateEnum field) {
		StringBuilder builder = new StringBuilder();

		if (field == ExchangeRateEnum.BASE_PRICE || field == ExchangeRateEnum.F_BUY_PRICE || field == ExchangeRateEnum.M_BUY_PRICE || field == ExchangeRateEnum.SELL_PRICE) {
			builder.append(field.toString()).append(":");
		}

		for (ExchangeRate exchangeRate : lists) {
			if (field == ExchangeRateEnum.BASE_PRICE) {
				builder.append(exchangeRate.getName()).append(" ").append(exchangeRate.getBasePrice()).append(";");
			} else if (field == ExchangeRateEnum.F_BUY_PRICE) {
				builder.append(exchangeRate.getName()).append(" ").append(exchangeRate.getFBuyPrice()).append(";");
			} else if (field == ExchangeRateEnum.M_BUY_PRICE) {
				builder.append(exchangeRate.getName()).append(" ").append(exchangeRate.getMBuyPrice()).append(";");
			} else if (field == ExchangeRateEnum.SELL_PRICE) {
				builder.append(exchangeRate.getName()).append(" ").append(exchangeRate.getSellPrice()).append(";");
			} else if (field == ExchangeRateEnum.ALL) {
				builder.append(toExchangeRate(exchangeRate)).append(";");
			}
		}
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
	}

	/**
	 * Same layout as getFieldsWithRates. Points are rounded to two places, and price and rate
	 * changes are signed. The last character is removed unconditionally, so the list must be
	 * non-empty; updateAllStock only calls this when at least one stock was fetched.
	 */
	private static String getFieldsWithStocks(List<Stock> stocks, StockEnum field) {
		StringBuilder builder = new StringBuilder();

		if (field == StockEnum.CURRENT_POINT || field == StockEnum.CURRENT_PRICE || field == StockEnum.CHANGE_RATE) {
			builder.append(field.toString()).append(":");
		}

		for (Stock stock : stocks) {
			if (field == StockEnum.CURRENT_POINT) {
				builder.append(stock.getName()).append(" ").append(parseDoubleSaveDotTwo(stock.getCurrentPoint())).append(";");
			} else if (field == StockEnum.CURRENT_PRICE) {
				builder.append(stock.getName()).append(" ").append(parseCurrentPrice(stock.getCurrentPrice())).append(";");
			} else if (field == StockEnum.CHANGE_RATE) {
				builder.append(stock.getName()).append(" ").append(parseChangeRate(stock.getChangeRate())).append(";");
			} else if (field == StockEnum.ALL) {
				builder.append(toStock(stock)).append(";");
			}
		}

		builder.deleteCharAt(builder.length() - 1);
		return builder.toString();
	}

	/**
	 * 获取Element中指定属性的整数值
	 */
	private static int getIntValueWithElement(Element element, String value) {
		// A missing or non-numeric attribute becomes 0 through valueOfInt.
		return valueOfInt(element.attributeValue(value));
	}

	/**
	 * 获取Element中指定字段的整数值
	 */
	private static int getIntValueWithElement(Element element, SystemSourceField value) {
		return valueOfInt(element.attributeValue(value.valueToString()));
	}

	/**
	 * 获取内置标签对应dynamic.xml中的第一个marquee
	 */
	public static MarqueeXML getMarqueeXml(int sourceId) {
		// Returns null when the file yields no tag or the tag has no marquees. Otherwise the file
		// is read a second time and its first marquee is returned.
		ITextTag tag = read(getSourcePath(sourceId), true);
		if (tag == null || tag.getMarquees() == null || tag.getMarquees().size() == 0) {
			return null;
		} else {
			return read(getSourcePath(sourceId), true).getMarquees().get(0);
		}
	}

	/**
	 * Returns every marquee of the tag's file. readAllByCatId uses it to join all news texts.
	 */
	public static List<MarqueeXML> getMarqueeXmls(int sourceId) {
		return read(getSourcePath(sourceId), true).getMarquees();
	}

	/**
	 * The work root is concatenated directly before "dynamic", so it has to end with a separator.
	 * For id 55191 the path is <root>dynamic/55191/dynamic.xml.
	 */
	public static File getSourcePath(int sourceId) {
		return new File(Storage.getWorkRootPath() + "dynamic" + File.separator + sourceId + File.separator + "dynamic" + WordSuffix);
	}

	/**
	 * Builds a tag stamped with the current time and holding exactly one marquee made by
	 * CrcUtil.build from the text. The update methods in this class produce their tags through
	 * here.
	 */
	protected static TextTag getSourceXMLByID(int sourceId, String value) {
		TextTag sourceXML = new TextTag();
		sourceXML.setId(sourceId);
		sourceXML.setVersion(new Date());

		List<MarqueeXML> marquees = new ArrayList<MarqueeXML>();
		marquees.add(CrcUtil.build(value));
		sourceXML.setMarquees(marquees);
		return sourceXML;
	}

	private static String getStringValueWithElement(Element element, String value) {
		return element.attributeValue(value);
	}

	/**
	 * 获取Element中指定字段的字符串值
	 */
	private static String getStringValueWithElement(Element element, SystemSourceField value) {
		return element.attributeValue(value.valueToString());
	}

	/**
	 * Maps category elements using the id, categoryid and name attributes. Missing numbers become
	 * 0.
	 */
	private static List<SystemSourceCategoryVo> getSystemSourceCategoryVoWithElements(List<Element> elements) {
		List<SystemSourceCategoryVo> groups = new ArrayList<SystemSourceCategoryVo>();
		for (Element element : elements) {
			SystemSourceCategoryVo source = new SystemSourceCategoryVo();
			source.setId(getIntValueWithElement(element, "id"));
			source.setCategoryid(getIntValueWithElement(element, "categoryid"));
			source.setName(getStringValueWithElement(element, "name"));
			groups.add(source);
		}
		return groups;
	}

	/**
	 * Maps tag elements using the SystemSourceField attribute names. Missing numbers become 0 and
	 * a missing version becomes the current time.
	 */
	private static List<SystemSource> getSystemSourceWithElements(List<Element> elements) {
		List<SystemSource> groups = new ArrayList<SystemSource>();
		for (Element element : elements) {
			SystemSource source = new SystemSource();

			source.setSourceId(getIntValueWithElement(element, SystemSourceField.SOURCEID));
			source.setCatId(getIntValueWithElement(element, SystemSourceField.CATID));
			source.setDescp(getStringValueWithElement(element, SystemSourceField.DESCP));
			source.setName(getStringValueWithElement(element, SystemSourceField.NAME));
			source.setState(getIntValueWithElement(element, SystemSourceField.STATE));
			source.setVersion(getDateValueWithElement(element, SystemSourceField.VERSION));
			source.setType(getIntValueWithElement(element, SystemSourceField.TYPE));
			groups.add(source);
		}
		return groups;
	}

	/**
	 * Id 0 maps the root's direct children. Any other id maps only the direct "tag" children of
	 * the matching category. Exceptions are printed, and the list gathered so far (usually empty)
	 * is returned. Callers that take get(0) therefore need at least one tag in the category.
	 */
	public static List<SystemSource> getTagsSystemSource(int categoryId) throws DocumentException {
		Document document = null;
		List<SystemSource> groups = new ArrayList<SystemSource>();
		try {
			document = new SAXReader().read(internalFilePath());
			if (categoryId == 0) {
				groups.addAll(getSystemSourceWithElements(document.getRootElement().elements()));
			} else {
				Element element = search(document.getRootElement(), "category", "id", categoryId);
				groups.addAll(getSystemSourceWithElements(element.selectNodes("tag")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return groups;
	}

	/**
	 * Collects every childless element named "tag" at any depth of the given file, using search.
	 */
	public static List<SystemSource> getTagsSystemSources(String path) throws DocumentException {
		Document document = new SAXReader().read(path);
		return getSystemSourceWithElements(search(document.getRootElement(), "tag"));
	}

	/**
	 * Classifies by the decimal prefix of the id: "55" gives STOCK, "66" gives RATE, "77" gives
	 * NEWS, and anything else gives NULL. For example, 7701 gives NEWS.
	 */
	private static SystemSourceTypeEnum getTypeByCatid(int catid) throws DocumentException {
		String flagCatId = String.valueOf(catid);
		if (flagCatId.startsWith("55")) {
			return SystemSourceTypeEnum.STOCK;
		} else if (flagCatId.startsWith("66")) {
			return SystemSourceTypeEnum.RATE;
		} else if (flagCatId.startsWith("77")) {
			return SystemSourceTypeEnum.NEWS;
		} else {
			return SystemSourceTypeEnum.NULL;
		}
	}

	/**
	 * The resolved resource location is passed to SAXReader.read(String) as a system id.
	 */
	private static String internalFilePath() {
		return Context.getResourceURL("InternalTag.xml");
	}

	/**
	 * Checks the catId of the category's first tag, not the argument itself. Any catId not
	 * starting with "55" or "66" counts as news. A category with no tags throws
	 * IndexOutOfBoundsException.
	 */
	private static boolean isNews(int catid) throws DocumentException {
		List<SystemSource> systemSources = getTagsSystemSource(catid);
		String flagCatId = String.valueOf(systemSources.get(0).getCatId());

		if (flagCatId.startsWith("55") || flagCatId.startsWith("66")) {
			return false;
		}
		return true;
	}

	@Deprecated
	private static boolean isUpdate(int key, String md5Id, File file) throws ParseException, Exception {
		RssVersionClient versionClient = new RssVersionClient();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date dateServer = null;
		try {
			dateServer = format.parse(versionClient.getResult(md5Id));
		} catch (Exception e) {
			return true;
		}

		if (file.exists()) {
			BufferedReader in = new BufferedReader(new FileReader(file));
			Date dateLocal;
			try {
				dateLocal = format.parse(in.readLine());
			} finally {
				in.close();
			}
			if (dateServer.getTime() > dateLocal.getTime()) {
				return true;
			} else {
				return false;
			}
		} else {
			writeVersion(md5Id, file);
			return true;
		}
	}

	/**
	 * 判断更新新闻内容
	 */
	private static boolean isUpdateRss(int key, List<Rss> rsses) {
		// A marquee must already exist, because getText is called on it. visitorServiceRss
		// guarantees this by checking existMarqueeOrText first and short-circuiting. True means
		// the stored text differs from the new combined titles.
		String text = getMarqueeXml(key).getText();
		if (text.equals(comboRsses(rsses))) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * @return 返回汇率XML内容
	 */
	private static List<TextTag> newSourceExchangeRate(int key, ExchangeRate exchangeRate) {
		// Produces six tags whose ids are the key with a digit 1 to 6 appended: name, symbol,
		// base, F-buy, M-buy and sell price. Key 5503 gives ids 55031 to 55036.
		List<TextTag> sources = new ArrayList<TextTag>();
		for (int i = 1; i <= 6; i++) {
			Integer sourceId = Integer.valueOf(String.valueOf(key) + i);
			switch (i) {
				case 1:
					sources.add(getSourceXMLByID(sourceId, exchangeRate.getName()));
					break;
				case 2:
					sources.add(getSourceXMLByID(sourceId, String.valueOf(exchangeRate.getSymbol())));
					break;
				case 3:
					sources.add(getSourceXMLByID(sourceId, String.valueOf(exchangeRate.getBasePrice())));
					break;
				case 4:
					sources.add(getSourceXMLByID(sourceId, String.valueOf(exchangeRate.getFBuyPrice())));
					break;
				case 5:
					sources.add(getSourceXMLByID(sourceId, String.valueOf(exchangeRate.getMBuyPrice())));
					break;
				case 6:
					sources.add(getSourceXMLByID(sourceId, String.valueOf(exchangeRate.getSellPrice())));
					break;
				default:
					break;
			}
		}
		return sources;
	}

	/**
	 * @return 返回新闻类XML对象
	 */
	private static List<TextTag> newSourceXMLs(int id, List<Rss> rsses) throws DocumentException {
		// News uses a single tag under the source id itself, whose text is the combined titles
		// from comboRsses.
		List<TextTag> sources = new ArrayList<TextTag>();
		sources.add(getSourceXMLByID(id, comboRsses(rsses)));
		return sources;
	}

	/**
	 * @return 返回内置标签内容
	 */
	private static List<TextTag> newSourceXMLs(int key, Stock stock) {
		// Produces four tags with the digits 1 to 4 appended to the key: name, point rounded to
		// two places, signed price change and signed change rate. Key 6601 gives ids 66011 to
		// 66014.
		List<TextTag> sources = new ArrayList<TextTag>();
		for (int i = 1; i <= 4; i++) {
			Integer sourceId = Integer.valueOf(String.valueOf(key) + i);
			switch (i) {
				case 1:
					sources.add(getSourceXMLByID(sourceId, stock.getName()));
					break;
				case 2:
					sources.add(getSourceXMLByID(sourceId, parseDoubleSaveDotTwo(stock.getCurrentPoint())));
					break;
				case 3:
					sources.add(getSourceXMLByID(sourceId, parseCurrentPrice(stock.getCurrentPrice())));
					break;
				case 4:
					sources.add(getSourceXMLByID(sourceId, parseChangeRate(stock.getChangeRate())));
					break;
				default:
					break;
			}
		}
		return sources;
	}

	/**
	 * Null gives "". A number is rounded to two places, gets "+" when positive and then "%".
	 * "1.234" becomes "+1.23%", "-0.5" becomes "-0.50%" and "0" becomes "0.00%". Non-numeric text
	 * makes BigDecimal throw before value is reassigned, so the original text is returned without
	 * "%".
	 */
	private static String parseChangeRate(String value) {
		try {
			if (value == null) {
				return "";
			}
			value = parseDoubleSaveDotTwo(value);
			value = new StringBuilder(String.valueOf(Double.valueOf(value) > 0 ? "+" + value : value)).append("%").toString();
			return value;
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/**
	 * Like parseChangeRate but with no "%": "12.345" becomes "+12.35". Non-numeric text is
	 * returned unchanged.
	 */
	private static String parseCurrentPrice(String value) {
		try {
			value = parseDoubleSaveDotTwo(value);
			return Double.valueOf(value) > 0 ? "+" + value : value;
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/**
	 * 四舍五入保留两位小数 0.1234->0.12
	 */
	private static String parseDoubleSaveDotTwo(String value) {
		// HALF_UP rounds a trailing 5 away from zero, and setScale pads short values: "0.125"
		// becomes "0.13" and "5" becomes "5.00".
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bd.toString();
	}

	/**
	 * The last digit of the id selects the field, following the numbering in
	 * newSourceExchangeRate. For example, 55034 selects the F-buy price. A new tag is returned
	 * only when the value differs from the stored text. The result is null when the value is
	 * unchanged or when the last digit is outside 1 to 6. stockEquals asserts non-null, so a null
	 * name or symbol throws.
	 */
	private static ITextTag rateToTextTag(int sourceId, ExchangeRate exchangeRate) {
		String sourceIdStringValue = String.valueOf(sourceId);
		if (sourceIdStringValue.endsWith("1")) {
			if (!stockEquals(exchangeRate.getName(), sourceId)) {
				return getSourceXMLByID(sourceId, exchangeRate.getName());
			}
		} else if (sourceIdStringValue.endsWith("2")) {
			if (!stockEquals(exchangeRate.getSymbol(), sourceId)) {
				return getSourceXMLByID(sourceId, exchangeRate.getSymbol());
			}
		} else if (sourceIdStringValue.endsWith("3")) {
			if (!stockEquals(String.valueOf(exchangeRate.getBasePrice()), sourceId)) {
				return getSourceXMLByID(sourceId, String.valueOf(exchangeRate.getBasePrice()));
			}
		} else if (sourceIdStringValue.endsWith("4")) {
			if (!stockEquals(String.valueOf(exchangeRate.getFBuyPrice()), sourceId)) {
				return getSourceXMLByID(sourceId, String.valueOf(exchangeRate.getFBuyPrice()));
			}
		} else if (sourceIdStringValue.endsWith("5")) {
			if (!stockEquals(String.valueOf(exchangeRate.getMBuyPrice()), sourceId)) {
				return getSourceXMLByID(sourceId, String.valueOf(exchangeRate.getMBuyPrice()));
			}
		} else if (sourceIdStringValue.endsWith("6")) {
			if (!stockEquals(String.valueOf(exchangeRate.getSellPrice()), sourceId)) {
				return getSourceXMLByID(sourceId, String.valueOf(exchangeRate.getSellPrice()));
			}
		}
		return null;
	}

	/**
	 * Reading is delegated to TextTagReader, with the autoDecoding flag passed through.
	 */
	public static ITextTag read(File file, boolean autoDecoding) {
		return new TextTagReader(file, autoDecoding).reader();
	}

	/**
	 * Each call uses a fresh DbShell.
	 */
	public static SystemSource read(int source_id) {
		return SystemSourceTable.read(new DbShell(), source_id);
	}

	/**
	 * Each call uses a fresh DbShell.
	 */
	public static List<SystemSource> readAll(int categoryId) {
		return SystemSourceTable.readAll(new DbShell(), categoryId);
	}

	/**
	 * @param catId
	 *            分类ID
	 * @return 从文件获取真正的SYSTEMTAG字符串
	 */
	public static String readAllByCatId(int catId) {
		// For news, the texts of every marquee of the first tag are joined with ";". Otherwise
		// each tag adds "name text;", with empty text when its file has no marquee. The trailing
		// ";" is kept. Any exception returns whatever had been built up to that point.
		StringBuilder builder = new StringBuilder();

		try {
			List<SystemSource> systemSources = getTagsSystemSource(catId);
			if (isNews(catId)) {
				for (MarqueeXML xmlz : getMarqueeXmls(systemSources.get(0).getSourceId())) {
					builder.append(xmlz.getText()).append(";");
				}
			} else {
				for (SystemSource systemSource : systemSources) {
					ITextTag xml = read(getSourcePath(systemSource.getSourceId()), true);
					String result = "";
					if (xml != null && xml.getMarquees() != null && xml.getMarquees().size() > 0) {
						result = xml.getMarquees().get(0).getText();
					}
					builder.append(systemSource.getName()).append(" ").append(result).append(";");
				}
			}
			return builder.toString();
		} catch (Exception e) {
			return builder.toString();
		}
	}

	/**
	 * Throws IndexOutOfBoundsException when the category has no tags.
	 */
	public static String readNameByCatId(int catId) throws DocumentException {
		List<SystemSource> systemSources = getTagsSystemSource(catId);
		return systemSources.get(0).getName();
	}

	/**
	 * Uses the first tag of the category and the first marquee of its file.
	 */
	public static String readText(int catid) throws DocumentException {
		return getMarqueeXml(getTagsSystemSource(catid).get(0).getSourceId()).getText();
	}

	/**
	 * Refreshes five aggregate rate tags at fixed ids. Each one is rewritten only when its text
	 * changed.
	 */
	private static void saveAll(List<ExchangeRate> lists) throws IOException {
		visitorService(55192, ExchangeRateEnum.F_BUY_PRICE, lists);
		visitorService(55193, ExchangeRateEnum.M_BUY_PRICE, lists);
		visitorService(55191, ExchangeRateEnum.BASE_PRICE, lists);
		visitorService(55194, ExchangeRateEnum.SELL_PRICE, lists);
		visitorService(55195, ExchangeRateEnum.ALL, lists);
	}
	
	/**
	 * All rows share one transaction. A source without a tag file gets an empty one that holds
	 * only its id and the current version. Any exception rolls back and is rethrown wrapped in
	 * RuntimeException, so a normal return is always true.
	 */
	public static boolean saveOrUpdate(List<SystemSource> systemSources) {
		DbShell shell = new DbShell();
		shell.BeginTransaction();
		try {
			for (SystemSource source : systemSources) {
				SystemSourceTable.saveOrUpdate(shell, source);
				String path = Storage.getWorkRootPath() + "dynamic" + File.separator + source.getSourceId() + File.separator + "dynamic" + WordSuffix;
				File file = new File(path);
				if (!file.exists()) {
					TextTag xml = new TextTag();
					xml.setId(source.getSourceId());
					xml.setVersion(new Date());
					new TextTagWriter(file, xml).write();
				}
			}
			shell.Commit();
			return true;
		} catch (Exception e) {
			shell.Rollback();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Overwrites the file at the tag's path, computed from its id.
	 */
	public static void saveTextTag(ITextTag source) throws IOException {
		new TextTagWriter(getSourcePath(source.getId()), source).write();
	}

	/**
	 * Depth-first walk. An element with children is descended into and never matched itself, so
	 * only childless elements with the given name are collected. Null is returned only when the
	 * starting element has no children; recursive calls are made only on non-empty elements.
	 */
	private static List<Element> search(Element element, String tagName) {
		if (element == null || element.elements() == null) {
			return null;
		}
		List<Element> elements = new ArrayList<Element>();
		List<Element> es = element.elements();
		if (es.size() == 0) {
			return null;
		}
		for (Element e : es) {
			if ((e.elements() != null) && (e.elements().size() > 0)) {
				elements.addAll(search(e, tagName));
			} else if (tagName.equals(e.getName())) {
				elements.add(e);
			}
		}
		return elements;
	}

	/**
	 * Each direct child's attribute is parsed as an integer and unboxed for ==, so values compare
	 * numerically. A missing attribute makes Integer.valueOf throw, which the callers' catch
	 * blocks absorb. The walk descends only into children that contain a tagName child, and the
	 * first match found depth-first wins.
	 */
	private static Element search(Element element, String tagName, String attributeName, int result) {
		List<Element> es = element.elements();
		if (es == null) {
			return null;
		}

		for (Element e : es) {
			if (Integer.valueOf(e.attributeValue(attributeName)) == result) {
				return e;
			} else if (e.element(tagName) == null) {
				continue;
			}
			Element elementChild = search(e, tagName, attributeName, result);
			if (elementChild != null) {
				return elementChild;
			}
		}
		return null;
	}

	/**
	 * Looks up the terminals linked to the source id, with a fresh DbShell.
	 */
	public static List<Terminal> selectTerminalStatic(int sourceid) {
		return SystemSourceTable.SelectTerminalStatic(new DbShell(), sourceid);
	}

	/**
	 * Same lookup, but keyed by the SystemSource object.
	 */
	public static List<Terminal> selectTerminalStatic(SystemSource source) {
		return SystemSourceTable.SelectTerminalStatic(new DbShell(), source);
	}

	/**
	 * The order is: validate, load the row, upgrade and persist its version, change the terminal
	 * versions, and then notify each linked terminal by device id. Id 0 or a missing row throws
	 * IllegalArgumentException before any database change.
	 */
	protected static void sendMessageToTerminal(SystemSource source) {
		if (source.getSourceId() == 0) {
			throw new IllegalArgumentException("source对象必须存在sourceid");
		}

		SystemSource systemSource = read(source.getSourceId());
		if (systemSource == null) {
			throw new IllegalArgumentException("内置标签ID：" + source.getSourceId() + "不存在");
		}
		//更新终端版本
		systemSource.setVersion(VersionUtils.UpgradeVersion(systemSource.getVersion()));
		updateVersion(systemSource);
		changeTerminalVersion(systemSource);
		List<Terminal> terminals = selectTerminalStatic(systemSource);
		MessageServer server = new MessageServer();
		for (Terminal t : terminals) {
			server.noticeAssignChanged(t.getDeviceId());
		}
	}

	/**
	 * 判断内容是否相同
	 */
	public static boolean stockEquals(String stockContext, Integer key) {
		// Returns false when nothing is stored, so callers go on to write. Otherwise it compares
		// exact text with the first marquee.
		Assert.notNull(stockContext);
		ITextTag textTag = read(getSourcePath(key), true);
		if (textTag == null || textTag.getMarquees() == null || textTag.getMarquees().size() == 0) {
			return false;
		} else {
			return stockContext.equals(textTag.getMarquees().get(0).getText());
		}
	}

	/**
	 * Starts with a space and then the name. Each label is followed directly by its value with no
	 * space, and the pairs are separated by single spaces.
	 */
	private static String toExchangeRate(ExchangeRate erate) {
		return new StringBuilder(" ")
				.append(erate.getName()).append(" ")
				.append(ExchangeRateEnum.F_BUY_PRICE.toString()).append(erate.getFBuyPrice()).append(" ")
				.append(ExchangeRateEnum.M_BUY_PRICE.toString()).append(erate.getMBuyPrice()).append(" ")
				.append(ExchangeRateEnum.BASE_PRICE.toString()).append(erate.getBasePrice()).append(" ")
				.append(ExchangeRateEnum.SELL_PRICE.toString()).append(erate.getSellPrice()).toString();
	}

	/**
	 * Same layout as toExchangeRate: point, signed change and signed rate, each written directly
	 * after its label.
	 */
	private static String toStock(Stock stock) {
		return new StringBuilder(" ").append(stock.getName())
				.append(" ").append(StockEnum.CURRENT_POINT.toString()).append(parseDoubleSaveDotTwo(stock.getCurrentPoint()))
				.append(" ").append(StockEnum.CURRENT_PRICE.toString()).append(parseCurrentPrice(stock.getCurrentPrice()))
				.append(" ").append(StockEnum.CHANGE_RATE.toString()).append(parseChangeRate(stock.getChangeRate())).toString();
	}

	/**
	 * One DbShell is shared by every source. Each source is refreshed in turn, and
	 * updateRssBySource absorbs per-source failures itself. Anything thrown here is only printed.
	 */
	public static void updateAllCustomRss() {
		try {
			DbShell shell = new DbShell();
			List<Source> sources = SourceTable.readRss(shell, 5);
			for (Source ss : sources) {
				updateRssBySource(shell, ss);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rates are fetched once. For each category under 3302 that appears in the map and has a
	 * matching rate, the six per-currency tags are written unconditionally, but only when at least
	 * one tag in that category has terminals. saveAll then runs on the full list in every case.
	 */
	public static void updateAllRate() throws Exception {
		ExchangeRateClient client = new ExchangeRateClient();
		List<ExchangeRate> lists = client.getResult();

		// Keys are category ids. Values must equal ExchangeRate.getSymbol exactly for findBySymbal
		// to match.
		Map<Integer, String> SERVICETOLOCAL = new TreeMap<Integer, String>();
		SERVICETOLOCAL.put(5501, "GBP");//英镑 GBP
		SERVICETOLOCAL.put(5502, "HKD");// 港币HKD
		SERVICETOLOCAL.put(5503, "USD");// 美元USD
		SERVICETOLOCAL.put(5504, "CHF");// 瑞士法郎CHF
		SERVICETOLOCAL.put(5505, "SGD");// 新加坡元SGD
		SERVICETOLOCAL.put(5506, "SEK");// 瑞典克朗SEK
		SERVICETOLOCAL.put(5507, "DKK");// 丹麦克朗DKK
		SERVICETOLOCAL.put(5508, "NOK");// 挪威克朗NOK
		SERVICETOLOCAL.put(5509, "JPY");// 日元JPY
		SERVICETOLOCAL.put(5510, "CAD");// 加拿大元CAD
		SERVICETOLOCAL.put(5511, "AUD");// 澳大利亚元AUD
		SERVICETOLOCAL.put(5512, "EUR");// 欧元EUR
		SERVICETOLOCAL.put(5513, "MOP");// 澳门元MOP
		SERVICETOLOCAL.put(5514, "PHP");// 菲律宾比索PHP
		SERVICETOLOCAL.put(5515, "THB");// 泰国铢THB
		SERVICETOLOCAL.put(5516, "NZD");// 新西兰元NZD
		SERVICETOLOCAL.put(5517, "KRW");// 韩元KRW

		List<SystemSourceCategoryVo> categorys = getCategorysSystemSource(3302);
		for (SystemSourceCategoryVo category : categorys) {
			List<SystemSource> systemSources = getTagsSystemSource(category.getId());
			if (SERVICETOLOCAL.get(category.getId()) != null) {
				ExchangeRate exreate = findBySymbal(SERVICETOLOCAL.get(category.getId()), lists);
				if (exreate == null) {
					continue;
				}
				for (SystemSource systemSource : systemSources) {
					List<Terminal> terminals = selectTerminalStatic(systemSource.getSourceId());
					// The break stops after the first linked tag, because one write covers every
					// field of the currency.
					if (terminals.size() > 0) {
						writeContext(newSourceExchangeRate(category.getId(), exreate));
						break;
					}
				}
			}
		}
		saveAll(lists);
	}

	/**
	 * Walks the top-level categories whose id starts with "77", then their subcategories. Only the
	 * first tag of each subcategory is refreshed, and only when terminals are linked to it. A
	 * subcategory with no tags throws out of this method.
	 */
	public static void updateAllRss() throws Exception {
		List<SystemSourceCategoryVo> systemSources = getCategorysSystemSource(0);
		for (SystemSourceCategoryVo vo : systemSources) {
			if (!String.valueOf(vo.getId()).startsWith("77")) {
				continue;
			}
			List<SystemSourceCategoryVo> systemSourcesNews = getCategorysSystemSource(vo.getId());
			for (SystemSourceCategoryVo voNews : systemSourcesNews) {
				SystemSource systemSource = getTagsSystemSource(voNews.getId()).get(0);
				List<Terminal> terminals = selectTerminalStatic(systemSource.getSourceId());
				if (terminals.size() > 0) {
					visitorServiceRss(systemSource);
				}
			}
		}
	}

	/**
	 * Each mapped category under 3305 gets one client call. A successful fetch writes the four
	 * per-index tags when some tag of the category has terminals. Failed fetches are logged to
	 * stderr and left out of the aggregates. The aggregate tags at 66091 to 66094 are refreshed
	 * only when at least one stock was fetched.
	 */
	public static void updateAllStock() throws Exception {
		Map<Integer, String> STOCK_MAP = new TreeMap<Integer, String>();
		STOCK_MAP.put(6601, "s_sh000001");// 上证综指
		STOCK_MAP.put(6602, "s_sz399001");// 深圳成指
		STOCK_MAP.put(6603, "int_dji");// 道琼斯
		STOCK_MAP.put(6604, "int_nasdaq");// 纳斯达克综合指数
		STOCK_MAP.put(6605, "int_hangseng");// 恒生指数
		STOCK_MAP.put(6606, "int_nikkei");// 日经225指数
		STOCK_MAP.put(6607, "b_TWSE");// 台湾加权
		STOCK_MAP.put(6608, "b_FSSTI");// 富时新加坡海峡时报指数
		StockChinaClient client = new StockChinaClient();
		Stock stock;
		List<Stock> stocks = new ArrayList<Stock>();

		List<SystemSourceCategoryVo> categorys = getCategorysSystemSource(3305);
		for (SystemSourceCategoryVo category : categorys) {
			List<SystemSource> systemSources = getTagsSystemSource(category.getId());
			if (STOCK_MAP.get(category.getId()) == null) {
				continue;
			}

			stock = client.getResult(STOCK_MAP.get(category.getId()));

			for (SystemSource systemSource : systemSources) {
				List<Terminal> terminals = selectTerminalStatic(systemSource.getSourceId());
				if (stock != null && terminals.size() > 0) {
					writeContext(newSourceXMLs(category.getId(), stock));
					break;
				}
			}
			if (stock != null) {
				stocks.add(stock);
			} else {
				System.err.println("从服务器获取数据失败，ID：" + category.getId() + "\t传入数据：" + STOCK_MAP.get(category.getId()));
			}
		}

		if (stocks.size() > 0) {
			visitorService(66091, StockEnum.CURRENT_POINT, stocks);
			visitorService(66092, StockEnum.CURRENT_PRICE, stocks);
			visitorService(66093, StockEnum.CHANGE_RATE, stocks);
			visitorService(66094, StockEnum.ALL, stocks);
		}
	}

	public static void updateByCatid(int catId) throws Exception {
		for (SystemSource systemSource : getTagsSystemSource(catId)) {
			// The feed is fetched by tag name and written unconditionally, which also notifies
			// terminals, before the terminal check below.
			writeContext(newSourceXMLs(systemSource.getSourceId(), new RssClient().getResult(systemSource.getName())));
			List<Terminal> terminals = selectTerminalStatic(Integer.valueOf(String.valueOf(systemSource.getSourceId())));
			if (terminals.size() <= 0) {
				throw new Exception("terminal size is zero");
			}
			// The tag was just written, so an unchanged feed is not rewritten; only a tag left without text fails.
			if (!visitorServiceRss(systemSource) && existMarqueeOrText(getMarqueeXml(systemSource.getSourceId()))) {
				throw new Exception("update fail");
			}
		}
	}

	/**
	 * Returns early when the source has no terminals or no custom feeds. Each feed is re-fetched
	 * through RssUtil and edited only when its text changed. A failure on one feed is printed and
	 * the loop continues.
	 */
	private static void updateRssBySource(DbShell shell, Source ss) {
		try {
			List<Terminal> terminals = SourceTable.SelectTerminalStatic(shell, ss.getSourceId());
			if (terminals.size() <= 0) {
				return;
			}
			RssTagHandle rssHandle = new RssTagHandle(new UserInfoImpl(ss.getCstmId()));
			RssCustom textTag = rssHandle.getRssCustom(ss);
			if (textTag == null || textTag.getRsses() == null) {
				return;
			}

			for (RssXml marquee : textTag.getRsses()) {
				try {
					String marqueeText = marquee.getText();
					RssXml rssXml = RssUtil.getContextByURL(marquee);
					if (!rssXml.getText().equals(marqueeText)) {
						rssHandle.editRssXmlText(ss, rssXml);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call uses a fresh DbShell.
	 */
	public static int updateVersion(SystemSource source) {
		return SystemSourceTable.updateVersion(new DbShell(), source);
	}

	/**
	 * Null or unparsable text gives 0: "42" gives 42, while "4a" and " 42" both give 0.
	 */
	private static int valueOfInt(String value) {
		try {
			if (value == null) {
				return 0;
			}
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Writes, and therefore notifies, only when no marquee exists or the rendered text differs
	 * from the stored one.
	 */
	private static void visitorService(int id, ExchangeRateEnum exchangeRateEnum, List<ExchangeRate> exchangeRates) throws IOException {
		MarqueeXML marqueeXML = getMarqueeXml(id);
		if (marqueeXML == null || !marqueeXML.getText().equals(getFieldsWithRates(exchangeRates, exchangeRateEnum))) {
			writeContext(getSourceXMLByID(id, getFieldsWithRates(exchangeRates, exchangeRateEnum)));
		}
	}

	/**
	 * Same rule as the rate overload, applied to the rendered stock text.
	 */
	private static void visitorService(int id, StockEnum stockEnum, List<Stock> stocks) throws IOException {
		MarqueeXML marqueeXML = getMarqueeXml(id);
		if (marqueeXML == null || !marqueeXML.getText().equals(getFieldsWithStocks(stocks, stockEnum))) {
			writeContext(getSourceXMLByID(id, getFieldsWithStocks(stocks, stockEnum)));
		}
	}

	@Deprecated
	public static boolean visitorService(int key, String md5Id) throws Exception {
		File file = new File(Storage.getWorkRootPath() + "dynamic" + File.separator + String.valueOf(key) + File.separator + "dynamic.version");
		if (isUpdate(key, md5Id, file)) {
			RssClient client = new RssClient();
			List<Rss> rsses = client.getResult(md5Id);

			writeContext(newSourceXMLs(key, rsses));

			writeVersion(md5Id, file);
			return true;
		}
		return false;
	}

	/**
	 * Fetches by tag name. Returns false without writing when stored text exists and matches the
	 * new titles. Returns true after writing, and false after any exception, which is printed.
	 */
	public static boolean visitorServiceRss(SystemSource systemSource) {
		try {
			RssClient client = new RssClient();
			List<Rss> rsses = client.getResult(systemSource.getName());

			// 已有内容且新闻未变化时不写入
			if (!existMarqueeOrText(getMarqueeXml(systemSource.getSourceId())) && !isUpdateRss(systemSource.getSourceId(), rsses)) {
				return false;
			}
			writeContext(newSourceXMLs(systemSource.getSourceId(), rsses));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The file is saved before the version bump and the notices. If saving throws, no notice is
	 * sent.
	 */
	protected static void writeContext(ITextTag source) throws IOException {
		saveTextTag(source);
		sendMessageToTerminal(new SystemSource(source.getId()));
	}

	/**
	 * Tags are written in list order, and the first failure stops the rest.
	 */
	protected static void writeContext(List<TextTag> sources) throws IOException {
		for (TextTag sourceXML : sources) {
			writeContext(sourceXML);
		}
	}

	/**
	 * Fetches the server version string and writes it raw. PrintWriter(File) truncates any earlier
	 * content.
	 */
	private static void writeVersion(String md5Id, File file) throws FileNotFoundException, Exception {
		RssVersionClient versionClient = new RssVersionClient();// 获取版本号
		String version = versionClient.getResult(md5Id);
		PrintWriter writer = new PrintWriter(file);// 设置本地版本号
		writer.print(version);
		writer.close();
	}

	/**
	 * No user info is passed to Handle.
	 */
	public SystemSourceHandle() {
		super(null);
	}

	/**
	 * The user info is passed to Handle unchanged.
	 */
	public SystemSourceHandle(IUserInfo iuserInfo) {
		super(iuserInfo);
	}

	/**
	 * File extension for tag files, appended to "dynamic" in every tag path.
	 */
	public static final String WordSuffix = ".xml";
	/**
	 * Prefix written before each news title by comboRsses.
	 */
	public static final String SYMBOL = "  *";
}
