/*
 * Lists 23 tick angles in degrees, from 45 to 705 in 30-degree steps, so values beyond 360
 * represent a second turn.
 */
package app.brushing;

import java.util.ArrayList;
import java.util.Arrays;

public final class TickAngles {
	public final static ArrayList<Integer> tickAngles = new ArrayList<>(Arrays.asList(
		45, 75, 105, 135, 165, 195, 225, 255, 285, 315, 345, 375, 405, 435, 465, 495, 525, 555, 585, 615, 645, 675, 705
	));
}
