/*
 * Stateless static helpers: scaling a total into a 0 to 1 progress value, trimming an array to the
 * time slots already elapsed, rounding up to a multiple, splitting id lists into parenthesised
 * clauses, and converting between yyyyMMdd strings and epoch milliseconds.
 */
package app.imaging;

import app.util.AppUtils;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageMath {
	public static final int DEFAULT_COUNT = 0;

	static {
		new AtomicInteger(1);
	}

	/**
	 * Maps totalEncoded linearly from dataCount*4000 (0) to dataCount*12500 (1), where count 0
	 * means data.length, then clamps to 0 to 1; e.g. two points and 12500 give
	 * (12500-8000)*100/(25000-8000) ≈ 26.5, returned as 0.265.
	 */
	public static float computeProgress(int totalEncoded, float[] data, int count) {
		if (data == null || data.length <= 0) {
			return 0.0f;
		}
		int dataCount = count == 0 ? data.length : count;
		float base = dataCount * 4000;
		float progress = ((((float)totalEncoded) - base)
				* 100.0f)
				/ (((float) (dataCount * 12500)) - base);
		if (!(progress < 0.0f)) {
			// keeps NaN as it is
		} else {
			progress = 0.0f;
		}
		if (progress > 100.0f) {
			progress = 100.0f;
		}
		return progress / 100.0f;
	}

	/**
	 * Needs at least eight digits in yyyyMMdd form, or substring or Integer.valueOf throws; the
	 * time-of-day fields keep whatever AppUtils.getStartOfToday() set.
	 */
	public static long parseDateToMillis(String yyyymmdd) {
		final Calendar cal = AppUtils.getStartOfToday();
		cal.set(Calendar.YEAR, Integer.valueOf(yyyymmdd.substring(0, 4)));
		cal.set(Calendar.MONTH, Integer.valueOf(yyyymmdd.substring(4, 6)) - 1);
		cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(yyyymmdd.substring(6)));
		return cal.getTimeInMillis();
	}

	/**
	 * No separator is added, so {1, 23} and {12, 3} both give "123".
	 */
	public static String joinInts(int[] values) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			sb.append(values[i]);
		}
		return sb.toString();
	}

	// Nests the name under two folders taken from its 5th- and 6th-last characters
	public static String buildImagePath(String uuid) {
		// E.g. "abcdefg" gives "/c/b/abcdefg"; names shorter than seven characters give "".
		if (uuid.length() < 7) return "";
		return "/" + uuid.charAt(uuid.length() - 5)
				+ "/" + uuid.charAt(uuid.length() - 6)
				+ "/" + uuid;
	}

	/**
	 * Only values above 0 count, so an empty or all non-positive array gives 500.
	 */
	public static float maxOrDefault(float[] data) {
		float max = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] > max) max = data[i];
		}
		return (max == 0) ? 500 : max;
	}

	/**
	 * Also true for an empty array, and NaN entries do not count as positive.
	 */
	public static boolean allZero(float[] data) {
		for (int i = 0; i < data.length; i++) {
			if (data[i] > 0) return false;
		}
		return true;
	}

	// Splits the ids into parenthesised, comma-separated lists of at most 100 entries
	public static String[] buildIdClauses(List<Long> ids) {
		// There is always one more chunk than size/100, so exactly 100 ids give a second clause
		// "()" and an empty list gives one "()".
		int chunks = ids.size() / 100 + 1;
		String[] clauses = new String[chunks];
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chunks; i++) {
			sb.setLength(0);
			sb.append("(");
			for (int j = i * 100; j < (i + 1) * 100 && j < ids.size(); j++) {
				sb.append(ids.get(j));
				// No comma follows the last id of a chunk or the last id overall.
				if (j < (i + 1) * 100 - 1 && j < ids.size() - 1)
					sb.append(",");
			}
			sb.append(")");
			clauses[i] = sb.toString();
		}
		return clauses;
	}

	// Keeps only the points whose time slot has already started within the [next[0], next[1]] period
	public static float[] resizeForElapsed(int dataSize, long[] next, float[] data) {
		// next[1] is read whenever next is non-empty; e.g. a period of 0 to 1000 with 10 slots at
		// now 350 gives interval 100, remaining 650, 650/100 = 6, so 4 values are kept.
		if (next != null && next.length > 0) {
			long now = System.currentTimeMillis();
			long prevTimestamp = next[0];
			long nextTimestamp = next[1];
			if (prevTimestamp < now && now < nextTimestamp) {
				if (dataSize == 0) dataSize = data.length;
				long interval = (nextTimestamp - prevTimestamp) / dataSize;
				long remaining = nextTimestamp - now;
				int filledPoints = dataSize - (int)(remaining / interval);
				if (filledPoints > 0) {
					float[] trimmed = new float[filledPoints];
					if (data != null) {
						System.arraycopy(data, 0, trimmed, 0, Math.min(filledPoints, data.length));
					}
					return trimmed;
				}
			}
		}
		return data;
	}

	/**
	 * The value is truncated first; e.g. 1234.5 with 500 gives 1234/500*500+500 = 1500, while
	 * exactly 1000 stays 1000.
	 */
	public static int roundUpToMultiple(float value, int multiple) {
		int dataMax = (int)value;
		if (value % multiple == 0.0f) return dataMax;
		return dataMax / multiple * multiple + multiple;
	}

	public static float sumValues(float[] data) {
		float total = 0.0f;
		for (int i = 0; i < data.length; i++) total += data[i];
		return total;
	}

	public static String formatDate(long timeMs) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMs);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Builds yyyyMMdd in the default time zone, the same form parseDateToMillis reads.
		return String.valueOf(year) + String.format("%02d", month) + String.format("%02d", day);
	}
}
