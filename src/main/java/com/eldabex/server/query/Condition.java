/*
 * Builds the ORDER BY and LIMIT fragments of a query from an optional sort column and an optional
 * page. Each constructor checks its own arguments. When a part is unset, its getter returns a
 * single space, so both results can always be appended to SQL.
 */
package com.eldabex.server.query;

public final class Condition<_C extends Column> {
	public Condition(){}
	
	public Condition(_C sortColumn){
		this(sortColumn, null);
	}
	
	public Condition(_C sortColumn, Order sortOrder) {
		if ( sortColumn== null) {
			throw new IllegalArgumentException("invalid sort column!");
		}
		this.sortColumn = sortColumn;
		this.sortOrder = sortOrder;
	}
	
	/**
	 * Offset may be zero, but the page size must be at least one, because getPageSql treats a
	 * number of 0 as no paging.
	 */
	public Condition(int offset, int number) {
		if (offset < 0) {
			throw new IllegalArgumentException("invalid offset!");
		}
		if (number <= 0) {
			throw new IllegalArgumentException("invalid page size!");
		}
		this.offset = offset;
		this.number = number;
	}
	
	public Condition(int offset, int number, _C sortColumn, Order sortOrder) {
		if (offset < 0) {
			throw new IllegalArgumentException("invalid offset!");
		}
		if (number <= 0) {
			throw new IllegalArgumentException("invalid page size!");
		}
		if (sortColumn == null) {
			throw new IllegalArgumentException("invalid sort column!");
		}
		this.offset = offset;
		this.number = number;
		this.sortColumn = sortColumn;
		this.sortOrder = sortOrder;
	}
	
	protected _C sortColumn = null;
	protected Order sortOrder = null;
	protected int offset = 0;
	protected int number = 0;
	
	public String getOrderSql(){
		if(sortColumn!=null){
			StringBuilder sql = new StringBuilder();
			sql.append(" ORDER BY ");
			sql.append(sortColumn.getColumnName());
			// Order constants are compared by identity, so a null sortOrder yields ASC.
			sql.append(sortOrder==Order.DESC?" DESC ":" ASC ");
			return sql.toString();
		} else {
			return " ";
		}
	}
	
	public String getPageSql(){
		if(this.number > 0){
			StringBuilder sql = new StringBuilder();
			// For offset 20 and number 10 this gives " LIMIT 20,10 ", with the offset first.
			sql.append(" LIMIT ");
			sql.append(this.offset);
			sql.append(",");
			sql.append(this.number);
			sql.append(" ");
			return sql.toString();
		} else {
			return " ";
		}
	}
}
