/*
 * Wraps a context in the theme overlay named by the materialThemeOverlay attribute, resolved from
 * the attribute set, default style attribute and default style resource. With no overlay set, or
 * when the context is already a ContextThemeWrapper using that same theme, the context is returned
 * unchanged. Otherwise the view's own theme attribute is applied on top of the overlay, so a theme
 * set on the view still wins over it.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.panasonic.oraldoltz.R;

import androidx.appcompat.view.ContextThemeWrapper;

public final class ThemeOverlayUtils {
    /**
     * Entries 0 and 1 are read by index below, and a nonzero entry 0 takes precedence.
     */
    public static final int[] THEME_ATTRS = {16842752, R.attr.theme};
    public static final int[] THEME_OVERLAY_ATTRS = {R.attr.materialThemeOverlay};

    public static Context wrapWithThemeOverlay(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        int alreadyThemed;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, THEME_OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        if (!(context instanceof ContextThemeWrapper) || ((ContextThemeWrapper) context).getThemeResId() != resourceId) {
            alreadyThemed = 0;
        } else {
            alreadyThemed = 1;
        }
        if (resourceId == 0 || alreadyThemed != 0) {
            return context;
        }
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, resourceId);
        TypedArray obtainStyledAttributes2 = context.obtainStyledAttributes(attributeSet, THEME_ATTRS);
        int resourceId2 = obtainStyledAttributes2.getResourceId(0, 0);
        int resourceId3 = obtainStyledAttributes2.getResourceId(1, 0);
        obtainStyledAttributes2.recycle();
        // The second attribute is used only when the first resolves to no resource.
        if (resourceId2 == 0) {
            resourceId2 = resourceId3;
        }
        if (resourceId2 != 0) {
            wrapper.getTheme().applyStyle(resourceId2, true);
        }
        return wrapper;
    }
}
