package com.zalvenex.map;

import javax.microedition.lcdui.Graphics;

/** A place on the map, painted with its style. */
public class Marker extends MarkerStyle {

	public float m_lon, m_lat;
	public int px, py;								// place in map pixels
	public String name = "", description = "", address = "";
	public String imageName = null;
	public MarkerStyle style = MarkerStyle.defaultDelegateStyle;

	public Marker(float lon, float lat) {

		m_lon = lon;
		m_lat = lat;
		validate();
	}

	/** Computes the place in map pixels. */
	public boolean validate() {

		px = MapDisplay.xFromLon(m_lon);
		py = MapDisplay.yFromLat(m_lat);

		return true;
	}

	public void paint(Graphics g, MapDisplay m) {

		style.paint(g, this, m);
	}
}
