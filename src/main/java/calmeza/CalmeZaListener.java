/*
 * Applies system window insets to a DrawerLayout: it passes them to the layout as child insets,
 * lets it draw only when there is a top inset or a background, requests a new layout and consumes
 * the system insets.
 */
package calmeza;

import android.view.View;
import android.view.WindowInsets;

import androidx.drawerlayout.widget.DrawerLayout;

public final class CalmeZaListener implements View.OnApplyWindowInsetsListener {
    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        DrawerLayout drawerLayout = (DrawerLayout) view;
        boolean z = windowInsets.getSystemWindowInsetTop() > 0;
        drawerLayout.setChildInsets(windowInsets, z);
        drawerLayout.setWillNotDraw(!(z || drawerLayout.getBackground() != null));
        drawerLayout.requestLayout();
        return windowInsets.consumeSystemWindowInsets();
    }
}
