package brushcheck;

/**
 * Brush-check screen hooks. Callback receives the swipes on the tips image; each method does
 * nothing unless overridden.
 */
public final class BrushCheckManager {
    private BrushCheckManager() {
    }

    public interface Callback {
        default void onSwipeLeft() {
        }

        default void onSwipeRight() {
        }
    }
}
