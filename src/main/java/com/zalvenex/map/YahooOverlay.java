package com.zalvenex.map;

class YahooOverlay implements MapOverlay {
	
	public String name = "YahooMap";
	public boolean isSat = false;

	/** Returns a tile URL depending upon the zoom and position. */
	public String getTileURL(int x, int y, int z, int sizeSq) {

		// Rows are counted from the opposite edge and the zoom is shifted by one. For example,
		// z=15 gives 1 - y and requests z=16.
		return new StringBuffer().append(isSat ? "http://aerial.maps.yimg.com/tile?v=1.4&t=a" : "http://png.maps.yimg.com/png?v=3.1.0").append("&x=").append(x)
				.append("&y=").append((((1 << (17 - z)) >> 1) - 1) - y).append("&z=").append(z + 1).toString();
	}

	/** Checks if the layer is transparent. */
	public boolean isTransparent() {
		
		return false;
	}

	/** return the name of the layer. */
	public String getName() {

		return name;
	}
}
