/*
 * Picks the database handle for a source's tags from its numeric type; the by-id variant reads the
 * source record first and dispatches on its stored type.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.model.Source;

import java.rmi.NoSuchObjectException;

/**
 * 工厂方法，根据不同的参数返回不同的数据库操作类
 */
public class TagHandleFactory {
	/**
	 * Types 2 and 4 both get VideoTagHandle, and any other value throws NoSuchObjectException; the
	 * cast to T is unchecked, so a mismatched caller type only fails where the result is assigned.
	 */
	public static <T extends SourceDBHandle> T getSourceTagHandle(IUserInfo userinfo, int sourceType) throws Exception {
		T tagHandle = null;
		switch(sourceType) {
		case 1:
			tagHandle = (T)new ImageTagHandle(userinfo);
			break;
		case 3:
			tagHandle = (T)new TextTagHandle(userinfo);
			break;
		case 2:
			tagHandle = (T)new VideoTagHandle(userinfo);
			break;
		case 4:
			tagHandle = (T)new VideoTagHandle(userinfo);
			break;
		case 5:
			tagHandle = (T)new RssTagHandle(userinfo);
			break;
		default:
			throw new NoSuchObjectException("标签类型错误");
		}
		return tagHandle;
	}
	
	public static <T extends SourceDBHandle> T getSourceTagHandleById(IUserInfo userinfo, int sourceId) throws Exception {
		SourceDBHandle sourceHandle = new SourceDBHandle(userinfo);
		Source source = sourceHandle.read(sourceId);
		return getSourceTagHandle(userinfo, source.getType());
	}
}
