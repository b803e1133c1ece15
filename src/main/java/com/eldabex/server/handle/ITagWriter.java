/*
 * Writes a prepared tag; FileTagHandle calls write after building it.
 */
package com.eldabex.server.handle;

import java.io.IOException;

public interface ITagWriter {

	void write() throws IOException;
	
}
