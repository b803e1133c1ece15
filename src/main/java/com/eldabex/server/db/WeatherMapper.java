/*
 * Maps one weather row to a Weather by column label, reading CITY_ID, WEATHER_DATE, WEATHER_TYPE,
 * WEATHER_TEXT, HIGH and LOW, the labels that WeatherTable.read selects.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Weather;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

final class WeatherMapper implements RowMapper<Weather> {
	@Override
	public Weather mapRow(final ResultSet rs, int rowNum) throws SQLException {
		Weather weather = new Weather();
		weather.setCityId(rs.getInt("CITY_ID"));
		weather.setWeatherDate(rs.getDate("WEATHER_DATE"));
		weather.setWeatherType(rs.getInt("WEATHER_TYPE"));
		weather.setWeatherText(rs.getString("WEATHER_TEXT"));
		weather.setHigh(rs.getInt("HIGH"));
		weather.setLow(rs.getInt("LOW"));
		return weather;
	}
}
