package unnamed;

/**
 * A motion over a range in a duration: progress moves evenly from the first value to the second
 * as time passes after start(), or from the second back to the first when reversed.
 */
public final class Animation {
	private int from;
	private int to;
	private int duration;
	private boolean reversed;
	private long startTime;

	private Animation(int from, int to, int duration, boolean reversed) {
		this.from = from;
		this.to = to;
		this.duration = duration;
		this.reversed = reversed;
	}

	public static Animation createForward(int from, int to, int duration) {
		return new Animation(from, to, duration, false);
	}

	public static Animation createReversed(int from, int to, int duration) {
		return new Animation(from, to, duration, true);
	}

	public final void start() {
		startTime = System.currentTimeMillis();
	}

	public final boolean isFinished() {
		return System.currentTimeMillis() - startTime >= duration;
	}

	public final int getProgress() {
		// Elapsed time is capped so progress stops at the end value. Before start() the start time
		// is 0, so the motion reads as finished.
		long elapsed = Math.min(System.currentTimeMillis() - startTime, duration);
		// A duration of 0 or less jumps to the end. From 0 to 100 over 200 ms, 50 ms in gives 25,
		// or 75 reversed.
		int moved = duration <= 0 ? to - from : (int) ((to - from) * elapsed / duration);
		return reversed ? to - moved : from + moved;
	}
}
