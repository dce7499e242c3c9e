/**
 * 16.16 fixed point: 65536 is 1.0, angles in fixed radians
 */
public class MathUtil
{
	public static final long toFixed(long _a) { return _a << 16; }

	public static final int toInt(long _a) { return (int) (_a >> 16); }

	/**
	 * A product of two 16.16 values carries 32 fraction bits, so shifting right by 16 restores the
	 * scale: 1.5 times 2.0 is 98304 * 131072 >> 16 = 196608, which is 3.0.
	 */
	public static final long mul(long _a, long _b) { return (_a * _b) >> 16; }

	/**
	 * A zero divisor yields 0 here, while ratio below divides directly and throws
	 * ArithmeticException for it.
	 */
	public static final long div(long _a, long _b) { return _b == 0 ? 0 : (_a << 16) / _b; }

	/** a/b in fixed point */
	public static final long ratio(long _a, long _b) { return (_a << 16) / _b; }

	/** t/k in fixed point */
	public static final long wrap(long _t, long _k) { return ratio(_t, _k); }

	public static final long abs(long _a) { return _a < 0 ? -_a : _a; }

	/** Drops the fraction */
	public static final long truncate(long _a) { return _a / 65536L * 65536L; }

	/**
	 * The fixed angle is turned into radians as a double and the result scaled back by 65536, the
	 * cast truncating toward zero.
	 */
	public static final long sin(long _a) { return (long) (Math.sin(_a / 65536.0) * 65536L); }

	public static final long cos(long _a) { return (long) (Math.cos(_a / 65536.0) * 65536L); }

	public static final long sqrt(long _a) { return _a <= 0 ? 0 : (long) (Math.sqrt(_a / 65536.0) * 65536L); }

	/**
	 * Arc cosine; CLDC has none: a polynomial good to 0.0001
	 */
	public static final long acos(long _a)
	{
		double x = _a / 65536.0;
		// Clamping keeps the square root from seeing a negative; the polynomial covers only |x|,
		// and a negative x uses acos(-x) = pi - acos(x).
		if (x > 1) x = 1;
		if (x < -1) x = -1;
		double ax = x < 0 ? -x : x;
		double r = Math.sqrt(1 - ax) * (1.5707288 + ax * (-0.2121144 + ax * (0.0742610 - 0.0187293 * ax)));
		if (x < 0) r = Math.PI - r;
		return (long) (r * 65536L);
	}

	public static final long length(long _x, long _y) { return sqrt(mul(_x, _x) + mul(_y, _y)); }

	public static final long[] normalize(long _dx, long _dy)
	{
		long len = length(_dx, _dy);
		// A zero vector comes back as zero rather than going through the division.
		if (len == 0) return new long[] {0, 0};
		return new long[] {div(_dx, len), div(_dy, len)};
	}

	public static final long dot(long _ax, long _ay, long _bx, long _by) { return mul(_ax, _bx) + mul(_ay, _by); }

	public static final long dotVec(long[] _a, long[] _b) { return dot(_a[0], _a[1], _b[0], _b[1]); }

	/** v projected on d */
	public static final long[] project(long _vx, long _vy, long _dx, long _dy)
	{
		// k is (v·d)/(d·d); a zero d gives k 0 through div, so the projection is the zero vector.
		long k = div(dot(_vx, _vy, _dx, _dy), dot(_dx, _dy, _dx, _dy));
		return new long[] {mul(_dx, k), mul(_dy, k)};
	}
}
