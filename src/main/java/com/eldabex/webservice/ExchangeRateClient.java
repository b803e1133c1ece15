package com.eldabex.webservice;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the data web service for the exchange rates: GET {base}/rate, answered by one line a
 * currency, "name|symbol|basePrice|fBuyPrice|mBuyPrice|sellPrice".
 */
public class ExchangeRateClient {

	/**
	 * All currencies, or null when the fetch failed or a line is not understood.
	 */
	public List<ExchangeRate> getResult() {
		List<String> lines = WebServiceRequest.get("rate", null, null);
		if (lines == null)
			return null;
		List<ExchangeRate> rates = new ArrayList<ExchangeRate>();
		try {
			for (String line : lines) {
				String[] fields = line.split("\\|", -1);
				if (fields.length != 6)
					return null;
				ExchangeRate rate = new ExchangeRate();
				rate.setName(fields[0].trim());
				rate.setSymbol(fields[1].trim());
				rate.setBasePrice(Double.parseDouble(fields[2].trim()));
				rate.setFBuyPrice(Double.parseDouble(fields[3].trim()));
				rate.setMBuyPrice(Double.parseDouble(fields[4].trim()));
				rate.setSellPrice(Double.parseDouble(fields[5].trim()));
				rates.add(rate);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return rates;
	}
}
