// Stands in for the game's config and stats servers (config.example, stats.example, login.example) on 127.0.0.1:
// serves the bodies it is given per path, keeps every request body per path, answers {"status":1} otherwise.
package com.dorrora.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {
	private static HttpServer server;
	private static final Map<String, byte[]> served = new ConcurrentHashMap<>();
	private static final Map<String, List<String>> received = new ConcurrentHashMap<>();

	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", StandInServer::handle);
			server.start();
		}
		System.setProperty("configsep.base", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	public static void serve(String path, String body) {
		serve(path, body.getBytes(StandardCharsets.UTF_8));
	}

	public static void serve(String path, byte[] body) {
		served.put(path, body);
	}

	public static List<String> bodies(String path) {
		return new ArrayList<>(received.getOrDefault(path, Collections.emptyList()));
	}

	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
		served.clear();
		received.clear();
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>())
				.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		byte[] out = served.getOrDefault(path, "{\"status\":1}".getBytes(StandardCharsets.UTF_8));
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}
}
