/*
 * Pairs an integer total with a list of result items of type _M.
 */
package com.eldabex.server.query;

import java.util.List;

public interface Result<_M> {
	public int getTotal();
	public List<_M> getResult();
}
