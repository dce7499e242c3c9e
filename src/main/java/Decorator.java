/*
 * Base of a decorator chain: painting and level queries pass down to the wrapped inner decorator,
 * when there is one.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Decorator
{
	public Decorator inner = null;
	
	public Decorator(final Decorator _inner)
	{
		inner = _inner;
	}
	
	public int getLevel()
	{
		// With no inner decorator, the level is 3.
		return inner != null ? inner.getLevel() : 3;
	}

	public void paint(
		Graphics _g,
		int _x, int _y,
		int _w, int _h,
		int _depth,
		boolean _focused
	)
	{
		if(inner != null)
			inner.paint(_g, _x, _y, _w, _h, _depth, _focused);
	}
}
