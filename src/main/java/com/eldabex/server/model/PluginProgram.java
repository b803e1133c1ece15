package com.eldabex.server.model;

/**
 * Plugin Program
 */
public class PluginProgram extends Program {

	/**
	 * Create a new PluginProgram instance
	 */
	public PluginProgram() {
		// Adds no state of its own; every field comes from Program.
		super();
	}
	
}
