/*
 * Reads, adds and purges weather records through WeatherTable using static methods, each with a
 * DbShell built without a customer id.
 */
package com.eldabex.server.handle;

import com.eldabex.server.ISystemUserInfo;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.WeatherTable;
import com.eldabex.server.model.Weather;

import java.util.List;

/**
 * 气象信息读取
 */
public class WeatherHandle extends SystemHandle {
	
    public WeatherHandle(ISystemUserInfo systemUserInfo) {
        super(systemUserInfo);
    }

    /**
     * 读取气象信息
     */
    public static List<Weather> read(int city_id) {
    	if(city_id == 0) {
    		throw new IllegalArgumentException("invalid city id!");
    	}
    	
    	return WeatherTable.read(new DbShell(), city_id);
    }
    
    /**
     * 添加气象信息
     */
    public static int add(List<Weather> weatherList) {
    	// A null or empty list returns 0 without touching the database.
    	if(weatherList == null || weatherList.size() <= 0) {
    		return 0;
    	}
    	
    	DbShell dbshell = new DbShell();

    	// Expired rows are purged before every non-empty insert, and the result of
    	// WeatherTable.add is returned as is.
    	WeatherTable.removeExpired(dbshell);
        return WeatherTable.add(dbshell, weatherList);
    }
    
    /**
     * 清理已过期的气象信息
     */
    public static int removeExpired() {
    	return WeatherTable.removeExpired(new DbShell());
    }
}
