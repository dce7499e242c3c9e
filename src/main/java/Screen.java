/**
 * A whole screen: the container that is shown now and gets the ticks and keys
 */
public abstract class Screen extends ComponentContainer
{
	/** The screen shown now, null while a race runs */
	public static Screen current = null;
	/** The screen's id, handed to the host with its commands */
	public int screenId;

	public Screen(int _screenId, int _action)
	{
		super(_screenId, _action);
		screenId = _screenId;
	}

	/**
	 * Lays the screen out to the canvas size and makes it current
	 */
	public static void show(Screen _screen, int _mode)
	{
		_screen.layout(DeviceContext.screenWidth, DeviceContext.screenHeight);
		current = _screen;
	}
}
