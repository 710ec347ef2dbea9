package com.at.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the analytics collection server, which can't be had here. It listens on
 * 127.0.0.1 on a free port, records each request's URI as it arrives and answers 200 with an
 * empty body. The library's HTTP client reaches it as its proxy, so the URIs keep their host.
 * Once stopped, a send to it fails as on a lost connection.
 */
public class CollectionServer {

	private final HttpServer server;

	private final List<String> uris = new CopyOnWriteArrayList<String>();

	public CollectionServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				uris.add(exchange.getRequestURI().toString());
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The URIs received so far, in the order they arrived. */
	public List<String> getUris() {
		return uris;
	}

	public void stop() {
		server.stop(0);
	}
}
