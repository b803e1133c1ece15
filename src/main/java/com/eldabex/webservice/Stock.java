package com.eldabex.webservice;

/**
 * A stock index as the data web service gives it. The numbers are kept as the service wrote them.
 */
public class Stock {

	private String name;
	private String currentPoint;
	private String currentPrice;
	private String changeRate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The index's points. */
	public String getCurrentPoint() {
		return currentPoint;
	}

	public void setCurrentPoint(String currentPoint) {
		this.currentPoint = currentPoint;
	}

	/** The change in points. */
	public String getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(String currentPrice) {
		this.currentPrice = currentPrice;
	}

	/** The change in percent, without '%'. */
	public String getChangeRate() {
		return changeRate;
	}

	public void setChangeRate(String changeRate) {
		this.changeRate = changeRate;
	}
}
