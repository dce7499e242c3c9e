/*
 * Builds tracks directly and ticks and paints them by hand, as the game loop would. It checks
 * finishing, slalom gates, falls, jumps, a two-player cup, bonus runs and time formatting. Only
 * the first test starts a race through the menus with real keys, to check pause, resume and
 * restart. Tests run in name order on one MIDlet and share the engine, so unlock and table fields
 * carry from one test to the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest
{
	/**
	 * Off-screen image the size of the phone screen. Every manual paint call draws into it.
	 */
	private static Image view;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.toMainMenu(false);
		view = Image.createImage(DeviceContext.screenWidth, DeviceContext.screenHeight);
	}

	/**
	 * getDeclaredField searches only the object's own class, so the named field must be declared
	 * there and not in a superclass.
	 */
	private static Object field(Object _object, String _name) throws Exception
	{
		Field f = _object.getClass().getDeclaredField(_name);
		f.setAccessible(true);
		return f.get(_object);
	}

	private static Skier skier(Track _track) throws Exception
	{
		return (Skier) field(_track, "skier");
	}

	private static long clock(Track _track) throws Exception
	{
		return ((Long) field(_track, "clock")).longValue();
	}

	/** Keys that tuck and steer to the side of the next gate */
	private static int steer(Track _track) throws Exception
	{
		// Segments are 20 px wide, as the reset at gate * 20 shows, so one past the skier's
		// segment is the first that can lie ahead. For example, at x = 130 the scan starts at
		// segment 7.
		int i = skier(_track).getCenterXPixel() / 20 + 1;
		for (; i < _track.segments.length; i++)
			if ((_track.segments[i] >> 16) != 0)
				return 0x20 | ((_track.segments[i] >> 16) == 5 ? 0x40 : 2);
		return 0x20;
	}

	/** Ticks a race as the loop does until it hands back to the menus; counts the falls */
	private static int race(Track _track, boolean _steer, int _keys) throws Exception
	{
		Screen menu = Screen.current;
		int falls = 0;
		boolean down = false;
		// Stops when the race puts another screen in place of the menu, or after 20000 ticks. The
		// assertion below then reports a race that never ended.
		for (int i = 0; i < 20000 && Screen.current == menu; i++)
		{
			_track.tick(_steer ? steer(_track) : _keys);
			_track.paint(view.getGraphics());
			// A fall counts once, on the tick ragdoll turns true, not on every tick it lasts.
			if (skier(_track).ragdoll && !down) falls++;
			down = skier(_track).ragdoll;
		}
		assertTrue("the race ended", Screen.current != menu);
		return falls;
	}

	@Test
	public void aRaceStartsFromItsListAndPausesResumesAndRestarts() throws Exception
	{
		// With askName off, one player goes straight to the mode list.
		Engine.get().askName = false;
		AlpineMain.instance.navigateTo(-1, 41);
		Phone.ticks(1);
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		// These keys pick one player, single race and the first race. While a race runs there is
		// no current screen.
		Phone.action(Canvas.FIRE);
		assertNull(Screen.current);
		Thread.sleep(2500);
		Phone.key(Phone.SOFT_RIGHT);
		assertTrue(Phone.shown().contains("|Resume|Restart|Play|"));
		// The pause menu keeps the running track in AlpineMain's pausedTrack. Its clock is what
		// the following asserts compare.
		Track track = (Track) field(AlpineMain.instance, "pausedTrack");
		long paused = clock(track);
		assertTrue(paused > 0);
		Phone.ticks(5);
		assertEquals("the clock stops in the menu", paused, clock(track));
		Phone.action(Canvas.FIRE);
		assertNull(Screen.current);
		Phone.ticks(5);
		assertTrue(clock(track) > paused);
		// The left soft key, DOWN and FIRE pick Restart, which must reset both the clock and the
		// state to 0.
		Phone.key(Phone.SOFT_LEFT);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		assertEquals(0, clock(track));
		assertEquals(0, track.state);
		Phone.key(Phone.SOFT_LEFT);
	}

	@Test
	public void bAFinishedRaceKeepsItsTimeUnlocksTheNextAndShowsItsTable() throws Exception
	{
		// Starting from zero finished races, the finish must unlock exactly one race.
		Engine.get().racesFinished = 0;
		Track track = new Track(1, new int[] {206}, -1);
		// Holding 0x20 all the way, the downhill must finish without a fall, ending in state 4.
		assertEquals(0, race(track, false, 0x20));
		assertEquals(4, track.state);
		long time = clock(track);
		// The clock counts milliseconds, as formatTime(65300) giving 1:05.30 shows, so the run
		// must take between 10 s and 60 s.
		assertTrue(time > 10000 && time < 60000);
		// Reloading the engine from the store checks what was saved, not only what is in memory.
		Engine.instance = null;
		Engine engine = Engine.get();
		assertEquals(time, engine.bestTimes[0][0]);
		// The new time takes rank 0 under the player's default name and pushes HEIDI down to rank
		// 1.
		assertEquals(engine.defaultNames[0], engine.bestNames[0][0]);
		assertEquals("HEIDI", engine.bestNames[0][1]);
		assertEquals(1, engine.racesFinished);
		assertTrue(Phone.shown().contains("|Downhill||Name|Time|1|" + engine.defaultNames[0] + "|" + Track.formatTime(time, false, false) + "|2|HEIDI|"));
	}

	@Test
	public void cASlalomGateOnTheWrongSideThrowsTheSkierAndSteeringPassesThem() throws Exception
	{
		Track track = new Track(1, new int[] {209}, -1);
		// Holding straight keys on the slalom must fall at least once on a gate.
		assertTrue(race(track, false, 0x20) > 0);
		int gate = 0;
		while ((track.segments[gate] >> 16) == 0)
			gate++;
		// Puts the skier at the first gate's x, its segment index times 20. Spin is expected
		// positive for gate value 5 and negative for other gates.
		skier(track).reset(gate * 20, 0, false);
		assertEquals("put back before a gate, the skier turns to its side", (track.segments[gate] >> 16) == 5 ? 1 : -1, Long.signum(skier(track).spin));
		track = new Track(1, new int[] {209}, -1);
		// Steering a new track to each gate's side must pass every gate without a fall.
		assertEquals(0, race(track, true, 0));
	}

	@Test
	public void dAFallRestartsOnTheCourseAndCostsTheLevelsTime() throws Exception
	{
		Track track = new Track(1, new int[] {209}, -1);
		// With no keys at level 3, the skier falls. The fall's x is noted, and the loop ticks
		// until the skier is up again.
		track.setDifficulty(3);
		Skier skier = skier(track);
		while (!skier.ragdoll)
		{
			track.tick(0);
			track.paint(view.getGraphics());
		}
		long x = skier.getCenterXPixel();
		while (skier.ragdoll)
		{
			track.tick(0);
			track.paint(view.getGraphics());
		}
		long fallen = clock(track);
		track.tick(0);
		// Once up, the clock grows by exactly one TICK per tick, and the skier restarts within 40
		// px of where it fell.
		assertEquals(DeviceContext.TICK, clock(track) - fallen);
		assertTrue(Math.abs(skier.getCenterXPixel() - x) < 40);
		// A second fall at level 0 must leave the track in state 1 once the skier is up.
		track.setDifficulty(0);
		while (!skier.ragdoll)
			track.tick(0);
		while (skier.ragdoll)
			track.tick(0);
		assertTrue(track.state == 1);
	}

	@Test
	public void eTheHardDownhillJumps() throws Exception
	{
		Track track = new Track(1, new int[] {208}, -1);
		boolean flew = false;
		for (int i = 0; i < 2000 && !flew; i++)
		{
			track.tick(0);
			track.paint(view.getGraphics());
			// More than five frames counts as a jump. The 2000-tick bound keeps a track without
			// jumps from looping forever.
			flew = skier(track).frameCount > 5;
		}
		assertTrue(flew);
	}

	@Test
	public void fACupOfTwoPlayersRunsInTurnAddsTheTimesAndOpensTheNextCup() throws Exception
	{
		Engine engine = Engine.get();
		engine.cupsFinished = 0;
		// Two players run both races in turn, and totals adds up each player's times.
		Track track = new Track(2, new int[] {206, 209}, 2012);
		race(track, true, 0);
		long[] totals = (long[]) field(track, "totals");
		assertEquals(1, engine.cupsFinished);
		assertTrue(totals[0] > 20000 && totals[1] > 20000);
		// Row 6 of the tables holds this cup. The lower total comes first, under that player's
		// name.
		assertEquals(totals[0] < totals[1] ? "ANNA" : "BEN", engine.bestNames[6][0]);
		assertEquals(Math.min(totals[0], totals[1]), engine.bestTimes[6][0]);
		assertEquals(Math.max(totals[0], totals[1]), engine.bestTimes[6][1]);
		assertTrue(Phone.shown().contains("|Bronze Cup|Cup|"));
	}

	@Test
	public void gAFunRunHasNoTableAndGoesBackToTheBonusList() throws Exception
	{
		Engine.get().cupsFinished = 3;
		// Cloned, so the later check compares against the values from before the run.
		long[] before = (long[]) Engine.get().bestTimes[0].clone();
		race(new Track(1, new int[] {2016}, -1), false, 0x20);
		assertTrue(Phone.shown().contains("|Fun Run|Fun Run II|"));
		// Rank 4 of the first table must be unchanged, because a fun run writes no time.
		assertEquals(before[4], Engine.get().bestTimes[0][4]);
	}

	@Test
	public void hTimesReadMinutesSecondsAndHundredths()
	{
		// 65300 ms is 1 minute, 5 seconds and 30 hundredths.
		assertEquals("1:05.30", Track.formatTime(65300, false, false));
		// With the second flag set, only one decimal is kept: 9040 ms is 9.04 s, shown as 0:09.0.
		assertEquals("0:09.0", Track.formatTime(9040, true, false));
		// The third flag adds a leading plus sign: 720070 ms is 12 minutes and 0.07 s.
		assertEquals("+12:00.07", Track.formatTime(720070, false, true));
	}
}
