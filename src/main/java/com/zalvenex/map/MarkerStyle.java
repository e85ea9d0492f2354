/*
 * Draws map markers onto a MIDP Graphics context: in paint as a small vector shape, a pin or an
 * image icon, and in paintFull as a rounded callout holding the marker's name, description,
 * address and an optional thumbnail. Both paint methods turn the marker's full-resolution pixel
 * position into screen coordinates from the display's zoom, centre and offset. When the style is
 * the shared defaultDelegateStyle, each paint call first copies the marker's own style fields into
 * it, so it draws with the marker it was last handed. Icons that are named but not yet loaded are
 * fetched on a background thread through run, which throttles loads with this instance's nbThreads
 * counter.
 */
package com.zalvenex.map;

import com.zalvenex.util.IconPool;
import com.zalvenex.util.URLFetcher;
import com.zalvenex.util.UtilMidp;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class handles the style for a marker (color, text color, icon ...)
 */
public class MarkerStyle implements Runnable {

	/**
	 * Values for m_type: paint returns early for ICON_INVISIBLE, draws a vector shape for circle,
	 * diamond and small pin, and treats the other values as a pin or an image.
	 */
	public static final int ICON_LOC_PIN = 0;
	public static final int ICON_SMALL_PIN = 1;
	public static final int ICON_INVISIBLE = 2;
	public static final int ICON_DIAMOND = 3;
	public static final int ICON_CIRCLE = 4;
	public static final int ICON_IMAGE = 5;
	public static final int ICON_PHOTO = 6;

	public int m_type = ICON_LOC_PIN;			// style type
	public int m_col = 0xff8080;				// color used to display the marker
	public int m_colForeground = 0xffffff;		// secondary color for text
	/**
	 * Callout box size in paintFull; paint also uses these as the margin left of and above the
	 * screen inside which a marker still counts as visible.
	 */
	int m_widthB = 90, m_heightB = 80;			// specify the size  large
	public String iconName = null; 				// icon name to decode
	public Image iconImage = null;
	public int ima_offx = 0, ima_offy = 0;
	boolean isStarted = false;
	public static int m_defaultWidth = 90;
	public static int m_defaultHeight = 80;
	/**
	 * Gap between the marker point and the callout bottom, and the callout's left shift; paintFull
	 * may change m_offY while painting.
	 */
	int m_offY = 15, m_offX = 30;

	public MarkerListener m_theListener = null;
	/**
	 * Shared style that keeps no look of its own and takes its fields from each marker it paints.
	 */
	public static MarkerStyle defaultDelegateStyle = new MarkerStyle();

	public void paint(Graphics g, Marker inMarker, MapDisplay m) {

		// if delegate, take the style from the marker
		if (this == defaultDelegateStyle) {

			// update fields
			m_type = inMarker.m_type;
			m_col = inMarker.m_col;
			m_colForeground = inMarker.m_colForeground;
			iconName = inMarker.iconName;
			iconImage = inMarker.iconImage;
			m_widthB = inMarker.m_widthB;
			m_heightB = inMarker.m_heightB;
		}

		// invisible ?
		if (m_type == MarkerStyle.ICON_INVISIBLE) return;

		// has icon, but not loaded (start thread)
		if (iconImage == null && iconName != null) {

			// A normal style loads its own icon once, guarded by isStarted; the delegate starts
			// the marker's own Runnable instead, so the loaded image lands on the marker.
			if (this != defaultDelegateStyle && !isStarted) {

				isStarted = true;
				Thread t = new Thread(this);
				t.start();
			}
			else if (this == defaultDelegateStyle && !inMarker.isStarted) {

				Thread t = new Thread(inMarker);
				t.start();
			}
		}

		// Scales by 2^(17 - zoom): at display zoom 15 the pixel difference is divided by 4, so a
		// marker 400 px east of the centre is drawn 100 screen px right of it.
		int zoom = 17 - m.getZoom();
		int x = m.offx + m.width / 2 + (inMarker.px - m.px) / (1 << zoom);
		int y = m.offy + m.height / 2 + (inMarker.py - m.py) / (1 << zoom);

		// Shapes extend up and right of the point, so a marker is still drawn when it lies up to
		// m_widthB left of or m_heightB above the screen.
		if (x > -m_widthB && y > -m_heightB && x < m.width + m.offx && y < m.height + m.offy) {

			if (iconImage == null) {

				g.setColor(m_col);

				switch (m_type) {

					case MarkerStyle.ICON_CIRCLE:
						g.fillArc(x - 5, y - 5, 10, 10, 0, 360);
						g.setColor(0);
						g.drawArc(x - 5, y - 5, 10, 10, 0, 360);
						break;

					case MarkerStyle.ICON_DIAMOND:

						// draw shape
						g.fillTriangle(x - 5, y, x, y - 5, x, y + 5);
						g.fillTriangle(x + 5, y, x, y - 5, x, y + 5);

						// draw edges
						g.setColor(0);
						g.drawLine(x - 5, y, x, y - 5);
						g.drawLine(x, y - 5, x + 5, y);
						g.drawLine(x + 5, y, x, y + 5);
						g.drawLine(x, y + 5, x - 5, y);
						break;

					case MarkerStyle.ICON_SMALL_PIN:

						g.fillArc(x + 9, y - 16, 8, 8, 0, 360);
						g.setColor(0);
						g.drawLine(x, y, x + 10, y - 10);
						g.drawArc(x + 9, y - 16, 8, 8, 0, 360);
						break;

					default:

						// The first paint of a plain pin switches the style to ICON_IMAGE with a
						// pooled pin image and offsets -3,5; if the pool gives no image, the
						// vector pin below is drawn.
						if (m_type == MarkerStyle.ICON_LOC_PIN && iconName == null && iconImage == null) {

							iconName = "/pin_neutral.png";
							m_type = MarkerStyle.ICON_IMAGE;
							iconImage = IconPool.getImageFromPool(iconName);
							ima_offx = -3;
							ima_offy = 5;
						}

						if (iconImage == null) {

							g.fillRoundRect(x + 5, y - 25, 12, 12, 9, 9);

							g.setColor(0);
							g.drawRoundRect(x + 5, y - 25, 12, 12, 9, 9);

							g.setColor(m_col);
							g.fillTriangle(x, y, x + 11, y - 13, x + 6, y - 17);

							g.setColor(0); // draw border
							g.drawLine(x, y, x + 11, y - 13);
							g.drawLine(x, y, x + 6, y - 17);
						}
						else {

							g.setColor(m_col);
							g.drawImage(iconImage, x + ima_offx, y + ima_offy, Graphics.BOTTOM | Graphics.LEFT);
							// Fills a 14 px circle in m_col, 4 px in from the image's left edge
							// and 29 px above its bottom.
							g.fillArc(x + ima_offx + 4, y + ima_offy - 29, 14, 14, 0, 360);
						}
						break;
				}
			}
			else {

				// Non-image types with a loaded icon get a foreground-coloured rounded frame and
				// pointer, with the icon centred over the point.
				if (m_type != MarkerStyle.ICON_IMAGE) {

					g.setColor(m_colForeground);
					g.fillRoundRect(x - iconImage.getWidth() / 2 - 2, y - 10 - (iconImage.getHeight() + 2), iconImage.getWidth() + 4, iconImage.getHeight() + 4, 6, 6);	// background
					g.fillTriangle(x, y, x + 11, y - 13, x + 6, y - 17);
					g.drawImage(iconImage, x - iconImage.getWidth() / 2, y - 10, Graphics.BOTTOM | Graphics.LEFT);
				}
				else g.drawImage(iconImage, x + ima_offx, y + ima_offy, Graphics.BOTTOM | Graphics.LEFT);
			}
		}
	}

	public void paintFull(Graphics g, Marker inM, MapDisplay m) {

		// if delegate, take the style from the marker
		if (this == defaultDelegateStyle) {

			// update fields
			m_type = inM.m_type;
			m_col = inM.m_col;
			m_colForeground = inM.m_colForeground;
			iconName = inM.iconName;
			iconImage = inM.iconImage;
			m_widthB = inM.m_widthB;
			m_heightB = inM.m_heightB;
		}

		int zoom = 17 - m.getZoom();
		int x = m.offx + m.width / 2 + (inM.px - m.px) / (1 << zoom);
		int y = m.offy + m.height / 2 + (inM.py - m.py) / (1 << zoom);

		g.setColor(0xff8080);
		g.setColor(0xffffff);

		int saveY = m_offY;

		// full paint
		g.setFont(UtilMidp.m_smallFont);
		int stepy = g.getFont().getHeight();
		int tmpOffX = m_offX;

		// With no text at all, no callout is drawn: the marker is repainted in red instead, and
		// the changed colour is put back afterwards.
		if (inM.description.equals("") && inM.address.equals("") && inM.name.equals("")) {

			if (iconImage != null) {

				m_offY = iconImage.getHeight() - ima_offy;
				tmpOffX += ima_offx;
				int col = m_colForeground;
				inM.m_colForeground = 0xFF0000;
				paint(g, inM, m);
				inM.m_colForeground = col;
			}
			else { // pin

				int col = m_col;
				m_col = 0xFF0000;

				paint(g, inM, m);
				m_col = col;
			}

			return;
		}

		// When no image is set, its URL is taken from the description and requested from a remote
		// converter as a PNG 30 px wide.
		if (inM.imageName == null)
			inM.imageName = UtilMidp.getImgUrl(inM.description);
		Image icon = null;
		if (inM.imageName != null) {

			icon = IconPool.getImageFromPool(
					new StringBuffer()
							.append("http://mob.example")
							.append("/mob/img.php?out=png&sizex=30&url=")
							.append(UtilMidp.urlEncode(inM.imageName)).toString(), null, true);
		}

		inM.description = UtilMidp.checkString(inM.description);
		inM.address = UtilMidp.checkString(inM.address);
		String tmp = new StringBuffer().append(inM.name).append("\n").append(inM.description).append("\n")
				.append(inM.address).toString();

		// The box sits m_offY above the point and starts tmpOffX to its left; the triangle joins
		// it to the point.
		g.fillRoundRect(x - tmpOffX, y - (m_heightB + m_offY), m_widthB, m_heightB, 10, 10);
		g.fillTriangle(x + 8, y - 8, x + 10, y - m_offY, x + 15, y - m_offY);

		g.setColor(0);
		g.drawRoundRect(x - tmpOffX, y - (m_heightB + m_offY), m_widthB, m_heightB, 10, 10);
		g.drawLine(x + 8, y - 8, x + 10, y - m_offY);
		g.drawLine(x + 8, y - 8, x + 15, y - m_offY);

		int lx = x - tmpOffX + 4;
		int ly = y - (m_offY + m_heightB) + 2;

		if (icon != null) {

			g.drawImage(icon, lx, ly, Graphics.TOP | Graphics.LEFT);
			ly += icon.getHeight();
		}

		Font f = g.getFont();

		// Word wrap: each pass draws up to the next newline or, if that is wider than m_widthB, up
		// to the last space, hyphen, dot or newline inside the limit; it stops when the text runs
		// out or the next line would pass the box bottom.
		do {

			tmp = tmp.trim();
			int pos = tmp.indexOf('\n');
			if (pos == -1) pos = tmp.length();

			if (f.substringWidth(tmp, 0, pos) > m_widthB) {

				int posTmp = 0;
				// Ends with posTmp as the number of leading characters narrower than m_widthB.
				while (posTmp + 1 < tmp.length() && f.substringWidth(tmp, 0, posTmp + 1) < m_widthB) {

					posTmp++;
				}

				pos = posTmp - 1;
				char c;

				// Scans back for a break character; if none is found before index 0, the hard cut
				// at posTmp - 1 is kept.
				do {
					c = tmp.charAt(posTmp--);
				}
				while (c != '\n' && c != ' ' && c != '-' && c != '.' && posTmp > 0);
				if (posTmp != 0) pos = posTmp + 1;
			}

			g.drawString(tmp.substring(0, pos), lx, ly, Graphics.TOP | Graphics.LEFT);
			tmp = tmp.substring(pos);
			ly += stepy;
		}
		while (tmp.length() > 0 && ly + stepy < y - m_offY);

		// White stroke over the tail's top hides the box border where the triangle meets it.
		g.setColor(0xffffff);
		g.drawLine(x + 10, y - m_offY, x + 15, y - m_offY);

		m_offY = saveY;
	}

	/** Returns a fresh style instance. */
	public MarkerStyle clone() {

		// Returns a style with default values; none of this object's fields are carried over.
		return new MarkerStyle();
	}

	/**
	 * Offsets are added to the marker point, with the image anchored at its bottom-left corner.
	 */
	public void setIconImage(Image icon, int offX, int offY) {

		m_type = ICON_IMAGE;
		iconImage = icon;
		ima_offx = offX;
		ima_offy = offY;
	}

	// --------------------------------------------------
	// image downloading
	int nbThreads = 0;

	synchronized int getNbThreads() {

		return nbThreads;
	}

	/**
	 * Returns the count before incrementing, so the wait loop in run lets at most three loads
	 * through at once and sleeps 500 ms between tries.
	 */
	synchronized int incNbThreads() {

		return nbThreads++;
	}

	synchronized int decNbThreads() {

		return nbThreads--;
	}

	public void run() {

		isStarted = true;
		HttpConnection cnx = null;
		InputStream is = null;

		try {

			if (iconName != null && iconImage == null) {

				while (incNbThreads() > 2) {

					decNbThreads();
					Thread.sleep(500);
				}

				// icon not loaded, but a name has been specified
				if (!iconName.startsWith("http://")) {

					iconImage = IconPool.getImageFromPool(iconName);
				}
				else {

					cnx = URLFetcher.open(iconName);

					int rc = cnx.getResponseCode();
					if (rc != HttpConnection.HTTP_OK) {

						iconName = null;
					}
					else {

						is = cnx.openInputStream();
						iconImage = Image.createImage(is);
						is.close();

						// Images wider than 40 px are scaled down to a 40 px thumbnail.
						if (iconImage.getWidth() > 40)
							iconImage = UtilMidp.getThumbnail(null, 0, 0, iconImage, 40);

						if (m_theListener != null) {
						}
					}

					cnx.close();
				}

				decNbThreads();
			}
		}
		catch (Exception e) {

			// Any failure releases the slot and clears iconName, so paint stops starting loads for
			// this icon.
			e.printStackTrace();
			decNbThreads();
			iconName = null;

			try {
				if (is != null) is.close();
				if (cnx != null) cnx.close();
			}
			catch (Exception e2) {
			}
		}

		isStarted = false;
	}
}
