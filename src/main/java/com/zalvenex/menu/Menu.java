/*
 * Draws a soft-key bar at the bottom of a MIDP Canvas and handles a popup list of MenuItem entries
 * that can open nested submenus. The bar shows a left and a right label. The popup opens from a
 * soft key or a touch on the bar, and submenus are painted recursively by the same class. The
 * canvas hands paint, keyPressed and pointerPressed calls to this class, which repaints that
 * canvas and sends each chosen item to its CommandListener. The static fields (soft-key codes, bar
 * image, side, enable flag, bar height) are shared by every Menu, so a submenu lays itself out
 * like its parent.
 */
package com.zalvenex.menu;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu {
	/**
	 * Soft-key codes start at -6/-7. checkCode replaces them for all menus once a -21/-22 code
	 * arrives, while CLEAR and BACK stay fixed.
	 */
	public static int KEY_LEFTSOFTKEY=-6, KEY_RIGHTSOFTKEY=-7, KEY_CLEAR=-8, KEY_BACK=-11;
	
	//Alternate Command activated as second Soft Button
	String label = null;
	public boolean	isOpen = false;
	/**
	 * Index into items of the highlighted row. UP/DOWN wrap it around and skip inactive items.
	 */
	int selecteItemIndex = 0;
	public Vector items = new Vector();
	
	Font menuFont = null;
	int menuFontHeight = 0;
	int itemHeight = 0;
	public Canvas currentCanvas=null;
	
	Menu subMenu = null;
	/**
	 * Holds the first priority-1 item outside the list. Its label shows on the second soft key,
	 * and that key fires it directly.
	 */
	MenuItem alternateCommand=null;
	public CommandListener listener = null;
	
	/**
	 * menuWidth only grows, in doOpen, so the popup never narrows after a wider item has been
	 * shown.
	 */
	int menuWidth, menuHeight;	
	
	/**
	 * Position and width of the menuLabel box, set once on the first paint. ys is also the touch
	 * threshold for the bar in pointerPressed.
	 */
	int xs, ys, w;
	String menuLabel = null;
	
	protected boolean isTopLevel = true;
	
	public static Image menuBar = null;
	public static boolean isLeftMenu = true;
	public static int menuBarHeight = 0;
	public static boolean isEnabled = true; 
	
	public Menu(Canvas inC) {
		currentCanvas = inC;	
	}
	
	/**
	 * An item becomes the alternate only if it has priority 1 and no alternate exists yet. Every
	 * other item goes into the list.
	 */
	public void addCommand(MenuItem inCmd) {
		if (alternateCommand == null && inCmd.getPriority()==1)
			setAlternateCommand(inCmd);
		else
		  items.addElement(inCmd);
	}
	
	public void removeCommand(MenuItem inCmd) {
		if (inCmd==alternateCommand) {
			alternateCommand = null;
			label = null;
		} else
		  items.removeElement(inCmd);
	}
	
	/**
	 * The previous alternate is put back into items rather than dropped, so it stays reachable
	 * from the popup.
	 */
	public void setAlternateCommand(MenuItem inCmd) {
		if (alternateCommand != null)
			items.addElement(alternateCommand);
		alternateCommand = inCmd;
		label = inCmd.getLabel();
	}
	
	/**
	 * When menus are disabled, the listener goes straight to the canvas, which then handles its
	 * commands itself.
	 */
	public void setCommandListener(CommandListener l) {
		if (isEnabled)
			listener = l;		
		else
			currentCanvas.setCommandListener(l);
	}
	
	/**
	 * With no items, not even the bar is drawn.
	 */
	public void paint(Graphics g) {
		if (isEnabled && items.size()>0)
		  paint(g, 0, 0, -1);
	}
	
	/**
	 * Draws col1 one pixel right and down, then col2 on top, to form a shadow. For RIGHT-anchored
	 * text the grey box shifts left by the text width: px=100 with width 30 gives x=68, so the box
	 * starts at 66 and is 36 wide.
	 */
	public void drawString(Graphics g, String s, int px, int py, int col1, int col2, int al, boolean back) {
		if (s!=null) {
			if (back) {
				int x=px-2;
				int h=g.getFont().getHeight();
				int size=g.getFont().stringWidth(s);
				g.setColor(0x808080);
				if ((al & Graphics.RIGHT)!=0)
				  x-=size;
				g.fillRoundRect(x-2, py, size+6, h, 5, 5);
				
				g.setColor(0x000000);
				g.drawRoundRect(x-2, py, size+6, h, 5, 5);
			}
			g.setColor(col1);
			g.drawString(s, px+1, py+1, al);
			
			g.setColor(col2);
			g.drawString(s, px, py, al);
		}
	}
	
	/**
	 * level is the submenu depth. A starty of -1 means there is no parent row to align with.
	 */
	public void paint(Graphics g, int level, int startx, int starty) {
		int i;
		// Font metrics and the label box are computed only here, so a menuLabel set after the
		// first paint is never measured.
		if (menuFont==null) {
			menuFont = Font.getDefaultFont();
			menuFontHeight = menuFont.getHeight();
			itemHeight = menuFontHeight+2;
			if (menuLabel!=null) {
				w = g.getFont().stringWidth(menuLabel)+10;
				xs = currentCanvas.getWidth()-10-w;
			}
			ys = currentCanvas.getHeight()-itemHeight-4;
		}
		g.setFont(menuFont);

		//draw MENU taskbar
		boolean drawBack = false;
		if (menuBar!=null) {
			menuBarHeight = menuFontHeight+2;
			int pos=0;
			// Tiles the image from x=0 at least once, until the canvas width is covered.
			do {
				g.drawImage(menuBar, pos, currentCanvas.getHeight()-menuBarHeight-1, Graphics.LEFT | Graphics.TOP);				
				pos += menuBar.getWidth();
			} while(pos<currentCanvas.getWidth());
		} else {
			menuBarHeight = menuFontHeight+2;  
			drawBack = true;
		}		
		
		// A single top-level item shows its own label because doOpen fires it directly.
		String leftCommand = "Menu";
		if (items.size()==1 && isTopLevel)
			leftCommand = ((MenuItem)items.elementAt(0)).getLabel();
		else if (items.size()==0)
			leftCommand = "";
			
		String rightCommand=null;
		if (isOpen) 
			rightCommand = "Cancel";
		else if (label!=null) 
			rightCommand = label;
		
		// With the menu on the right, the two labels swap sides.
		if (!isLeftMenu) {
			String swap = leftCommand;
			leftCommand = rightCommand;
			rightCommand = swap;
		}
		
		drawString(g, rightCommand, currentCanvas.getWidth() - 8, currentCanvas.getHeight()-menuBarHeight+3, 0x666666, 0xFFFFFF, Graphics.RIGHT | Graphics.TOP, drawBack);
		drawString(g, leftCommand, 6, currentCanvas.getHeight()-menuBarHeight+3, 0x666666, 0xFFFFFF, Graphics.LEFT | Graphics.TOP, drawBack);
		
		if (isOpen) {
			// For example, a font height of 14 gives itemHeight 16, so 3 items give menuHeight
			// 3*16+4=52.
			menuHeight = items.size() * itemHeight + 4;
			
			// The popup sits just above the bar, and each submenu level is raised another 4
			// pixels.
			int y = currentCanvas.getHeight()-1-menuHeight-level*4-menuBarHeight;
			int x = 0;
			if (isLeftMenu) {
				x = startx;
				if (x+menuWidth>currentCanvas.getWidth())
					x = currentCanvas.getWidth()-menuWidth;
			} else {
				x = currentCanvas.getWidth()-1-menuWidth-level*3-startx;
				if (x<0) x=0;
			}
			
			// A submenu moves up to its parent's row when that row is higher than the default
			// position.
			if (starty!=-1 && starty<y)
				y = starty;
			
			starty-=20;

			g.setColor(0xffffff);
			g.fillRoundRect(x, y, menuWidth, menuHeight, 2, 2);
			g.setColor(0x666666);
			g.drawRoundRect(x, y, menuWidth, menuHeight, 2, 2);
			g.setColor(0xCCCCCC);
			g.drawRoundRect(x+1, y+1, menuWidth-2, menuHeight-2, 2, 2);

			// These lines draw a second outline one pixel outside the rounded rectangle.
			g.drawLine(x-1, y, x-1, y+menuHeight-1);
			g.drawLine(x+menuWidth, y, x+menuWidth, y+menuHeight-1);
			g.drawLine(x, y-1, x+menuWidth-1, y-1);
			g.drawLine(x, y+menuHeight, x+menuWidth-1, y+menuHeight);

			MenuItem mi;
			int foundy=-1;
			y+=2;
			for(i=0;i<items.size();i++) {
				mi = (MenuItem)items.elementAt(i);
				mi.paint(g, selecteItemIndex==i, x, y, menuWidth);
				// Records the row of the item whose submenu is open, so the submenu can align with
				// it.
				if (subMenu==mi.subMenu)
				  foundy=y;
				y+=itemHeight;
			}
			
			if (subMenu!=null)
			  subMenu.paint(g, level+1, menuWidth, foundy);

		} else if (menuLabel!=null) {
			g.setColor(0xF0F0F0);
			g.fillRoundRect(xs, ys, w, itemHeight, 4, 4);
			g.setColor(0);			
			g.drawString(menuLabel, xs+4, ys+1, Graphics.LEFT | Graphics.TOP);
			
			g.setColor(0x808080);
			g.drawRoundRect(xs, ys, w, itemHeight, 4, 4);
		}
	}

	/**
	 * A single item is fired directly instead of opening a one-row popup. Otherwise the width
	 * becomes the widest item plus 8.
	 */
	private void doOpen() {
		if (items.size()==1) { // if only one element -> direct Click
			if (listener!=null)
				listener.commandAction((Command)items.elementAt(0), currentCanvas);
			return;
		}
		
		isOpen = true;
		MenuItem mi;
		int width;
		for(int i=0;i<items.size();i++) {
			mi = (MenuItem)items.elementAt(i);
			width = mi.getWidth()+8;
			if (menuWidth<width)
				menuWidth = width;
		}		
		
		currentCanvas.repaint();
	}
	
	/**
	 * Returns true when a press opens the menu or picks an item. On a right-side menu, x is
	 * mirrored so the same left-based hit test applies.
	 */
	public boolean pointerPressed(int x, int y) {
		if (!isEnabled) return false;
		
		int py;
		
		if (isOpen) {
			if (subMenu!=null) {
				subMenu.pointerPressed(x, y); // controllare le coordinate
			} else {
				if (!isLeftMenu) 
					x = currentCanvas.getWidth()-x;
				py=currentCanvas.getHeight()-menuHeight-menuBarHeight;
				if (x>=menuWidth || y<=py) {
					isOpen = false;
					return false;
				}
				
				for(int i=0;i<items.size();i++) {
					// Picks the first row whose bottom edge is at or below the touch. For example,
					// with height 320, menuHeight 52 and bar 16, py=252, so y=275 passes row 0
					// (268) and selects row 1 (284).
					if (py+itemHeight>=y) {
						selecteItemIndex = i;
						doAction();
						return true;
					}			
					py+=itemHeight;
				}							
			}
		} else {
			if (y>ys) {
				// A press on the menu side opens the popup. A press on the other side fires the
				// alternate.
				if ((isLeftMenu && x<currentCanvas.getWidth()/2) || (!isLeftMenu && x>currentCanvas.getWidth()/2)) {
					doOpen();		
					currentCanvas.repaint();
					return true;
				} else if (listener!=null && alternateCommand!=null) {
					listener.commandAction(alternateCommand, currentCanvas);
				}
			}
		}

		return false;
	}
	
	/**
	 * Inactive items do nothing. An item with a submenu opens it with the same listener and keeps
	 * this menu open. The listener is told in both cases.
	 */
	private void doAction() {
		MenuItem i = (MenuItem)items.elementAt(selecteItemIndex);

		if (!i.isInactive) {
			if (i.subMenu!=null) {
				subMenu = i.subMenu;
				subMenu.listener = listener;
				subMenu.doOpen();
			} else {
				isOpen = false;
			}
			if (listener!=null)
				listener.commandAction(i, currentCanvas);
		}
	}
	
	public boolean keyPressed(int inKey, int inAction) {	
		if (items.size()==0)
			return false;
		
		// Soft keys lose their game action so they are not taken as navigation, and navigation
		// actions clear the key code so they are not taken as soft keys.
		if (inKey==KEY_LEFTSOFTKEY || inKey==KEY_RIGHTSOFTKEY)
			inAction=0;
		
		if (inAction==Canvas.LEFT || inAction==Canvas.RIGHT || inAction==Canvas.UP || inAction==Canvas.DOWN || inAction==Canvas.FIRE) 
			inKey=0;
		
		inKey=checkCode(inKey);
		
		// checkCode runs before this test, so key codes are still learned while menus are
		// disabled.
		if (!isEnabled) return false;
		
		if (isOpen) {
			// The submenu gets the key first. Once it closes, this menu forgets it, and a FIRE
			// also closes this menu.
			if (subMenu!=null) {
				subMenu.keyPressed(inKey, inAction);
				if (subMenu!=null && !subMenu.isOpen) {
					subMenu = null;
					if (inAction==Canvas.FIRE)
						isOpen = false;
				}
				
				return true;
			}
			
			switch(inAction)
			{
			case Canvas.RIGHT:
			case Canvas.FIRE:
				doAction();							
				currentCanvas.repaint();
				break;

			case Canvas.UP:
				// Steps at least once and wraps around: with 4 items, UP from 0 lands on 3.
				do {
					selecteItemIndex = (selecteItemIndex-1+items.size()) % items.size();
				} while(((MenuItem)items.elementAt(selecteItemIndex)).isInactive);
				currentCanvas.repaint();
				break;

			case Canvas.DOWN:
				do { // poteva essere un while
					selecteItemIndex = (selecteItemIndex+1+items.size()) % items.size();
				} while(((MenuItem)items.elementAt(selecteItemIndex)).isInactive);
				currentCanvas.repaint();
				break;

			case Canvas.LEFT:
				isOpen = false;
				currentCanvas.repaint();
				break;
			}
			
			// Soft keys and CLEAR close the popup after any navigation handling above.
			if (inKey==KEY_RIGHTSOFTKEY || inKey==KEY_LEFTSOFTKEY  || inKey==KEY_CLEAR) {
				isOpen = false;
				currentCanvas.repaint();
			}
			return true;
		} else { // non e open
			// The soft key on the menu side opens the popup, and the other soft key fires the
			// alternate command.
			if (inKey==KEY_LEFTSOFTKEY) {
				if (isLeftMenu) 
					doOpen();
				else if (alternateCommand!=null && listener!=null)
					listener.commandAction(alternateCommand, currentCanvas);				
			} else if (inKey==KEY_RIGHTSOFTKEY) {				
				if (!isLeftMenu) 
					doOpen();
				else if (alternateCommand!=null && listener!=null)
					listener.commandAction(alternateCommand, currentCanvas);				
				return true;
			} else if (inKey==KEY_CLEAR || inKey==KEY_BACK) {
				isOpen = false;
				currentCanvas.repaint();
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * The first -21, or a -22 while the codes are not yet remapped, switches both soft-key codes
	 * for every menu. The key code itself is returned unchanged.
	 */
	public static int checkCode(int keycode) {
		// switch soft key codes to -21/-22 once such a key code is seen
		if (keycode==-21 ||	keycode==-22 && KEY_LEFTSOFTKEY!=-21) {
			KEY_LEFTSOFTKEY = -21;
			KEY_RIGHTSOFTKEY = -22;
		}
		
		return keycode;
	}
}
