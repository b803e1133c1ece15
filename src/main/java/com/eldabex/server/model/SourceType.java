/*
 * Integer source type codes from 1 to 5. validType accepts only that inclusive range, so 0 and 6
 * are rejected.
 */
package com.eldabex.server.model;

public final class SourceType {

    public static final int IMAGE = 1;
    public static final int VIDEO = 2;
    public static final int TEXT  = 3;
    public static final int AUDIO = 4;
    public static final int RSS = 5;

    protected SourceType() {}

    public static boolean validType(int type) {
        if( IMAGE <= type && type <= RSS ) return true;
        return false;
    }
}
