package com.zalvenex.map;

/** A layer of map tiles. */
public interface MapOverlay {

	public String getTileURL(int x, int y, int z, int sizeSq);

	public boolean isTransparent();

	public String getName();
}
