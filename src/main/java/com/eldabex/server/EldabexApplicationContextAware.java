/*
 * Keeps the Spring application context in a static field when the container calls
 * setApplicationContext. Code that has no injected reference can then look beans up by name
 * through the static getBean.
 */
package com.eldabex.server;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class EldabexApplicationContextAware implements ApplicationContextAware {

	
	/**
	 * This field is shared by every instance. It stays null until the container hands over a
	 * context, and a later call replaces it.
	 */
	private static ApplicationContext applicationContext = null;
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		EldabexApplicationContextAware.applicationContext = applicationContext;
	}
	
	public static Object getBean(String name) {
		// The trimmed name is what gets looked up, so " orders " finds bean "orders". A blank name
		// fails before the context is checked.
		if ((name = StringUtils.trimToNull(name)) == null) {
			throw new IllegalArgumentException("[EldabexContextAware]: bean name cannot null!");
		}
		if (applicationContext == null) {
			throw new IllegalStateException("[EldabexContextAware]: application context is null.");
		}
		
		return applicationContext.getBean(name);
	}

}
