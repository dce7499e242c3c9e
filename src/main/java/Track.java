import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The race: its course, the runs of each player on each of its tracks, the clock and the end.
 * A course file holds one line a segment of 20 px: the ground height, and + or - for a gate
 * to be passed on that side.
 */
public final class Track extends MathUtil
{
	/** Ms of the start and of the result of a run */
	private static final int START_TIME = 1500;
	private static final int RESULT_TIME = 3000;
	/** Where the skier starts; segments after the finish line */
	private static final int START_X = 100;
	private static final int RUNOUT = 20;
	/** Order of the single races and of the cups, as the menus unlock them */
	private static final int[] RACES = {206, 209, 207, 2010, 208, 2011};
	private static final int[] CUPS = {2012, 2013, 2014, 2015};

	/** Ms the view shakes */
	public int impactTime = 0;
	/** 0 start, 1 racing, 4 finished */
	public int state = 0;
	/** The view */
	public int width;
	public int height;
	/** Ground height (low 16 bits) and gate flags (bits 16-19), one each 20 px */
	public int[] segments;

	private Skier skier;
	private int players;
	private int[] tracks;
	private int cup;
	/** Run now: player run % players on track run / players */
	private int run = 0;
	private String[] names;
	private long[] totals;
	/** Ms of the run now, and since its state began */
	private long clock = 0;
	private long stateTime = 0;
	/** Ms added for each fall */
	private int penalty = 0;
	private int finishX;
	/** Snow thrown up: fixed x, y, dx, dy and ticks left */
	private long[][] flakes = new long[16][5];
	private Random random = new Random();

	public Track(int _players, int[] _tracks, int _cup)
	{
		players = _players;
		tracks = _tracks;
		cup = _cup;
		width = DeviceContext.screenWidth;
		height = DeviceContext.screenHeight;
		Engine engine = Engine.get();
		names = new String[players];
		for (int i = 0; i < players; i++)
			names[i] = players == 1 ? engine.defaultNames[0] : engine.savedNames[i];
		totals = new long[players];
		skier = new Skier(this);
		begin();
	}

	public void setDifficulty(int _level)
	{
		skier.setHard(_level >= 2);
		penalty = _level * 1000;
	}

	/**
	 * Starts the run now again
	 */
	public void begin()
	{
		int id = tracks[run / players];
		segments = loadCourse(AlpineMain.getTrackFile(id), AlpineMain.getTrackVariant(id) == 1);
		finishX = (segments.length - RUNOUT) * 20;
		skier.reset(START_X, 0, true);
		skier.frozen = true;
		skier.airState = 0;
		skier.flipping = false;
		skier.extraDamping = 0;
		clock = 0;
		stateTime = 0;
		state = 0;
	}

	/**
	 * A course file's segments; only a slalom keeps its gates
	 */
	private static int[] loadCourse(String _name, boolean _gates)
	{
		String[] lines = DeviceContext.readLines("/" + _name + ".trk");
		int[] course = new int[lines.length < 2 ? 2 : lines.length];
		for (int i = 0; i < lines.length; i++)
		{
			String text = lines[i];
			int flags = text.endsWith("+") ? 5 : text.endsWith("-") ? 10 : 0;
			if (flags != 0) text = text.substring(0, text.length() - 1).trim();
			course[i] = Integer.parseInt(text) | (_gates ? flags << 16 : 0);
		}
		return course;
	}

	private int groundAt(int _segment)
	{
		if (_segment < 0) _segment = 0;
		if (_segment >= segments.length) _segment = segments.length - 1;
		return segments[_segment] & 0xFFFF;
	}

	/**
	 * The ground's fixed y under a fixed x
	 */
	public long groundY(long _x)
	{
		int i = toInt(_x) / 20;
		long along = _x - toFixed(i * 20);
		long y1 = toFixed(groundAt(i));
		return y1 + (toFixed(groundAt(i + 1)) - y1) * along / toFixed(20);
	}

	public void restartAfterCrash()
	{
		clock += penalty;
	}

	/**
	 * Snow thrown up at a fixed place
	 */
	public void addImpact(int _kind, long _x, long _y)
	{
		for (int i = 0; i < flakes.length; i++)
			if (flakes[i][4] <= 0)
			{
				flakes[i][0] = _x;
				flakes[i][1] = _y;
				flakes[i][2] = (random.nextInt() >> 14) * _kind;
				flakes[i][3] = -Math.abs(random.nextInt() >> 14) * _kind;
				flakes[i][4] = 12;
				return;
			}
	}

	/**
	 * One tick of DeviceContext.TICK ms with the keys held, as component key bits
	 */
	public void tick(int _keys)
	{
		stateTime += DeviceContext.TICK;
		if (impactTime > 0) impactTime -= DeviceContext.TICK;
		for (int i = 0; i < flakes.length; i++)
			if (flakes[i][4] > 0)
			{
				flakes[i][4]--;
				flakes[i][0] += flakes[i][2];
				flakes[i][1] += flakes[i][3];
				flakes[i][3] += 16384;
			}
		if (state == 0)
		{
			if (stateTime < START_TIME) return;
			state = 1;
			stateTime = 0;
			skier.frozen = false;
			skier.shiftPoints(2);
		}
		int keys = 0;
		if (state == 1)
		{
			clock += DeviceContext.TICK;
			// right tucks, left brakes (and both tilt in the air), up and down steer, fire switches side
			if ((_keys & 0x20) != 0) keys |= 8;
			if ((_keys & 4) != 0) keys |= 4;
			if ((_keys & 2) != 0) keys |= 32;
			if ((_keys & 0x40) != 0) keys |= 64;
			if ((_keys & 0x100) != 0) keys |= 1;
		}
		skier.update(keys);
		int[] points = skier.getPoints();
		for (int j = 0; j < points.length; j++)
		{
			// past the ends the first and last segments go on
			int i = (points[j] >> 16) / 20;
			if (i < 0) i = 0;
			if (i > segments.length - 2) i = segments.length - 2;
			skier.tryMoveJoint(j, i * 20, groundAt(i), i * 20 + 20, groundAt(i + 1), segments[i]);
		}
		skier.solveConstraints();
		if (state == 1 && skier.getCenterXPixel() >= finishX && !skier.ragdoll)
		{
			// the finish line: the clock stops, the crowd cheers, the skier brakes
			state = 4;
			stateTime = 0;
			totals[run % players] += clock;
			skier.airState = 1;
			skier.flipping = true;
			skier.extraDamping = -ratio(30L, 1000L);
			AlpineMain.startSound(AlpineMain.fanSound, 1);
		}
		else if (state == 4 && stateTime >= RESULT_TIME)
			next();
	}

	/**
	 * The next run, or the end of the race
	 */
	private void next()
	{
		if (++run < players * tracks.length)
		{
			begin();
			return;
		}
		Engine engine = Engine.get();
		int id = cup != -1 ? cup : tracks[0];
		if (id != 2016 && id != 2017)
		{
			int slot = AlpineMain.getTrackSlot(id);
			for (int p = 0; p < players; p++)
				insertTime(engine.bestTimes[slot], engine.bestNames[slot], totals[p], names[p]);
		}
		if (cup == -1 && indexOf(RACES, id) == engine.racesFinished)
			engine.racesFinished++;
		if (cup != -1 && indexOf(CUPS, id) == engine.cupsFinished)
			engine.cupsFinished++;
		engine.save();
		if (id == 2016 || id == 2017)
			AlpineMain.instance.navigateTo(-1, 71);
		else
			AlpineMain.instance.navigateTo(id, 52);
	}

	private static int indexOf(int[] _ids, int _id)
	{
		for (int i = 0; i < _ids.length; i++)
			if (_ids[i] == _id) return i;
		return -1;
	}

	/**
	 * Puts a time in its place in a table, if it is good enough
	 */
	private static void insertTime(long[] _times, String[] _names, long _time, String _name)
	{
		int i = _times.length - 1;
		if (_time >= _times[i]) return;
		for (; i > 0 && _times[i - 1] > _time; i--)
		{
			_times[i] = _times[i - 1];
			_names[i] = _names[i - 1];
		}
		_times[i] = _time;
		_names[i] = _name;
	}

	/**
	 * m:ss.hh; tenths: m:ss.h; plus: a leading +
	 */
	public static String formatTime(long _ms, boolean _tenths, boolean _plus)
	{
		StringBuffer text = new StringBuffer();
		if (_plus) text.append('+');
		long seconds = _ms / 1000;
		text.append(seconds / 60).append(seconds % 60 < 10 ? ":0" : ":").append(seconds % 60).append('.');
		long hundredths = _ms % 1000 / 10;
		if (_tenths)
			text.append(hundredths / 10);
		else
			text.append(hundredths < 10 ? "0" : "").append(hundredths);
		return text.toString();
	}

	public void paint(Graphics _g)
	{
		_g.setClip(0, 0, width, height);
		long ox = toFixed(width / 3) - skier.getCenterX();
		long oy = toFixed(height * 2 / 5) - skier.getCenterY();
		if (impactTime > 0)
		{
			ox += random.nextInt() >> 14;
			oy += random.nextInt() >> 14;
		}
		int dx = toInt(ox);
		int dy = toInt(oy);
		GraphicsUtil.fillGradient(_g, 0, 0, width, height, 1193215, 10140927, 2, 16);
		int first = -dx / 20 - 1;
		if (first < 0) first = 0;
		for (int i = first; i * 20 + dx < width + 20; i++)
		{
			int x1 = i * 20 + dx;
			int y1 = groundAt(i) + dy;
			int y2 = groundAt(i + 1) + dy;
			_g.setColor(0xF4F8FF);
			_g.fillTriangle(x1, y1, x1 + 20, y2, x1 + 20, height);
			_g.fillTriangle(x1, y1, x1, height, x1 + 20, height);
			if (i % 4 == 0)
			{
				AlpineMain.slopeSprites.setFrame(i / 4 % 2);
				AlpineMain.slopeSprites.setPosition(x1 + 10, (y1 + y2) / 2 + 14);
				AlpineMain.slopeSprites.draw(_g);
			}
			_g.setColor(0x8090A0);
			_g.drawLine(x1, y1, x1 + 20, y2);
			int flags = i < segments.length ? segments[i] >> 16 : 0;
			if (flags != 0 || i % 25 == 12 || i * 20 == finishX)
			{
				// gates (passed below + gates, above - gates); trees beside the course; the finish
				AlpineMain.objectsSprites.setFrame(flags == 5 ? 0 : flags == 10 ? 1 : i * 20 == finishX ? 3 : 2);
				AlpineMain.objectsSprites.setPosition(x1, y1 - 12 - (flags == 0 && i * 20 != finishX ? 30 : 0));
				AlpineMain.objectsSprites.draw(_g);
				if (flags != 0)
				{
					// the gate's pole in its colour, red or blue, on the middle of the slope
					_g.setColor(flags == 5 ? 0xC70505 : 0x1040C0);
					_g.fillRect(x1 - 1, y1 - 24, 3, 24);
				}
			}
		}
		_g.setClip(0, 0, width, height);
		_g.setColor(0xFFFFFF);
		for (int i = 0; i < flakes.length; i++)
			if (flakes[i][4] > 0)
				_g.fillRect(toInt(flakes[i][0]) + dx, toInt(flakes[i][1]) + dy, 2, 2);
		skier.draw(_g, ox, oy);
		_g.setClip(0, 0, width, height);
		// clock and speed
		GraphicsUtil.drawAligned(_g, AlpineMain.ledImage, 0, 0, AlpineMain.ledImage.getWidth(), AlpineMain.ledImage.getHeight(), 2, 2, 20);
		GraphicsUtil.drawAligned(_g, AlpineMain.timelogoImage, 0, 0, AlpineMain.timelogoImage.getWidth(), AlpineMain.timelogoImage.getHeight(), 2, 2, 20);
		AlpineMain.highlightTheme.drawText(_g, formatTime(clock, true, false), 4 + AlpineMain.timelogoImage.getWidth(), 3, 20);
		AlpineMain.dimTheme.drawText(_g, toInt(skier.deviation) + " km/h", width - 3, 3, 24);
		if (state == 0)
		{
			String[] lines = {AlpineMain.getTrackName(tracks[run / players]), names[run % players]};
			AlpineMain.drawSpeechBubble(_g, 10, height / 2 - 60, width - 20, 40, lines, 0, AlpineMain.theme, true, 1);
		}
		else if (state == 4)
		{
			String[] lines = new String[players];
			for (int p = 0; p < players; p++)
				lines[p] = names[p] + " " + formatTime(totals[p], false, false);
			AlpineMain.drawSpeechBubble(_g, 10, 24, width - 20, height / 2, lines, 0, AlpineMain.dimTheme, false, run % players);
		}
	}
}
