/**
 * An inner decorator that paints nothing: the border around it then draws its edges only
 */
public final class BackgroundPainter extends Decorator
{
	public BackgroundPainter()
	{
		super(null);
	}
}
