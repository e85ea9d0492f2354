package com.zalvenex.map;

/** Listener of a marker style. */
public interface MarkerListener {
}
