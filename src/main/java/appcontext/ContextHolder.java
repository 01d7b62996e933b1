package appcontext;

import android.content.Context;

/**
 * Holds the context that package checks look services up from.
 */
public final class ContextHolder {

    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
