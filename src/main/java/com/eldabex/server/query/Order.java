/*
 * Two identity-compared constants that choose the sort direction; Condition checks only for DESC.
 */
package com.eldabex.server.query;

public final class Order {
	public static final Order ASC = new Order();
	public static final Order DESC = new Order();
}
