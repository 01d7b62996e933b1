package app.jalvivo;

import android.view.View;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.state.BrushSelection;

import com.panasonic.oraldoltz.R;

import java.util.Objects;

/**
 * Drag callback for a RecyclerView inside a ScrollView. It raises the dragged item, scrolls the
 * outer ScrollView near its edges, and publishes the new brush order when the drag ends.
 */
public final class ItemDragCallback extends ItemTouchHelper.Callback {
    public interface SwipeListener {
    }

    public final SwipeListener dragListener;
    public ScrollView scrollView;
    public long lastScrollTime = 0;
    public int scrollTopBound = 0;
    public int scrollBottomBound = 0;

    public ItemDragCallback(SwipeListener dragListener,ScrollView scrollView) {
        this.dragListener = dragListener;
        this.scrollView = scrollView;
    }

    // Each refresh of the list attaches a new helper with the new adapter; only the helper of the
    // list on screen drags, the earlier ones keep out.
    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return recyclerView.getAdapter() == dragListener ? makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) : 0;
    }

    // Swaps the dragged card with the one it passes, so a long drag moves it step by step.
    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        BrushCardAdapter adapter = (BrushCardAdapter) dragListener;
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        java.util.Collections.swap(adapter.brushes, from, to);
        adapter.notifyItemMoved(from, to);
        return true;
    }

    // Swipe is not enabled by getMovementFlags.
    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        View item = viewHolder.itemView;

        // Restore the value saved under the elevation tag when the drag began. Clearing the tag
        // makes the next drag save a fresh value.
        Object originalElevation = item.getTag(R.id.item_touch_helper_previous_elevation);
        if (originalElevation instanceof Float) {
            ViewCompat.setElevation(item, (Float) originalElevation);
        }

        item.setTag(R.id.item_touch_helper_previous_elevation, null);

        item.setTranslationX(0f);
        item.setTranslationY(0f);

        // The listener must be a BrushManager, or this cast throws ClassCastException. Its list
        // becomes the shared selection, and changed makes the date dialog pass that list to the
        // sort listener.
        BrushCardAdapter listener = (BrushCardAdapter) dragListener;
        Objects.requireNonNull(listener);
        BrushSelection selection = BrushSelection.getInstance();
        selection.brushes = listener.brushes;
        selection.changed = true;
        listener.notifyDataSetChanged();
    }

    @Override
    public final void onChildDraw(android.graphics.Canvas c,
            RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (isCurrentlyActive) {
            if (scrollView != null) {
                // Bounds are measured once, on the first active frame, and both at zero means not
                // yet measured. A ScrollView at screen Y 0 with height 0 would be measured again
                // on every frame.
                if (scrollTopBound == 0 && scrollBottomBound == 0) {
                    int scrollViewHeight = scrollView.getHeight();
                    int[] scrollViewLocation = new int[2];
                    scrollView.getLocationOnScreen(scrollViewLocation);
                    scrollTopBound = scrollViewLocation[1]; // This is the Y coordinate on the screen, i.e. the top of the ScrollView
                    scrollBottomBound = scrollTopBound + scrollViewHeight; // Top of the scroll view plus its height is the bottom of the scroll view
                }

            int[] draggedViewLocation = new int[2];
            viewHolder.itemView.getLocationOnScreen(draggedViewLocation);
            // Screen position with the last frame's translation replaced by this frame's drag offset,
            // e.g. an untranslated top of 300 and dY -40 give 260.
            int draggedViewTop = draggedViewLocation[1] - (int) viewHolder.itemView.getTranslationY() + (int)dY;
            int draggedViewBottom = draggedViewTop + viewHolder.itemView.getHeight();

            // Only scroll every 10 milliseconds
            if (System.currentTimeMillis() - lastScrollTime > 10) {
            // With bounds 200..1400, a top of 215 scrolls up and a bottom of 1390 scrolls down.
            // lastScrollTime moves only when a scroll happens.
            if (draggedViewTop < scrollTopBound + 20) { // 20 is a nice margin for detecting the edge of the scroll area
                scrollView.smoothScrollBy(0, -25); // Scroll 25 pixels at a time
                lastScrollTime = System.currentTimeMillis();
            } else if (draggedViewBottom > scrollBottomBound - 20) {
                scrollView.smoothScrollBy(0, 25);
                lastScrollTime = System.currentTimeMillis();
            }
        }
            }
        }
        View view = viewHolder.itemView;
        if (isCurrentlyActive) {
            // A non-null tag means this item was already raised during this drag, so the value is
            // saved and raised only on the first frame.
            Object originalElevation = view.getTag(R.id.item_touch_helper_previous_elevation);
            if (originalElevation == null) {
                originalElevation = ViewCompat.getElevation(view);
                // Raise the dragged item above every other child
                float maxElevation = 0;
                for (int i = 0, count = recyclerView.getChildCount(); i < count; i++) {
                    View child = recyclerView.getChildAt(i);
                    if (child != view) {
                        float elevation = ViewCompat.getElevation(child);
                        if (elevation > maxElevation) maxElevation = elevation;
                    }
                }
                // One above the highest other child, e.g. 2 and 4 give 5. With no other children,
                // or all at 0, it is 1.
                float newElevation = 1f + maxElevation;
                ViewCompat.setElevation(view, newElevation);
                view.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
            }
        }
        // Translation is applied whether or not the drag is active.
        view.setTranslationX(dX);
        view.setTranslationY(dY);
    }
}
