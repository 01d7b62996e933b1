/*
 * Reports whether the device's API level is at least 28.
 */
package androidcompat;

import android.os.Build;

public final class ApiLevel
{
	public static boolean isPieOrLater()
	{
		return Build.VERSION.SDK_INT >= 28;
	}
}
