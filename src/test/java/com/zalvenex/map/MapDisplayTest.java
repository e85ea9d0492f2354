/*
 * Exercises the map view inside a headless MIDP emulator whose HTTP traffic goes through a local
 * WebStandIn server run as a child process. That server prints one line per request, and the tests
 * poll that log through requests to check which URLs were fetched. setUp centres a 176x176 map at
 * zoom 14, where one screen pixel covers 8 map pixels. Markers are placed with location() directly
 * in screen coordinates. Images arrive from background threads, so paint() and requested() repaint
 * or wait in short loops instead of checking once.
 */
package com.zalvenex.map;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MapDisplayTest {

	static Process standIn;
	/**
	 * A Vector because the reader thread started in start() appends while test threads read.
	 */
	static List<String> requests = new Vector<>();

	MapDisplay map;
	Track track = new Track(16);
	Vector<String> heard = new Vector<>();

	/** Starts the emulator and the stand-in of stubs/, the proxy of the test JVM. */
	@BeforeClass
	public static void start() throws Exception {
		org.microemu.app.Headless.main(new String[0]);
		// Port 0 lets the OS pick a free port; it is closed at once so the child process can bind
		// it.
		ServerSocket free = new ServerSocket(0);
		String port = String.valueOf(free.getLocalPort());
		free.close();
		standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/WebStandIn.java", port, "stubs/www")
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
		// Blocks until the server's first line shows it is up, so no test request comes before it
		// listens.
		assertTrue(out.readLine().contains("listening"));
		new Thread(() -> out.lines().forEach(requests::add)).start();
		// Routes the emulator's HttpConnection through the local server, so every tile and icon
		// address is answered locally.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", port);
	}

	@AfterClass
	public static void stop() {
		standIn.destroy();
	}

	@Before
	public void setUp() {
		map = new MapDisplay(new Canvas() {
			protected void paint(Graphics g) {
			}
		}, 0, 0, 176, 176);
		map.px = MapDisplay.xFromLon(12.4768f);
		map.py = MapDisplay.yFromLat(41.8986f);
		map.setZoom(14);
		map.track = track;
	}

	/** Paints the map into an image, again while the pixel at (x, y) is col: tiles and icons come in the background. */
	Image paint(int x, int y, int col) throws InterruptedException {
		Image img = Image.createImage(176, 176);
		map.paint(img.getGraphics());
		// Passing col = -1 paints once, because pixel() masks off alpha and never returns -1.
		for (int i = 0; i < 50 && pixel(img, x, y) == col; i++) {
			Thread.sleep(100);
			map.paint(img.getGraphics());
		}
		return img;
	}

	/** Whether the stand-in was asked for the url (its log comes in the background). */
	static boolean requested(String url) throws InterruptedException {
		// Waits at most 20 x 100 ms = 2 s.
		for (int i = 0; i < 20 && !requests.contains(url); i++)
			Thread.sleep(100);
		return requests.contains(url);
	}

	static int pixel(Image img, int x, int y) {
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	Marker location(int type, int screenX, int screenY) {
		Marker m = new Marker(12.4768f, 41.8986f);
		m.m_type = type;
		// At zoom 14 getScreenXFromLon gives 88 + (px - map.px) / 8, so screenX 20 becomes map.px
		// - 544 and paints back at x = 20.
		m.px = map.px + (screenX - 88) * 8;
		m.py = map.py + (screenY - 88) * 8;
		track.locations.addElement(m);
		return m;
	}

	@Test
	public void projectionIsSphericalMercator() {
		assertEquals(0, MapDisplay.xFromLon(-180));
		// WORLD_SIZE is 2^25, so longitude 0 and latitude 0 land on the middle, 2^24.
		assertEquals(1 << 24, MapDisplay.xFromLon(0));
		assertEquals(1 << 24, MapDisplay.yFromLat(0));
		double s = Math.sin(Math.toRadians(41.8986f));
		// Checks the series-based ln against Math.log to within one map pixel.
		assertEquals((0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * (1 << 25), MapDisplay.yFromLat(41.8986f), 1);
		// Latitude ±85.05113 is the Mercator edge, so it maps to the top and bottom of the world,
		// within 8.
		assertEquals(0, MapDisplay.yFromLat(85.05113f), 8);
		assertEquals(1 << 25, MapDisplay.yFromLat(-85.05113f), 8);
	}

	@Test
	public void markersOfEachStyleAtTheirPlace() throws Exception {
		location(MarkerStyle.ICON_CIRCLE, 20, 40);
		location(MarkerStyle.ICON_DIAMOND, 60, 40);
		location(MarkerStyle.ICON_SMALL_PIN, 100, 40);
		location(MarkerStyle.ICON_LOC_PIN, 140, 40);
		Image icon = Image.createImage(6, 6);
		Graphics g = icon.getGraphics();
		g.setColor(0x00aa00);
		g.fillRect(0, 0, 6, 6);
		location(MarkerStyle.ICON_IMAGE, 20, 120).setIconImage(icon, 0, 0);
		Marker hidden = location(MarkerStyle.ICON_INVISIBLE, 100, 120);
		hidden.m_col = 0x00ff00;

		Image img = paint(0, 0, -1);
		assertEquals(0xff8080, pixel(img, 20, 40));
		assertEquals(0xff8080, pixel(img, 60, 40));
		assertEquals(0xff8080, pixel(img, 113, 28));
		assertEquals(0, pixel(img, 105, 35));
		assertEquals(0xff8080, pixel(img, 148, 23));
		// One pixel above the location's place falls inside the 6x6 green icon.
		assertEquals(0x00aa00, pixel(img, 20, 119));
		// The invisible marker's colour must appear nowhere around its place at (100, 120).
		for (int x = 95; x < 120; x++)
			for (int y = 90; y < 130; y++)
				assertNotEquals(0x00ff00, pixel(img, x, y));
	}

	@Test
	public void locationIconFetchedAndShrunk() throws Exception {
		Marker m = location(MarkerStyle.ICON_PHOTO, 88, 120);
		m.iconName = "http://mob.example/icon.png";
		// The icon comes from a background fetch, so the test repaints until it is set.
		for (int i = 0; i < 50 && m.iconImage == null; i++) {
			paint(0, 0, -1);
			Thread.sleep(100);
		}
		assertEquals(40, m.iconImage.getWidth());
		assertEquals(0x1e78dc, pixel(paint(0, 0, -1), 88, 80));

		// a shared style fetches its icon once, however often it is painted meanwhile
		MarkerStyle style = new MarkerStyle();
		style.iconName = "http://style.example/icon.png";
		m.style = style;
		for (int i = 0; i < 5; i++)
			map.paint(Image.createImage(176, 176).getGraphics());
		for (int i = 0; i < 50 && style.iconImage == null; i++)
			Thread.sleep(100);
		// Extra time lets any duplicate request reach the log before the count.
		Thread.sleep(600);
		assertEquals(1, java.util.Collections.frequency(requests, "GET http://style.example/icon.png"));
	}

	@Test
	public void selectedLocationShowsBubbleWithThumbnail() throws Exception {
		Marker m = location(MarkerStyle.ICON_CIRCLE, 60, 140);
		m.name = "Pantheon";
		m.description = "Built by <b>Hadrian</b>. <img src=\"http://mob.example/photo.png\">";
		track.selected = 0;

		// Waits until (36, 50) stops being white, i.e. the fetched thumbnail is drawn in the
		// bubble.
		Image img = paint(36, 50, 0xffffff);
		assertEquals("http://mob.example/photo.png", m.imageName);
		// The thumbnail service gets the photo address URL-encoded by urlEncode, with a width of
		// 30.
		assertTrue(requested("GET http://mob.example/mob/img.php?out=png&sizex=30&url=http%3A%2F%2Fmob.example%2Fphoto.png"));
		assertNotEquals(0xffffff, pixel(img, 36, 50));
		// The img tag is taken out, leaving the space before it.
		assertEquals("Built by Hadrian. ", m.description);
		int text = 0;
		for (int x = 34; x < 120; x++)
			for (int y = 70; y < 120; y++)
				if (pixel(img, x, y) == 0) text++;
		assertTrue(text > 20);
	}

	@Test
	public void trackLineAndBox() throws Exception {
		// ±400 map pixels is ±50 screen pixels, a diagonal from (38, 38) to (138, 138) through
		// (98, 98).
		track.addPoint(map.px - 400, map.py - 400);
		track.addPoint(map.px + 400, map.py + 400);
		track.locations.addElement(new MarquerSquare(12.4700f, 41.8930f, 12.4720f, 41.8960f));
		MarquerSquare box = (MarquerSquare) track.locations.elementAt(0);

		Image img = paint(0, 0, -1);
		assertEquals(0xff0000, pixel(img, 98, 98));
		int x = map.getScreenXFromLon(box.px);
		assertEquals(0xffffff, pixel(img, x, map.getScreenYFromLat(box.py2)));
		assertEquals(0, pixel(img, x, map.getScreenYFromLat(box.py2) + 1));
		assertEquals(0xffffff, pixel(img, x, map.getScreenYFromLat(box.py1)));

		// MIDP draws no rectangle of negative size (MicroEmulator does): the box is drawn from its top
		Vector<Integer> heights = new Vector<>();
		box.paint(new Graphics() {
			public void drawRect(int x, int y, int w, int h) {
				heights.addElement(h);
			}
		}, map);
		int h = map.getScreenYFromLat(box.py1) - map.getScreenYFromLat(box.py2);
		assertTrue(h > 0);
		assertEquals("[" + h + ", " + h + "]", heights.toString());
	}

	@Test
	public void gpsArrowTowardsHeading() throws Exception {
		map.gpsPos = new oneGPSPos(12.4768, 41.8986, 0, 90, 0, 0);
		Image img = paint(0, 0, -1);
		// Both points lie right of the centre (88, 88) and the point 10 pixels left does not, so
		// for these arguments the arrow points right.
		assertEquals(0x0000ff, pixel(img, 93, 85));
		assertEquals(0x0000ff, pixel(img, 93, 91));
		assertNotEquals(0x0000ff, pixel(img, 78, 88));
	}

	@Test
	public void exampleFetchesTilesOfTheViewAndZoomsAndSwitchesToAerial() throws Exception {
		MapMIDlet midlet = new MapMIDlet();
		map = midlet.map;
		// 1000 << 8 << 3 puts the centre on a tile edge: at zoom 14 px >> 3 = 256000 = 1000 x 256,
		// so the 88 pixels to each side fall in tiles 999 and 1000 on each axis.
		map.px = 1000 << 8 << 3;
		map.py = 1000 << 8 << 3;
		// This first paint starts the background tile fetches; paint() then waits until the centre
		// pixel is no longer the grey background.
		map.paint(Image.createImage(176, 176).getGraphics());
		Image img = paint(88, 88, 0xe0e0e0);
		assertNotEquals(0xe0e0e0, pixel(img, 88, 88));
		for (int x = 999; x <= 1000; x++)
			for (int y = 7191; y <= 7192; y++)
				assertTrue(requested("GET http://png.maps.yimg.com/png?v=3.1.0&x=" + x + "&y=" + y + "&z=4"));
		// Repaints while a tile loads or after it is pooled must not fetch it again.
		assertEquals(1, java.util.Collections.frequency(requests, "GET http://png.maps.yimg.com/png?v=3.1.0&x=1000&y=7191&z=4"));

		midlet.commandAction(midlet.satView, null);
		paint(88, 88, 0xe0e0e0);
		assertTrue(requested("GET http://aerial.maps.yimg.com/tile?v=1.4&t=a&x=1000&y=7191&z=4"));
		midlet.commandAction(midlet.zoomIn, null);
		assertEquals(15, map.getZoom());
		paint(88, 88, 0xe0e0e0);
		// At zoom 15 the centre is at screen pixel 512000, the left edge of tile 2000.
		assertTrue(requested("GET http://aerial.maps.yimg.com/tile?v=1.4&t=a&x=2000&y=14383&z=3"));
	}

	@Test
	public void keysSelectLocationsAndViewArrives() throws Exception {
		location(MarkerStyle.ICON_CIRCLE, 40, 40);
		Marker second = location(MarkerStyle.ICON_CIRCLE, 150, 160);
		track.listener = new TrackListener() {
			public boolean onLocSelected(Track segment, Marker location) {
				heard.addElement("selected " + segment.locations.indexOf(location));
				return false;
			}

			public void onLocUnselected(Track segment, Marker location) {
				heard.addElement("unselected " + segment.locations.indexOf(location));
			}

			public boolean onLocOpened(Track segment, Marker location) {
				heard.addElement("opened " + segment.locations.indexOf(location));
				return true;
			}
		};
		// Nothing is selected yet, so FIRE opens nothing and the listener hears nothing.
		assertFalse(map.keyPressed(0, Canvas.FIRE));
		assertFalse(map.keyPressed(0, Canvas.RIGHT));
		map.keyPressed(0, Canvas.RIGHT);
		// Third RIGHT goes past the last location and wraps to 0; the LEFT below goes below 0 and
		// wraps to 1.
		map.keyPressed(0, Canvas.RIGHT);
		map.keyPressed(0, Canvas.LEFT);
		assertFalse(map.keyPressed(0, Canvas.UP));
		assertTrue(map.keyPressed(0, Canvas.FIRE));
		assertEquals("[selected 0, unselected 0, selected 1, unselected 1, selected 0, unselected 0, selected 1, opened 1]", heard.toString());

		assertFalse(map.isAnimFinished());
		// animate() halves the distance in whole screen pixels, and once the gap is under two
		// screen pixels it jumps onto the target exactly; this loop waits up to 5 s for that.
		for (int i = 0; i < 50 && !map.isAnimFinished(); i++)
			Thread.sleep(100);
		assertEquals(second.px, map.px);
		assertEquals(second.py, map.py);
	}
}
