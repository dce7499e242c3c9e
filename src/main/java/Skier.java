/*
 * Simulates and draws a skier as point masses moved by Verlet steps. Each point's velocity is its
 * position minus its prev value, and values are fixed point with 65536 as one. While skiing only
 * three points move: ski ends 0 and 1 and body 4; update turns key bits into speed, tilt, spin and
 * damping changes and then integrates, solveConstraints pulls links back toward length, and
 * tryMoveJoint resolves contact with a track segment and decides when a crash starts. A crash sets
 * ragdoll, after which the first solveConstraints call seeds points 2 to 13 through snapshotPoints
 * and moveJoint handles contact for all fourteen points, until update resets the skier once
 * crashTicks passes 70 while track.state is not 4. draw also sets points 5, 7, 10 and 11 that the
 * ragdoll starts from and computes deviation, lean and speed that later updates read, so the
 * simulation depends on it being called.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Each point has a current and a prev coordinate pair; integrate derives velocity from their
 * difference, so writing prev alone changes a point's speed and direction.
 */
public final class Skier extends MathUtil
{
	private static final long gravity=ratio(196200L, 1000000L); // gravity acceleration per tick
	private static final long linkLength=toFixed(30L); // distance between feet in normal state
	private static final long linkLengthSq=mul(linkLength, linkLength); // squared distance between feet
	private static final long constraintTolerance=mul(toFixed(20L), toFixed(20L)); // squared distance between feet and body
	
	private static final long speedStep=toFixed(1L); // acceleration
	public static final long maxSpeed=toFixed(22L); // top speed
	public static final long minSpeed=toFixed(13L); // minimum speed
	/**
	 * (22 + 13) / 2 gives 17.5 units.
	 */
	private static final long midSpeed=((maxSpeed+minSpeed)>>1); // speed approached without input
	/**
	 * Static and rewritten by setHard, so the limit is shared by every Skier instance.
	 */
	private static long steerMin=toFixed(-12L);
	private static long steerMax=-steerMin;
	
	/**
	 * Each prev starts one unit (65536) left of its point, giving the three live points an initial
	 * velocity of one unit in x.
	 */
	public long point0X = toFixed(80L);
	private long prev0X = point0X - 65536L;
	public long point0Y = toFixed(100L);
	private long prev0Y = point0Y;
	public long point1X = toFixed(100L);
	private long prev1X = point1X - 65536L;
	public long point1Y = toFixed(100L);
	private long prev1Y = point1Y;
	private long point4X = toFixed(90L);
	private long prev4X = point4X - 65536L;
	private long point4Y = toFixed(80L);
	private long prev4Y = point4Y;

	/**
	 * Used by the ragdoll only; zero until snapshotPoints fills them, except 5, 7, 10 and 11,
	 * which drawSki rewrites on every non-ragdoll draw.
	 */
	private long point8X, point8Y, prev8X, prev8Y;
	private long point9X, point9Y, prev9X, prev9Y;
	private long point2X, point2Y, prev2X, prev2Y;
	private long point3X, point3Y, prev3X, prev3Y;
	private long point5X, point5Y, prev5X, prev5Y;
	private long point6X, point6Y, prev6X, prev6Y;
	private long point7X, point7Y, prev7X, prev7Y;
	private long point10X, point10Y, prev10X, prev10Y;
	private long point12X, point12Y, prev12X, prev12Y;
	private long point11X, point11Y, prev11X, prev11Y;
	private long point13X, point13Y, prev13X, prev13Y;

	/**
	 * Ragdoll link lengths: A+B links 7 to 8 and 7 to 9, C links 7 to 4, D links 4 to 5 and 4 to
	 * 6, E links 10 to 11 and 12 to 13.
	 */
	private long radiusA=toFixed(10L);
	private long radiusB=toFixed(8L);
	private long radiusC=toFixed(10L);
	private long radiusD=toFixed(10L);
	private long radiusE=toFixed(21L);
	/**
	 * update overwrites this at the start of every tick, so this start value is not seen after the
	 * first update.
	 */
	private long damping=ratio(9950L, 10000L); // velocity damping
	public long speed=maxSpeed; // current speed
	public long deviation=0; // movement over the last frame
	private long tilt=0; // tilt speed
	private static final long tiltStep=ratio(2L, 1000L); // tilt speed accel
	/**
	 * Reused on every getPoints call, so a caller that keeps the array sees it change on the next
	 * call.
	 */
	private int[] simplePoints;
	private int[] fullPoints;
	private Track track;
	/**
	 * tryMoveJoint sets this to lastFrame (-5) on ground contact, so it first exceeds 0 on the
	 * sixth update without contact.
	 */
	public int frameCount;
	private boolean stuck=false; // is stuck in the tree/ground
	public int crashTicks=0;
	private int crashIndex=0; // position to reset to after a crash
	public boolean ragdoll=false; // is in ragdoll state
	public long spin=0; // turn speed
	/**
	 * Either +65536 or -65536; its sign picks the direction spin is pushed each ground tick.
	 */
	public long spinStep=65536L;
	private int rotIndex=0;
	public long maxSpin=0; // maximum turn speed
	public boolean compressed=false; // is crouching
	public int lean=0; // animation tilt
	public int resetCount=0; // number of crashes since reset
	public boolean flipping=false;
	public int airState=0;
	private long lastEnergy=0; // deviation at the moment of the crash
	private int lastFrame=-5; // frame counter value set on ground contact
	public long peakDeviation=0; // maximum deviation since reset
	private int contactX=0; // body center x at the last ground contact
	public int jumpLength=0; // distance travelled since the last ground contact
	public int maxJumpLength=0; // largest jumpLength since reset
	private Sprite sprite;
	public long extraDamping=0;
	private long crouchX; // body x when crouching started
	public boolean frozen=false;
	public int fallCount=0; // ground frames with key 8 held
	public int slipCount=0; // ground frames with key 4 held
	public int bounceCount=0; // frames on the ground
	private boolean hard=false;

	public Skier(Track track)
	{
		setup(track);
	}

	private void setup(Track track)
	{
		this.simplePoints=new int[3];
		this.fullPoints=new int[14];
		this.track=track;
		sprite=AlpineMain.playerSprites;
	}
	
	/**
	 * Halves the steering range in hard mode: steerMin becomes -6 units instead of -12, and
	 * steerMax its negation.
	 */
	public final void setHard(boolean hard)
	{
		this.hard=hard;
		Skier.steerMin=toFixed(hard?-6L:-12L);
		Skier.steerMax=-Skier.steerMin;
	}

	/**
	 * Packs x into the upper 16 bits and y into the lower 16 bits of each int, so y must lie in
	 * 0..65535 to unpack cleanly. Array index matches the joint index that tryMoveJoint (0, 1, 2
	 * for points 0, 1, 4) or moveJoint (0 to 13) takes.
	 */
	public final int[] getPoints()
	{
		if(!ragdoll)
		{
			simplePoints[0]=(toInt(point0X)<<16)|toInt(point0Y);
			simplePoints[1]=(toInt(point1X)<<16)|toInt(point1Y);
			simplePoints[2]=(toInt(point4X)<<16)|toInt(point4Y);
			return simplePoints;
		}
		else
		{
			fullPoints[0]=(toInt(point0X)<<16)|toInt(point0Y);
			fullPoints[1]=(toInt(point1X)<<16)|toInt(point1Y);
			fullPoints[2]=(toInt(point2X)<<16)|toInt(point2Y);
			fullPoints[3]=(toInt(point3X)<<16)|toInt(point3Y);
			fullPoints[4]=(toInt(point4X)<<16)|toInt(point4Y);
			fullPoints[5]=(toInt(point5X)<<16)|toInt(point5Y);
			fullPoints[6]=(toInt(point6X)<<16)|toInt(point6Y);
			fullPoints[7]=(toInt(point7X)<<16)|toInt(point7Y);
			fullPoints[8]=(toInt(point8X)<<16)|toInt(point8Y);
			fullPoints[9]=(toInt(point9X)<<16)|toInt(point9Y);
			fullPoints[10]=(toInt(point10X)<<16)|toInt(point10Y);
			fullPoints[11]=(toInt(point11X)<<16)|toInt(point11Y);
			fullPoints[12]=(toInt(point12X)<<16)|toInt(point12Y);
			fullPoints[13]=(toInt(point13X)<<16)|toInt(point13Y);
			return fullPoints;
		}
	}
	
	/**
	 * Averages the ski midpoint with the body, so the body weighs half: skis at x 80 and 100 with
	 * the body at 90 give (90 + 90) / 2 = 90.
	 */
	public final int getCenterXPixel()
	{
		if(!ragdoll)
			return toInt((((point0X+point1X)>>1)+point4X)>>1);
		return toInt(point7X);
	}
	
	public final long getCenterX()
	{
		if(!ragdoll)
			return (((point0X+point1X)>>1)+point4X)>>1;
		return point7X;
	}
	
	public final long getCenterY()
	{
		if(!ragdoll)
			return (((point0Y+point1Y)>>1)+point4Y)>>1;
		return point7Y;
	}
	
	public final int getCenterYPixel()
	{
		if(!ragdoll)
			return toInt((((point0Y+point1Y)>>1)+point4Y)>>1);
		return toInt(point7Y);
	}

	/**
	 * Reads key bits 1, 4, 8, 32 and 64. The airborne or ground state comes from frameCount, which
	 * tryMoveJoint resets on contact.
	 */
	public final void update(int keys)
	{
		// frameCount equals lastFrame only on the first update after a ground contact; then the
		// take-off x is stored and jumpLength counts pixels from it until the next contact.
		int contactX=toInt((((point0X+point1X)>>1)+point4X)>>1);
		if(frameCount==lastFrame)
		{
			this.contactX=contactX;
			jumpLength=0;
		}
		else if(!ragdoll)
		{
			jumpLength=contactX-this.contactX;
			if(jumpLength>maxJumpLength)
				maxJumpLength=jumpLength;
		}
		frameCount++;
		// Reset every tick before the branches below adjust it, so no damping change carries over
		// between ticks.
		this.damping=ratio(994L, 1000L);
		if(!ragdoll)
		{
			// Airborne: a tilt rate above 4 * tiltStep (0.008) moves speed one unit toward
			// maxSpeed; otherwise speed decays by a quarter unit, but not below minSpeed, or
			// minSpeed + 2 units (131072) in hard mode.
			if(frameCount>0)
			{
				// no ground contact for a few frames
				long tilt=this.tilt;
				if(this.tilt<0L)
					tilt=-this.tilt;
				if(tilt>(tiltStep<<2))
				{
					if(speed<maxSpeed)
						speed+=speedStep;
					else if(speed>maxSpeed)
						speed-=speedStep;
				}
				else if(hard?(speed>minSpeed+131072L):(speed>minSpeed))
					speed-=speedStep>>2;
				// Pressing against the current tilt direction first zeroes the tilt, so reversing
				// starts from rest instead of unwinding the old rate.
				if((keys&4)!=0)
				{
					if(this.tilt<0L)
						this.tilt=0L;
					else
						this.tilt+=tiltStep;
				}
				if((keys&8)!=0)
				{
					if(this.tilt>0L)
						this.tilt=0L;
					else
						this.tilt-=tiltStep;
				}
				if((keys&(4 | 8))==0)
					this.tilt>>=1;
				// In the air key 1 is applied after keys 32 and 64, so 32 with 1 ends at +65536;
				// on the ground the order is reversed and the same keys end at -65536.
				if((keys&32)!=0)
					spinStep=-65536L;
				if((keys&64)!=0)
					spinStep=65536L;
				if((keys&1)!=0)
					spinStep=-spinStep;
			}
			else
			{
				// Ground branch. If keys 4 and 8 are both held, key 8's damping of 0.998 wins
				// because it is set second.
				bounceCount++;
				if((keys&4)!=0)
				{
					if(speed<maxSpeed)
						speed+=speedStep>>1;
					damping=ratio(980L, 1000L);
					slipCount++;
				}
				if((keys&8)!=0)
				{
					if(hard?(speed>minSpeed+131072L):(speed>minSpeed))
						speed-=speedStep>>1;
					damping=ratio(998L, 1000L);
					fallCount++;
				}
				// Tilt is halved every ground tick, so a tilt built in the air fades after
				// landing.
				tilt>>=1;
				if(flipping)
				{
					if(spin>0L)
						spin-=65536L;
					else if(spin<0L)
						spin+=65536L;
					if(hard?(speed>minSpeed+131072L):(speed>minSpeed))
						speed-=speedStep>>1;
				}
				else
				{
					if((keys&1)!=0)
						spinStep=-spinStep;
					if((keys&32)!=0)
						spinStep=-65536L;
					if((keys&64)!=0)
						spinStep=65536L;
					if((keys&(4 | 8))==0)
					{
						// Eases speed one eighth toward midSpeed (hard mode adds one unit to the
						// target): from 22 it becomes (154 + 17.5) / 8 = 21.4375, or 21.5625 in
						// hard mode.
						speed=(hard?((speed*7L+midSpeed+65536L)>>3):((speed*7L+midSpeed)>>3));
						// ratio times a fixed difference divided by another fixed difference stays
						// fixed without mul. Speed at midSpeed gives 0.994, at minSpeed 0.998, and
						// above midSpeed less than 0.994.
						damping=ratio(994L, 1000L)+ratio(4L, 1000L)*(midSpeed-speed)/(midSpeed-minSpeed);
					}
					// At spin 0 the cosine is one, so each tick adds two units in spinStep's
					// direction; the cosine argument scales with spin / steerMax, so the step
					// changes as spin moves, and the clamp below keeps spin within the steer
					// range.
					spin+=mul(spinStep, 65536L+cos(102946L*spin/steerMax));
					if(spin<steerMin)
						spin=steerMin;
					else if(spin>steerMax)
						spin=steerMax;
				}
				damping+=extraDamping;
			}
		}
		else
		{
			// Crash path: spin winds back by one unit per tick. After 70 ticks the skier is put
			// back at crashIndex with the spin saved at the crash, and stats are kept because
			// wheel is false.
			track.impactTime=200;
			if(spin>0)
				spin-=65536L;
			else if(spin<0)
				spin+=65536L;
			crashTicks++;
			if(crashTicks>70 && track.state!=4)
			{
				reset(crashIndex, maxSpin, false);
				track.restartAfterCrash();
			}
			// Stronger damping (0.98) while movement exceeds what it was at the moment of the
			// crash.
			if(deviation>lastEnergy)
				damping=ratio(980L, 1000L);
		}
		// Crouching works in both modes. Speed drops with lean: lean 2 gives 17.5 - 4.5 * 2 / 6 =
		// 16 units.
		if(deviation<toFixed(20L) && (keys&8)!=0)
		{
			if(!compressed)
			{
				crouchX=point4X;
				compressed=true;
			}
			speed=midSpeed-((midSpeed-minSpeed)*lean/6);
		}
		else
			compressed=false;
		// Runs last, so the speed, tilt and damping set above take effect in this same tick.
		integrate();
	}

	/**
	 * Runs once per crash, the first time solveConstraints sees point8X at 0, which reset sets.
	 * Points 2 and 3 copy the skis, 8 and 9 the ski midpoint, and 6, 12 and 13 duplicate 5, 10 and
	 * 11. Each copy gets the velocity of its source plus random jitter: nextInt() >> 12 is within
	 * about ±8 units, >> 16 within ±0.5 unit.
	 */
	private void snapshotPoints()
	{
		resetCount++;
		Random random= new Random();
		point2X = point0X;
		point2Y = point0Y;
		prev2X = prev0X + (random.nextInt() >> 12);
		prev2Y = prev0Y + (random.nextInt() >> 12);
		point3X = point1X;
		point3Y = point1Y;
		prev3X = prev1X + (random.nextInt() >> 12);
		prev3Y = prev1Y + (random.nextInt() >> 12);
		point8X = (point1X + point0X) >> 1;
		point8Y = (point1Y + point0Y) >> 1;
		prev8X = (prev1X + prev0X) >> 1;
		prev8Y = (prev1Y + prev0Y) >> 1;
		point9X = point8X;
		point9Y = point8Y;
		prev9X = prev8X + (random.nextInt() >> 16);
		prev9Y = prev8Y + (random.nextInt() >> 16);
		// prev8 - point8 is the negated midpoint velocity, so adding it to a point's position
		// gives points 7, 5, 10 and 11 the same velocity as the ski midpoint while keeping the
		// pose drawSki left.
		long deviationX = prev8X - point8X;
		long deviationY = prev8Y - point8Y;
		prev7X = point7X + deviationX;
		prev7Y = point7Y + deviationY;
		prev5X = point5X + deviationX;
		prev5Y = point5Y + deviationY;
		point6X = point5X;
		point6Y = point5Y;
		prev6X = prev5X + (random.nextInt() >> 16);
		prev6Y = prev5Y + (random.nextInt() >> 16);
		prev10X = point10X + deviationX;
		prev10Y = point10Y + deviationY;
		point12X = point10X;
		point12Y = point10Y;
		prev12X = prev10X + (random.nextInt() >> 12);
		prev12Y = prev10Y + (random.nextInt() >> 12);
		prev11X = point11X + deviationX;
		prev11Y = point11Y + deviationY;
		point13X = point11X;
		point13Y = point11Y;
		prev13X = prev11X + (random.nextInt() >> 12);
		prev13Y = prev11Y + (random.nextInt() >> 12);
		if(Engine.get().vibrationOn)
			SoundPlayer.vibrate(100);
		track.impactTime=100;
		// update compares later deviation against this to decide when to apply stronger crash
		// damping.
		lastEnergy=deviation;
	}

	/**
	 * Each pair moves by (n - 0.5) times its difference, with n = target / (d² + target). At d² =
	 * target nothing moves; with d² = 3 * target, n = 0.25 and each point moves a quarter of the
	 * difference toward the other, halving the distance. Working on squared distances avoids a
	 * square root. Pairs are solved one after another, so later links see earlier corrections.
	 */
	public final void solveConstraints()
	{
		// each link moves its two points along their difference by target/(distSq+target)-0.5
		if(!ragdoll)
		{
			// Links each ski end to the body toward a squared target of 20 * 20 units; ski end 0
			// is solved before ski end 1.
			long f3 = this.point0X - this.point4X;
			long f4 = this.point0Y - this.point4Y;
			long ds2 = mul(f3, f3)+mul(f4, f4)+constraintTolerance;
			long n = div(constraintTolerance, ds2);
			long f2 = mul(n-32768L, f3);
			long f = mul(n-32768L, f4);
			this.point0X+=f2;
			this.point0Y+=f;
			this.point4X-=f2;
			this.point4Y-=f;
			f3 = this.point1X - this.point4X;
			f4 = this.point1Y - this.point4Y;
			ds2 = mul(f3, f3)+mul(f4, f4)+constraintTolerance;
			n = div(constraintTolerance, ds2);
			f2 = mul(n-32768L, f3);
			f = mul(n-32768L, f4);
			this.point4X-=f2;
			this.point4Y-=f;
			this.point1X+=f2;
			this.point1Y+=f;
		}
		else
		{
			// Ragdoll links, one after another. The 2-3 link reuses the ski length.
			if(point8X==0)
				snapshotPoints();
			long f3=point7X-point8X;
			long f4=point7Y-point8Y;
			long targetDist=mul(radiusA+radiusB, radiusA+radiusB);
			long n = div(targetDist, mul(f3, f3)+mul(f4, f4)+targetDist);
			long f2=mul(n-32768L, f3);
			long f=mul(n-32768L, f4);
			point7X+=f2;
			point7Y+=f;
			point8X-=f2;
			point8Y-=f;
			f3=point7X-point9X;
			f4=point7Y-point9Y;
			n = div(targetDist, mul(f3, f3)+mul(f4, f4)+targetDist);
			f2=mul(n-32768L, f3);
			f=mul(n-32768L, f4);
			point7X+=f2;
			point7Y+=f;
			point9X-=f2;
			point9Y-=f;
			f3=point7X-point4X;
			f4=point7Y-point4Y;
			targetDist = mul(radiusC, radiusC);
			n = div(targetDist, mul(f3, f3)+mul(f4, f4)+targetDist);
			f2=mul(n-32768L, f3);
			f=mul(n-32768L, f4);
			point7X+=f2;
			point7Y+=f;
			point4X-=f2;
			point4Y-=f;
			f3=point5X-point4X;
			f4=point5Y-point4Y;
			targetDist = mul(radiusD, radiusD);
			n = div(targetDist, mul(f3, f3)+mul(f4, f4)+targetDist);
			f2=mul(n-32768L, f3);
			f=mul(n-32768L, f4);
			point5X+=f2;
			point5Y+=f;
			point4X-=f2;
			point4Y-=f;
			f3=point6X-point4X;
			f4=point6Y-point4Y;
			n = div(targetDist, mul(f3, f3)+mul(f4, f4)+targetDist);
			f2=mul(n-32768L, f3);
			f=mul(n-32768L, f4);
			point6X+=f2;
			point6Y+=f;
			point4X-=f2;
			point4Y-=f;
			f3=point2X-point3X;
			f4=point2Y-point3Y;
			long ds2=mul(f3, f3)+mul(f4, f4)+linkLengthSq;
			n = div(linkLengthSq, ds2);
			f2=mul(n-32768L, f3);
			f=mul(n-32768L, f4);
			point2X+=f2;
			point2Y+=f;
			point3X-=f2;
			point3Y-=f;
			targetDist=mul(radiusE, radiusE);
			f3=point11X-point10X;
			f4=point11Y-point10Y;
			n = div(targetDist, mul(f3, f3)+mul(f4, f4)+targetDist);
			f2=mul(n-32768L, f3);
			f=mul(n-32768L, f4);
			point11X+=f2;
			point11Y+=f;
			point10X-=f2;
			point10Y-=f;
			f3=point13X-point12X;
			f4=point13Y-point12Y;
			n = div(targetDist, mul(f3, f3)+mul(f4, f4)+targetDist);
			f2=mul(n-32768L, f3);
			f=mul(n-32768L, f4);
			point13X+=f2;
			point13Y+=f;
			point12X-=f2;
			point12Y-=f;
			// keep points 8 and 9 away from the body center
			f3=point8X-point4X;
			f4=point8Y-point4Y;
			// One-sided rule: only 8 and 9 move, and only when closer to point 4 than sqrt(C² +
			// A²) ≈ 14.1 units; farther points are left alone.
			targetDist = mul(radiusC, radiusC)+mul(radiusA, radiusA);
			if(mul(f3, f3)+mul(f4, f4)<targetDist)
			{
				n = div(targetDist, mul(f3, f3)+mul(f4, f4)+targetDist);
				f2=mul(n-32768L, f3);
				f=mul(n-32768L, f4);
				point8X+=f2;
				point8Y+=f;
			}
			f3=point9X-point4X;
			f4=point9Y-point4Y;
			if(mul(f3, f3)+mul(f4, f4)<targetDist)
			{
				n = div(targetDist, mul(f3, f3)+mul(f4, f4)+targetDist);
				f2=mul(n-32768L, f3);
				f=mul(n-32768L, f4);
				point9X+=f2;
				point9Y+=f;
			}
		}
		// The ski-end link applies in both modes and runs after the body links, so ski length has
		// the last say in each pass.
		long f3=point0X-point1X;
		long f4=point0Y-point1Y;
		long ds2=mul(f3, f3)+mul(f4, f4)+linkLengthSq;
		long n = div(linkLengthSq, ds2);
		long f2=mul(n-32768L, f3);
		long f=mul(n-32768L, f4);
		point0X+=f2;
		point0Y+=f;
		point1X-=f2;
		point1Y-=f;
		// body below the skis: mirror it back above their midpoint
		if(mul(point4X-point0X, point1Y-point0Y)-mul(point4Y-point0Y, point1X-point0X)<0&&!ragdoll)
		{
			// Example: skis at (80,100) and (100,100) with the body at (90,110) give a cross
			// product of 10*0 - 10*20 < 0, so the body moves to (90,90).
			long mx = ((point1X+point0X)>>1);
			long my = ((point1Y+point0Y)>>1);
			point4X=mx+(mx-point4X);
			point4Y=my+(my-point4Y);
		}
	}
	
	/**
	 * Verlet step: next = x + (x - prev) * damping, plus gravity on y. Tilt rotates the ski ends
	 * about their midpoint without rotating prev, so the rotation also becomes velocity on the
	 * next step.
	 */
	private void integrate()
	{
		if(!ragdoll && tilt != 0)
		{
			long sin = sin(-tilt);
			long cos = cos(-tilt);
			long cx = ((point1X+point0X)>>1);
			long cy = ((point1Y+point0Y)>>1);
			long xc = 0, yc=0;
			// Rotates by -tilt: the standard 2D rotation of each ski end's offset from the
			// midpoint.
			xc=(point0X-cx);
			yc=(point0Y-cy);
			point0X=(mul(xc, cos)-mul(yc, sin))+cx;
			point0Y=(mul(xc, sin)+mul(yc, cos))+cy;
			xc=(point1X-cx);
			yc=(point1Y-cy);
			point1X=(mul(xc, cos)-mul(yc, sin))+cx;
			point1Y=(mul(xc, sin)+mul(yc, cos))+cy;
		}
		else if(ragdoll)
		{
			long nx;
			nx=(point2X+mul(point2X-prev2X, damping));
			prev2X=point2X;
			point2X=nx;
			nx=(point2Y+mul(point2Y-prev2Y, damping)+gravity);
			prev2Y=point2Y;
			point2Y=nx;
			nx=(point3X+mul(point3X-prev3X, damping));
			prev3X=point3X;
			point3X=nx;
			nx=(point3Y+mul(point3Y-prev3Y, damping)+gravity);
			prev3Y=point3Y;
			point3Y=nx;
			nx=(point8X+mul(point8X-prev8X, damping));
			prev8X=point8X;
			point8X=nx;
			nx=(point8Y+mul(point8Y-prev8Y, damping)+gravity);
			prev8Y=point8Y;
			point8Y=nx;
			nx=(point9X+mul(point9X-prev9X, damping));
			prev9X=point9X;
			point9X=nx;
			nx=(point9Y+mul(point9Y-prev9Y, damping)+gravity);
			prev9Y=point9Y;
			point9Y=nx;
			nx=(point5X+mul(point5X-prev5X, damping));
			prev5X=point5X;
			point5X=nx;
			nx=(point5Y+mul(point5Y-prev5Y, damping)+gravity);
			prev5Y=point5Y;
			point5Y=nx;
			nx=(point6X+mul(point6X-prev6X, damping));
			prev6X=point6X;
			point6X=nx;
			nx=(point6Y+mul(point6Y-prev6Y, damping)+gravity);
			prev6Y=point6Y;
			point6Y=nx;
			nx=(point7X+mul(point7X-prev7X, damping));
			prev7X=point7X;
			point7X=nx;
			nx=(point7Y+mul(point7Y-prev7Y, damping)+gravity);
			prev7Y=point7Y;
			point7Y=nx;
			nx=(point10X+mul(point10X-prev10X, damping));
			prev10X=point10X;
			point10X=nx;
			nx=(point10Y+mul(point10Y-prev10Y, damping)+gravity);
			prev10Y=point10Y;
			point10Y=nx;
			nx=(point12X+mul(point12X-prev12X, damping));
			prev12X=point12X;
			point12X=nx;
			nx=(point12Y+mul(point12Y-prev12Y, damping)+gravity);
			prev12Y=point12Y;
			point12Y=nx;
			nx=(point11X+mul(point11X-prev11X, damping));
			prev11X=point11X;
			point11X=nx;
			nx=(point11Y+mul(point11Y-prev11Y, damping)+gravity);
			prev11Y=point11Y;
			point11Y=nx;
			nx=(point13X+mul(point13X-prev13X, damping));
			prev13X=point13X;
			point13X=nx;
			nx=(point13Y+mul(point13Y-prev13Y, damping)+gravity);
			prev13Y=point13Y;
			point13Y=nx;
		}
		// Ski ends and body are integrated in both modes, after the ragdoll points.
		long nx;
		nx=(point0X+mul(point0X-prev0X, damping));
		prev0X=point0X;
		point0X=nx;
		nx=(point0Y+mul(point0Y-prev0Y, damping)+gravity);
		prev0Y=point0Y;
		point0Y=nx;
		nx=(point1X+mul(point1X-prev1X, damping));
		prev1X=point1X;
		point1X=nx;
		nx=(point1Y+mul(point1Y-prev1Y, damping)+gravity);
		prev1Y=point1Y;
		point1Y=nx;
		nx=(point4X+mul(point4X-prev4X, damping));
		prev4X=point4X;
		point4X=nx;
		nx=(point4Y+mul(point4Y-prev4Y, damping)+gravity);
		prev4Y=point4Y;
		point4Y=nx;
	}

	/**
	 * Ragdoll contact for any point 0 to 13 against the segment from (x1,y1) to (x2,y2) in pixels;
	 * dir is not read. Returns false for an unknown index, or when the point is on the side where
	 * the dot of (y2-y1, x1-x2) with (start - point) is negative, leaving the point untouched.
	 */
	private boolean moveJoint(int jointIndex, int x1, int y1, int x2, int y2, int dir)
	{
		long sx1=toFixed(x1);
		long sy1=toFixed(y1);
		long sx2=toFixed(x2);
		long sy2=toFixed(y2);
		long f7=sy2-sy1;
		long f6=sx1-sx2;
		long fx, fy, pfx, pfy;
		switch(jointIndex)
		{
			case 0:
				fx=point0X;
				fy=point0Y;
				pfx=prev0X;
				pfy=prev0Y;
				break;
			case 1:
				fx=point1X;
				fy=point1Y;
				pfx=prev1X;
				pfy=prev1Y;
				break;
			case 2:
				fx=point2X;
				fy=point2Y;
				pfx=prev2X;
				pfy=prev2Y;
				break;
			case 3:
				fx=point3X;
				fy=point3Y;
				pfx=prev3X;
				pfy=prev3Y;
				break;
			case 4:
				fx=point4X;
				fy=point4Y;
				pfx=prev4X;
				pfy=prev4Y;
				break;
			case 5:
				fx=point5X;
				fy=point5Y;
				pfx=prev5X;
				pfy=prev5Y;
				break;
			case 6:
				fx=point6X;
				fy=point6Y;
				pfx=prev6X;
				pfy=prev6Y;
				break;
			case 7:
				fx=point7X;
				fy=point7Y;
				pfx=prev7X;
				pfy=prev7Y;
				break;
			case 8:
				fx=point8X;
				fy=point8Y;
				pfx=prev8X;
				pfy=prev8Y;
				break;
			case 9:
				fx=point9X;
				fy=point9Y;
				pfx=prev9X;
				pfy=prev9Y;
				break;
			case 10:
				fx=point10X;
				fy=point10Y;
				pfx=prev10X;
				pfy=prev10Y;
				break;
			case 11:
				fx=point11X;
				fy=point11Y;
				pfx=prev11X;
				pfy=prev11Y;
				break;
			case 12:
				fx=point12X;
				fy=point12Y;
				pfx=prev12X;
				pfy=prev12Y;
				break;
			case 13:
				fx=point13X;
				fy=point13Y;
				pfx=prev13X;
				pfy=prev13Y;
				break;

			default:
				return false;
		}
		if(mul(f7, sx1-fx)+mul(f6, sy1-fy)<0)
			return false;
		// project the point onto the segment
		long vx=fx-sx1;
		long vy=fy-sy1;
		long dx=sx2-sx1;
		long dy=sy2-sy1;
		long[] tmp1=project(vx, vy, dx, dy);
		long px=sx1+tmp1[0];
		long py=sy1+tmp1[1];
		// velocity that reaches the projected point
		long vox=px-pfx;
		long voy=py-pfy;
		long vox2;
		if((vox2=length(vox, voy))!=0)
		{
			// scale the velocity by how well it follows the segment
			long[] pn=normalize(dx, dy);
			// The velocity keeps the fraction |cos| of its angle to the segment, and is zeroed
			// below 0.5, so a point hitting at more than about 60 degrees to the segment stops
			// dead.
			long dr=abs(dot(pn[0], pn[1], div(vox, vox2), div(voy, vox2)));
			if(dr<32768L)
				dr=0;
			vox=mul(vox, dr);
			voy=mul(voy, dr);
		}
		// new ball center position
		px=pfx+vox;
		py=pfy+voy;
		long dfx, dfy;
		// Moving prev by twice the velocity's component along the normal (-dy, dx) flips that
		// component on the next Verlet step, giving a bounce; when voy is negative prev stays and
		// the velocity is kept.
		if(voy>=0)
		{
			// reflect the velocity off the segment
			tmp1=project(vox, voy, -dy, dx);
			dfx=pfx+tmp1[0]*2L;
			dfy=pfy+tmp1[1]*2L;
		}
		else
		{
			dfx=pfx;
			dfy=pfy;
		}
		// Points 0 to 3 get only the new position; their prev keeps its old value.
		switch(jointIndex)
		{
			case 0:
				point0X=px;
				point0Y=py;
				break;
			case 1:
				point1X=px;
				point1Y=py;
				break;
			case 2:
				point2X=px;
				point2Y=py;
				break;
			case 3:
				point3X=px;
				point3Y=py;
				break;
			case 4:
				point4X=px;
				point4Y=py;
				prev4X=dfx;
				prev4Y=dfy;
				if(Engine.get().vibrationOn)
					SoundPlayer.vibrate(250);
				track.impactTime=100;
				// When the body is right of point 7, points 7, 8 and 9 shift by a tenth of the
				// 4-to-7 offset turned ninety degrees.
				if(point4X>point7X)
				{
					long diffX=point7X-point4X;
					long diffY=point7Y-point4Y;
					point7X-=diffY/10L;
					point7Y+=diffX/10L;
					point8X-=diffY/10L;
					point8Y+=diffX/10L;
					point9X-=diffY/10L;
					point9Y+=diffX/10L;
				}
				track.addImpact(1, px, py);
				break;
			case 5:
				point5X=px;
				point5Y=py;
				prev5X=dfx;
				prev5Y=dfy;
				track.addImpact(1, px, py);
				break;
			case 6:
				point6X=px;
				point6Y=py;
				prev6X=dfx;
				prev6Y=dfy;
				track.addImpact(1, px, py);
				break;
			case 7:
				point7X=px;
				point7Y=py;
				prev7X=dfx;
				prev7Y=dfy;
				track.addImpact(1, px, py);
				break;
			case 8:
				point8X=px;
				point8Y=py;
				prev8X=dfx;
				prev8Y=dfy;
				if(point8X>point7X)
					track.addImpact(1, px, py);
				break;
			case 9:
				point9X=px;
				point9Y=py;
				prev9X=dfx;
				prev9Y=dfy;
				track.addImpact(1, px, py);
				break;
			case 10:
				point10X=px;
				point10Y=py;
				prev10X=dfx;
				prev10Y=dfy;
				break;
			case 11:
				point11X=px;
				point11Y=py;
				prev11X=dfx;
				prev11Y=dfy;
				break;
			case 12:
				point12X=px;
				point12Y=py;
				prev12X=dfx;
				prev12Y=dfy;
				break;
			case 13:
				point13X=px;
				point13Y=py;
				prev13X=dfx;
				prev13Y=dfy;
				break;
		}
		return true;
	}

	/**
	 * Skiing contact for joint 0 (ski end 0), 1 (ski end 1) or 2 (body), delegating to moveJoint
	 * in ragdoll mode. Returns false for other indices or when the point is on the free side of
	 * the segment; returns true once the contact is handled.
	 */
	public final boolean tryMoveJoint(int jointIndex, int x1, int y1, int x2, int y2, int dir)
	{
		if(ragdoll)
			return moveJoint(jointIndex, x1, y1, x2, y2, dir);
		long sx1=toFixed(x1);
		long sy1=toFixed(y1);
		long sx2=toFixed(x2);
		long sy2=toFixed(y2);
		long f7=sy2-sy1;
		long f6=sx1-sx2;
		long fx, fy, pfx, pfy;
		switch(jointIndex)
		{
			case 0:
				fx=point0X;
				fy=point0Y;
				pfx=prev0X;
				pfy=prev0Y;
				break;
			case 1:
				fx=point1X;
				fy=point1Y;
				pfx=prev1X;
				pfy=prev1Y;
				break;
			case 2:
				fx=point4X;
				fy=point4Y;
				pfx=prev4X;
				pfy=prev4Y;
				// Body contact with a segment flagged by bits 5<<16 or 10<<16 from its left
				// crashes at once unless spin is already at least one unit (or at most minus one
				// unit) toward that flag; the crash restores the body to its previous position and
				// records the spin to restore later.
				if((dir&(5<<16))!=0 && prev4X<sx1 && spin<65536L)
				{
					ragdoll=true;
					point4X=prev4X;
					point4Y=prev4Y;
					crashIndex=toInt(point4X);
					maxSpin=steerMax;
					spinStep=65536L;
					return true;
				}
				if((dir&(10<<16))!=0 && prev4X<sx1 && spin>-65536L)
				{
					ragdoll=true;
					point4X=prev4X;
					point4Y=prev4Y;
					crashIndex=toInt(point4X);
					maxSpin=steerMin;
					spinStep=-65536L;
					return true;
				}
				break;
			default:
				return false;
		}
		if(mul(f7, sx1-fx)+mul(f6, sy1-fy)<0)
			return false;
		// Marks ground contact; update uses this to leave the airborne branch and to start
		// measuring the next jump.
		frameCount=lastFrame;
		// find new ball center position
		long vx=fx-sx1;
		long vy=fy-sy1;
		long dx=sx2-sx1;
		long dy=sy2-sy1;
		long[] tmp1=project(vx, vy, dx, dy);
		long px=sx1+tmp1[0];
		long py=sy1+tmp1[1];
		long vox=px-pfx;
		long voy=py-pfy;
		long[] pn=normalize(dx, dy);
		// 1.15 when the skis lie along the segment, less the steeper the angle between them
		long grip=65536L-div(acos(abs(dotVec(pn, normalize(point1X-point0X, point1Y-point0Y)))), 102946L)
				+ratio(15L, 100L);
		switch(jointIndex)
		{
			case 0:
				if(grip>32768L)
				{
					this.point0X=this.prev0X+vox;
					this.point0Y=this.prev0Y+voy;
				}
				else
				{
					// On failure ski end 0 also gets one unit along the segment direction, while
					// ski end 1 below just keeps its previous position.
					this.point0X=this.prev0X+vox+pn[0];
					this.point0Y=this.prev0Y+voy+pn[1];
					crashIndex=toInt(point4X);
					ragdoll=true;
				}
				// After the body has hit something, any later ski contact turns the crash into a
				// ragdoll.
				if(stuck)
					ragdoll=true;
				break;
			case 1:
				if(grip>ratio(7L, 10L))
				{
					point1X=this.prev1X+vox;
					point1Y=this.prev1Y+voy;
				}
				else
				{
					point1X=this.prev1X;
					point1Y=this.prev1Y;
					crashIndex=toInt(point4X);
					ragdoll=true;
				}
				if(stuck)
					ragdoll=true;
				break;
			case 2:
			{
				// Shift binds looser than minus, so this is (1 - grip) / 2; with grip 1.15 it
				// gives -0.075, reversing the body's velocity to a small fraction.
				long nlc=ragdoll?65536L:65536L-grip>>1;
				this.point4X=this.prev4X+mul(vox, nlc);
				this.point4Y=this.prev4Y+mul(voy, nlc);
				// Only the first body contact records the crash position and spin direction and
				// sets stuck.
				if(!stuck)
				{
					crashIndex=toInt(point4X);
					spinStep=spin>0?65536L:-65536L;
					maxSpin=spin>0?steerMax:steerMin;
					stuck=true;
					if(Engine.get().vibrationOn)
						SoundPlayer.vibrate(250);
					track.impactTime=200;
				}
				break;
			}
			default:
				break;
		}
		return true;
	}

	/**
	 * Ragdoll drawing. Each limb direction's angle from straight up (0,-1) comes from acos and is
	 * mirrored for negative x to cover both sides, then cut into 16 frames of 25736, where 16 *
	 * 25736 ≈ 411784. Sprite banks start at frames 0, 16, 32, 48 and 64.
	 */
	private void drawSkeleton(Graphics graphics, long ox, long oy)
	{
		oy+=spin;
		long sDx=point7X-point8X, sDy=point7Y-point8Y;
		long[] tmpA=normalize(sDx, sDy);
		long sArmAngle=acos(dot(tmpA[0], tmpA[1], 0, -65536L));
		if(tmpA[0]<0)
			sArmAngle=411784L-sArmAngle;
		int frame8=toInt(div(sArmAngle, 25736L));
		long fa;
		if(frame8<0)
			frame8=16+frame8;
		else if(frame8>=16)
			frame8=frame8-16;
		fa=frame8*25736L;
		long fsinA=sin(fa);
		long fcosA=cos(fa);
		// sin returns fixed point, so multiplying by a plain 18 gives an 18-unit offset without
		// mul.
		long leg1Sx=point7X-fsinA*18L;
		long leg1Sy=point7Y+fcosA*18L;
		long leg1Ex=point7X-fsinA*8L;
		long leg1Ey=point7Y+fcosA*8L;

		sDx=point7X-point9X;
		sDy=point7Y-point9Y;
		tmpA=normalize(sDx, sDy);
		sArmAngle=acos(dot(tmpA[0], tmpA[1], 0, -65536L));
		if(tmpA[0]<0)
			sArmAngle=411784L-sArmAngle;
		int frame9=toInt(div(sArmAngle, 25736L));
		long ga;
		if(frame9<0)
			frame9=16+frame9;
		else if(frame9>=16)
			frame9=frame9-16;
		ga=frame9*25736L;
		long lsinA=sin(ga);
		long lcosA=cos(ga);
		long leg2Sx=point7X-lsinA*18L;
		long leg2Sy=point7Y+lcosA*18L;
		long leg2Ex=point7X-lsinA*8L;
		long leg2Ey=point7Y+lcosA*8L;

		sDx=point4X-point7X;
		sDy=point4Y-point7Y;
		tmpA=normalize(sDx, sDy);
		sArmAngle=acos(dot(tmpA[0], tmpA[1], 0, -65536L));
		if(tmpA[0]<0)
			sArmAngle=411784L-sArmAngle;
		int bodyFrame=toInt(div(sArmAngle, 25736L));
		long aa;
		if(bodyFrame<0)
			bodyFrame=16+bodyFrame;
		else if(bodyFrame>=16)
			bodyFrame=bodyFrame-16;
		aa=bodyFrame*25736L;
		long bsinA=sin(aa);
		long bcosA=cos(aa);
		long armSx=point7X+bsinA*10L;
		long armSy=point7Y-bcosA*10L;

		sDx=point5X-point4X;
		sDy=point5Y-point4Y;
		tmpA=normalize(sDx, sDy);
		sArmAngle=acos(dot(tmpA[0], tmpA[1], 0, -65536L));
		if(tmpA[0]<0)
			sArmAngle=411784L-sArmAngle;
		int frame5=toInt(div(sArmAngle, 25736L));
		if(frame5<0)
			frame5=16+frame5;
		else if(frame5>=16)
			frame5=frame5-16;
		sDx=point6X-point4X;
		sDy=point6Y-point4Y;
		tmpA=normalize(sDx, sDy);
		sArmAngle=acos(dot(tmpA[0], tmpA[1], 0, -65536L));
		if(tmpA[0]<0)
			sArmAngle=411784L-sArmAngle;
		int frame6=toInt(div(sArmAngle, 25736L));
		if(frame6<0)
			frame6=16+frame6;
		else if(frame6>=16)
			frame6=frame6-16;
		
		// Draw order sets which sprite overlaps which.
		sprite.setFrame(48+frame5);
		sprite.setPosition(toInt(ox+armSx), toInt(oy+armSy));
		sprite.draw(graphics);

		sprite.setFrame(16+frame8);
		sprite.setPosition(toInt(ox+leg1Sx), toInt(oy+leg1Sy));
		sprite.draw(graphics);

		sprite.setFrame(64+frame8);
		sprite.setPosition(toInt(ox+leg1Ex), toInt(oy+leg1Ey));
		sprite.draw(graphics);

		sprite.setFrame(32+bodyFrame);
		sprite.setPosition(toInt(ox+point7X), toInt(oy+point7Y));
		sprite.draw(graphics);
		
		sprite.setFrame(bodyFrame);
		sprite.setPosition(toInt(ox+armSx), toInt(oy+armSy));
		sprite.draw(graphics);

		sprite.setFrame(16+frame9);
		sprite.setPosition(toInt(ox+leg2Sx), toInt(oy+leg2Sy));
		sprite.draw(graphics);

		sprite.setFrame(64+frame9);
		sprite.setPosition(toInt(ox+leg2Ex), toInt(oy+leg2Ey));
		sprite.draw(graphics);

		sprite.setFrame(48+frame6);
		sprite.setPosition(toInt(ox+armSx), toInt(oy+armSy));
		sprite.draw(graphics);
		
		graphics.setClip(0, 0, track.width, track.height);
		graphics.setColor(0x000000);
		graphics.drawLine(toInt(point10X+ox), toInt(point10Y+oy), toInt(point11X+ox), toInt(point11Y+oy));
		graphics.drawLine(toInt(point12X+ox), toInt(point12Y+oy), toInt(point13X+ox), toInt(point13Y+oy));
		graphics.setColor(0x000000);
		int point0Xs=toInt(point0X+ox), point0Ys=toInt(point0Y+oy);
		int point1Xs=toInt(point1X+ox), point1Ys=toInt(point1Y+oy);
		long[] dd4=normalize(point1X-point0X, point1Y-point0Y);
		// The tip mark runs from point1 by one unit along the ski plus one unit turned ninety
		// degrees.
		int point1Xh=toInt(point1X+ox+dd4[0]+dd4[1]);
		int point1Yh=toInt(point1Y+oy+dd4[1]-dd4[0]);
		graphics.drawLine(point0Xs, point0Ys, point1Xs, point1Ys);
		graphics.drawLine(point1Xs, point1Ys, point1Xh, point1Yh);

		int point2Xs=toInt(point2X+ox), point2Ys=toInt(point2Y+oy);
		int point3Xs=toInt(point3X+ox), point3Ys=toInt(point3Y+oy);
		long[] dd2=normalize(point3X-point2X, point3Y-point2Y);
		int point2Xh=toInt(point3X+ox+dd2[0]+dd2[1]);
		int point2Yh=toInt(point3Y+oy+dd2[1]-dd2[0]);
		graphics.drawLine(point2Xs, point2Ys, point3Xs, point3Ys);
		graphics.drawLine(point3Xs, point3Ys, point2Xh, point2Yh);
	}

	/**
	 * Also updates simulation state: lean, speed while airborne, deviation, peakDeviation and,
	 * through drawSki, points 5, 7, 10 and 11.
	 */
	public final void draw(Graphics graphics, long ox, long oy)
	{
		if(ragdoll)
		{
			drawSkeleton(graphics, ox, oy);
			return;
		}
		if(compressed)
		{
			// Fixed divided by fixed with plain / gives a whole count of 4-unit steps, so lean
			// cycles from -3 as the body travels since crouching began: 10 units gives 2 steps, 2
			// % 6 = 2, so lean is -1.
			lean=(int) (-3L+(abs(point4X-crouchX)/toFixed(4L)%6L));
			if(lean>3)
				lean=-3;
		}
		else if(lean>0)
			lean--;
		else if(lean<0)
			lean++;
		if(airState!=0)
			speed=maxSpeed;
		oy+=spin;
		int point0Xs=toInt(point0X+ox);
		int point1Xs=toInt(point1X+ox);
		int point4Xs=toInt(point4X+ox);
		graphics.setColor(0x888888);
		// shadow on the ground
		int shadow0Y=toInt(track.groundY(point0X)+oy);
		int shadow1Y=toInt(track.groundY(point1X)+oy);
		int shadow4Y=toInt(track.groundY(point4X)+oy);
		graphics.drawLine(point0Xs, shadow0Y, point1Xs, shadow1Y);
		graphics.drawLine(point0Xs, shadow0Y, point4Xs, shadow4Y);
		graphics.drawLine(point1Xs, shadow1Y, point4Xs, shadow4Y);
		drawSki(graphics, ox, oy);
		// movement of the three points over the last frame
		long ddx=point4X+point1X+point0X-prev4X-prev1X-prev0X, ddy=point4Y+point1Y+point0Y-prev4Y-prev1Y-prev0Y;
		deviation=sqrt(mul(ddx, ddx)+mul(ddy, ddy));
		deviation=mul(deviation, ratio(360000L, 100000L));
		// A slow crouch resets prev so the next step gives every point a one-unit velocity along
		// the movement direction with x forced forward (ddx clamped to at least one unit, dnx made
		// positive).
		if(deviation<toFixed(10L) && compressed)
		{
			if(ddx<65536L)
				ddx=65536L;
			long[] dn=normalize(ddx, ddy);
			long dnx=dn[0];
			long dny=dn[1];
			if(dnx<0)
				dnx=-dnx;
			prev4X=(point4X)-dnx;
			prev4Y=(point4Y)-dny;
			prev1X=(point1X)-dnx;
			prev1Y=(point1Y)-dny;
			prev0X=(point0X)-dnx;
			prev0Y=(point0Y)-dny;
		}
		// Peak is only recorded while skiing and with airState 0.
		if(!ragdoll && deviation>peakDeviation)
			if(airState==0)
				peakDeviation=deviation;
	}

	/**
	 * The ski angle is measured from whichever axis the ski direction is farther from, then offset
	 * to share one angle scale. The body chain is built outward from the ski midpoint: lower
	 * segment, upper segment, torso, then arm and pole.
	 */
	private void drawSki(Graphics graphics, long ox, long oy)
	{
		long[] vec=normalize(point1X-point0X, point1Y-point0Y);
		long ddx=vec[0], ddy=vec[1];
		long mx=((point1X+point0X)>>1)+ox-ddx+ddy;
		long my=((point1Y+point0Y)>>1)+oy-ddx-ddy;
		long f;
		if(abs(ddx)<abs(ddy))
		{
			f=acos(dot(ddx, ddy, 65536L, 0L));
			if(ddy<0)
				f=411784L-f;
		}
		else
		{
			f=acos(dot(ddx, ddy, 0L, 65536L));
			if(ddx>0)
				f=411784L-f;
			f+=102946L;
		}
		graphics.setClip(0, 0, DeviceContext.screenWidth, DeviceContext.screenHeight);
		graphics.setColor(0x804A2D);
		graphics.drawLine(toInt(mx-ddx*2L), toInt(my-ddy*2L), toInt(mx+ddx*6L), toInt(my+ddy*6L));
		graphics.drawLine(toInt(mx-ddx*2L-ddy/2L), toInt(my-ddy*2L+ddx/2L),
				toInt(mx+ddx*6L-ddy/2L), toInt(my+ddy*6L+ddx/2L));
		// Adds one frame before wrapping into 0..15.
		int sh=toInt(div(25736L+f, 25736L));
		if(sh<0)
			sh=16+sh;
		else if(sh>=16)
			sh=sh-16;
		sprite.setFrame(16+sh);
		sprite.setPosition(toInt(mx), toInt(my));
		sprite.draw(graphics);

		long skiAngle=sh*25736L;
		long baseAngle=skiAngle-25736L;
		long fsin=sin(skiAngle);
		long fcos=cos(skiAngle);
		long len=toFixed(10L);
		long lowerX=truncate(mx)+mul(len, fsin);
		long lowerY=truncate(my)+mul(len, -fcos);

		// Speed sets the bend: at minSpeed the speed term is zero, and at maxSpeed it adds 68630.
		// A strong tilt shifts the frame by 2 or 1.
		int sh2=toInt(div(-102946L-div(mul(68630L, minSpeed-speed), maxSpeed-minSpeed)+baseAngle, 25736L));
		if(frameCount>0)
		{
			if(tilt>tiltStep<<1)
				sh2-=2;
			else if(tilt<-tiltStep<<1)
				sh2++;
		}
		if(sh2<0)
			sh2=16+sh2;
		else if(sh2>=16)
			sh2=sh2-16;
		long lowerAngle=sh2*25736L;
		fsin=sin(lowerAngle);
		fcos=cos(lowerAngle);
		len=toFixed(8L);
		long upperX=truncate(lowerX)+mul(len, fsin);
		long upperY=truncate(lowerY)+mul(len, -fcos);
		// Stored in world coordinates by removing the draw offset; the ragdoll later starts its
		// point 7 from here.
		point7X=upperX-ox;
		point7Y=upperY-oy;

		int sh3=toInt(div(25736L+div(mul(51473L, maxSpeed-speed), maxSpeed-minSpeed)+baseAngle, 25736L));
		if(frameCount>0)
		{
			if(tilt>tiltStep<<1)
				sh3--;
			else if(tilt<-tiltStep<<1)
				sh3+=2;
		}
		if(sh3<0)
			sh3=16+sh3;
		else if(sh3>=16)
			sh3=sh3-16;
		sprite.setFrame(32+sh3);
		sprite.setPosition(toInt(upperX), toInt(upperY));
		sprite.draw(graphics);
		long upperAngle=sh3*25736L;
		sprite.setFrame(64+sh2);
		sprite.setPosition(toInt(lowerX), toInt(lowerY));
		sprite.draw(graphics);

		fsin=sin(upperAngle);
		fcos=cos(upperAngle);
		long upperDirX=fsin;
		long upperDirY=-fcos;
		len=toFixed(10L);
		long torsoX=truncate(upperX)+mul(len, upperDirX);
		long torsoY=truncate(upperY)+mul(len, upperDirY);
		int nsh=toInt(div(baseAngle, 25736L));
		if(airState<0)
			nsh+=3;
		else
			nsh++;
		if(nsh<0)
			nsh=16+nsh;
		else if(nsh>=16)
			nsh=nsh-16;
		sprite.setFrame(nsh);
		sprite.setPosition(toInt(torsoX), toInt(torsoY));
		sprite.draw(graphics);

		int sh5=toInt(div(180152L-div(mul(51473L, maxSpeed-speed), maxSpeed-minSpeed)+baseAngle, 25736L));
		// While tilting hard, the arm steps two frames from the frame stored last draw, so a held
		// tilt keeps rotating the arm.
		if(frameCount>0)
		{
			if(tilt>tiltStep*6L)
				sh5=rotIndex-2;
			else if(tilt<-tiltStep*6L)
				sh5=rotIndex+2;
		}
		int armFrame=sh5+lean;
		if(airState>0)
			armFrame-=5;
		else if(airState<0)
			armFrame+=3;
		if(armFrame>=16)
			armFrame-=16;
		if(armFrame<0)
			armFrame+=16;
		// 205892 / 8 ≈ 25736, the same per-frame angle as elsewhere.
		long armAngle=armFrame*205892L/8L;
		rotIndex=armFrame;
		long armX=torsoX-upperDirX;
		long armY=torsoY-upperDirY;
		long poleAngle=51473L+div(mul(41178L, maxSpeed-speed), maxSpeed-minSpeed)+baseAngle;
		if(airState>0)
			poleAngle+=205892L;
		if(lean!=0)
			poleAngle+=12868L*(lean-2);
		if(hard)
			poleAngle-=12868L;
		len=toFixed(10L);
		fsin=sin(armAngle);
		fcos=cos(armAngle);
		long handX=armX+mul(len, fsin);
		long handY=armY+mul(len, -fcos);
		fsin=sin(poleAngle);
		fcos=cos(poleAngle);
		len=toFixed(21L);
		long poleX=handX-mul(len, fsin);
		long poleY=handY-mul(len, -fcos);
		if(frozen)
		{
			// When frozen, the pole end goes halfway between ski end 1 and the ski anchor.
			poleX=(point1X+mx+ox)/2L;
			poleY=(point1Y+my+oy)/2L;
		}
		// Hand and pole positions are kept for the ragdoll's points 5, 10 and 11.
		point5X=handX-ox;
		point5Y=handY-oy;
		point10X=handX-ox;
		point10Y=handY-oy;
		point11X=poleX-ox;
		point11Y=poleY-oy;
		graphics.setClip(0, 0, DeviceContext.screenWidth, DeviceContext.screenHeight);
		graphics.setColor(0x000000);
		graphics.drawLine(toInt(handX), toInt(handY), toInt(poleX), toInt(poleY));
		sprite.setFrame(48+armFrame);
		sprite.setPosition(toInt(armX), toInt(armY));
		sprite.draw(graphics);

		graphics.setClip(0, 0, DeviceContext.screenWidth, DeviceContext.screenHeight);
		graphics.setColor(0x000000);
		graphics.drawLine(toInt(point1X+ox), toInt(point1Y+oy), toInt(point0X+ox), toInt(point0Y+oy));
		graphics.drawLine(toInt(point1X+ox), toInt(point1Y+oy),
				toInt(point1X+(ddy+ddx)*2L+ox), toInt(point1Y+oy+(-ddx+ddy)*2L));
	}

	/**
	 * Places the body at pixel x pos, maxSpeed's 22 units above the ground, with ski ends 15 units
	 * either side one unit above the ground. One solve, a re-snap of the skis to the ground, and
	 * three more solves settle the pose. prev is copied from the points so the skier starts at
	 * rest, and point8X = 0 makes the next crash seed the ragdoll again.
	 */
	public final void reset(int pos, long spins, boolean wheel)
	{
		this.stuck=false;
		ragdoll=false;
		crashTicks=0;
		point8X=0;
		point4X=toFixed(pos);
		point4Y=track.groundY(point4X)-maxSpeed;
		point0X=point4X-(linkLength>>1);
		point0Y=track.groundY(point0X)-65536L;
		point1X=point4X+(linkLength>>1);
		point1Y=track.groundY(point1X)-65536L;
		solveConstraints();
		point0Y=track.groundY(point0X)-65536L;
		point1Y=track.groundY(point1X)-65536L;
		solveConstraints();
		solveConstraints();
		solveConstraints();
		this.tilt=0;
		prev4X=(point4X);
		prev4Y=(point4Y);
		prev1X=(point1X);
		prev1Y=(point1Y);
		prev0X=(point0X);
		prev0Y=(point0Y);
		this.spin=spins;
		this.speed=midSpeed;
		this.airState=0;
		compressed=false;
		flipping=false;
		// Scans up to five segments from one before pos/20. The first flagged one presets spin to
		// the steer limit toward its flag, so tryMoveJoint's body-contact crash test (spin below 1
		// or above -1 unit) does not fire at once.
		int i=pos/20;
		if(i>0)
			i--;
		int c=0;
		while(i<track.segments.length && c<5)
		{
			int flags=track.segments[i++];
			if((flags&(5<<16))!=0)
			{
				this.spin=steerMax;
				spinStep=65536L;
				break;
			}
			if((flags&(10<<16))!=0)
			{
				this.spin=steerMin;
				spinStep=-65536L;
				break;
			}
			c++;
		}
		// wheel true also clears the jump, crash and key counters; update passes false so stats
		// survive crashes.
		if(wheel)
		{
			maxJumpLength=0;
			resetCount=0;
			peakDeviation=0;
			jumpLength=contactX=maxJumpLength=0;
			fallCount=slipCount=bounceCount=0;
		}
	}

	/**
	 * Overwrites velocity instead of adding to it: the listed points get x units per step. In
	 * ragdoll mode points 5 to 9 get the same amount on y and point 4 only on x; points not listed
	 * keep their velocity.
	 */
	public final void shiftPoints(int x)
	{
		long sx = toFixed(x);
		if(ragdoll)
		{
			prev8X=point8X-sx;
			prev8Y=point8Y-sx;
			prev9X=point9X-sx;
			prev9Y=point9Y-sx;
			prev7X=point7X-sx;
			prev7Y=point7Y-sx;
			prev5X=point5X-sx;
			prev5Y=point5Y-sx;
			prev6X=point6X-sx;
			prev6Y=point6Y-sx;
			prev4X=point4X-sx;
		}
		else
		{
			prev4X=point4X-sx;
			prev1X=point1X-sx;
			prev0X=point0X-sx;
		}
	}
}
