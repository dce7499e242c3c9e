import javax.microedition.lcdui.Graphics;

/**
 * Прямоугольник
 */
public final class Rect
{
	/** Положение по горизонтали */
	public int x      = 0;
	/** Положение по вертикали */
	public int y      = 0;
	/** Ширина прямоугольника */
	public int width  = 0;
	/** Высота прямоугольника */
	public int height = 0;

	public Rect() {}

	/**
	 * Конструктор прямоугольника по положению и размерам;
	 * отрицательный размер откладывается в обратную сторону
	 * @param _x X угла
	 * @param _y Y угла
	 * @param _w Ширина
	 * @param _h Высота
	 */
	public Rect
	(
		int _x, int _y,
		int _w, int _h
	)
	{
		if (_w > 0)
		{
			x      = _x;
			width  = _w;
		}
		else
		{
			x      = _x + _w;
			width  = -_w;
		}

		if (_h > 0)
		{
			y      = _y;
			height = _h;
		}
		else
		{
			y      = _y + _h;
			height = -_h;
		}
	}

	/**
	 * Определяет связь с другим прямоугольником
	 * @param _ox X другого прямоугольника
	 * @param _oy Y другого прямоугольника
	 * @param _ow Ширина другого прямоугольника
	 * @param _oh Высота другого прямоугольника
	 * @param _usePosition Учитывать x и y
	 * @return true, если связан
	 */
	private boolean intersectsRaw(
		int _ox, int _oy,
		int _ow, int _oh,
		boolean _usePosition
	)
	{
		return _usePosition && x < _ox + _ow && x + width > _ox && y < _oy + _oh && y + height > _oy
		|| !_usePosition && 0 < _ox + _ow && 0 + width > _ox && 0 < _oy + _oh && 0 + height > _oy;
	}

	/**
	 * Определяет связь с другим прямоугольником
	 * @param _other Другой прямоугольник
	 * @param _usePosition Учитывать x и y
	 * @return true, если связан
	 */
	public final boolean intersects(final Rect _other, boolean _usePosition)
	{ return intersectsRaw(_other.x, _other.y, _other.width, _other.height, _usePosition); }

	/**
	 * Находит зону пересечения с другим прямоугольником
	 * @param _ox X другого прямоугольника
	 * @param _oy Y другого прямоугольника
	 * @param _ow Ширина другого прямоугольника
	 * @param _oh Высота другого прямоугольника
	 * @param _usePosition Учитывать x и y
	 * @return Прямоугольник зоны пересечения или NULL,
	 * если пересечения нулевые
	 */
	public final Rect intersection
	(
		int _ox, int _oy,
		int _ow, int _oh,
		boolean _usePosition
	)
	{
		int _ax = _usePosition ? this.x : 0;
		int _ay = _usePosition ? this.y : 0;
		int _rx = ( _ax < _ox ? _ox : _ax );
		int _ry = ( _ay < _oy ? _oy : _ay );
		int _rw = (
			_ax + this.width < _ox + _ow
			? _ax + this.width
			: _ox + _ow
		) - _rx;
		int _rh = (
			_ay + this.height < _oy + _oh
			? _ay + this.height
			: _oy + _oh
		) - _ry;

		return (_rw > 0 && _rh > 0 ? new Rect(_rx, _ry, _rw, _rh) : null);
	}

	/**
	 * Находит зону пересечения с другим прямоугольником
	 * @param _other Другой прямоугольник
	 * @param _usePosition Учитывать x и y
	 * @return Прямоугольник зоны пересечения
	 */
	public final Rect intersection(Rect _other, boolean _usePosition)
	{ return intersection(_other.x, _other.y, _other.width, _other.height, _usePosition); }

	/**
	 * Определяет, содержит ли данный прямоугольник другой
	 * @param _ox X другого прямоугольника
	 * @param _oy Y другого прямоугольника
	 * @param _ow Ширина другого прямоугольника
	 * @param _oh Высота другого прямоугольника
	 * @param _usePosition Учитывать x и y
	 * @return true или false
	 */
	private boolean containsRaw
	(
		int _ox, int _oy,
		int _ow, int _oh,
		boolean _usePosition
	)
	{
		return _usePosition && x <= _ox && x + width >= _ox + _ow
			&& y <= _oy && y + height >= _oy + _oh
		|| !_usePosition &&   0 <= _ox && 0 + width >= _ox + _ow
			&& 0 <= _oy && 0 + height >= _oy + _oh;
	}

	/**
	 * Определяет, содержит ли данный прямоугольник другой
	 * @param _other Другой прямоугольник
	 * @param _usePosition Учитывать x и y
	 * @return true или false
	 */
	public final boolean contains(final Rect _other, boolean _usePosition)
	{ return containsRaw(_other.x, _other.y, _other.width, _other.height, _usePosition); }

	/**
	 * Устанавливает графику границы отсечения
	 * @param _g Графика
	 */
	public final void applyClip(Graphics _g)
	{ _g.setClip(x, y, width, height); }

	/**
	 * Устанавливает графику границы отсечения по пересечению с другим прямоугольником
	 * @param _g Графика
	 * @param _other Другой прямоугольник или null для текущей области отсечения
	 * @param _usePosition Учитывать x и y
	 * @return true, если пересечение не пустое, и false в противном случае
	 */
	public final boolean clipTo(
		Graphics _g,
		Rect _other,
		boolean _usePosition
	)
	{
		int _ox = 0;
		int _oy = 0;
		int _ow = 0;
		int _oh = 0;

		if (_other != null)
		{
			_ox = _other.x;
			_oy = _other.y;
			_ow = _other.width;
			_oh = _other.height;
		}
		else
		{
			_ox = _g.getClipX();
			_oy = _g.getClipY();
			_ow = _g.getClipWidth();
			_oh = _g.getClipHeight();
		}

		int _ax = _usePosition ? this.x : 0;
		int _ay = _usePosition ? this.y : 0;
		int _rx = ( _ax < _ox ? _ox : _ax );
		int _ry = ( _ay < _oy ? _oy : _ay );
		int _rw = (
			_ax + this.width < _ox + _ow
			? _ax + this.width
			: _ox + _ow
		) - _rx;
		int _rh = (
			_ay + this.height < _oy + _oh
			? _ay + this.height
			: _oy + _oh
		) - _ry;
		if (_rw > 0 && _rh > 0)
		{
			_g.setClip(_rx, _ry, _rw, _rh);
			return true;
		}

		return false;
	}

	/**
	 * Создает прямоугольник из границы из определенной графики
	 * @param _g Графика
	 * @return Прямоугольник из графики
	 */
	public static final Rect fromClip(final Graphics _g)
	{
		return new Rect
		(
			_g.getClipX(),
			_g.getClipY(),
			_g.getClipWidth(),
			_g.getClipHeight()
		);
	}
}
