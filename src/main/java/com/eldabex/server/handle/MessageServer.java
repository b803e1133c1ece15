package com.eldabex.server.handle;

import com.eldabex.server.Settings;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Client of the message server that commands the terminals. Each notice is one line of text,
 * "&lt;method name&gt; &lt;id&gt;\n", sent over its own TCP connection to the host and port of the
 * settings message.host and message.port.
 */
public class MessageServer {

	private final String host;
	private final int port;

	public MessageServer() {
		this.host = Settings.get("message.host");
		this.port = Integer.parseInt(Settings.get("message.port"));
	}

	public void configChanged(int configId) throws IOException {
		send("configChanged", configId);
	}

	public void loopTaskChanged(int taskId) throws IOException {
		send("loopTaskChanged", taskId);
	}

	public void demandTaskChanged(int taskId) throws IOException {
		send("demandTaskChanged", taskId);
	}

	public void pluginTaskChanged(int taskId) throws IOException {
		send("pluginTaskChanged", taskId);
	}

	/** Tells the terminal with this device id that its assignment changed. */
	public void noticeAssignChanged(long deviceId) {
		try {
			send("noticeAssignChanged", deviceId);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	private void send(String method, long id) throws IOException {
		try (Socket socket = new Socket(host, port)) {
			OutputStream out = socket.getOutputStream();
			out.write((method + " " + id + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}
}
