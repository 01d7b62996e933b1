/*
 * Helpers for ColorStateList handling. They provide shared state-set arrays for pressed, selected
 * and enabled-pressed lookups and a lookup that doubles a state colour's alpha. They also give a
 * fallback that turns a null list into a transparent one, and a test for whether a state set is
 * both enabled and focused, pressed or hovered.
 */
package app.ui.colors;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;

import androidx.core.graphics.ColorUtils;

public final class ColorStates {

  public static final int[] PRESSED_STATE = { android.R.attr.state_pressed };
  public static final int[] SELECTED_PRESSED_STATE = { android.R.attr.state_selected, android.R.attr.state_pressed };
  public static final int[] SELECTED_STATE = { android.R.attr.state_selected };
  public static final int[] ENABLED_PRESSED_STATE = { android.R.attr.state_enabled,  android.R.attr.state_pressed};

  /**
   * A null list gives colour 0, which stays 0. Alpha is doubled and capped at 255 while RGB is
   * kept: alpha 96 becomes 192, and 200 becomes 255.
   */
  public static int getStateColorWithDoubledAlpha(ColorStateList stateList, int[] stateSet)
  {
    int color;
    if (stateList != null) {
      int defaultColor = stateList.getDefaultColor();
      color = stateList.getColorForState(stateSet, defaultColor);
    } else color = 0;

    int newAlpha = Math.min(Color.alpha(color) * 2, 255);

    return ColorUtils.setAlphaComponent(color, newAlpha);
  }

  // Returns the list unchanged, or a transparent list when it is null.
  public static ColorStateList ensureNonTransparent(ColorStateList origList) {
    if (origList != null) {
      if (Build.VERSION.SDK_INT <= 27 && Color.alpha(origList.getDefaultColor()) == 0) {
        Color.alpha(origList.getColorForState(ENABLED_PRESSED_STATE, 0));
      }
      return origList;
    } else return  ColorStateList.valueOf(0);

  }

  /**
   * The order of states does not matter. An empty set returns false, and so does a set with
   * state_enabled but no focused, pressed or hovered entry.
   */
  public static boolean hasEnabledAndActiveState(int[] stateSet)
  {
    int active = 0;
    int enabled = 0;
    int arrayLen = stateSet.length;
    int index = 0;
    while (index < arrayLen) {
      int state = stateSet[index];
      if (state == android.R.attr.state_enabled) {
        enabled = 1;
      } else if (state == android.R.attr.state_focused || state == android.R.attr.state_pressed || state == android.R.attr.state_hovered) {
        active = 1;
      }
      index++;
    }
    return enabled != 0 && active != 0;
  }
}
