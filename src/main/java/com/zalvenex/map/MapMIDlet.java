/*
 * Shows a full-screen map with a sample track in Rome under a soft-key menu. The canvas paints the
 * map first and the menu over it, and it offers each key to the menu before the map. The
 * constructor builds the map, the track with its markers and the menus, and startApp then shows
 * the canvas. Menu commands zoom, switch the tile layer between map and satellite, or exit, and
 * opening a location shows an alert.
 */
package com.zalvenex.map;

import com.zalvenex.menu.Menu;
import com.zalvenex.menu.MenuItem;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/** The example: a map with a track, its locations, a box and a GPS position, under a soft-key menu. */
public class MapMIDlet extends MIDlet implements CommandListener, TrackListener {

	MenuItem zoomIn = new MenuItem("Zoom in", Command.SCREEN, 2);
	MenuItem zoomOut = new MenuItem("Zoom out", Command.SCREEN, 3);
	MenuItem view = new MenuItem("View", Command.SCREEN, 4);
	MenuItem mapView = new MenuItem("Map", Command.SCREEN, 2);
	MenuItem satView = new MenuItem("Satellite", Command.SCREEN, 3);
	MenuItem exit = new MenuItem("Exit", Command.EXIT, 1);

	YahooOverlay overlay = new YahooOverlay();
	Canvas canvas;
	MapDisplay map;
	Menu menu;

	public MapMIDlet() {

		// The anonymous canvas reads map and menu, which are only assigned further down this
		// constructor; it is first shown by startApp, after both exist.
		canvas = new Canvas() {

			protected void paint(Graphics g) {

				map.paint(g);
				menu.paint(g);
			}

			protected void keyPressed(int keyCode) {

				int action = getGameAction(keyCode);
				// The map only sees a key that the menu did not consume; LEFT and RIGHT then cycle
				// through every entry of locations, the hidden marker and the box included.
				if (!menu.keyPressed(keyCode, action)) map.keyPressed(keyCode, action);
				repaint();
			}

			protected void pointerPressed(int x, int y) {

				menu.pointerPressed(x, y);
				repaint();
			}
		};
		canvas.setFullScreenMode(true);

		// The map covers the whole canvas, and its default overlay is replaced by this field, so
		// the view commands change the layer that is actually drawn.
		map = new MapDisplay(canvas, 0, 0, canvas.getWidth(), canvas.getHeight());
		map.overlay = overlay;

		Track track = new Track(16);
		track.listener = this;
		// Entry 2i is the longitude and entry 2i+1 the latitude of point i, and each pair is used
		// both as a track point and as a marker.
		float[] lonLat = { 12.4823f, 41.8955f, 12.4768f, 41.8986f, 12.4731f, 41.9009f, 12.4663f, 41.9022f };
		int[] types = { MarkerStyle.ICON_LOC_PIN, MarkerStyle.ICON_SMALL_PIN, MarkerStyle.ICON_DIAMOND, MarkerStyle.ICON_CIRCLE };
		String[] names = { "Piazza Venezia", "Pantheon", "Piazza Navona", "Castel Sant'Angelo" };

		for (int i = 0; i < types.length; i++) {

			Marker loc = new Marker(lonLat[2 * i], lonLat[2 * i + 1]);
			loc.m_type = types[i];
			loc.name = names[i];
			track.addPoint(lonLat[2 * i], lonLat[2 * i + 1]);
			track.locations.addElement(loc);
		}

		((Marker) track.locations.elementAt(1)).description = "Built by Hadrian. <img src=\"http://mob.example/photo.png\">";
		((Marker) track.locations.elementAt(0)).address = "Piazza Venezia, Roma";

		Marker icon = new Marker(12.4853f, 41.9009f);
		icon.m_type = MarkerStyle.ICON_PHOTO;
		icon.iconName = "http://mob.example/icon.png";
		icon.name = "Trevi fountain";
		track.locations.addElement(icon);

		Marker hidden = new Marker(12.4922f, 41.8902f);
		hidden.m_type = MarkerStyle.ICON_INVISIBLE;
		hidden.name = "Colosseum (hidden)";
		track.locations.addElement(hidden);

		MarquerSquare box = new MarquerSquare(12.4700f, 41.8930f, 12.4800f, 41.8990f);
		box.name = "Campo Marzio";
		track.locations.addElement(box);

		map.track = track;
		// The view is centred on the GPS position; at zoom 14 one screen pixel spans 1 << (17 -
		// 14) = 8 map pixels.
		map.gpsPos = new oneGPSPos(12.4790, 41.8965, 20, 45, 1, System.currentTimeMillis());
		map.px = map.gpsPos.px;
		map.py = map.gpsPos.py;
		map.setZoom(14);

		menu = new Menu(canvas);
		Menu viewMenu = new Menu(canvas);
		viewMenu.addCommand(mapView);
		viewMenu.addCommand(satView);
		mapView.setChecked(true);
		view.setSubMenu(viewMenu);
		menu.addCommand(zoomIn);
		menu.addCommand(zoomOut);
		menu.addCommand(view);
		menu.addCommand(exit);
		menu.setCommandListener(this);
	}

	protected void startApp() {

		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void commandAction(Command c, Displayable d) {

		// setZoom clamps to 0..17, so zooming in at 17 or out at 0 leaves the zoom unchanged.
		if (c == zoomIn || c == zoomOut) map.setZoom(map.getZoom() + (c == zoomIn ? 1 : -1));
		else if (c == mapView || c == satView) {

			// The two view items act as a radio pair, with exactly one checked to match isSat.
			overlay.isSat = c == satView;
			satView.setChecked(overlay.isSat);
			mapView.setChecked(!overlay.isSat);
		}
		else if (c == exit) notifyDestroyed();

		canvas.repaint();
	}

	public boolean onLocSelected(Track segment, Marker location) {

		return true;
	}

	public void onLocUnselected(Track segment, Marker location) {
	}

	public boolean onLocOpened(Track segment, Marker location) {

		Alert alert = new Alert(location.name, location.name + "\n" + location.description + "\n" + location.address, null, AlertType.INFO);
		// Passing the canvas returns the display to the map once the alert is dismissed.
		Display.getDisplay(this).setCurrent(alert, canvas);

		return true;
	}
}
