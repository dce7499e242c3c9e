import javax.microedition.lcdui.Graphics;

public final class BorderDecorator extends Decorator
{
	/**
	 * Цвета границы: по одному на каждый рисуемый край
	 * в порядке верх, низ, лево, право; последний — цвет заливки
	 */
	public int[] colors     = null;
	/** Цвета вне фокуса */
	public int[] unfocusedColors = null; 
	/** Действительные края границы */
	public int edgeFlags = 0;
	/** Толщина бордюра */
	public int thickness = 0;
	
	/** Конструктор Border
	 * возможные значения _edge_flags:
	 * 16 рисуется верх
	 * 32 рисуется низ
	 * 4  рисуется лево
	 * 8  рисуется право
	 */
	public BorderDecorator
	(
		final Decorator _inner,
		final int[] _colors,
		int _edgeFlags,
		int _thickness
	)
	{
		super(_inner);
		
		edgeFlags = _edgeFlags;
		thickness = _thickness;
		
		int _colorNumber = 1;
		if ((edgeFlags & Graphics.TOP) != 0) ++_colorNumber;
		if ((edgeFlags & Graphics.BOTTOM) != 0) ++_colorNumber;
		if ((edgeFlags & Graphics.LEFT) != 0) ++_colorNumber;
		if ((edgeFlags & Graphics.RIGHT) != 0) ++_colorNumber;
		
		if (_colors != null && _colorNumber <= _colors.length)
			colors = _colors;
		else
		{
			colors = new int[_colorNumber];
			int i = 0;
			if (_colors != null)
				for (i = 0; i < _colors.length; ++i)
					colors[i] = _colors[i];
			
			for (; i < colors.length; ++i)
				colors[i] = 0xFF00FF;
		}
	}
	
	/**
	 * Определяет уровень
	 */
	public final int getLevel()
	{ return (inner != null ? inner.getLevel() : 2); }
	
	/**
	 * рисует
	 */
	public final void paint
	(
		Graphics _g,
		int _x, int _y,
		int _w, int _h,
		int _depth,
		boolean _focused
	)
	{
		super.paint(_g, _x, _y, _w, _h, _depth, _focused);

		int[] _colors = (_focused || unfocusedColors == null) ? colors : unfocusedColors;
		
		int i = 0;
		// Нарисованы ли верхний и нижний края
		boolean _hasTop = false;
		boolean _hasBottom = false;
		
		if (inner == null) // Нет нижнего декоратора
		{
			// Цвет заливки
			_g.setColor(_colors[_colors.length - 1]);
			// Заливка всей области
			_g.fillRect(_x, _y, _w, _h);
		}
		
		if ((edgeFlags & Graphics.TOP) != 0) // Прорисовка верха
		{
			// Увеличиваем индекс цветов
			i++;
			// Цвет для верх бордюра
			_g.setColor(_colors[0]);
			// Создание прямоугольника
			_g.fillRect(_x, _y, _w, thickness);
			// Верх присутствует
			_hasTop = true;
		}
		
		if ((edgeFlags & Graphics.BOTTOM) != 0)// Прорисовка низа
		{
			// Цвет
			_g.setColor(_colors[i++]);
			// Создание прямоугольника
			_g.fillRect(_x, _y + _h - thickness, _w, thickness);
			// Низ присутствует
			_hasBottom = true;
		}
		
		if ((edgeFlags & Graphics.LEFT) != 0) // Прорисовка лево
		{
			// Цвет
			_g.setColor(_colors[i++]);
			
			if (!_hasTop && !_hasBottom)
				// Создание прямоугольника
				_g.fillRect(_x, _y, thickness, _h);
			else // Есть граница с верхом или низом
				for (int _x_p = 0; _x_p < thickness; _x_p++)
					_g.fillRect(_x + _x_p, _y + (_hasTop ? _x_p : 0) + (_hasTop ? 1 : 0),
						1, _h - _x_p * ((_hasTop ? 1 : 0) + (_hasBottom ? 1 : 0)) - 1);
		}
		
		if ((edgeFlags & Graphics.RIGHT) != 0) // Прорисовка право
		{
			// Цвет
			_g.setColor(_colors[i]);
			
			if (_hasTop || _hasBottom)
				for (int _x_p = 0; _x_p < thickness; _x_p++)
					_g.fillRect(_x + _w - _x_p - 1, _y + (_hasTop ? _x_p : 0), 1,
						_h - _x_p * ((_hasBottom ? 1 : 0) + (_hasTop ? 1 : 0)) - (_hasBottom ? 1 : 0));
			else
				_g.fillRect(_x + _w - thickness, _y, thickness, _h);
		}
	}
}
