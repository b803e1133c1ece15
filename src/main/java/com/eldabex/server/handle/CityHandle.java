/*
 * Manages the shared city list through static methods. Each opens a fresh DbShell with no customer
 * id and does not use the handle's user info. create trims the name and province, enforces unique
 * names within a province and assigns a random unused id. remove deletes the city's weather rows
 * and then the city in one transaction, and both writes wrap any failure in a RuntimeException
 * after rolling back.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.ISystemUserInfo;
import com.eldabex.server.db.CityTable;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.WeatherTable;
import com.eldabex.server.model.City;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CityHandle extends SystemHandle {

	public CityHandle(ISystemUserInfo systemUserInfo) {
		super(systemUserInfo);
	}

	/**
	 * Id 0 is rejected before any query.
	 */
	public static City read(int city_id) {
		if (city_id == 0)
			throw new IllegalArgumentException("Invalid city id!");

		return CityTable.read(new DbShell(), city_id);
	}

	/**
	 * Only null is rejected; an empty province string is passed through.
	 */
	public static List<City> readAll(String province) {
		if (province == null) {
			throw new IllegalArgumentException("invalid province!");
		}
		return CityTable.readAll(new DbShell(), province);
	}

	public static List<City> readAll() {
		return CityTable.readAll(new DbShell());
	}

	public static List<City> readTerminalCitys() {
		return CityTable.readTerminalCitys(new DbShell());
	}

	public static List<Long> readCityTerminals(int city_id) {
		return CityTable.readCityTerminals(new DbShell(), city_id);
	}
	
	public static List<String> readAllProvinces() {
		return CityTable.readAllProvinces(new DbShell());
	}

	/**
	 * Passes the where clause and tags straight to CityTable.
	 */
	public static List<City> readAll(String where, Map<String, Object> tags) {
		DbShell shell = new DbShell();
		return CityTable.readAll(shell, where, tags);
	}

	/**
	 * The name must be non-blank, but the province only non-null, so an empty province is
	 * accepted. Both are stored trimmed.
	 */
	public static boolean create(City city) {
		if (StringUtils.isBlank(city.getCityName()))
			throw new IllegalArgumentException(
					"city name cannot null or empty!");

		if (city.getProvince() == null)
			throw new IllegalArgumentException("city province cannot null!");

		DbShell shell = new DbShell();
		shell.BeginTransaction();
		try {
			String name = StringUtils.trim(city.getCityName());
			String province = StringUtils.trim(city.getProvince());

			// Uniqueness is per name and province pair, so a city "A" may exist in both province X
			// and province Y.
			if (CityTable.exist(shell, name, province))
				throw new IllegalArgumentException("city name ["
						+ name + "] already exists!");

			// 设置新ID
			int city_id = IDCreator.GenerateInt();
			// Draws random ids until one is found that no existing city uses.
			while (CityTable.exist(shell, city_id)) {
				city_id = IDCreator.GenerateInt();
			}

			city.setCityId(city_id);
			city.setCityName(name);
			city.setProvince(province);
			CityTable.add(shell, city);
			shell.Commit();
			return true;

		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}

	public static boolean remove(int city_id) {
		if (city_id == 0)
			throw new IllegalArgumentException("Invalid city id!");

		DbShell shell = new DbShell();
		shell.BeginTransaction();
		try {
			City city = CityTable.read(shell, city_id);
			if (city == null) {
				throw new IllegalArgumentException("city["
						+ city_id + "] not exists!");
			}

			// Weather rows for the city are deleted before the city row in the same transaction,
			// so a failure in either delete undoes both.
			WeatherTable.remove(shell, city_id);
			CityTable.remove(shell, city_id);

			shell.Commit();
			return true;

		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}

}
