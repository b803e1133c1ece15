package com.eldabex.struts.filter;

import java.net.URL;

import org.apache.commons.lang.StringUtils;

/**
 * Finds the service's own resource files on the class path.
 */
public class Context {

	/**
	 * The URL (as text, e.g. "file:/.../InternalTag.xml") of the resource name on the class
	 * path, which an XML reader opens as a system id.
	 */
	public static String getResourceURL(String name) {
		if (StringUtils.isBlank(name))
			throw new IllegalArgumentException("resource name cannot null");
		String path = name.startsWith("/") ? name.substring(1) : name;
		URL url = Context.class.getClassLoader().getResource(path);
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (url == null && loader != null)
			url = loader.getResource(path);
		if (url == null)
			throw new IllegalArgumentException("resource not found: " + name);
		return url.toString();
	}
}
