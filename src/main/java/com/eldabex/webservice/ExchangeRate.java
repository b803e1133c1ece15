/*
 * Holds one currency's rates as a mutable bean. ExchangeRateClient fills it from one service line,
 * with name and symbol trimmed and the four prices parsed as doubles. Prices start at 0.0, so an
 * unset price cannot be told from a zero one.
 */
package com.eldabex.webservice;

/**
 * One currency's exchange rates as the data web service gives them.
 */
public class ExchangeRate {

	private String name;
	private String symbol;
	private double basePrice;
	private double fBuyPrice;
	private double mBuyPrice;
	private double sellPrice;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The currency code, e.g. "USD". */
	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public double getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(double basePrice) {
		this.basePrice = basePrice;
	}

	/**
	 * fBuyPrice comes from the line's fourth field and mBuyPrice from its fifth.
	 */
	public double getFBuyPrice() {
		return fBuyPrice;
	}

	public void setFBuyPrice(double fBuyPrice) {
		this.fBuyPrice = fBuyPrice;
	}

	public double getMBuyPrice() {
		return mBuyPrice;
	}

	public void setMBuyPrice(double mBuyPrice) {
		this.mBuyPrice = mBuyPrice;
	}

	public double getSellPrice() {
		return sellPrice;
	}

	public void setSellPrice(double sellPrice) {
		this.sellPrice = sellPrice;
	}
}
