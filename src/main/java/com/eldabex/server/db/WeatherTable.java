/*
 * Reads, upserts and prunes daily weather rows in tb_weather. read returns one city's rows for a
 * three-day window starting today, joined to tb_city for the name and mapped by WeatherMapper. add
 * batches valid rows into multi-row INSERT ... ON DUPLICATE KEY UPDATE statements, so a row that
 * hits an existing unique key overwrites its type, text and temperatures. removeExpired and remove
 * delete by date or by city.
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Weather;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherTable {
	
	public static List<Weather> read(DbShell shell, int city_id){
		if(city_id==0) throw new IllegalArgumentException("invalid city id!");
		
		final int READ_DAYS = 3;
		
		// The derived table keeps rows dated on or after today and before today plus READ_DAYS, so
		// a READ_DAYS of 3 covers today, tomorrow and the day after. The LEFT JOIN keeps a weather
		// row even when its city is absent from tb_city.
		final String query = new StringBuilder("SELECT w.CITY_ID AS CITY_ID, c.NAME AS CITY_NAME, DATE(WEATHER_DATE) AS WEATHER_DATE, WEATHER_TYPE, WEATHER_TEXT, HIGH, LOW ")
		.append("FROM (SELECT * FROM ").append("tb_weather").append(" WHERE CITY_ID=:CITY_ID AND CURDATE()<=DATE(WEATHER_DATE) AND DATE(WEATHER_DATE)<ADDDATE(CURDATE(), ").append(READ_DAYS).append(")) AS w ")
		.append("LEFT JOIN tb_city as c ON c.CITY_ID=w.CITY_ID")
		.toString();
		
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("CITY_ID", city_id);
		
		return shell.query(query, parameters, new WeatherMapper());
	}

	/* insert or update valid weather rows, ONCE_NUM rows per statement; returns the number of rows sent */
	public static int add(DbShell shell, List<Weather> weatherList){
		if(weatherList != null && weatherList.size() > 0){
			final String sqlHead = "INSERT INTO tb_weather(CITY_ID, WEATHER_DATE, WEATHER_TYPE, WEATHER_TEXT, HIGH, LOW) VALUES ";
			final String sqlTail = " ON DUPLICATE KEY UPDATE WEATHER_TYPE=VALUES(WEATHER_TYPE), WEATHER_TEXT=VALUES(WEATHER_TEXT), HIGH=VALUES(HIGH), LOW=VALUES(LOW)";
			final int ONCE_NUM = 25;
			Map<String, Object> parameters = new HashMap<String, Object>();
			String sqlBody = "";
			int total=0, num = 0;
			for(Weather weather: weatherList){
				// Rows that are null or lack a city id, date or text are skipped without counting,
				// so they take no placeholder index and add nothing to total.
				if(weather!= null && weather.getCityId() != 0 && weather.getWeatherDate() != null && weather.getWeatherText() != null){
					if(num > 0)
						sqlBody = new StringBuilder(sqlBody).append(", ").toString();
					
					// Each row's placeholders are prefixed with its position in the current batch,
					// so row 2 binds :2CITY_ID through :2LOW and every name stays unique within
					// one statement.
					sqlBody = new StringBuilder(sqlBody)
					.append("( :").append(num).append("CITY_ID, ")
					.append(":").append(num).append("WEATHER_DATE, ")
					.append(":").append(num).append("WEATHER_TYPE, ")
					.append(":").append(num).append("WEATHER_TEXT, ")
					.append(":").append(num).append("HIGH, ")
					.append(":").append(num).append("LOW")
					.append(") ")
					.toString();
					
					parameters.put(num + "CITY_ID", weather.getCityId());
					parameters.put(num + "WEATHER_DATE", weather.getWeatherDate());
					parameters.put(num + "WEATHER_TYPE", weather.getWeatherType());
					parameters.put(num + "WEATHER_TEXT", weather.getWeatherText());
					parameters.put(num + "HIGH", weather.getHigh());
					parameters.put(num + "LOW", weather.getLow());
	
					num++; total++;
					
					// With ONCE_NUM at 25, 60 valid rows go out as statements of 25, 25 and 10
					// rows. After each flush the map and body are cleared and numbering restarts
					// at 0, so the names are reused.
					if(num>=ONCE_NUM){
						shell.insert(new StringBuilder(sqlHead).append(sqlBody).append(sqlTail).toString(), parameters);
						parameters.clear();
						sqlBody = "";
						num = 0;
					}
				}
			} // end-for
			// Sends the partial last batch, if any. The results of shell.insert are never added
			// up.
			if(num>0)
				shell.insert(new StringBuilder(sqlHead).append(sqlBody).append(sqlTail).toString(), parameters);
			return total;
		} // end-if
		return 0;
	}

	public static int removeExpired(DbShell shell){
		// Applies to every city at once and binds nothing, so null is passed for the parameters.
		final String delete = "DELETE FROM tb_weather WHERE WEATHER_DATE<CURDATE()";
		return shell.delete(delete, null);
	}

	public static int remove(DbShell shell, int city_id){
		if(city_id==0) throw new IllegalArgumentException("invalid city id!");

		final String delete = "DELETE FROM tb_weather WHERE CITY_ID=:CITY_ID";
		final Map<String,Object> parameters = new HashMap<String,Object>();
		parameters.put("CITY_ID", city_id);
		return shell.delete(delete, parameters);
	}
}
