/*
 * Paints the wrapped decorator first, then covers the given area with copies of one image region,
 * row by row from its top-left corner, inside a clip that is restored afterwards.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fills the area with one region of an image, repeated
 */
public final class LedDecorator extends Decorator
{
	private Image image;
	private Rect region;

	public LedDecorator(Decorator _inner, Image _image, Rect _region)
	{
		super(_inner);
		image = _image;
		region = _region;
	}

	public void paint(Graphics _g, int _x, int _y, int _w, int _h, int _depth, boolean _focused)
	{
		super.paint(_g, _x, _y, _w, _h, _depth, _focused);
		Rect clip = Rect.fromClip(_g);
		// Tiles step by the region size from the area's corner, so a 10-px-wide region over a
		// 25-px area draws at x 0, 10 and 20, the last copy reaching 5 px past the edge.
		if (new Rect(_x, _y, _w, _h).clipTo(_g, clip, true))
			for (int y = _y; y < _y + _h; y += region.height)
				for (int x = _x; x < _x + _w; x += region.width)
					GraphicsUtil.drawAligned(_g, image, region.x, region.y, region.width, region.height, x, y, 0);
		clip.applyClip(_g);
	}
}
