/*
 * Holds one GPS fix with its map pixel position and a heading arrow precomputed from the
 * direction.
 */
package com.zalvenex.map;

public class oneGPSPos {
	
	int px, py;
	
	public double speed;
	public double m_lon, m_lat, m_dir, m_alt;
	public int angle;
	public long stamp;
	int dx, dy, dx1, dy1;
	public boolean isValid = true;
	
	public static final int DEFAULT_SIZE = 20;

	public oneGPSPos(double lon, double lat, double alt, double dir, double speed, long stamp) {
		
		this.m_lon = lon;
		this.m_lat = lat;
		this.px = MapDisplay.xFromLon((float) m_lon);
		this.py = MapDisplay.yFromLat((float) m_lat);
		this.speed = speed;
		this.stamp = stamp;
		m_alt = alt;
		m_dir = dir;

		// m_dir keeps the raw value, while a NaN or out-of-range direction is treated as 0 for the
		// arrow.
		if (!(dir >= 0 && dir < 360)) dir = 0;

		if (dir != Double.NaN) {

			this.angle = (int) dir;

			float dirr = (float) Math.toRadians(dir);
			// dx,dy is a 20-pixel vector along the heading with up negative, and dx1,dy1 is one
			// turned 135 degrees; e.g. 90 gives dx=20, dy=0.
			this.dx = (int) (Math.sin(dirr) * DEFAULT_SIZE);
			this.dy = -(int) (Math.cos(dirr) * DEFAULT_SIZE);
			float d2 = (float) Math.toRadians(dir + 135);
			this.dx1 = (int) (Math.sin(d2) * DEFAULT_SIZE);
			this.dy1 = -(int) (Math.cos(d2) * DEFAULT_SIZE);
		}
	}

	public int range = 2;

}
