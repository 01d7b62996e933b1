package androidcompat;

import android.os.WorkSource;

import java.lang.reflect.Method;

/**
 * Looks up methods of android.os.WorkSource by reflection.
 */
public final class WorkSourceMethods
{
	/**
	 * Null when the lookup failed. Callers must check for null before invoking.
	 */
	public static final Method workSourceAddMethod;
	public static final Method workSourceAddWithNameMethod;

	static
	{
		// The return value is not used.
		android.os.Process.myUid();
		Method workSourceAddMethodLocal = null;
		try
		{
			workSourceAddMethodLocal = WorkSource.class.getMethod("add",
					int.class);
		} catch(Exception e)
		{
			// When this fails, no logging is needed
		}
		workSourceAddMethod = workSourceAddMethodLocal;

		Method workSourceAddWithNameMethodLocal = null;
		try
		{
			workSourceAddWithNameMethodLocal = WorkSource.class.getMethod("add",
					int.class, String.class);
		} catch(Exception e)
		{
			// When this fails, no logging is needed
		}
		workSourceAddWithNameMethod = workSourceAddWithNameMethodLocal;

		// These lookups keep no result, and a failure in any of them is ignored, so the class
		// still loads.
		try
		{
			WorkSource.class.getMethod("size");
		} catch(Exception e)
		{
			// When this fails, no logging is needed
		}
		try
		{
			WorkSource.class.getMethod("get", int.class);
		} catch(Exception e)
		{
			// When this fails, no logging is needed
		}
		try
		{
			WorkSource.class.getMethod("getName", int.class);
		} catch(Exception e)
		{
			// When this fails, no logging is needed
		}
		// This method, WorkChain and isEmpty are looked up only on API 28 or later.
		if(ApiLevel.isPieOrLater())
			try
			{
				WorkSource.class.getMethod("createWorkChain");
			} catch(Exception e)
			{
				// When this fails, no logging is needed
			}
		if(ApiLevel.isPieOrLater())
		{
			try
			{
				// A nested class is named with "$" in its binary name.
				final Class<?> c = Class.forName("android.os.WorkSource$WorkChain");
				c.getMethod("addNode", int.class, String.class);
			} catch(Exception e)
			{
				// When this fails, no logging is needed
			}
		}
		if(ApiLevel.isPieOrLater())
		{
			try
			{
				WorkSource.class.getMethod("isEmpty").setAccessible(true);
			} catch(Exception e)
			{
				// When this fails, no logging is needed
			}
		}
	}

	public WorkSourceMethods()
	{
	}
}
