/*
 * Builds a City from one tb_city row, taking its id, name and province columns.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.City;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Reads CITY_ID, NAME and PROVINCE of a tb_city row.
 */
final class CityMapper implements RowMapper<City> {

	@Override
	public City mapRow(ResultSet rs, int rowNum) throws SQLException {
		City city = new City();
		// A NULL CITY_ID reads as 0, as JDBC getInt gives.
		city.setCityId(rs.getInt("CITY_ID"));
		city.setCityName(rs.getString("NAME"));
		city.setProvince(rs.getString("PROVINCE"));
		return city;
	}
}
