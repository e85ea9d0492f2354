/*
 * Checks UtilMidp's string helpers on sample HTML and URLs, and that getThumbnail keeps
 * proportions and alpha.
 */
package com.zalvenex.util;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class UtilMidpTest {

	@Test
	public void imgUrlFoundOrNot() {
		// The search is case-insensitive but the address keeps its original case.
		assertEquals("http://a.b/p.jpg", UtilMidp.getImgUrl("A view <IMG alt=x SRC=\"http://a.b/p.jpg\"> here"));
		assertEquals("p.png", UtilMidp.getImgUrl("<img src='p.png'/>"));
		// src= outside any img tag does not count.
		assertNull(UtilMidp.getImgUrl("<b>no image</b> src=x.png"));
		assertNull(UtilMidp.getImgUrl(""));
	}

	@Test
	public void tagsTakenOut() {
		assertEquals("Built by Hadrian.", UtilMidp.checkString("<b>Built</b> by <i>Hadrian</i>.<img src=\"p.png\">"));
		assertEquals("", UtilMidp.checkString(null));
	}

	@Test
	public void reservedAndNonAsciiEncoded() {
		assertEquals("http%3A%2F%2Fa.b%2Fp%20q.jpg%3Fx%3D1%26y%3D~_-", UtilMidp.urlEncode("http://a.b/p q.jpg?x=1&y=~_-"));
		assertEquals("caf%C3%A9", UtilMidp.urlEncode("caf\u00e9"));
	}

	@Test
	public void thumbnailKeepsProportionsAndTransparency() {
		org.microemu.app.Headless.main(new String[0]);
		int[] rgb = new int[60 * 30];
		rgb[0] = 0xff112233;
		// 60x30 shrunk to 40 wide gives 30 x 40 / 60 = 20 rows.
		Image thumb = UtilMidp.getThumbnail(null, 0, 0, Image.createRGBImage(rgb, 60, 30, true), 40);
		assertEquals(40, thumb.getWidth());
		assertEquals(20, thumb.getHeight());
		int[] px = new int[2];
		thumb.getRGB(px, 0, 2, 0, 0, 2, 1);
		assertEquals(0xff112233, px[0]);
		// Pixel 1 samples source x = 1 x 60 / 40 = 1, which is zero, so it stays fully
		// transparent.
		assertEquals(0, px[1] >>> 24);
	}
}
