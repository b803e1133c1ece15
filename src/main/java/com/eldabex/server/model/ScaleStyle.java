/*
 * Integer codes for scale styles, 0 through 3. validStyle accepts exactly that inclusive range, so
 * 3 passes and 4 fails.
 */
package com.eldabex.server.model;

public final class ScaleStyle {

    public static final int NONE            = 0;
    public static final int SCALE           = 1;
    public static final int CENTER          = 2;
    public static final int FULL            = 3;

    protected ScaleStyle(){}

    public static boolean validStyle(int style){

        if( style >= NONE && style <= FULL ) return true;

        return false;
    }
}
