import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Мультимедийный плеер
 */
public final class SoundPlayer implements Runnable
{
	/** MIME тип */
	public static final String[] MIME_TYPES = {
		"audio/x-wav",
		"audio/mpeg",
		"audio/x-mmf",
		"audio/amr",
		"audio/midi",
		"audio/x-tone-seq"
	};
	/** Каналы воспроизведения */
	public static Vector players = new Vector();
	/** Медиа файлы */
	public static Vector resourceNames = new Vector();
	/** Типы файлов */
	public static Vector mediaTypes = new Vector();
	/** Количество подготовленных плееров */
	public static int playerCount = 0;
	/** Громкость */
	public static int volume = 100;
	/** Экземпляр для многопоточности*/
	public static SoundPlayer instance = null;
	/** Время последнего воспроизведения */
	public static long lastActionTime = System.currentTimeMillis();
	/** Флаг занятости потока воспроизведения */
	public static boolean busy = false;
	/** Количество циклов воспроизведения*/
	public static int loopCount = 1;
	/** Индекс играющего аудиофайла */
	public static int index = 0;
	/** Первый проигрыш */
	public static boolean firstRun = true;
	
	public SoundPlayer()
	{
		if(instance == null) instance = this;
	}
	
	/**
	 * Загрузка аудиофайла
	 */
	public static final int loadSound(
		String _resourceName,
		byte _soundType
	)
	{
		// Форматы x-mmf и x-tone-seq не загружаются
		if (
			_soundType == 5
			|| _soundType == 2
		) return 0;
		// Для обычных аудиофайлов
		try
		{
			// Открываем поток ресурса
			InputStream _input = instance.getClass().getResourceAsStream(_resourceName);
			// Отдаем поток на обработку медиаменеджеру
			Player _pr = Manager.createPlayer(_input, MIME_TYPES[_soundType]);
			// Производится подготовка и кеширование
			_pr.realize(); _pr.prefetch();
			// Добавление в массив игроков
			players.addElement(_pr);
			// Добавление в массив информации о файлах
			resourceNames.addElement(_resourceName);
			mediaTypes.addElement(new Byte(_soundType));
			// Возврат количества игроков
			playerCount++;
			return (playerCount);
		}
		catch (Exception e)
		{
			return 0;
		}
	}
	
	/**
	 * Выгрузка звука
	 */
	public static final int unload(int _sid)
	{
		Player _plr;
		_sid--;
		// Проверка на диапазон
		if (_sid >= players.size() || _sid < 0) return 0;
		if ((_plr = (Player) players.elementAt(_sid)) != null)
			_plr.close();
		
		players.setElementAt(null, _sid);
		resourceNames.setElementAt(null, _sid);
		mediaTypes.setElementAt(null, _sid);
		return 0;
	}
	
	/**
	 * Воспроизведение файла
	 */
	public static final void play(int _sid, int _repCount)
	{
		// Проигрыш нескольких звуков подряд с интервалом 50 мс
		long _now = System.currentTimeMillis();
		if (_now - lastActionTime > 50 && !busy)
		{
			lastActionTime = _now;
		}
		else return;
		
		_sid--;
		if (_sid >= players.size() || _sid < 0) return;
		if (players.elementAt(_sid) == null) return;
		// Проигрыш если громкость и количество циклов не равны нулю
		if (!(volume == 0 || _repCount == 0))
		{
			// Остановка всех проигрываемых аудио-файлов
			stopAll();
			// Присвоение индекса
			index = _sid;
			// Установка количества циклов
			loopCount = (_repCount >= 0) ? _repCount : -1;
			// Запуск процесса
			new Thread(instance).start();
		}
	}
	
	/**
	 * Останавливает все проигрываемые аудио-файлы
	 */
	public static final void stopAll()
	{
		Player _pr = null;
		for(int i = 0; i < playerCount; i++)
		{
			if (
				(_pr = (Player) players.elementAt(i)) != null
				&& _pr.getState() == Player.STARTED
			)
				try { _pr.stop(); } catch (Exception e) {}
		}
	}
	
	/**
	 * Устанавливает громкость
	 */
	public static final int setVolume(int _volume)
	{
		if (_volume < 0) _volume = 0;
		if (_volume > 5) _volume = 5;
		volume = _volume * 20;
		return _volume;
	}
	
	/**
	 * Вибрация
	 */
	public static final void vibrate(int _duration)
	{ AlpineMain.display.vibrate(_duration); }
	
	/**
	 * Отдельный поток для проигрышей
	 */
	public final void run()
	{
		busy = true;
		Player _pr = (Player) players.elementAt(index);
		// Если плеер закрыт
		if (_pr.getState() == Player.CLOSED)
		{
			try
			{
				// Открываем поток ресурса
				InputStream _input = instance.getClass().getResourceAsStream(
					(String)resourceNames.elementAt(index)
				);
				// Отдаем поток на обработку медиаменеджеру
				_pr = Manager.createPlayer(
					_input,
					MIME_TYPES[((Byte) mediaTypes.elementAt(index)).byteValue()]
				);
				// Производится подготовка и кеширование
				_pr.realize();
				_pr.prefetch();
				// Сохраняем плеер
				players.setElementAt(_pr, index);
			}
			catch(Exception e) { busy = false; return; }
		}
		else if (_pr.getState() == Player.REALIZED)
		{
			try
			{
				// Предзагрузка аудиофайла
				_pr.prefetch();
			}
			catch(Exception e) { busy = false; return; }
		}
		
		try
		{
			if (!firstRun) // Не первый проигрыш
			{
				// Установка времени проигрыша
				// в начало
				_pr.setMediaTime(0);
			}
			// Установка количества циклов
			_pr.setLoopCount(loopCount);
			
			// Установка уровня воспроизведения
            VolumeControl _vc = (VolumeControl)_pr.getControl("VolumeControl");
            if(_vc != null)
			{
				_vc.setMute(false);
				_vc.setLevel(volume);
			}
			// Проигрыш файла
			_pr.start();
		}
		catch (Exception e) {}
		firstRun = false;
		busy = false;
	}
}
