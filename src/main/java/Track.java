import javax.microedition.lcdui.Graphics;

public final class Track
{
	public int impactTime;
	public int state;
	public int width;
	public int height;
	public int[] segments = new int[0];

	public Track(int _players, int[] _tracks, int _cup) {}
	public void setDifficulty(int _level) {}
	public void begin() {}
	public void restartAfterCrash() {}
	public void addImpact(int _kind, long _x, long _y) {}
	public long groundY(long _x) { return 0; }
	public void tick(int _keys) {}
	public void paint(Graphics _g) {}
	public static String formatTime(long _ms, boolean _a, boolean _b) { return "" + _ms; }
}
