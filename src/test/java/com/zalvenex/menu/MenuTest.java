/*
 * Tests the on-screen menu of soft keys in a headless emulator: its bar labels, key and pointer
 * navigation, inactive items, a submenu and one-item menus. Every chosen command goes to a
 * listener that records it in chosen. The menu holds four items: zoomIn, an inactive one, view and
 * exit. bar() compares bars by their pixels, drawing a reference with Menu.drawString at the
 * positions where the labels are expected.
 */
package com.zalvenex.menu;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

	Canvas canvas;
	Menu menu;
	Vector chosen = new Vector();
	/**
	 * Index 0 of the menu list once added.
	 */
	MenuItem zoomIn = new MenuItem("Zoom in", Command.SCREEN, 2);
	/**
	 * Index 1, which navigation must skip.
	 */
	MenuItem inactive = new MenuItem("Inactive", Command.SCREEN, 3);
	MenuItem view = new MenuItem("View", Command.SCREEN, 4);
	MenuItem exit = new MenuItem("Exit", Command.EXIT, 1);

	@BeforeClass
	public static void startEmulator() {
		org.microemu.app.Headless.main(new String[0]);
	}

	@Before
	public void setUp() {
		canvas = new Canvas() {
			protected void paint(Graphics g) {
			}
		};
		menu = new Menu(canvas);
		menu.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				chosen.addElement(c);
			}
		});
		inactive.isInactive = true;
		menu.addCommand(zoomIn);
		menu.addCommand(inactive);
		menu.addCommand(view);
		menu.addCommand(exit);
	}

	/** Paints the menu, or only the given labels of its bar, and returns the bar's pixels. */
	int[] bar(String left, String right) {
		// Only the bottom menuBarHeight - 1 rows are returned, so a comparison covers just the
		// bar.
		Image img = Image.createImage(canvas.getWidth(), canvas.getHeight());
		Graphics g = img.getGraphics();
		if (left == null && right == null) menu.paint(g);
		else {
			int y = canvas.getHeight() - Menu.menuBarHeight + 3;
			menu.drawString(g, left, 6, y, 0x666666, 0xFFFFFF, Graphics.LEFT | Graphics.TOP, true);
			menu.drawString(g, right, canvas.getWidth() - 8, y, 0x666666, 0xFFFFFF, Graphics.RIGHT | Graphics.TOP, true);
		}
		int h = Menu.menuBarHeight - 1;
		int[] rgb = new int[img.getWidth() * h];
		img.getRGB(rgb, 0, img.getWidth(), 0, img.getHeight() - h, img.getWidth(), h);
		return rgb;
	}

	@Test
	public void barShowsSoftKeyLabels() {
		// Paints once before the comparison so both compared images come from a menu already
		// painted.
		bar(null, null);
		assertArrayEquals(bar("Menu", "Exit"), bar(null, null));
		menu.keyPressed(Menu.KEY_LEFTSOFTKEY, 0);
		// When the menu is open the right label reads Cancel instead of the exit command.
		assertArrayEquals(bar("Menu", "Cancel"), bar(null, null));
		assertFalse(java.util.Arrays.equals(bar("Menu", "Exit"), bar(null, null)));
	}

	@Test
	public void keysSkipInactiveItemAndFireChooses() {
		menu.keyPressed(Menu.KEY_LEFTSOFTKEY, 0);
		assertTrue(menu.isOpen);
		// DOWN from index 0 skips the inactive index 1 and lands on 2.
		menu.keyPressed(0, Canvas.DOWN);
		assertEquals(2, menu.selecteItemIndex);
		menu.keyPressed(0, Canvas.UP);
		assertEquals(0, menu.selecteItemIndex);
		menu.keyPressed(0, Canvas.FIRE);
		assertFalse(menu.isOpen);
		assertEquals(zoomIn, chosen.elementAt(0));
	}

	@Test
	public void submenuItemChosen() {
		Menu viewMenu = new Menu(canvas);
		MenuItem map = new MenuItem("Map", Command.SCREEN, 2), sat = new MenuItem("Satellite", Command.SCREEN, 3);
		viewMenu.addCommand(map);
		viewMenu.addCommand(sat);
		view.setSubMenu(viewMenu);

		menu.keyPressed(Menu.KEY_LEFTSOFTKEY, 0);
		menu.keyPressed(0, Canvas.DOWN);
		// The second item down is view, so FIRE opens its submenu rather than choosing.
		menu.keyPressed(0, Canvas.FIRE);
		assertTrue(viewMenu.isOpen);
		// Keys still go to the top menu, which passes them to its open submenu.
		menu.keyPressed(0, Canvas.DOWN);
		menu.keyPressed(0, Canvas.FIRE);
		assertFalse(viewMenu.isOpen);
		assertFalse(menu.isOpen);
		assertEquals(sat, chosen.lastElement());
	}

	@Test
	public void singleItemChosenStraightAway() {
		Menu single = new Menu(canvas);
		single.addCommand(zoomIn);
		single.listener = menu.listener;
		// With one command the left soft key chooses it at once, without opening a list.
		single.keyPressed(Menu.KEY_LEFTSOFTKEY, 0);
		assertFalse(single.isOpen);
		assertEquals(zoomIn, chosen.elementAt(0));
		menu = single;
		int[] painted = bar(null, null);
		// The bar then shows that command's label on the left and nothing on the right.
		assertArrayEquals(bar("Zoom in", null), painted);
	}

	@Test
	public void alternateCommandOnRightSoftKey() {
		// The right soft key fires the exit command directly and reports the key as handled.
		assertTrue(menu.keyPressed(Menu.KEY_RIGHTSOFTKEY, 0));
		assertFalse(menu.isOpen);
		assertEquals(exit, chosen.elementAt(0));
	}

	@Test
	public void pointerOpensChoosesAndCloses() {
		bar(null, null);
		// A press near the bottom-left is on the bar's left label and opens the menu.
		assertTrue(menu.pointerPressed(5, canvas.getHeight() - 2));
		assertTrue(menu.isOpen);
		bar(null, null);
		// The open list sits just above the bar; half an item height down hits the first item,
		// zoomIn.
		int top = canvas.getHeight() - menu.menuHeight - Menu.menuBarHeight;
		assertTrue(menu.pointerPressed(5, top + menu.itemHeight / 2));
		assertEquals(zoomIn, chosen.elementAt(0));
		assertFalse(menu.isOpen);

		menu.pointerPressed(5, canvas.getHeight() - 2);
		// A press at the top of the screen misses the list: it is not handled and the menu closes.
		assertFalse(menu.pointerPressed(5, 1));
		assertFalse(menu.isOpen);
	}
}
