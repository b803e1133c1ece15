package com.eldabex.server.db;

import com.eldabex.server.model.City;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.RowMapper;

/**
 * City rows carry no customer id, so every query here sees the whole tb_city table.
 */
public class CityTable {
	
	/**
	 * is city exist in database?
	 * @param shell customer specified database access operator
	 * @param city_id city id to be read
	 * @return true if specified city exist
	 */
	public static boolean exist(DbShell shell, int city_id) {
		if (city_id == 0)
			throw new IllegalArgumentException("invalid city id!");
		
		StringBuilder query = new StringBuilder();
		query.append("SELECT 1 FROM tb_city WHERE CITY_ID=:CITY_ID LIMIT 0, 1");		
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CITY_ID", city_id);
		return shell.queryExist(query.toString(), parameters);		
	}
	
	/**
	 * is city exist in database?
	 * @param shell customer specified database access operator
	 * @param name city name which is to be checked for existence
	 * @param province province where the city situated
	 * @return true if specified city exist
	 */
	public static boolean exist(DbShell shell, String name, String province) {
		// The name is trimmed before matching and may not be blank. The province may be empty but
		// not null, and is trimmed too.
		if ((name = StringUtils.trimToNull(name)) == null)
			throw new IllegalArgumentException("city name cannot null!");
		if (province == null)
			throw new IllegalArgumentException("province cannot null!");
		province = StringUtils.trim(province);
		
		StringBuilder query = new StringBuilder();
		query.append("SELECT 1 FROM tb_city WHERE NAME=:NAME AND PROVINCE=:PROVINCE LIMIT 0, 1");		
	
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("NAME", name);
		parameters.put("PROVINCE", province);
		return shell.queryExist(query.toString(), parameters);
	}	

	/**
	 * read specified city out of database
	 * @param shell customer specified database access operator
	 * @param city_id city id to be read
	 * @return city read
	 */
	public static City read(DbShell shell, int city_id) {
		if (city_id == 0)
			throw new IllegalArgumentException("invalid city id!");
		
		StringBuilder query = new StringBuilder();
		query.append("SELECT CITY_ID, NAME, PROVINCE FROM tb_city WHERE CITY_ID=:CITY_ID");		
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CITY_ID", city_id);
		
		return shell.queryForObject(query.toString(), parameters, new CityMapper());
	}

	
	/**
	 * read all city within specified province
	 * @param shell customer specified database access operator
	 * @param province specified province
	 * @return a list of city
	 */
	public static List<City> readAll(DbShell shell, String province) {
		if (province == null)
			throw new IllegalArgumentException("invalid province!");
		
		StringBuilder query = new StringBuilder();
		query.append("SELECT CITY_ID, NAME, PROVINCE FROM tb_city WHERE PROVINCE=:PROVINCE ORDER BY NAME");		
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("PROVINCE", province);
		
		return shell.query(query.toString(), parameters, new CityMapper());
	}	

	/**
	 * read ALL OF CITY in specified system
	 * @param shell customer specified database access operator
	 * @return a list of city
	 */
	public static List<City> readAll(DbShell shell) {
		StringBuilder query = new StringBuilder();
		query.append("SELECT CITY_ID, NAME, PROVINCE FROM tb_city ORDER BY PROVINCE, NAME");		
		return shell.query(query.toString(), null, new CityMapper());
	}
	
	/**
	 * read all available provinces
	 * @param shell customer specified database access operator
	 * @return a list of province
	 */
	public static List<String> readAllProvinces(DbShell shell) {
		StringBuilder query = new StringBuilder();
		// There is no ORDER BY, so the province order is whatever the database returns.
		query.append("SELECT DISTINCT PROVINCE FROM tb_city");		

		return shell.query(query.toString(), null, new RowMapper<String>() {
			
			@Override
			public String mapRow(ResultSet rs, int row) throws SQLException {
				return rs.getString("PROVINCE");
			}
		});
	}	

	/**
	 * read cities with a custom query
	 * @param shell customer specified database access operator
	 * @param sql sql query string
	 * @param parameters query parameters
	 * @return a list of city
	 */
	public static List<City> readAll(DbShell shell, String sql, Map<String, Object> parameters) {
		// The caller's SQL goes straight to the connection, and its rows are read by the same
		// CityMapper as the other city queries.
		return shell.getConnection().query(sql, parameters, new CityMapper());
	}	
	
	/**
	 * insert a new city into database
	 * @param shell customer specified database access operator
	 * @param city city to add
	 * @return affected rows
	 */
	public static int add(DbShell shell, City city) {
		// The city id comes from the caller and must be nonzero, because nothing here generates
		// it.
		if (city.getCityId() == 0)
			throw new IllegalArgumentException("invalid city id!");
			
		if (StringUtils.isBlank(city.getCityName()))
			throw new IllegalArgumentException("city name cannot null!");
		// An empty province passes, and only null is rejected.
		if (city.getProvince() == null)
			throw new IllegalArgumentException("province cannot null!");
			
		StringBuilder insert = new StringBuilder();
		insert.append("INSERT INTO tb_city(CITY_ID, NAME, PROVINCE) VALUES(:CITY_ID, :NAME, :PROVINCE)");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CITY_ID", city.getCityId());
		parameters.put("NAME", city.getCityName());
		parameters.put("PROVINCE", city.getProvince());
		
		return shell.insert(insert.toString(), parameters);		
	
	}
	
	/**
	 * update an old city into database
	 * @param shell customer specified database access operator
	 * @param city city to modify
	 * @return affected rows
	 */
	public static int modify(DbShell shell, City city) {
		if (city.getCityId() == 0)
			throw new IllegalArgumentException("invalid city id!");
			
		if (StringUtils.isBlank(city.getCityName()))
			throw new IllegalArgumentException("city name cannot null!");
		if (city.getProvince() == null)
			throw new IllegalArgumentException("province cannot null!");
			
		StringBuilder update = new StringBuilder();
		update.append("UPDATE tb_city SET  ");
		update.append("NAME = :NAME");
		update.append(",PROVINCE = :PROVINCE");
		update.append(" where CITY_ID = :CITY_ID");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CITY_ID", city.getCityId());
		parameters.put("NAME", city.getCityName());
		parameters.put("PROVINCE", city.getProvince());
		
		return shell.update(update.toString(), parameters);		
	
	}
	
	
	/**
	 * delete selected city out of database
	 * @param shell customer specified database access operator
	 * @param city_id id of city which is to deleted
	 * @return affected rows
	 */
	public static int remove(DbShell shell, int city_id) {
		if (city_id == 0)
			throw new IllegalArgumentException("invalid city id!");
		
		StringBuilder delete = new StringBuilder();
		delete.append("DELETE FROM tb_city WHERE CITY_ID=:CITY_ID");
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CITY_ID", city_id);
		
		return shell.delete(delete.toString(), parameters);		
	}

	/**
	 * delete ALL city out of database
	 * @param shell customer specified database access operator
	 * @return always true
	 */
	public static boolean removeAll(DbShell shell) {
		StringBuilder delete = new StringBuilder();
		delete.append("DELETE FROM tb_city ");

		// The affected-row count is dropped, so this returns true even when the table was already
		// empty. Any exception from the shell still propagates.
		shell.delete(delete.toString(), null);		
		return true;
	}
	
	
	/**
	 * read all cities that have at least one terminal
	 * @param dbShell customer specified database access operator
	 * @return a list of city
	 */
	public static List<City> readTerminalCitys(DbShell dbShell) {
		

		StringBuilder query = new StringBuilder();
		
		
		// DISTINCT keeps a city with several terminals to a single entry. Only cities referenced
		// by some terminal's CITY_ID are returned.
		query.append("select DISTINCT city.* from tb_terminal terminal,tb_city city where city.CITY_ID is NOT NULL and city.CITY_ID = terminal.CITY_ID");
		
		return dbShell.query(query.toString(), null, new CityMapper());
	}
	
	/**
	 * read ids of all terminals within specified city
	 * @param dbShell customer specified database access operator
	 * @param city_id specified city
	 * @return a list of terminal ids
	 */
	public static List<Long> readCityTerminals(DbShell dbShell,int city_id) {
		
		StringBuilder query = new StringBuilder();
		// The id is written into the SQL text as a number rather than bound. There is no zero
		// check, so 0 just matches terminals whose CITY_ID is 0.
		query.append("SELECT DEV_ID from tb_terminal WHERE CITY_ID=").append(city_id);

		return dbShell.query(query.toString(), null, new RowMapper<Long>() {
			
			@Override
			public Long mapRow(ResultSet rs, int row) throws SQLException {
				return rs.getLong("DEV_ID");
			}
		});
	}
}
