/*
 * Turns one result row of the customer queries into a Customer; the column labels it reads match
 * the SELECT lists in CustomerTable, so a column renamed there must be renamed here too.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Customer;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

final class CustomerMapper implements RowMapper<Customer> {
	
	@Override
	public Customer mapRow(ResultSet rs, int rowNum) throws SQLException {
		
		final Customer customer = new Customer();
		
		customer.setCstmId(rs.getInt("CSTM_ID"));
		customer.setCstmName(rs.getString("NAME"));
		customer.setShortName(rs.getString("SHORT_NAME"));
		customer.setDescription(rs.getString("DESCP"));
		customer.setCreateTime(rs.getTimestamp("CREATE_TIME"));
		customer.setCreateUser(rs.getString("CREATE_USER"));
		// getInt yields 0 when DEV_COUNT is SQL NULL.
		customer.setDeviceCountr(rs.getInt("DEV_COUNT"));
		
		return customer;
	}
}
