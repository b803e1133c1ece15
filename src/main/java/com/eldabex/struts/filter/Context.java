package com.eldabex.struts.filter;

import java.net.URL;

/**
 * Finds the service's own resource files on the class path.
 */
public class Context {

	/**
	 * The URL (as text, e.g. "file:/.../InternalTag.xml") of the resource name on the class
	 * path, which an XML reader opens as a system id.
	 */
	public static String getResourceURL(String name) {
		URL url = Context.class.getClassLoader().getResource(name);
		if (url == null)
			throw new IllegalArgumentException("resource not found: " + name);
		return url.toString();
	}
}
