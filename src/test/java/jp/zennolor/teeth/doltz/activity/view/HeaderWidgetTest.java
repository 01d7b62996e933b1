/*
 * Checks that HeaderWidget applies its layout attributes. With the back and calendar buttons
 * enabled and a title given, only those two buttons and the title are visible; the other buttons
 * and the image stay INVISIBLE, not GONE. setBackBtnVisibility(false) then changes both the button
 * and the backBtnVisible field.
 */
package jp.zennolor.teeth.doltz.activity.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;

import com.panasonic.oraldoltz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A plain Application replaces the app's own, so none of its startup runs for a test that needs
 * only a view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HeaderWidgetTest {

    @Test
    public void layoutAttributesShowOnlyTheChosenButtonsAndTheTitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before the widget is constructed, so theme attributes resolve when the
        // widget reads them.
        activity.setTheme(R.style.AppTheme);
        // Attribute values are given as strings, as XML inflation would supply them.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.backBtnVisible, "true")
                .addAttribute(R.attr.calendarBtnVisible, "true")
                .addAttribute(R.attr.titleText, "Settings")
                .build();

        HeaderWidget header = new HeaderWidget(activity, attrs);

        assertEquals(View.VISIBLE, header.btnBack.getVisibility());
        assertEquals(View.VISIBLE, header.btnCalendar.getVisibility());
        assertEquals(View.INVISIBLE, header.btnMenu.getVisibility());
        assertEquals(View.INVISIBLE, header.btnCalendarAdd.getVisibility());
        assertEquals(View.INVISIBLE, header.imageHeader.getVisibility());
        assertEquals(View.VISIBLE, header.titleText.getVisibility());
        assertEquals("Settings", header.titleText.getText().toString());

        header.setBackBtnVisibility(false);
        assertEquals(View.INVISIBLE, header.btnBack.getVisibility());
        assertEquals(false, header.backBtnVisible);
    }
}
