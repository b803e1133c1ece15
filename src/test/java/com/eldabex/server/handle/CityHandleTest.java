/*
 * Exercises CityHandle's static methods on cities of one test province. It covers creating a city
 * with a trimmed name, listing by province, and refusing a duplicate name or a missing province.
 * It also covers finding the terminals placed in the city and removing the city with its weather
 * rows. clear deletes the province's cities and the test terminal before and after each test.
 */
package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.eldabex.server.TestSupport;
import com.eldabex.server.model.City;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Manage cities and provinces. */
public class CityHandleTest {

	private static final String PROVINCE = "t3-Zhejiang";
	private static final long DEV = 3000701L;

	@Before
	@After
	public void clear() {
		TestSupport.start();
		TestSupport.execute("DELETE FROM tb_terminal WHERE DEV_ID=?", DEV);
		TestSupport.execute("DELETE FROM tb_city WHERE PROVINCE=?", PROVINCE);
	}

	private static City city(String name, String province) {
		City city = new City();
		city.setCityName(name);
		city.setProvince(province);
		return city;
	}

	@Test
	public void createsACityFindsItsTerminalsAndRemovesItWithItsWeather() {
		// The padded name is stored trimmed, as the read below shows.
		City city = city(" Hangzhou ", PROVINCE);
		assertTrue(CityHandle.create(city));
		int id = city.getCityId();
		assertEquals("Hangzhou", CityHandle.read(id).getCityName());
		assertEquals(1, CityHandle.readAll(PROVINCE).size());
		assertTrue(CityHandle.readAllProvinces().contains(PROVINCE));
		// A duplicate name comes back as a RuntimeException whose cause holds the message, while a
		// null province fails directly with IllegalArgumentException.
		assertEquals("city name [Hangzhou] already exists!",
				assertThrows(RuntimeException.class, () -> CityHandle.create(city("Hangzhou", PROVINCE))).getCause().getMessage());
		assertEquals("city province cannot null!",
				assertThrows(IllegalArgumentException.class, () -> CityHandle.create(city("Ningbo", null))).getMessage());

		// A terminal placed in the city, so both readCityTerminals and readTerminalCitys find it.
		TestSupport.execute("INSERT INTO tb_terminal(DEV_ID, CSTM_ID, CITY_ID) VALUES(?, 1, ?)", DEV, id);
		assertEquals(Arrays.asList(DEV), CityHandle.readCityTerminals(id));
		boolean listed = false;
		for (City c : CityHandle.readTerminalCitys())
			listed |= c.getCityId() == id;
		assertTrue(listed);

		// A weather row of the city, which remove must take along.
		TestSupport.execute("INSERT INTO tb_weather(CITY_ID, WEATHER_DATE) VALUES(?, CURDATE())", id);
		assertTrue(CityHandle.remove(id));
		assertNull(CityHandle.read(id));
		assertEquals(0, WeatherHandle.read(id).size());
		assertEquals("Invalid city id!", assertThrows(IllegalArgumentException.class, () -> CityHandle.read(0)).getMessage());
	}
}
