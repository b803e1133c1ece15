package com.eldabex.struts.filter;

/**
 * Finds the service's own resource files on the class path.
 */
public class Context {

	/**
	 * The URL (as text, e.g. "file:/.../InternalTag.xml") of the resource name on the class
	 * path, which an XML reader opens as a system id.
	 */
	public static String getResourceURL(String name) {
		return Context.class.getClassLoader().getResource(name).toString();
	}
}
