/**
 * A row that lays its items side by side in the given percents of its width
 */
public final class TableRow extends ComponentContainer
{
	private int[] columns;

	public TableRow(int _id, int _action, int[] _columnPercents)
	{
		super(_id, _action);
		columns = _columnPercents;
	}

	public void layout(int _width, int _height)
	{
		int inner = _width - padding.left - padding.right;
		int x = 0;
		int height = 0;
		for (int i = 0; i < children.size(); i++)
		{
			Component child = getItem(i);
			int w = inner * columns[i] / 100;
			child.layout(w, _height);
			child.setLocation(x, 0);
			x += w;
			if (child.getBounds().height > height) height = child.getBounds().height;
		}
		super.layout(_width, height + padding.top + padding.bottom);
	}
}
