/*
 * Draws a lon/lat box as a rectangle marker centred on the box; validate converts the corners to
 * map pixels and paint maps them to the screen.
 */
package com.zalvenex.map;

import javax.microedition.lcdui.Graphics;

class MarquerSquare extends Marker {

	int px1, py1, px2, py2;
	float m_minx, m_miny, m_maxx, m_maxy;

	public MarquerSquare(float minx, float miny, float maxx, float maxy) {

		// The marker position is the box midpoint, e.g. longitudes 2 to 4 give 3.
		super((maxx + minx) / 2, (maxy + miny) / 2);
		m_minx = minx;
		m_miny = miny;
		m_maxx = maxx;
		m_maxy = maxy;

		validate();
	}

	public boolean validate() {

		super.validate();
		px1 = MapDisplay.xFromLon(m_minx);
		py1 = MapDisplay.yFromLat(m_miny);
		px2 = MapDisplay.xFromLon(m_maxx);
		py2 = MapDisplay.yFromLat(m_maxy);

		return true;
	}

	public void paint(Graphics g, MapDisplay m) {

		// paint it ?
		if (m_type == MarkerStyle.ICON_INVISIBLE) return;

		int x = m.getScreenXFromLon(px);
		int y = m.getScreenYFromLat(py);

		// Only the centre is tested, padded by m_widthB and m_heightB, so a box whose centre is
		// off-screen is skipped.
		if (x > -m_widthB && y > -m_heightB && x < m.width && y < m.height) {

			int x1 = m.getScreenXFromLon(px1);
			int y1 = m.getScreenYFromLat(py1);
			int x2 = m.getScreenXFromLon(px2);
			int y2 = m.getScreenYFromLat(py2);

			g.setColor(0xffffff);
			g.drawRect(x1, y2, x2 - x1, y1 - y2);
			g.setColor(0);
			g.drawRect(x1 + 1, y2 + 1, x2 - x1, y1 - y2);
		}
	}
}
