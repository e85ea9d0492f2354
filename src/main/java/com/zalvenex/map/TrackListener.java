/*
 * Callbacks for selecting, unselecting and opening a location marker on a track segment.
 */
package com.zalvenex.map;

public interface TrackListener {

	public boolean onLocSelected(Track segment, Marker location);

	public void onLocUnselected(Track segment, Marker location);

	public boolean onLocOpened(Track segment, Marker location);
}
