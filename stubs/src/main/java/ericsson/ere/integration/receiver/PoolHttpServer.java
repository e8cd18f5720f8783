/*
 * Stand-in for the rating engine's management web interface (outside code, not served), written
 * from its caller cmg.stdapp.ere.EREPool: a plain HTTP server on the loopback address that shows
 * the manager's services, service providers and rating plans to the users it was handed (basic
 * authentication), and logs each request to the log it was handed.
 */
package ericsson.ere.integration.receiver;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import ericsson.ere.integration.log.EreIntegrationLogInterface;
import ericsson.ere.management.EreManager;
import ericsson.ere.management.RatingPlan;
import ericsson.ere.management.Service;
import ericsson.ere.management.ServiceProvider;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class PoolHttpServer {
	private final SessionHandler sessionHandler = new SessionHandler();
	private EreManager manager;
	private EreIntegrationLogInterface log;
	private HttpServer server;

	public void setEreManager(EreManager manager) {
		this.manager = manager;
	}

	public SessionHandler getSessionHandler() {
		return sessionHandler;
	}

	public void setLogg(EreIntegrationLogInterface log) {
		this.log = log;
	}

	public void startServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		HttpContext context = server.createContext("/", this::handle);
		context.setAuthenticator(new BasicAuthenticator("ERE") {
			@Override
			public boolean checkCredentials(String user, String password) {
				return sessionHandler.isValidUser(user, password);
			}
		});
		server.start();
		print(3, "ERE management interface listening on port " + server.getAddress().getPort());
	}

	public void shutDown() {
		if (server != null) {
			server.stop(0);
			server = null;
			print(3, "ERE management interface stopped");
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		print(4, exchange.getRemoteAddress() + " " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
		StringBuilder page = new StringBuilder();
		if (manager != null) {
			for (Service service : manager.getServices()) {
				page.append("service ").append(service).append(service.getDataSet() != null ? " (data set)" : "").append('\n');
			}
			for (ServiceProvider provider : manager.getServiceProviders()) {
				page.append("service provider ").append(provider).append('\n');
				for (RatingPlan plan : provider.getRatingPlans()) {
					page.append("\trating plan ").append(plan).append('\n');
				}
			}
		}
		byte[] body = page.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private void print(int level, String message) {
		if (log != null && log.isLevel(level)) {
			log.print(level, message);
		}
	}
}
