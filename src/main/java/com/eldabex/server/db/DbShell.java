/*
 * Wraps a Spring named-parameter JDBC template around a data source and carries a customer id that
 * the table classes read to scope their SQL. The template is built lazily and reused; a
 * transaction can be opened on the shell itself or on a fresh shell, and must end with Commit or
 * Rollback before another can begin. The query helpers turn an empty result into 0, null or false
 * instead of an exception.
 */
package com.eldabex.server.db;

import com.eldabex.server.EldabexApplicationContextAware;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class DbShell {

	/**
	 * Without a customer id the shell holds 0, which the customer-scoped tables pass on as CSTM_ID
	 * 0; the data source is the application context bean named dataSource.
	 */
	public DbShell(){
		this(0, (DataSource)EldabexApplicationContextAware.getBean("dataSource"));
	}
	
	public DbShell(int cstmId){
		this(cstmId, (DataSource)EldabexApplicationContextAware.getBean("dataSource"));
	}
	
	protected DbShell(int cstmId, DataSource dataSource){
		if(dataSource == null)
			throw new IllegalArgumentException("[DbShell]: dataSource is null.");
		this.cstmId = cstmId;
		this.dataSource = dataSource;
		this.namedParameterJdbcTemplate = null;
		this.transactionManager = null;
		this.transactionStatus = null;
	}
	
	protected int cstmId = 0;
	protected DataSource dataSource = null;
	protected NamedParameterJdbcTemplate namedParameterJdbcTemplate = null;
	/**
	 * Both stay null outside a transaction; BeginTransaction relies on that to refuse nesting, and
	 * Commit or Rollback resets them.
	 */
	PlatformTransactionManager transactionManager = null;
	TransactionStatus transactionStatus = null;
	
	public void setCstmId(int newCstmId){
		cstmId = newCstmId;
	}
	
	public int getCstmId(){
		return cstmId;
	}
	
	public void setDataSource(DataSource newDataSource){
		// Dropping the template when the source changes makes the next getConnection build one on
		// the new source.
		if(dataSource != newDataSource){
			namedParameterJdbcTemplate = null;
		}
		dataSource = newDataSource;
	}
	
	public DataSource getDataSource(){
		return dataSource;
	}
	
	public NamedParameterJdbcTemplate getConnection(){
		if(namedParameterJdbcTemplate == null){
			namedParameterJdbcTemplate= new NamedParameterJdbcTemplate(dataSource);
		}
		return namedParameterJdbcTemplate;
	}
	
	/**
	 * Returns a separate shell in a REQUIRES_NEW transaction, so a transaction already bound to
	 * the thread is suspended until the new one ends; the caller must commit or roll back the
	 * returned shell, not this one.
	 */
	public DbShell BeginTransactionNewShell() {
		if(dataSource == null)
			throw new IllegalStateException("[DbShell]: dataSource is null.");
		
		DbShell newDbShell = new DbShell(cstmId, dataSource);		
		newDbShell.begin(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		return newDbShell;
	}
	
	public void BeginTransaction() {
		if(dataSource == null)
			throw new IllegalStateException("[DbShell]: dataSource is null.");
		if(transactionManager != null || transactionStatus != null)
			throw new IllegalStateException("[DbShell]: shell in transaction already.");
		
		// REQUIRED joins a transaction already bound to the current thread, or starts one if there
		// is none.
		begin(TransactionDefinition.PROPAGATION_REQUIRED);
	}

	/**
	 * Opens a transaction with the given propagation and a timeout of 150 seconds.
	 */
	private void begin(int propagation) {
		transactionManager = new DataSourceTransactionManager(dataSource);
		DefaultTransactionDefinition def = new DefaultTransactionDefinition(propagation);
		def.setTimeout(150);
		// getTransaction binds a connection from this data source to the thread, and the
		// template's statements on the same thread and data source run on it, so queries made
		// between begin and Commit share the transaction.
		transactionStatus = transactionManager.getTransaction(def);
	}
	
	public void Commit() {
		if(transactionManager == null || transactionStatus == null)
			throw new IllegalStateException("[DbShell]: manage or status is null.");
		transactionManager.commit(transactionStatus);
		transactionManager = null;
		transactionStatus = null;
	}
	
	public void Rollback() {
		if(transactionManager == null || transactionStatus == null)
			throw new IllegalStateException("[DbShell]: manage or status is null.");
		transactionManager.rollback(transactionStatus);
		transactionManager = null;
		transactionStatus = null;
	}
	
	public boolean queryExist(String sql) {
		return queryExist(sql, null);
	}
	
	public boolean queryExist(String sql, Map<String, Object>parameters) {
		SqlRowSet rsRowSet = null;
		rsRowSet = getConnection().queryForRowSet(sql, parameters);  
        
        // True as soon as one row exists; the remaining rows are not read.
        if(rsRowSet != null && rsRowSet.next()){
        	return true;
        }
        return false;
	}
 
	public int queryForInt(String sql, Map<String, ?> paramMap) throws DataAccessException {
		try {
			return getConnection().queryForInt(sql, paramMap);
		} catch (EmptyResultDataAccessException exp){
			return 0;
		}
	}
	
	/**
	 * Only an empty result becomes null; more than one row still raises Spring's result-size
	 * exception.
	 */
	public <T> T queryForObject(String sql, Map<String, ?> paramMap,
			RowMapper<T> rowMapper) {
		try{
			return (T)getConnection().queryForObject(sql, paramMap, rowMapper);
		} catch (EmptyResultDataAccessException exp){
			return null;
		}
	}
	
	public <T> List<T> query(String sql, Map<String, ?> paramMap,
			RowMapper<T> rowMapper) {
		return (List<T>)getConnection().query(sql, new MapSqlParameterSource(paramMap), rowMapper);
				
	}

	public int insert(String sql, Map<String, ?> paramMap) {
		return getConnection().update(sql, paramMap);
	}

	public int update(String sql, Map<String, ?> paramMap) {
		return getConnection().update(sql, paramMap);
	}

	public int delete(String sql, Map<String, ?> paramMap) {
		return getConnection().update(sql, paramMap);
	}
}
