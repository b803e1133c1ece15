/*
 * Holds one column name, which Condition writes verbatim into an ORDER BY clause.
 */
package com.eldabex.server.query;

abstract class Column {
	private Column(){}
	protected Column(String columnName){
		this();
		this.columnName = columnName;
	}
	
	protected String columnName = null;
	
	public String getColumnName(){
		return this.columnName;
	}
}
