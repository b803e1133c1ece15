package com.eldabex.webservice;

import com.eldabex.server.Settings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * One GET to the data web service at the "webservice.url" setting. The service answers plain
 * UTF-8 text, one record a line.
 */
final class WebServiceRequest {

	private WebServiceRequest() {
	}

	/**
	 * The non-blank lines of the answer to GET {base}/{path}[?{param}={value}], or null when the
	 * service cannot be reached or does not answer 200.
	 */
	static List<String> get(String path, String param, String value) {
		String base = Settings.get("webservice.url");
		StringBuilder url = new StringBuilder(StringUtils.stripEnd(base.trim(), "/")).append('/').append(path);
		if (param != null)
			url.append('?').append(param).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
		HttpURLConnection http = null;
		try {
			http = (HttpURLConnection) new URL(url.toString()).openConnection();
			if (http.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			List<String> lines = new ArrayList<String>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = in.readLine()) != null) {
					if (StringUtils.isNotBlank(line))
						lines.add(line.trim());
				}
			}
			return lines;
		} catch (Exception e) {
			System.err.println("web service " + url + ": " + e);
			return null;
		} finally {
			if (http != null)
				http.disconnect();
		}
	}
}
