/**
 * Отступы
 */
public final class Insets
{
	/** Левый отступ */
	public int left   = 0;
	/** Правый отступ */
	public int right  = 0;
	/** Верхний отступ */
	public int top    = 0;
	/** Нижний отступ */
	public int bottom = 0;
	
	public Insets() {}
	
	/**
	 * Конструктор
	 */
	public Insets
	(
		int _top, int _bottom,
		int _left, int _right
	)
	{
		left   = _left;
		right  = _right;
		top    = _top;
		bottom = _bottom;
		
		if (left < 0)   left   = -left;
		if (right < 0)  right  = -right;
		if (top < 0)    top    = -top;
		if (bottom < 0) bottom = -bottom;
	}
	
	/**
	 * Перемещает область на значения отступа
	 */
	public final Rect inset
	(
		int _x, int _y,
		int _w, int _h
	)
	{
		return new Rect(_x + left,
			_y + top,
			_w - left - right,
			_h - top - bottom);
	}
}
