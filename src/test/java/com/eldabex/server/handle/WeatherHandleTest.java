/*
 * Tests WeatherHandle's static add and read for city 880001. That city's rows in tb_weather are
 * deleted before each test, so earlier runs leave no forecasts behind. weather builds a forecast
 * for midnight of today plus a day offset, with a low ten below the high.
 */
package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.eldabex.server.TestSupport;
import com.eldabex.server.model.Weather;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Keep weather forecasts. */
public class WeatherHandleTest {

	private static final int CITY = 880001;

	@Before
	public void clear() {
		TestSupport.start();
		TestSupport.execute("DELETE FROM tb_weather WHERE CITY_ID=?", CITY);
	}

	private static Weather weather(int dayOffset, String text, int high) {
		// Clearing the time of day makes two forecasts of the same day equal by getTime, which the
		// loop below relies on.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		day.add(Calendar.DAY_OF_MONTH, dayOffset);
		Weather weather = new Weather();
		weather.setCityId(CITY);
		weather.setWeatherDate(day.getTime());
		weather.setWeatherType(1);
		weather.setWeatherText(text);
		weather.setHigh(high);
		weather.setLow(high - 10);
		return weather;
	}

	@Test
	public void keepsForecastsDropsPastDaysAndUpdatesADayAlreadyThere() {
		// Forecasts for two days ago, today and tomorrow.
		WeatherHandle.add(Arrays.asList(weather(-2, "old", 10), weather(0, "sun", 20), weather(1, "rain", 15)));
		// the next add removes the day before today and updates today's row in place
		WeatherHandle.add(Arrays.asList(weather(0, "cloud", 22)));

		List<Weather> list = WeatherHandle.read(CITY);
		// Two rows remain: the one from two days ago is gone and today's was not duplicated.
		assertEquals(2, list.size());
		Date today = weather(0, "", 0).getWeatherDate();
		for (Weather weather : list) {
			if (weather.getWeatherDate().getTime() == today.getTime()) {
				assertEquals("cloud", weather.getWeatherText());
				assertEquals(22, weather.getHigh());
			} else {
				// The only other row left must be tomorrow's.
				assertEquals("rain", weather.getWeatherText());
			}
		}
	}

	@Test
	public void emptyListAddsNothingAndCityZeroIsRefused() {
		// A null list adds nothing and returns 0.
		assertEquals(0, WeatherHandle.add(null));
		assertEquals("invalid city id!", assertThrows(IllegalArgumentException.class, () -> WeatherHandle.read(0)).getMessage());
	}
}
