package appcontext;

import android.content.Context;

/**
 * Gives the one ContextHolder of the process, built from the application context of the first
 * context it is asked for.
 */
public final class AppContextProvider {

    private static ContextHolder holder;

    private AppContextProvider() {
    }

    public static synchronized ContextHolder getHolder(Context context) {
        if (holder == null) {
            Context app = context.getApplicationContext();
            holder = new ContextHolder(app != null ? app : context);
        }
        return holder;
    }
}
