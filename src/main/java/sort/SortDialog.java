package sort;

import android.content.Context;

import java.util.List;

import jp.zennolor.teeth.doltz.network.webapi.openapi.model.Brush;

/** Carries a new brush order to the listener that sends it to the server. */
public final class SortDialog {

    /** Receives the brush list in its new order. */
    public interface SortListener {
        void onBrushesSorted(List<Brush> sortedBrushes);
    }

    public final Context context;
    /** The context itself when it listens, otherwise null. */
    public SortListener listener;

    public SortDialog(Context context) {
        this.context = context;
        if (context instanceof SortListener) {
            this.listener = (SortListener) context;
        }
    }
}
