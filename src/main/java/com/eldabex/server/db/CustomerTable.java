/*
 * Reads and writes rows of tb_customer and, unlike the config table, takes the customer id as an
 * argument, so the shell's customer id is ignored. Lookups go by id, name, short name or device,
 * each building named-parameter SQL that DbShell runs; single-row reads return null when nothing
 * matches. updateTerminalCount copies the number of tb_terminal rows into the customer's
 * DEV_COUNT.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Customer;
import com.eldabex.server.query.Condition;
import com.eldabex.server.query.CustomerColumn;
import com.eldabex.server.query.Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CustomerTable {

	/**
	 * Checks by id only; 0 throws, and true means at least one row carries that CSTM_ID.
	 */
	public static boolean exist(DbShell shell, int customer_id){
		
		if( customer_id == 0 )
			throw new IllegalArgumentException("invalid customer id!");
		
		final String query = new StringBuilder()
			.append("SELECT 1 ")
			.append("FROM tb_customer ")
			.append("WHERE CSTM_ID=:CSTM_ID")
			.toString();
		
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", customer_id);
		
		return shell.queryExist(query, parameters);
	}
	
	/**
	 * Matches the trimmed name exactly as the database compares strings; a null or blank name
	 * throws.
	 */
	public static boolean nameExist(DbShell shell, String customer_name){
		customer_name = StringUtils.trimToNull(customer_name); 
		if( customer_name == null )
			throw new IllegalArgumentException("customer name cannot null!");
		
		final String query = new StringBuilder()
			.append("SELECT 1 ")
			.append("FROM tb_customer ")
			.append("WHERE NAME=:NAME")
			.toString();
		
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("NAME", customer_name);
		
		return shell.queryExist(query, parameters);
	}
	
	public static boolean shortNameExist(DbShell shell, String short_name){
		short_name = StringUtils.trimToNull(short_name);
		if( short_name == null )
			throw new IllegalArgumentException("customer short name cannot null!");
		
		final String query = new StringBuilder()
			.append("SELECT 1 ")
			.append("FROM tb_customer ")
			.append("WHERE SHORT_NAME=:SHORT_NAME")
			.toString();
		
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("SHORT_NAME", short_name);
		
		return shell.queryExist(query, parameters);
	}
	
	/**
	 * Looks up by short name, not full name, and returns null when none matches. If several rows
	 * share the short name, queryForObject's size check throws rather than picking one.
	 */
	public static Customer read(DbShell shell, String short_name){
		
		short_name = StringUtils.trimToNull(short_name);
		if( short_name == null )
			throw new IllegalArgumentException("customer name cannot null!");
		
		final String query = new StringBuilder()
			.append("SELECT CSTM_ID, NAME, SHORT_NAME, DESCP, CREATE_TIME, CREATE_USER, DEV_COUNT ")
			.append("FROM tb_customer ")
			.append("WHERE SHORT_NAME=:SHORT_NAME")
			.toString();
		
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("SHORT_NAME", short_name);
		
		return shell.queryForObject(query, parameters, new CustomerMapper());
	}

	public static Customer read(DbShell shell, int customer_id){
		
		if( customer_id == 0 )
			throw new IllegalArgumentException("invalid customer id!");
		
		final String query = new StringBuilder()
			.append("SELECT CSTM_ID, NAME, SHORT_NAME, DESCP, CREATE_TIME, CREATE_USER, DEV_COUNT ")
			.append("FROM tb_customer ")
			.append("WHERE CSTM_ID=:CSTM_ID")
			.toString();
		
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", customer_id);
		
		return shell.queryForObject(query, parameters, new CustomerMapper());
	}

	/**
	 * Lists all customers with only the condition's ordering and paging SQL appended; no
	 * parameters are bound, so the appended fragments must not need named parameters.
	 */
	public static List<Customer> readAll(DbShell shell, Condition<CustomerColumn> condition){
		String query = new StringBuilder()
			.append("SELECT CSTM_ID, NAME, SHORT_NAME, DESCP, CREATE_TIME, CREATE_USER, DEV_COUNT ")
			.append("FROM tb_customer ")
			.toString();
		
		query += condition.getOrderSql();
		query += condition.getPageSql();
		
		return shell.query(query, null, new CustomerMapper());
	}

	/**
	 * Counts every customer, then reads the requested page only when the count is above 0; with an
	 * empty table the result holds 0 and a null list.
	 */
	public static Result<Customer> readPage(DbShell shell, Condition<CustomerColumn> condition){
		
		final String query = new StringBuilder()
			.append("SELECT COUNT(1) AS TOTAL_NUM ")
			.append("FROM tb_customer")
			.toString();
		
		final int total = shell.queryForInt(query, null);
		
		final Result<Customer> result = new ResultImp<Customer>(total, 
				total > 0 ? readAll(shell, condition) : null);
		
		return result;
	}
	
	public static List<Customer> readAll(DbShell shell){
		
		final String query = new StringBuilder()
			.append("SELECT CSTM_ID, NAME, SHORT_NAME, DESCP, CREATE_TIME, CREATE_USER, DEV_COUNT ")
			.append("FROM tb_customer")
			.toString();
		
		return shell.query(query, null, new CustomerMapper());
	}
	
	/**
	 * Requires a non-zero caller-chosen id, a non-blank name and a non-null description, so an
	 * empty description passes. DEV_COUNT starts at 0 whatever the Customer object holds, and
	 * SHORT_NAME is not checked.
	 */
	public static int add(DbShell shell, Customer customer){
		
		if( customer.getCstmId() == 0 )
			throw new IllegalArgumentException("invalid customer id!");
		if( StringUtils.isBlank(customer.getCstmName()) )
			throw new IllegalArgumentException("customer name cannot null!");
		if( customer.getDescription() == null )
			throw new IllegalArgumentException("customer description cannot null!");
		
		final String insert = new StringBuilder()
			.append("INSERT INTO tb_customer")
			.append("(CSTM_ID, NAME, SHORT_NAME, DESCP, CREATE_TIME, CREATE_USER, DEV_COUNT) ")
			.append("VALUES(:CSTM_ID, :NAME, :SHORT_NAME, :DESCP, :CREATE_TIME, :CREATE_USER, 0)")
			.toString();
		
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", customer.getCstmId());
		parameters.put("NAME", customer.getCstmName());
		parameters.put("SHORT_NAME", customer.getShortName());
		parameters.put("DESCP", customer.getDescription());
		parameters.put("CREATE_TIME", customer.getCreateTime());
		parameters.put("CREATE_USER", customer.getCreateUser());
		
		return shell.insert(insert, parameters); 
	}
	
	/**
	 * Validates id, name and description like add, but the UPDATE writes only DESCP; name, short
	 * name and other columns stay as stored. Returns the rows updated, 0 for an unknown id.
	 */
	public static int modify(DbShell shell, Customer customer){
		
		if( customer.getCstmId() == 0 )
			throw new IllegalArgumentException("invalid customer id!");
		if( StringUtils.isBlank(customer.getCstmName()) )
			throw new IllegalArgumentException("customer name cannot null!");
		if( customer.getDescription() == null )
			throw new IllegalArgumentException("customer description cannot null!");
		
		final String update = new StringBuilder()
			.append("UPDATE tb_customer ")
			.append("SET DESCP = :DESCP ")
			.append("WHERE CSTM_ID=:CSTM_ID")
			.toString();
		
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", customer.getCstmId());
		parameters.put("DESCP", customer.getDescription());
		
		return shell.update(update, parameters);
	}
	
	public static int remove(DbShell shell, int customer_id){
		
		if( customer_id == 0 )
			throw new IllegalArgumentException("invalid customer id!");
		
		final String delete = new StringBuilder()
			.append("DELETE FROM tb_customer ")
			.append("WHERE CSTM_ID=:CSTM_ID")
			.toString();
		
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", customer_id);
		
		return shell.delete(delete, parameters);
	}
	
	/**
	 * Finds the customer owning a device through tb_terminal: the subquery yields the CSTM_ID of
	 * each terminal row with that DEV_ID. No terminal gives null, and if the rows resolve to more
	 * than one customer, queryForObject throws.
	 */
	public static Customer getDeviceCustomer(DbShell shell, long dev_id){
		if( dev_id == 0 )
			throw new IllegalArgumentException("invalid device id!");
		
		final String query = new StringBuilder()
			.append("SELECT CSTM_ID, NAME, SHORT_NAME, DESCP, CREATE_TIME, CREATE_USER, DEV_COUNT ")
			.append("FROM tb_customer ")
			.append("WHERE CSTM_ID IN ")
			.append("( SELECT CSTM_ID FROM tb_terminal WHERE DEV_ID=:DEV_ID) ")
			.toString();
		
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("DEV_ID", dev_id);
		
		return shell.queryForObject(query, parameters, new CustomerMapper());
	}
	
	// Stores the customer's current terminal count in tb_customer.DEV_COUNT
	public static int updateTerminalCount(DbShell shell, int customerId){
		if( customerId == 0 )
			throw new IllegalArgumentException("invalid customer id!");
		
		// The derived table selects the id back next to the count so the outer UPDATE can join on
		// it; COUNT(*) returns one row even with no terminals, so a customer with none gets 0.
		// Example: customer 7 with 3 terminal rows gives t = (7, 3) and sets DEV_COUNT to 3.
		final String query = new StringBuilder()
			.append("SELECT :CSTM_ID AS CSTM_ID, COUNT(*) AS DEV_COUNT ")
			.append("FROM tb_terminal ")
			.append("WHERE CSTM_ID=:CSTM_ID")
			.toString();
		
		// The derived table is joined into a multi-table UPDATE, and the single CSTM_ID parameter
		// fills both placeholders in the subquery.
		final String update = new StringBuilder()
			.append("UPDATE tb_customer AS c ")
			.append(", (").append(query).append(") AS t ")
			.append("SET c.DEV_COUNT = t.DEV_COUNT ")
			.append("WHERE c.CSTM_ID=t.CSTM_ID")
			.toString();
		
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CSTM_ID", customerId);
		
		return shell.update(update, parameters);
	}
}
