/*
 * Checks sound and vibration. It covers the two loaded players, the intro with the splash, the
 * volume level, stopping on sound off, the finish cheer, vibration on falls only while enabled,
 * and a player that cannot be reloaded. Tests run in name order, and several depend on the sound
 * setting the previous one left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest
{
	/** Vibrations the phone was asked for */
	private static int vibrations = 0;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.toMainMenu(false);
		final Device device = DeviceFactory.getDevice();
		// Swaps the emulator's device for a proxy that counts vibrate calls and passes every call
		// on to the real device.
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class}, new InvocationHandler()
		{
			public Object invoke(Object _proxy, Method _method, Object[] _args) throws Throwable
			{
				if (_method.getName().equals("vibrate")) vibrations++;
				return _method.invoke(device, _args);
			}
		}));
	}

	private static int introState()
	{
		// Sound ids start at 1 while the players vector starts at 0, hence the minus one.
		return ((Player) SoundPlayer.players.elementAt(AlpineMain.introSound - 1)).getState();
	}

	@Test
	public void aBothSoundsLoadAndWithSoundOffNothingPlays() throws Exception
	{
		assertEquals(2, SoundPlayer.playerCount);
		assertTrue(AlpineMain.introSound > 0 && AlpineMain.fanSound > 0);
		// The first start chose no sound, so the splash must not have started the intro.
		assertNotEquals(Player.STARTED, introState());
	}

	@Test
	public void bWithSoundOnTheIntroPlaysWithTheSplashAtTheVolumeSet() throws Exception
	{
		Phone.open(6, 1);
		// Turns sound on, moves to volume and raises it one step. The player level is the step
		// times 20, so step 5 gives 100, the top of the MIDP 0 to 100 scale.
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.RIGHT);
		assertEquals(Engine.get().volume * 20, SoundPlayer.volume);
		// Navigating to action 2 and waiting two ticks must leave the intro started, still at the
		// same level.
		AlpineMain.instance.navigateTo(-1, 2);
		Phone.ticks(2);
		assertEquals(Player.STARTED, introState());
		assertEquals(Engine.get().volume * 20, SoundPlayer.volume);
	}

	@Test
	public void cSwitchingSoundOffStopsWhatPlays() throws Exception
	{
		Phone.open(6, 1);
		// LEFT on the sound entry turns sound off and must stop the intro.
		Phone.action(Canvas.LEFT);
		assertNotEquals(Player.STARTED, introState());
	}

	@Test
	public void dTheCrowdCheersAtTheFinishAndFallsVibrateOnlyWhileVibrationIsOn() throws Exception
	{
		Engine.get().soundOn = true;
		// Vibration stays off while racing and is turned on only once the track reaches state 4.
		// Falls before the finish must therefore not vibrate.
		Engine.get().vibrationOn = false;
		Image view = Image.createImage(DeviceContext.screenWidth, DeviceContext.screenHeight);
		Screen menu = Screen.current;
		Track track = new Track(1, new int[] {209}, -1);
		while (Screen.current == menu)
		{
			track.tick(0x20);
			track.paint(view.getGraphics());
			if (track.state == 4) Engine.get().vibrationOn = true;
		}
		assertEquals("no vibration while it is off", 0, vibrations);
		// The last player started must be the crowd's.
		assertEquals(AlpineMain.fanSound - 1, SoundPlayer.index);
		// Clears the screen the first race left behind before a second run.
		Screen.current = null;
		track = new Track(1, new int[] {209}, -1);
		// 400 ticks with no keys on the slalom produce falls, which now must vibrate.
		for (int i = 0; i < 400; i++)
		{
			track.tick(0);
			track.paint(view.getGraphics());
		}
		assertTrue(vibrations > 0);
	}

	@Test
	public void eASoundThatCannotBeReloadedLetsTheNextOnePlay() throws Exception
	{
		// the phone closed the intro's player and its file cannot be read again
		Engine.get().soundOn = true;
		((Player) SoundPlayer.players.elementAt(AlpineMain.introSound - 1)).close();
		// The closed player's resource now names a missing file, so the intro has nothing to
		// reload.
		SoundPlayer.resourceNames.setElementAt("/missing.snd", AlpineMain.introSound - 1);
		AlpineMain.startSound(AlpineMain.introSound, 1);
		// Gives the failed intro start time to finish before the next sound starts.
		Thread.sleep(200);
		AlpineMain.startSound(AlpineMain.fanSound, 1);
		// Despite the failed intro, the fan sound must become the current player.
		assertEquals(AlpineMain.fanSound - 1, SoundPlayer.index);
	}
}
