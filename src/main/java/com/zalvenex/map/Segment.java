package com.zalvenex.map;

/** Pre allocated segment points. */
public class Segment {

	/** Point coordinates, stored in pairs. */
	public int[] segments;

	/** Color segment to use. */
	public int colSegment = 0xff0000;

	/** Size of the allocated array. */
	int capacity;

	/** Number of values stored. */
	int nb_elements = 0;

	/** Creates an empty segment with the given capacity. */
	public Segment(int capacity) {

		this.capacity = capacity;
		segments = new int[capacity];
	}

	/** Creates a segment holding a copy of the given values. */
	public Segment(int[] array) {

		capacity = array.length;
		nb_elements = array.length;
		segments = new int[array.length];
		System.arraycopy(array, 0, segments, 0, array.length);
	}

	/** Adds a point in pixel coordinates. */
	public void addPoint(int px, int py) {

		// make sure we have enought points
		ensureCapacity(2);

		segments[nb_elements++] = py;
		segments[nb_elements++] = px;
	}

	/** Adds a point given in longitude and latitude. */
	public void addPoint(float inLon, float inLat) {

		addPoint(MapDisplay.xFromLon(inLon), MapDisplay.yFromLat(inLat));
	}

	private void ensureCapacity(int nb_add) {

		if (nb_elements + nb_add > capacity) {
			int[] tmp = new int[segments.length + 256];
			capacity = segments.length + 256;

			System.arraycopy(segments, 0, tmp, 0, segments.length);
			segments = tmp;
		}
	}
}
