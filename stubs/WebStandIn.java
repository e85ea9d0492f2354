/*
 * Stand-in for the web servers that the library fetches from and that can't be reached here: Yahoo's
 * tile servers (png.maps.yimg.com, aerial.maps.yimg.com), the thumbnail service img.php, and plain files.
 * It is an HTTP server on the loopback that the JVM uses as its proxy:
 *   java stubs/WebStandIn.java PORT FOLDER   and the client with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT
 * A tile request gets a 256x256 PNG drawn for its x, y and z (a grid and those numbers); img.php gets the
 * image at url (its path in FOLDER) scaled to sizex pixels wide; any other address gets the file of its path in FOLDER.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class WebStandIn {

	public static void main(String[] args) throws IOException {
		File folder = new File(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			try {
				answer(exchange, folder);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, new byte[0]);
			}
		});
		server.start();
		System.out.println("WebStandIn listening on port " + args[0]);
	}

	static void answer(HttpExchange exchange, File folder) throws IOException {
		URI uri = exchange.getRequestURI();
		System.out.println(exchange.getRequestMethod() + " " + uri);
		String host = uri.getHost() == null ? "" : uri.getHost();
		Map<String, String> query = new HashMap<>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		BufferedImage image;
		if (host.endsWith(".maps.yimg.com")) {
			image = tile(query.get("x"), query.get("y"), query.get("z"), host.startsWith("aerial."));
		} else if (uri.getPath().endsWith("/img.php")) {
			File source = new File(folder, URI.create(query.get("url")).getPath());
			if (!source.isFile()) {
				send(exchange, 404, new byte[0]);
				return;
			}
			BufferedImage full = ImageIO.read(source);
			int width = Integer.parseInt(query.get("sizex"));
			int height = Math.max(1, full.getHeight() * width / full.getWidth());
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			image.createGraphics().drawImage(full.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
		} else {
			File file = new File(folder, uri.getPath());
			if (uri.getPath().contains("..") || !file.isFile()) send(exchange, 404, new byte[0]);
			else send(exchange, 200, Files.readAllBytes(file.toPath()));
			return;
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, 200, png.toByteArray());
	}

	static BufferedImage tile(String x, String y, String z, boolean aerial) {
		BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(aerial ? new Color(0x2f5d3a) : new Color(0xf2efe4));
		g.fillRect(0, 0, 256, 256);
		g.setColor(aerial ? new Color(0x4f7f4a) : new Color(0xd8d2c0));
		for (int i = 0; i < 256; i += 32) {
			g.drawLine(i, 0, i, 255);
			g.drawLine(0, i, 255, i);
		}
		g.setColor(aerial ? new Color(0xc8e0c0) : new Color(0x8a8270));
		g.drawRect(0, 0, 255, 255);
		g.drawString("x=" + x + " y=" + y + " z=" + z, 8, 20);
		return image;
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
