package com.eldabex.server.model;

/**
 * Main rect of fixed type 2. It does not override the detail methods, so its detail handling is
 * inherited unchanged.
 */
public class VideoRect extends RectImp implements MainRect {
    // ////////////////////////////////////////
    // Rect Methods
    // ////////////////////////////////////////
    @Override
    public int getRecType() {
        return 2;
    }
    
    @Override
    public void setRecType(int newRecType) {
        if (newRecType != 2) throw new IllegalArgumentException("rect type missmatch!");
    }
    
}
