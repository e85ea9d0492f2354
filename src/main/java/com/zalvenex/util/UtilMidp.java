package com.zalvenex.util;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/** String and image helpers. */
public class UtilMidp {

	static final String HEX = "0123456789ABCDEF";

	public static Font m_smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/** Returns the src of the first img tag of the html text, or null. */
	public static String getImgUrl(String html) {

		String low = html.toLowerCase();
		int tag = low.indexOf("<img");
		// The src= must come before the first '>' after the tag, so a src= in plain text or in a
		// later tag gives null.
		int pos = low.indexOf("src=", tag);
		if (tag == -1 || pos == -1 || pos > low.indexOf('>', tag)) return null;

		pos += 4;
		char quote = html.charAt(pos);
		// An unquoted value ends at a space or at '>'.
		if (quote == '"' || quote == '\'') pos++;
		else quote = ' ';

		int end = pos;
		while (end < html.length() && html.charAt(end) != quote && html.charAt(end) != '>') end++;

		return html.substring(pos, end);
	}

	/** Returns the text to show: "" for null, the html tags taken out. */
	public static String checkString(String s) {

		if (s == null) return "";

		StringBuffer sb = new StringBuffer();
		boolean inTag = false;

		for (int i = 0; i < s.length(); i++) {

			char c = s.charAt(i);
			// Text between '<' and '>' is dropped; a '<' that is never closed drops the rest of
			// the string.
			if (c == '<') inTag = true;
			else if (c == '>') inTag = false;
			else if (!inTag) sb.append(c);
		}

		return sb.toString();
	}

	/** Encodes s as a URL query value. */
	public static String urlEncode(String s) {

		StringBuffer sb = new StringBuffer();

		try {
			byte[] b = s.getBytes("UTF-8");

			for (int i = 0; i < b.length; i++) {

				// The mask keeps bytes 0x80..0xFF positive, e.g. "é" gives bytes C3 A9 and so
				// "%C3%A9".
				int c = b[i] & 0xff;
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) != -1)
					sb.append((char) c);
				else sb.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 15));
			}
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/** Returns the image (decoded from data if not null) scaled to size pixels wide. */
	public static Image getThumbnail(byte[] data, int offset, int length, Image img, int size) {

		if (data != null) img = Image.createImage(data, offset, length);

		int w = img.getWidth(), h = img.getHeight();
		// Keeps proportions and at least one row, e.g. 60x30 to size 40 gives 40x20.
		int sizeY = Math.max(1, h * size / w);
		int[] src = new int[w * h];
		int[] dst = new int[size * sizeY];
		img.getRGB(src, 0, w, 0, 0, w, h);

		// Nearest-pixel sampling: each target pixel copies one source pixel, alpha included.
		for (int y = 0; y < sizeY; y++)
			for (int x = 0; x < size; x++)
				dst[y * size + x] = src[(y * h / sizeY) * w + x * w / size];

		return Image.createRGBImage(dst, size, sizeY, true);
	}
}
