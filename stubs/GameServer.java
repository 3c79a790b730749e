// Stand-in for the game server (not rebuilt): an HTTP server on 127.0.0.1 that answers
// POST /dragon/client/notification with the JSON file it was started with, in the shape
// {"result":[{"nId":1,"title":"...","text":"..."}]}, and prints each request's parameters.
// Run: java stubs/GameServer.java <port> <messages.json>   (port 0 picks a free one; the first
// line printed is "listening on 127.0.0.1:<port>").

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class GameServer {
	public static void main(String[] args) throws Exception {
		byte[] messages = Files.readAllBytes(Path.of(args[1]));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/dragon/client/notification", exchange -> {
			if (!exchange.getRequestMethod().equals("POST")) {
				exchange.sendResponseHeaders(405, -1);
				exchange.close();
				return;
			}
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			StringBuilder line = new StringBuilder("POST " + exchange.getRequestURI());
			for (String pair : body.split("&")) {
				line.append(' ').append(URLDecoder.decode(pair, StandardCharsets.UTF_8));
			}
			System.out.println(line);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, messages.length);
			exchange.getResponseBody().write(messages);
			exchange.close();
		});
		server.start();
		System.out.println("listening on 127.0.0.1:" + server.getAddress().getPort());
	}
}
