/*
 * Turns up to three lists of per-interval integer codes into ring segments, each expressed both as
 * angles summing to 360 and as percentages summing to 100. The constructor handles each list
 * independently, counting codes per category. It then either shares out the full circle or, when
 * the start time is earlier than wakeTime, scales the shares by startTime/wakeTime and gives the
 * remainder to the awake segment. fitToTotal pushes any rounding difference onto the largest
 * segment. The results live in three field groups (plain, "nap" and "third"), each with its own
 * presence flag.
 */
package app.brushing;

import java.util.List;

public final class SleepRingData {
	public String name; public String startTime;
	public int lightAngle; public int remAngle; public int deepAngle; public int awakeAngle;
	public int remPercent; public int lightPercent; public int deepPercent; public int awakePercent;
	/**
	 * valid becomes false only when all three lists are null; empty lists still count as valid but
	 * leave every present flag false.
	 */
	public boolean valid = true; public boolean firstPresent = false;
	public int napLightAngle; public int napRemAngle; public int napDeepAngle; public int napAwakeAngle;
	public int napLightPercent; public int napRemPercent; public int napDeepPercent; public int napAwakePercent;
	public boolean secondPresent = false;
	public int thirdRemAngle; public int thirdDeepAngle; public int thirdAwakeAngle;
	public int thirdRemPercent; public int thirdDeepPercent; public int thirdAwakePercent;
	public boolean thirdPresent = false;

	/**
	 * startTime must hold a two-digit hour at positions 0 to 1 and minutes at 3 to 4, as in
	 * "06:30". Otherwise substring or parseInt throws. It is parsed only when at least one list is
	 * non-empty. wakeTime is in minutes. With wakeTime 0, a non-negative start never takes the
	 * scaled branch, so no division by zero occurs.
	 */
	public SleepRingData(List<Integer> list1, List<Integer> list2, List<Integer> list3, String n, String t, int wakeTime) {
		name = n; startTime = t; if (list1 == null && list2 == null && list3 == null) { valid = false; } else { valid = true; }
		if (list1 != null && !list1.isEmpty()) {
			firstPresent = true;
			String hourText = startTime.substring(0, 2);
			String minText = startTime.substring(3, 5);
			int hour = Integer.parseInt(hourText);
			int min = Integer.parseInt(minText);
			int startTimeMin = hour * 60 + min;
			int totalSize = list1.size();
			int countNone = 0; int countDeep = 0; int countLight = 0; int countRem = 0; int countAwake = 0;
			// Code mapping for the first list: 0 to countNone, 1 to countLight, 2 to countDeep, 3
			// to countAwake, and every other value to countRem.
			for (int i=0; i<list1.size(); i++) {
				switch (list1.get(i)) {
					case 0:
						countNone++; break;
					case 1:
						countLight++; break;
					case 2:
						countDeep++; break;
					case 3:
						countAwake++; break;
					default:
						countRem++;
				}
			}
			// Entries counted in countRem are left out of the denominator, so the four shares are
			// fractions of the remaining entries.
			int total = totalSize - countRem;
			// This is reached for a non-empty list whose entries all fall into countRem. The awake
			// segment then fills the whole ring.
			if (total <= 0) {
				deepAngle = 0; lightAngle = 0; remAngle = 0; awakeAngle = 360; deepPercent = 0; lightPercent = 0; remPercent = 0; awakePercent = 100;
			} else {
				if (startTimeMin < wakeTime) {
					// Scale factor: start "06:00" (360 min) with wakeTime 480 gives round(0.75 ×
					// 360) = 270. For [0,0,1,2], deep = round(0.5 × 270) = 135, light =
					// round(67.5) = 68 and rem = 68. Awake takes the remainder, 360 − 271 = 89.
					int angle = Math.round((float) startTimeMin / wakeTime * 360.0F);
					int angleDeep = Math.round(((float) countNone / (float) total) * angle);
					int angleLight = Math.round((float) countLight / (float) total * (float) angle);
					int angleRem = Math.round((float) countDeep / (float) total * (float) angle);
					// countAwake is not used in this branch. Because awake is the remainder, the
					// four values already sum to 360 before fitToTotal.
					int angleAwake = 360 - (angleDeep + angleLight + angleRem);
					int[] angles = fitToTotal(360, angleDeep, angleLight, angleRem, angleAwake);
					deepAngle = angles[0]; lightAngle = angles[1]; remAngle = angles[2]; awakeAngle = angles[3];
				} else {
					// Unscaled case: each count's share of the full circle is rounded separately,
					// so the sum can miss 360 by a few degrees, and fitToTotal corrects that.
					int angleDeep = Math.round((float) countNone / (float) total * 360.0F);
					int angleLight = Math.round((float) countLight / (float) total * 360.0F);
					int angleRem = Math.round((float) countDeep / (float) total * 360.0F);
					int angleAwake = Math.round((float) countAwake / (float) total * 360.0F);
					int[] angles = fitToTotal(360, angleDeep, angleLight, angleRem, angleAwake);
					deepAngle = angles[0]; lightAngle = angles[1]; remAngle = angles[2]; awakeAngle = angles[3];
				}
				if (startTimeMin < wakeTime) {
					int angle = Math.round((float) startTimeMin / wakeTime * 100.0F);
					int percentDeep = Math.round(((float) countNone / (float) total) * angle);
					int percentLight = Math.round((float) countLight / (float) total * (float) angle);
					int percentRem = Math.round((float) countDeep / (float) total * (float) angle);
					int percentAwake = 100 - (percentDeep + percentLight + percentRem);
					int[] percents = fitToTotal(100, percentDeep, percentLight, percentRem, percentAwake);
					deepPercent = percents[0]; lightPercent = percents[1]; remPercent = percents[2]; awakePercent = percents[3];
				} else {
					// Example: [0,1,2] gives 33, 33, 33 and 0 (sum 99). fitToTotal then raises the
					// first largest value, deep, to 34.
					int percentDeep = Math.round((float) countNone / (float) total * 100.0F);
					int percentLight = Math.round((float) countLight / (float) total * 100.0F);
					int percentRem = Math.round((float) countDeep / (float) total * 100.0F);
					int percentAwake = Math.round((float) countAwake / (float) total * 100.0F);
					int[] percents = fitToTotal(100, percentDeep, percentLight, percentRem, percentAwake);
					deepPercent = percents[0]; lightPercent = percents[1]; remPercent = percents[2]; awakePercent = percents[3];
				}
			}
		} else {
			firstPresent = false;
		}
		// The second list has no awake code: 0, 1 and 2 are counted, and 3 or any other value goes
		// to countRem and is excluded from the total.
		if (list2 != null && !list2.isEmpty()) {
			secondPresent = true;
			String hourText = startTime.substring(0, 2);
			String minText = startTime.substring(3, 5);
			int hour = Integer.parseInt(hourText);
			int min = Integer.parseInt(minText);
			int startTimeMin = hour * 60 + min;
			int totalSize = list2.size();
			int countNone = 0; int countDeep = 0; int countLight = 0; int countRem = 0;
			for (int i=0; i<list2.size(); i++) {
				switch (list2.get(i)) {
					case 0:
						countNone++; break;
					case 1:
						countLight++; break;
					case 2:
						countDeep++; break;
					default:
						countRem++;
				}
			}
			int total = totalSize - countRem;
			if (total <= 0) {
				napDeepAngle = 0; napLightAngle = 0; napRemAngle = 0; napAwakeAngle = 360; napDeepPercent = 0; napLightPercent = 0; napRemPercent = 0; napAwakePercent = 100;
			} else {
				if (startTimeMin < wakeTime) {
					int angle = Math.round((float) startTimeMin / wakeTime * 360.0F);
					int angleDeep = Math.round(((float) countNone / (float) total) * angle);
					int angleLight = Math.round((float) countLight / (float) total * (float) angle);
					int angleRem = Math.round((float) countDeep / (float) total * (float) angle);
					int angleAwake = 360 - (angleDeep + angleLight + angleRem);
					int[] angles = fitToTotal(360, angleDeep, angleLight, angleRem, angleAwake);
					napDeepAngle = angles[0]; napLightAngle = angles[1]; napRemAngle = angles[2]; napAwakeAngle = angles[3];
				} else {
					int angleDeep = Math.round((float) countNone / (float) total * 360.0F);
					int angleLight = Math.round((float) countLight / (float) total * 360.0F);
					int angleRem = Math.round((float) countDeep / (float) total * 360.0F);
					// No awake count exists for this list, so in the unscaled case the awake
					// segment starts at 0 and receives nothing from fitToTotal, because the
					// correction goes to the largest of the other three.
					int angleAwake = 0;
					int[] angles = fitToTotal(360, angleDeep, angleLight, angleRem, angleAwake);
					napDeepAngle = angles[0]; napLightAngle = angles[1]; napRemAngle = angles[2]; napAwakeAngle = angles[3];
				}
				if (startTimeMin < wakeTime) {
					int angle = Math.round((float) startTimeMin / wakeTime * 100.0F);
					int percentDeep = Math.round(((float) countNone / (float) total) * angle);
					int percentLight = Math.round((float) countLight / (float) total * (float) angle);
					int percentRem = Math.round((float) countDeep / (float) total * (float) angle);
					int percentAwake = 100 - (percentDeep + percentLight + percentRem);
					int[] percents = fitToTotal(100, percentDeep, percentLight, percentRem, percentAwake);
					napDeepPercent = percents[0]; napLightPercent = percents[1]; napRemPercent = percents[2]; napAwakePercent = percents[3];
				} else {
					int percentDeep = Math.round((float) countNone / (float) total * 100.0F);
					int percentLight = Math.round((float) countLight / (float) total * 100.0F);
					int percentRem = Math.round((float) countDeep / (float) total * 100.0F);
					int percentAwake = 0;
					int[] percents = fitToTotal(100, percentDeep, percentLight, percentRem, percentAwake);
					napDeepPercent = percents[0]; napLightPercent = percents[1]; napRemPercent = percents[2]; napAwakePercent = percents[3];
				}
			}
		} else {
			secondPresent = false;
		}
		// Third list mapping: 0 to countNone, which feeds thirdDeep; 1 to countAwake, which feeds
		// thirdRem; anything else to countDeep, which is excluded from the total. No light segment
		// exists for this ring.
		if (list3 != null && !list3.isEmpty()) {
			thirdPresent = true;
			String hourText = startTime.substring(0, 2);
			String minText = startTime.substring(3, 5);
			int hour = Integer.parseInt(hourText);
			int min = Integer.parseInt(minText);
			int startTimeMin = hour * 60 + min;
			int totalSize = list3.size();
			int countNone = 0; int countAwake = 0; int countDeep = 0;
			for (int i=0; i<list3.size(); i++) {
				switch (list3.get(i)) {
					case 0:
						countNone++; break;
					case 1:
						countAwake++; break;
					default:
						countDeep++;
				}
			}
			int total = totalSize - countDeep;
			if (total <= 0) {
				thirdDeepAngle = 0; thirdRemAngle = 0; thirdAwakeAngle = 360; thirdDeepPercent = 0; thirdRemPercent = 0; thirdAwakePercent = 100;
			} else {
				if (startTimeMin < wakeTime) {
					int angle = Math.round((float) startTimeMin / wakeTime * 360.0F);
					int angleDeep = Math.round(((float) countNone / (float) total) * angle);
					int angleRem = Math.round((float) countAwake / (float) total * (float) angle);
					int angleAwake = 360 - (angleDeep + angleRem);
					// A zero is passed for the light slot and index 1 of the result is ignored.
					// fitToTotal still treats that slot as a candidate, but a zero is never the
					// sole largest while another share is positive.
					int[] angles = fitToTotal(360, angleDeep, 0, angleRem, angleAwake);
					thirdDeepAngle = angles[0]; thirdRemAngle = angles[2]; thirdAwakeAngle = angles[3];
				} else {
					int angleDeep = Math.round((float) countNone / (float) total * 360.0F);
					int angleRem = Math.round((float) countAwake / (float) total * 360.0F);
					int[] angles = fitToTotal(360, angleDeep, 0, angleRem, 0);
					thirdDeepAngle = angles[0]; thirdRemAngle = angles[2]; thirdAwakeAngle = angles[3];
				}
				if (startTimeMin < wakeTime) {
					int angle = Math.round((float) startTimeMin / wakeTime * 100.0F);
					int percentDeep = Math.round(((float) countNone / (float) total) * angle);
					int percentRem = Math.round((float) countAwake / (float) total * (float) angle);
					int percentAwake = 100 - (percentDeep + percentRem);
					int[] percents = fitToTotal(100, percentDeep, 0, percentRem, percentAwake);
					thirdDeepPercent = percents[0]; thirdRemPercent = percents[2]; thirdAwakePercent = percents[3];
				} else {
					int percentDeep = Math.round((float) countNone / (float) total * 100.0F);
					int percentRem = Math.round((float) countAwake / (float) total * 100.0F);
					int[] percents = fitToTotal(100, percentDeep, 0, percentRem, 0);
					thirdDeepPercent = percents[0]; thirdRemPercent = percents[2]; thirdAwakePercent = percents[3];
				}
			}
		} else {
			thirdPresent = false;
		}
	}

	/**
	 * Produces an empty record: all values zero, valid true and every present flag false.
	 */
	public SleepRingData() {
		name = ""; startTime = ""; lightAngle = 0; remAngle = 0; deepAngle = 0; awakeAngle = 0; remPercent = 0; lightPercent = 0; deepPercent = 0; awakePercent = 0;
		valid = true; firstPresent = false;
		napLightAngle = 0; napRemAngle = 0; napDeepAngle = 0; napAwakeAngle = 0; napLightPercent = 0; napRemPercent = 0; napDeepPercent = 0; napAwakePercent = 0;
		secondPresent = false;
		thirdRemAngle = 0; thirdDeepAngle = 0; thirdAwakeAngle = 0; thirdRemPercent = 0; thirdDeepPercent = 0; thirdAwakePercent = 0;
		thirdPresent = false;
	}

	/**
	 * Works on a copy in the order deep, light, rem, awake. The difference sum − total is
	 * subtracted from the first of a, b or c that is at least as large as all the others (ties
	 * prefer the earlier one); d is adjusted only when it alone is largest and positive. Example:
	 * (120, 121, 120, 0) with total 360 gives over 1, so b becomes 120.
	 */
	public final int[] fitToTotal(int total, int a, int b, int c, int d) {
		int[] res = {a, b, c, d};

		// A negative d is stored as 0 in the result, but the sum below is still computed from the
		// d that was passed in.
		if (d < 0) {
			res[3] = 0;
		}

		int sum = a + b + c + d;
		int over = sum - total;

		// Rundungsdifferenz dem größten Anteil zuschlagen
		if (over != 0) {
			if (a >= b && a >= c && a >= d) {
				res[0] = a - over;
			} else if (b >= a && b >= c && b >= d) {
				res[1] = b - over;
			} else if (c >= a && c >= b && c >= d) {
				res[2] = c - over;
			} else if (d > 0) {
				res[3] = d - over;
			}
		}
		return res;
	}

	public boolean isFirstPresent() { return firstPresent; }
	public boolean isSecondPresent() { return secondPresent; }
	public String getName() { return name; }
	public String getStartTime() { return startTime; }
	public int getLightAngle() { return lightAngle; }
	public int getRemAngle() { return remAngle; }
	public int getDeepAngle() { return deepAngle; }
	public int getAwakeAngle() { return awakeAngle; }
	public int getLightPercent() { return lightPercent; }
	public int getRemPercent() { return remPercent; }
	public int getDeepPercent() { return deepPercent; }
	public int getAwakePercent() { return awakePercent; }
	public boolean isValid() { return valid; }
	public int getNapLightAngle() { return napLightAngle; }
	public int getNapRemAngle() { return napRemAngle; }
	public int getNapDeepAngle() { return napDeepAngle; }
	public int getNapAwakeAngle() { return napAwakeAngle; }
	public int getNapLightPercent() { return napLightPercent; }
	public int getNapRemPercent() { return napRemPercent; }
	public int getNapDeepPercent() { return napDeepPercent; }
	public int getNapAwakePercent() { return napAwakePercent; }
	/**
	 * The third ring has no light segment, so its getters cover only rem, deep and awake.
	 */
	public boolean isThirdPresent() { return thirdPresent; }
	public int getThirdRemAngle() { return thirdRemAngle; }
	public int getThirdDeepAngle() { return thirdDeepAngle; }
	public int getThirdAwakeAngle() { return thirdAwakeAngle; }
	public int getThirdRemPercent() { return thirdRemPercent; }
	public int getThirdDeepPercent() { return thirdDeepPercent; }
	public int getThirdAwakePercent() { return thirdAwakePercent; }
}
