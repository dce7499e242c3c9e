import javax.microedition.lcdui.Graphics;

public final class TextItem extends Component
{
	/** Текст */
	public String text = null;
	/** Рендерер текста */
	public TextRenderer renderer = null;
	/** Альтернативный рендерер */
	public TextRenderer altRenderer = null;
	/** Выравнивание */
	public int alignment = 0;
	/** Область, занимаемая текстом */
	public Rect textRect = null;
	/** Флаг прокручиваемого текста */
	public boolean scrolling = false;
	/** Флаг обратного хода текста */
	public boolean scrollBack = true;
	/** Флаг паузы прокрутки */
	public boolean paused = true;
	/** Счетчик времени */
	public long elapsed = 0;
	/** Смещение */
	public int scrollOffset = 0;
	
	/**
	 * Конструктор
	 */
	public TextItem(
		int _id, int _action,
		String _text,
		TextRenderer _renderer,
		int _alignment
	)
	{
		super(_id, _action);
		
		text = _text;
		renderer = _renderer;
		alignment = _alignment;
	}
	
	/**
	 * Устанавливает альтернативный рендерер
	 */
	public final void setAltRenderer(TextRenderer _renderer)
	{
		altRenderer = _renderer;
		// Компонент помечается готовым
		ready = true;
	}
	
	/**
	 * Вычисление публикуемого состояния
	 */
	private void refreshState()
	{
		// Если установлен декоратор и его уровень == 2 
		setState(decor != null && decor.getLevel() == 2 ? 2 : 3);
	}
	
	/**
	 * Устанавливает активен компонент или нет
	 */
	public final void setActive(boolean _active)
	{
		super.setActive(_active);
		if(ready)
		{
			refreshState();
			
			if(active && host != null)
				host.onFocusChanged(id, action);
		}
		
		elapsed     = 0;
		scrollOffset = 0;
	}
	
	/**
	 * отрисовка компонента
	 */
	public final void paint(Graphics _g)
	{
		super.paint(_g);
		if (area.clipTo(_g, null, true)) // маска вывода
		{
			// Активен или нет рендерер альтернативный
			if (active || altRenderer == null)
				renderer.drawText(
					_g, text,
					textRect.x + scrollOffset,
					textRect.y,
					Graphics.LEFT | Graphics.TOP
				);
			else
				altRenderer.drawText(
					_g, text,
					textRect.x + scrollOffset,
					textRect.y, 
					Graphics.LEFT | Graphics.TOP
				);
		}
	}
	
	/**
	 * Тик
	 */
	public final void update(long _delta, long _time)
	{
		if (scrolling && active) // бегущая строка
			if (!paused) // вне паузы
			{
				// Скорость прокрутки: 2 пикселя за 300 мс
				elapsed += _delta;
				int _offset = (int) (2 * elapsed / 300);
				elapsed -= (300 * _offset) / 2;
				
				if (scrollBack) // прокрутка влево
					if ((scrollOffset -= _offset) + textRect.width < area.width - 1)
					{
						scrollBack   = false;
						scrollOffset = area.width - textRect.width - 1; // Конец текста у правого края
						paused       = true;
						elapsed      = 0;
					}
					else ;
				else // прокрутка вправо
					if ((scrollOffset += _offset) > 0)
					{
						scrollBack   = true;
						scrollOffset = 0;
						paused       = true;
						elapsed      = 0;
					}
				
				refreshState();
			}
			else // во время паузы
			{
				// пауза длится 1500 мс
				elapsed += _delta;
				if (elapsed > 1500)
				{
					elapsed = 0;
					paused  = false;
				}
			}
	}
	
	/**
	 * Разметка компонента
	 */
	public final void layout(
		int _width,
		int _height
	)
	{
		textRect = new Rect
		(
			padding.left, padding.top,
			renderer.measureText(text),
			renderer.lineHeight
		);
		
		bounds.width  = _width;
		bounds.height = textRect.height + padding.top + padding.bottom;
		
		area = padding.inset(0, 0, bounds.width, bounds.height);
		
		if (textRect.width > area.width)
		{
			scrolling = true;
			alignment = Graphics.LEFT;
		}
		
		if ((alignment & Graphics.HCENTER) != 0)
			textRect.x = (bounds.width - textRect.width) / 2;
		else if ((alignment & Graphics.RIGHT) != 0)
			textRect.x = bounds.width - textRect.width - padding.right - 1;
	}
}
