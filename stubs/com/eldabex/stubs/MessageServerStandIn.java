package com.eldabex.stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A stand-in for the message server that commands the terminals, written from the calls of
 * com.eldabex.server.handle.MessageServer. It commands nothing: it accepts connections one after
 * another and prints each line it receives ("loopTaskChanged 12") to stdout.
 * Usage: java com.eldabex.stubs.MessageServerStandIn [port]   (default 9300)
 */
public class MessageServerStandIn {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9300;
		try (ServerSocket server = new ServerSocket(port)) {
			System.out.println("message server stand-in listening on port " + port);
			System.out.flush();
			while (true) {
				try (Socket socket = server.accept();
						BufferedReader in = new BufferedReader(
								new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
					String line;
					while ((line = in.readLine()) != null) {
						System.out.println(line);
						System.out.flush();
					}
				} catch (Exception ex) {
					System.err.println("connection failed: " + ex);
				}
			}
		}
	}
}
