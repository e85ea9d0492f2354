package com.zalvenex.map;

/** An object moved step by step by SmoothScrolling. */
public interface Animation {

	public boolean isAnimFinished();

	public void animate();
}
