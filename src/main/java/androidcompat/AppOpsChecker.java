package androidcompat;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

import appcontext.AppContextProvider;
import appcontext.ContextHolder;

/**
 * Utility class to call AppOpsManager.checkPackage.
 */
public final class AppOpsChecker
{
	/**
	 * Checks whether the provided package name belongs to the given uid.
	 *
	 * @return true if it does, false otherwise
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean isOpAllowed(final Context context, final int uid,
	                                  final String packageName)
	{
		// Uses the holder's context, not the one passed in, for the service lookup.
		final ContextHolder holder = AppContextProvider.getHolder(context);
		boolean allowed = false;
		try
		{
			final AppOpsManager opsManager = (AppOpsManager) holder.context.getSystemService(Context.APP_OPS_SERVICE);
			// This exception is not caught below, so it reaches the caller instead of yielding
			// false.
			if(opsManager == null)
			{
				throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
			}
			// checkPackage throws SecurityException on a mismatch, so reaching the next line means
			// the package belongs to the uid.
			opsManager.checkPackage(uid, packageName);
			allowed = true;
		} catch(final SecurityException e)
		{
			// The package does not belong to the uid.
		}
		return allowed;
	}

}
