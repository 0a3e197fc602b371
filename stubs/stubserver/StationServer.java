/*
 * Stand-in for the servers that can't be had here: the station data server (station.example and
 * bikeapi.example, GET /?sid=<id>,<id>,) and the static map image service
 * (api.map.baidu.com, GET /staticimage?width=W&height=H...), which it answers with a plain PNG.
 * The counts come from a data file, one station a line: id, borrowable, returnable.
 * JDK only. Run by itself from the project folder: java stubs/stubserver/StationServer.java [file]
 * stubs/hosts points the three names at 127.0.0.1, where it listens on port 80.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class StationServer {
	public static final String STATIONS = "stubs/stations.txt";
	public static final int PORT = 80;

	public static HttpServer start(String stationsFile) throws IOException {
		final Map<String, String> counts = new HashMap<String, String>();
		for (String line : Files.readAllLines(Paths.get(stationsFile), StandardCharsets.UTF_8)) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 3 && !fields[0].startsWith("#"))
				counts.put(fields[0], "[" + fields[1] + "," + fields[2] + "]");
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> params = new HashMap<String, String>();
				String query = exchange.getRequestURI().getRawQuery();
				if (query != null)
					for (String pair : query.split("&")) {
						int eq = pair.indexOf('=');
						if (eq > 0)
							params.put(pair.substring(0, eq), pair.substring(eq + 1));
					}
				byte[] body;
				if (exchange.getRequestURI().getPath().startsWith("/staticimage")) {
					// Only width and height are read, and center, zoom and markers are ignored.
					// The marker is therefore always drawn at the image centre, unlike the map
					// service, which draws a real map at the given coordinates.
					body = mapImage(Integer.parseInt(params.get("width")), Integer.parseInt(params.get("height")));
					exchange.getResponseHeaders().set("Content-Type", "image/png");
				} else {
					// Ids with no line in the data file are left out; the answer is still 200.
					StringBuilder bikes = new StringBuilder();
					String sid = params.containsKey("sid") ? params.get("sid") : "";
					for (String id : sid.split(","))
						if (counts.containsKey(id))
							bikes.append(bikes.length() == 0 ? "" : ",").append('"').append(id).append("\":").append(counts.get(id));
					body = ("{\"bike\":{" + bikes + "}}").getBytes(StandardCharsets.UTF_8);
					exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				}
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	/**
	 * Starts the server unless something already answers on its port, and then returns null.
	 */
	public static HttpServer startIfNoneAnswers(String stationsFile) throws IOException {
		try {
			new Socket("127.0.0.1", PORT).close();
			return null;
		} catch (ConnectException e) {
			return start(stationsFile);
		}
	}

	/**
	 * A plain map: a light ground with a red marker at the centre, where the station is.
	 */
	private static byte[] mapImage(int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(0xE4EBD8));
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(Color.RED);
		graphics.fillOval(width / 2 - 5, height / 2 - 5, 10, 10);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? args[0] : STATIONS);
		System.out.println("StationServer on 127.0.0.1:" + PORT);
	}
}
