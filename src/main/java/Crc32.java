/**
 * CRC-32 as PNG chunks use it
 */
public final class Crc32
{
	/** Table of the CRCs of all bytes */
	private static int[] table = null;

	public static int compute(byte[] _data, int _offset, int _length)
	{
		if (table == null)
		{
			table = new int[256];
			for (int n = 0; n < 256; n++)
			{
				int c = n;
				for (int k = 0; k < 8; k++)
					c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
				table[n] = c;
			}
		}
		int crc = 0xFFFFFFFF;
		for (int i = _offset; i < _offset + _length; i++)
			crc = table[(crc ^ _data[i]) & 0xFF] ^ (crc >>> 8);
		return crc ^ 0xFFFFFFFF;
	}
}
