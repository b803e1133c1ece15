/*
 * Base for tables keyed by CSTM_ID: a subclass supplies its table name and inherits the hook that
 * deletes a customer's rows before that customer is removed.
 */
package com.eldabex.server.db;

import com.eldabex.server.db.reference.ReferenceCustomerTable;

abstract class CustomerElementTable implements ReferenceCustomerTable{
	
	protected abstract String getTableName();
	
	@Override
	public int beforeCustomerRemove(DbShell shell, int customer_id) {
		
		if( customer_id == 0 )
			throw new IllegalArgumentException("invalid customer id!");
		
		// Uses the argument rather than the shell's customer id, appended as an int literal, so no
		// parameter map is needed.
		final String delete = new StringBuilder()
			.append("DELETE FROM ").append(getTableName()).append(" ")
			.append("WHERE CSTM_ID=").append(customer_id).append(" ")
			.toString();
		
		return shell.delete(delete, null);
	}
}
