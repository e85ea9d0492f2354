/*
 * Holds one menu row that is also a Command and draws itself with the small proportional font
 * chosen at construction. paint draws a grey highlight when selected, then an optional check mark,
 * the label, a rounded badge for the shortcut key and an arrow when a submenu is attached.
 * getWidth reports the width that the label and badge need.
 */
package com.zalvenex.menu;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuItem extends Command {
		private boolean isChecked=false;
		public boolean isInactive=false;
		public Menu subMenu=null;
		char shortKey=0;
		Font f = null;
		
		public MenuItem(String inLabel, int type, int pos) {
			super(inLabel, type, pos);
			f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		} 
		
		public MenuItem(String inLabel, int type, int pos, char c) {
			super(inLabel, type, pos);
			f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			shortKey = c;
		}
		
		public void setShortKey(char c) {
			shortKey = c;		
		}
		
		public void setSubMenu(Menu inMenu) {
			subMenu = inMenu;
			// A submenu attached here is marked as not top level; a null menu throws at this line.
			subMenu.isTopLevel = false;
		}
			
		public void setChecked(boolean inState) {
			isChecked = inState;
		}
		
		public void paint(Graphics g, boolean isSel, int x, int y, int menuw) {
			g.setFont(f);
			// The row is the font height plus 2 pixels, and the highlight fills exactly that.
			int menuHeight = f.getHeight() + 2;

			if (isSel) {
				g.setColor(0xA0A0A0);
				g.fillRect(x+3, y, menuw-5, menuHeight);
			}
			
			g.setColor(0);
			
			int off=0;
			if (isChecked) {
				// The check mark takes the left edge, so the label moves right by 7 pixels.
				off += 7;
				g.drawLine(x+4, y+5, x+6, y+9);
				g.drawLine(x+6, y+9, x+9, y+1);
			}
			
			if (isInactive)
				g.setColor(0x808080);
			g.drawString(getLabel(), off+x+4, y+1, Graphics.LEFT | Graphics.TOP);
			
			// A shortKey of 0 means no shortcut, so no badge is drawn.
			if (shortKey!=0) {
				// The badge width comes from the width of "#" plus 4, whatever the key character
				// is.
				int width=f.stringWidth("#")+4;
				g.setColor(0xFFFFFF);
				g.fillRoundRect(x+menuw-width-4, y+1, width, f.getHeight(), 4, 4);
				
				if (isSel)
					g.setColor(0x000000);
				else
					g.setColor(0x979797);
				
				g.drawRoundRect(x+menuw-width-4, y+1, width, f.getHeight()-1, 4, 4);
				
				// ombra
				g.setColor(0xB5B5B5);
				g.drawLine(x+menuw-width-3, y+f.getHeight()-1, x+menuw-5, y+f.getHeight()-1);
				g.setColor(0xD7D7D7);
				g.drawLine(x+menuw-width-3, y+f.getHeight()-2, x+menuw-5, y+f.getHeight()-2);
				
				g.setColor(0x000000);
				g.drawChar(shortKey, x+menuw-width-1, y+2, Graphics.LEFT | Graphics.TOP);
			}
			
			if (subMenu!=null) {
				if (isSel)
					g.setColor(0x000000);
				else
					g.setColor(0x979797);
				g.fillTriangle(x+menuw-8, y+2, x+menuw-8+6, y+2+4, x+menuw-8, y+2+8);
				
			}
			
			
		}
	
		public int getWidth() {
			int res;
			res=f.stringWidth(getLabel());
			if (shortKey!=0) {
				// This adds 6 pixels of badge padding plus the key's width; for example, a
				// 40-pixel label with a 5-pixel key gives 51.
				res+=6+f.charWidth(shortKey);
			}
			return res;
		}
	}
