package com.zalvenex.util;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/** Images kept by name, each loaded once. */
public class IconPool {

	static Hashtable pool = new Hashtable();
	static Hashtable loading = new Hashtable();

	/** Returns the image of that resource name, or null when it can't be had. */
	public static Image getImageFromPool(String name) {

		// A name that fails to load is never pooled, so each later call tries it again and gets
		// null again.
		Image img = (Image) pool.get(name);

		try {
			if (img == null) {

				img = Image.createImage(name);
				pool.put(name, img);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return img;
	}

	/**
	 * Returns the image of an http address. In background, returns the pooled image or null and fetches it
	 * in a thread of its own, then repaints the canvas (if any).
	 */
	public static Image getImageFromPool(final String name, final Canvas canvas, boolean background) {

		Image img = (Image) pool.get(name);
		if (img != null) return img;
		if (!background) return fetch(name, canvas);

		synchronized (loading) {

			// A name already being fetched returns null at once, so repeated paints start only one
			// thread per name.
			if (loading.containsKey(name)) return null;
			loading.put(name, name);
		}

		new Thread() {

			public void run() {

				fetch(name, canvas);
				// The name leaves the set even when the fetch failed, so a later call can start it
				// again.
				loading.remove(name);
			}
		}.start();

		return null;
	}

	static Image fetch(String name, Canvas canvas) {

		Image img = null;
		HttpConnection cnx = null;
		InputStream is = null;

		try {
			cnx = URLFetcher.open(name);

			if (cnx.getResponseCode() == HttpConnection.HTTP_OK) {

				is = cnx.openInputStream();
				img = Image.createImage(is);
				pool.put(name, img);

				if (canvas != null) canvas.repaint();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (is != null) is.close();
				if (cnx != null) cnx.close();
			}
			catch (Exception e) {
			}
		}

		return img;
	}
}
