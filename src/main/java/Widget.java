/*
 * Interface for an on-screen element that can be sized, positioned, shown, hidden, updated with a
 * time delta and painted onto a Graphics.
 */
import javax.microedition.lcdui.Graphics;

public abstract interface Widget
{
	public abstract void setSize(int _width, int _height);
	
	public abstract void onShow();
	
	public abstract boolean isVisible();
	
	public abstract int getWidth();
	
	public abstract int getHeight();
	
	public abstract void update(long _delta, long _time);
	   
	public abstract void paint(Graphics _g);
	
	public abstract void setPosition(int _x, int _y);
	
	public abstract void onHide();
}
