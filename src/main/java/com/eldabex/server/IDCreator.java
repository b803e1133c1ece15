package com.eldabex.server;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Random ids for new rows. Callers redraw until the id is unused, so no id is reserved here.
 */
public final class IDCreator {

	// long ids stay below 2^51: a PDF page's segment id (id << 12) + n then stays a positive long
	// (FileHandle), and the id survives a trip through a double (e.g. JSON) unchanged
	private static final long LONG_ID_LIMIT = 1L << 51;

	private IDCreator() {
	}

	/**
	 * A random id from 1 to Integer.MAX_VALUE - 1; 0 never comes, callers take it as "no id".
	 */
	public static int GenerateInt() {
		return ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
	}

	/**
	 * A random id above 0x7FFFFFFF and below 2^51. Ids up to 0x7FFFFFFF belong to system files,
	 * larger ones to customer files.
	 */
	public static long GenerateLong() {
		return ThreadLocalRandom.current().nextLong(0x80000000L, LONG_ID_LIMIT);
	}
}
