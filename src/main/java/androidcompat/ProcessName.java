package androidcompat;

import android.os.StrictMode;

import com.google.common.base.Preconditions;
import com.google.common.io.Closeables;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class ProcessName
{
	public static String processNameCache;
	public static int pidCache;

	/**
	 * Returns the process name of the calling process.
	 */
	public static String getProcessName()
	{
		// The name is read once from /proc/<pid>/cmdline and cached.
		if(processNameCache == null)
		{
			// A pid of 0 means not yet read, so myPid is queried only once.
			if(pidCache == 0)
				pidCache = android.os.Process.myPid();
			if(pidCache > 0)
			{
				BufferedReader fr = null;
				try
				{
					// Allow the disk read without a StrictMode violation.
					final String path = "/proc/" + pidCache + "/cmdline";
					// The relaxed policy covers only opening the file. The saved policy is
					// restored even if opening throws.
					final StrictMode.ThreadPolicy savedPolicy = StrictMode
							.allowThreadDiskReads();
					try
					{
						fr = new BufferedReader(new FileReader(path));
					} finally
					{
						StrictMode.setThreadPolicy(savedPolicy);
					}
					final String processName = fr.readLine();
					Preconditions.checkNotNull(processName);
					// cmdline ends in NUL bytes, and trim removes characters up to U+0020, NUL
					// included.
					processNameCache = processName.trim();
				} catch(final IOException e)
				{
					// The name stays unknown.
				} finally
				{
					Closeables.closeQuietly(fr);
				}
			}
		}
		return processNameCache;
	}
}
