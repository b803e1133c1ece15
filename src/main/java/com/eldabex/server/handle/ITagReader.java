/*
 * Reads a tag of type T; FileTagHandle gets one per tag file.
 */
package com.eldabex.server.handle;

import com.eldabex.server.model.ITag;

public interface ITagReader<T extends ITag> {
	
	T reader();
}
