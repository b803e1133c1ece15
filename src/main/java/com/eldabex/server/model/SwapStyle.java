/*
 * Thirteen integer swap style codes, numbered without gaps from 0 to 12, with a range check.
 */
package com.eldabex.server.model;

public final class SwapStyle {
    public static final int NORMAL      =  0;
    public static final int RANDOM      =  1;
    public static final int TOP2BOTTOM  =  2;
    public static final int BOTTOM2TOP  =  3;
    public static final int LEFT2RIGHT  =  4;
    public static final int RIGHT2LEFT  =  5;
    public static final int JALOUSIE_H  =  6;
    public static final int JALOUSIE_V  =  7;
    public static final int GRID        =  8;
    public static final int SCROLL_UP   =  9;
    public static final int SCROLL_DOWN = 10;
    public static final int SCROLL_LEFT = 11;
    public static final int SCROLL_RIGHT= 12;

    protected SwapStyle() {}

    /**
     * Accepts any value from NORMAL to SCROLL_RIGHT inclusive, so 12 passes and 13 or -1 fail. A
     * new code outside this range would be rejected unless the check changes.
     */
    public static boolean validStyle( int style ) {
        if( NORMAL  <= style && style <= SCROLL_RIGHT ) return true;
        return false;
    }
}
