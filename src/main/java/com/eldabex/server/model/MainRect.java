/*
 * Empty marker interface, implemented by the flip and scroll text rectangles.
 */
package com.eldabex.server.model;

public interface MainRect {
	
}
