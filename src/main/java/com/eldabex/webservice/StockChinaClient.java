package com.eldabex.webservice;

import java.util.List;

/**
 * Asks the data web service for a stock index: GET {base}/stock?code={code}, answered by one line
 * "name|currentPoint|currentPrice|changeRate".
 */
public class StockChinaClient {

	/**
	 * The index with this code, or null when the fetch failed or the answer is not understood.
	 */
	public Stock getResult(String code) {
		List<String> lines = WebServiceRequest.get("stock", "code", code);
		if (lines == null || lines.isEmpty())
			return null;
		String[] fields = lines.get(0).split("\\|", -1);
		if (fields.length != 4)
			return null;
		Stock stock = new Stock();
		stock.setName(fields[0].trim());
		stock.setCurrentPoint(fields[1].trim());
		stock.setCurrentPrice(fields[2].trim());
		stock.setChangeRate(fields[3].trim());
		return stock;
	}
}
