/*
 * Stand-in for the image server behind the app's download_url, which can't be had here: a small
 * static file server that answers GET with the file at that path under a folder, and 404 when
 * there is none. Its placeholder files are in stubs/files.
 * Start: java stubs/java/stubserver/ImageServer.java [port] [folder]   (default 18080 stubs/files)
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class ImageServer {
	private final HttpServer server;

	public ImageServer(int port, File folder) throws IOException {
		final Path root = folder.toPath().toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			if (!"GET".equals(exchange.getRequestMethod()) || !file.startsWith(root) || !Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, Files.size(file));
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file, out);
				}
			}
			exchange.close();
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		File folder = new File(args.length > 1 ? args[1] : "stubs/files");
		new ImageServer(port, folder);
		System.out.println("serving " + folder + " on http://localhost:" + port + "/");
	}
}
