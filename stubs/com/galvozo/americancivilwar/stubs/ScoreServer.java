package com.galvozo.americancivilwar.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain stand-in for the game's score server at scores.example, for the tests and the start
 * command. It is not that server: it holds only what was uploaded to it and what its caller puts
 * in (version, message number, message, entries). start() points the JVM's http.proxyHost and
 * http.proxyPort at it, so the game's URLs reach it unchanged; it routes by the URL's path.
 */
public class ScoreServer {
	/** Served by con_version_acw.txt (the game reads numbers of 3 to 5 digits). */
	public int version = 0;
	public int msgNro = 0;
	/** Served by con_msg_acw.txt. */
	public String message = "";
	/** Stored high-score entries: the query fields of each hof_update.php call, decoded. */
	public final List<Map<String, String>> entries = new ArrayList<Map<String, String>>();
	/** Number of requests answered (any path). */
	public int requests = 0;
	private HttpServer server;

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null) server.stop(0);
		server = null;
	}

	/** Stores an entry given as a raw query, as hof_update.php does: "TC=5&VP=10&UN=Ann+Lee...". */
	public synchronized void addEntry(String rawQuery) {
		Map<String, String> e = new LinkedHashMap<String, String>();
		if (rawQuery != null) for (String kv : rawQuery.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) e.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		entries.add(e);
	}

	/** One download line per entry: |TC|VP|ES|SR|VPL|PVM|UN|VA|FP|PT| */
	private String table() {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> e : entries) {
			sb.append('|');
			for (String k : new String[] {"TC", "VP", "ES", "SR", "VPL", "PVM", "UN", "VA", "FP", "PT"})
				sb.append(e.getOrDefault(k, "")).append('|');
			sb.append('\n');
		}
		return sb.toString();
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		requests++;
		String path = ex.getRequestURI().getPath(), body = null;
		if (path.equals("/con_version_acw.txt")) body = version + "\n" + msgNro + "\n";
		else if (path.equals("/con_msg_acw.txt")) body = message + "\n";
		else if (path.equals("/hof_update.php")) {addEntry(ex.getRequestURI().getRawQuery()); body = "ok\n";}
		else if (path.equals("/hof_download.php")) body = table();
		byte[] b = (body == null ? "not found\n" : body).getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(body == null ? 404 : 200, b.length);
		try (OutputStream os = ex.getResponseBody()) {os.write(b);}
	}
}
