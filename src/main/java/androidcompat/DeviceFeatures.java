package androidcompat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Provides easy access to feature flags that may differ between devices, or
 * Android versions.
 */
public final class DeviceFeatures
{
	public static Boolean featureFlagC, featureFlagD;

	// Cache for isWatch() result.
	public static Boolean watchFeatureCache;

	/**
	 * Returns {@code true} when the device declares the watch system feature.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	public static boolean isWatch(final Context context)
	{
		// Cache the result of the system feature query.
		final PackageManager packageManager = context.getPackageManager();
		// The result is static, so the first context's answer is reused for every later call in
		// the process.
		if(null == watchFeatureCache) watchFeatureCache = packageManager.hasSystemFeature(PackageManager.FEATURE_WATCH);
		return watchFeatureCache;
	}

	// Cache for isGoogleDevice() result.
	public static Boolean googleFeatureCache;

	/**
	 * Returns true if the device declares the "cn.google" system feature and
	 * runs Android R or later.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public static boolean isGoogleDevice(final Context context)
	{
		// Called only to fill the watch cache; its result is not used here.
		isWatch(context);
		if(null == googleFeatureCache)
		{
			final PackageManager pm = context.getPackageManager();
			googleFeatureCache = pm.hasSystemFeature("cn.google");
		}
		// Only the feature flag is cached. The SDK check runs every time, so a device with the
		// feature below R still returns false.
		return googleFeatureCache && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
	}

}
