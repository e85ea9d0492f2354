package com.zalvenex.util;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/** Opens http connections. */
public class URLFetcher {

	/** Returns an HttpConnection to the given address. */
	public static HttpConnection open(String url) throws IOException {

		return (HttpConnection) Connector.open(url);
	}
}
