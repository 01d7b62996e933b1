package app.state;

import java.util.List;

import jp.zennolor.teeth.doltz.network.webapi.openapi.model.Brush;

/** The brush order of the current "Your Doltz" session, shared between the drag callback and the screens. */
public final class BrushSelection {

    private static BrushSelection instance;

    /** The list in its new order, after a drag. */
    public List<Brush> brushes;
    /** True once a drag has changed the order. */
    public boolean changed;

    public static synchronized BrushSelection getInstance() {
        if (instance == null) {
            instance = new BrushSelection();
        }
        return instance;
    }
}
