/*
 * Stand-in for the game's image server, which can't be had here: it serves a folder over HTTP on
 * this machine, laid out as DownloadService fetches it: <first word of app_name>/<package
 * number>/infoDirectory.plist and the images that plist names. Server_link in assets/info.plist
 * points at it. Start it from the project's root after a build:
 * java -cp target/classes server.ImageServer [port [folder]]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ImageServer implements HttpHandler {
	private final File mRoot;

	public ImageServer(File root) {
		mRoot = root;
	}

	/** Answers a GET with the file at the request's path under the folder, or 404. */
	public void handle(HttpExchange exchange) throws IOException {
		File file = new File(mRoot, exchange.getRequestURI().getPath());
		if (file.isFile()) {
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File root = new File(args.length > 1 ? args[1] : "stubs/server/images");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new ImageServer(root));
		server.start();
		System.out.println("Serving " + root + " at http://localhost:" + port + "/");
	}
}
