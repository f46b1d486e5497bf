/*
 * Stand-in for the game's servers, for runs on one machine. Its arguments are the ports it opens:
 * on 80 it serves the files of the folder site/ over HTTP (the portal's page index.html, its
 * status page status.html and the update listing under projects/launcher/files/), any other port
 * (3724 for the authentication server, 8085 for the game server) only accepts connections.
 * Run it in this folder: java StubServer.java 80 3724 8085
 */
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

public class StubServer {

	public static void main(String[] args) throws IOException {
		for (String arg : args) {
			int port = Integer.parseInt(arg);
			if (port == 80) {
				HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
				http.createContext("/", exchange -> {
					String path = exchange.getRequestURI().getPath();
					Path file = Path.of("site", path.endsWith("/") ? path + "index.html" : path);
					byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
					exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
					if (body != null) {
						exchange.getResponseBody().write(body);
					}
					exchange.close();
				});
				http.start();
			} else {
				ServerSocket server = new ServerSocket(port);
				new Thread(() -> {
					for (;;) {
						try {
							server.accept().close();
						} catch (IOException e) {
							return;
						}
					}
				}).start();
			}
		}
	}
}
