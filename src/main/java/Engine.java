import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Settings, progress, names and best times, kept in a record store
 */
public final class Engine
{
	/** Name of the record store */
	private static final String STORE = "alpine";
	/** Number of rows of each results table */
	private static final int TABLE_ROWS = 5;
	/** The one instance, read at the first get() */
	static Engine instance = null;

	/** Language, -1 until chosen */
	public int language = -1;
	public boolean soundOn = true;
	/** Volume 0-5 */
	public int volume = 3;
	public boolean vibrationOn = true;
	/** Difficulty 0-3 */
	public int difficulty = 1;
	/** True until the one-player name has been entered once */
	public boolean askName = true;
	/** Cups finished 0-4 */
	public int cupsFinished = 0;
	/** Single races finished 0-6 */
	public int racesFinished = 0;
	/** Number of starts */
	public int starts = 0;
	/** The one-player name */
	public String[] defaultNames;
	/** Names of players 1-4 */
	public String[] savedNames;
	/** Best times in ms, one table per track slot */
	public long[][] bestTimes;
	public String[][] bestNames;

	private Engine()
	{
		resetGame();
	}

	public static Engine get()
	{
		if (instance == null)
		{
			instance = new Engine();
			instance.load();
		}
		return instance;
	}

	/**
	 * Progress, names and tables back to their defaults
	 */
	public void resetGame()
	{
		askName = true;
		cupsFinished = 0;
		racesFinished = 0;
		defaultNames = new String[] {"PLAYER"};
		savedNames = new String[] {"ANNA", "BEN", "CLARA", "DAVID"};
		String[] names = {"HEIDI", "FRANZ", "GRETA", "SEPP", "LISL"};
		bestTimes = new long[11][TABLE_ROWS];
		bestNames = new String[11][TABLE_ROWS];
		for (int slot = 0; slot < 11; slot++)
			for (int i = 0; i < TABLE_ROWS; i++)
			{
				// a race takes about half a minute; cups run two or six of them
				bestTimes[slot][i] = slot < 6 || slot == 10 ? 30000 + i * 2500 : slot < 9 ? 60000 + i * 5000 : 180000 + i * 10000;
				bestNames[slot][i] = names[i];
			}
	}

	private void load()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(STORE, false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			store.closeRecordStore();
			language = in.readInt();
			soundOn = in.readBoolean();
			volume = in.readInt();
			vibrationOn = in.readBoolean();
			difficulty = in.readInt();
			askName = in.readBoolean();
			cupsFinished = in.readInt();
			racesFinished = in.readInt();
			starts = in.readInt();
			defaultNames[0] = in.readUTF();
			for (int i = 0; i < savedNames.length; i++)
				savedNames[i] = in.readUTF();
			for (int slot = 0; slot < bestTimes.length; slot++)
				for (int i = 0; i < bestTimes[slot].length; i++)
				{
					bestTimes[slot][i] = in.readLong();
					bestNames[slot][i] = in.readUTF();
				}
		}
		catch (Exception e)
		{
			// nothing saved yet
		}
	}

	public void save()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(language);
			out.writeBoolean(soundOn);
			out.writeInt(volume);
			out.writeBoolean(vibrationOn);
			out.writeInt(difficulty);
			out.writeBoolean(askName);
			out.writeInt(cupsFinished);
			out.writeInt(racesFinished);
			out.writeInt(starts);
			out.writeUTF(defaultNames[0]);
			for (int i = 0; i < savedNames.length; i++)
				out.writeUTF(savedNames[i]);
			for (int slot = 0; slot < bestTimes.length; slot++)
				for (int i = 0; i < bestTimes[slot].length; i++)
				{
					out.writeLong(bestTimes[slot][i]);
					out.writeUTF(bestNames[slot][i]);
				}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			// the phone keeps nothing then
		}
	}
}
