package com.zalvenex.map;

import com.zalvenex.util.IconPool;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A map view: tiles, a track with its locations and a GPS position, painted in an area of a Canvas. */
public class MapDisplay implements Animation {

	public static final int WORLD_SIZE = 256 << 17;	// map pixels at zoom 17
	static final double LN2 = 0.6931471805599453;

	public Canvas currentCanvas = null;
	public int offx, offy, width, height;
	public int px, py;								// centre, in map pixels
	int zoom = 12;
	int targetX, targetY;

	public MapOverlay overlay = new YahooOverlay();
	public Track track = null;
	public oneGPSPos gpsPos = null;

	public MapDisplay(Canvas inC, int inX, int inY, int inWidth, int inHeight) {

		currentCanvas = inC;
		offx = inX;
		offy = inY;
		width = inWidth;
		height = inHeight;
	}

	public int getZoom() {

		return zoom;
	}

	public void setZoom(int inZoom) {

		zoom = Math.max(0, Math.min(17, inZoom));
	}

	public static int xFromLon(float lon) {

		return (int) ((lon + 180.0) / 360.0 * WORLD_SIZE);
	}

	public static int yFromLat(float lat) {

		double s = Math.sin(Math.toRadians(lat));
		return (int) ((0.5 - ln((1 + s) / (1 - s)) / (4 * Math.PI)) * WORLD_SIZE);
	}

	/** Natural logarithm, which CLDC's Math lacks. */
	static double ln(double v) {

		int k = 0;
		while (v > 2) { v /= 2; k++; }
		while (v < 1) { v *= 2; k--; }

		// ln(v) = 2 atanh(t), t = (v - 1) / (v + 1) <= 1/3
		double t = (v - 1) / (v + 1), r = 0;
		for (int i = 19; i > 0; i -= 2) r = r * t * t + 1.0 / i;

		return k * LN2 + 2 * t * r;
	}

	public int getScreenXFromLon(int inPx) {

		return offx + width / 2 + (inPx - px) / (1 << (17 - zoom));
	}

	public int getScreenYFromLat(int inPy) {

		return offy + height / 2 + (inPy - py) / (1 << (17 - zoom));
	}

	public void paint(Graphics g) {

		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.setClip(offx, offy, width, height);
		g.setColor(0xe0e0e0);
		g.fillRect(offx, offy, width, height);

		// tiles covering the area
		int shift = 17 - zoom;
		int left = (px >> shift) - width / 2, top = (py >> shift) - height / 2;

		for (int ty = Math.max(0, top >> 8); ty <= Math.min((1 << zoom) - 1, (top + height - 1) >> 8); ty++) {
			for (int tx = Math.max(0, left >> 8); tx <= Math.min((1 << zoom) - 1, (left + width - 1) >> 8); tx++) {

				Image tile = IconPool.getImageFromPool(overlay.getTileURL(tx, ty, shift, 256), currentCanvas, true);
				if (tile != null)
					g.drawImage(tile, getScreenXFromLon(tx << 8 << shift), getScreenYFromLat(ty << 8 << shift), Graphics.TOP | Graphics.LEFT);
			}
		}

		if (track != null) track.paint(g, this);

		// GPS position, an arrow towards its heading
		if (gpsPos != null) {

			int x = getScreenXFromLon(gpsPos.px), y = getScreenYFromLat(gpsPos.py);
			g.setColor(0x0000ff);
			g.fillTriangle(x + gpsPos.dx, y + gpsPos.dy, x + gpsPos.dx1, y + gpsPos.dy1, x, y);
			g.fillTriangle(x + gpsPos.dx, y + gpsPos.dy, x - gpsPos.dy1, y + gpsPos.dx1, x, y);
		}

		g.setClip(cx, cy, cw, ch);
	}

	/** Selects the next / previous location of the track (RIGHT / LEFT) or opens the selected one (FIRE). */
	public boolean keyPressed(int inKey, int inAction) {

		if (track == null || track.listener == null || track.locations.size() == 0) return false;

		Marker loc = track.selected == -1 ? null : (Marker) track.locations.elementAt(track.selected);

		if (inAction == Canvas.FIRE) return loc != null && track.listener.onLocOpened(track, loc);
		if (inAction != Canvas.RIGHT && inAction != Canvas.LEFT) return false;

		if (loc != null) track.listener.onLocUnselected(track, loc);

		int i = track.selected + (inAction == Canvas.RIGHT ? 1 : -1);
		if (i < 0) i = track.locations.size() - 1;
		else if (i >= track.locations.size()) i = 0;
		track.selected = i;

		// move to it smoothly
		loc = (Marker) track.locations.elementAt(i);
		targetX = loc.px;
		targetY = loc.py;
		new SmoothScrolling().register(this);

		return track.listener.onLocSelected(track, loc);
	}

	public boolean isAnimFinished() {

		return px == targetX && py == targetY;
	}

	/** Brings the centre half way to the target, in whole screen pixels. */
	public void animate() {

		int scale = 1 << (17 - zoom);
		px = targetX - (targetX - px) / 2 / scale * scale;
		py = targetY - (targetY - py) / 2 / scale * scale;
		currentCanvas.repaint();
	}
}
