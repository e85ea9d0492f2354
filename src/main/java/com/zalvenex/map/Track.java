/*
 * Holds a line of points plus the markers on it, a selection index and a listener; it paints the
 * line, then every marker, then the selected one in full.
 */
package com.zalvenex.map;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** A line of points with locations on it. */
public class Track extends Segment {

	public Vector locations = new Vector();
	public int selected = -1;
	public TrackListener listener = null;

	public Track(int capacity) {

		super(capacity);
	}

	public void paint(Graphics g, MapDisplay m) {

		g.setColor(colSegment);
		// Each point takes two entries, and each line joins the previous point to the current one,
		// with the odd entry passed as x and the even one as y.
		for (int i = 2; i + 1 < nb_elements; i += 2)
			g.drawLine(m.getScreenXFromLon(segments[i - 1]), m.getScreenYFromLat(segments[i - 2]),
					m.getScreenXFromLon(segments[i + 1]), m.getScreenYFromLat(segments[i]));

		for (int i = 0; i < locations.size(); i++)
			((Marker) locations.elementAt(i)).paint(g, m);

		// The selected marker is painted last, so its full form lies above every other marker.
		if (selected != -1) {

			Marker loc = (Marker) locations.elementAt(selected);
			loc.style.paintFull(g, loc, m);
		}
	}
}
