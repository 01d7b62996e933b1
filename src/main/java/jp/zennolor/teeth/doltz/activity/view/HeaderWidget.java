/*
 * Builds a header bar configured from XML attributes. The constructor reads five visibility flags
 * and a title from the widget's styleable, inflates the header layout into itself, and shows each
 * child view that the attributes turn on. Afterwards, the back, calendar, logo and menu setters
 * change a flag and its view together, so those public booleans mirror what was last applied.
 */
package jp.zennolor.teeth.doltz.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.panasonic.oraldoltz.R;

public class HeaderWidget extends ConstraintLayout {

    /**
     * The constructor replaces this with the title attribute; getString returns null when that
     * attribute is absent, so the field can be null afterwards.
     */
    public String title = "";

    public boolean backBtnVisible = false;
    public boolean menuBtnVisible = false;
    public boolean calendarBtnVisible = false;
    public boolean logoVisible = false;
    public boolean calendarAddBtnVisible = false;

    public ImageView btnBack;
    public ImageView btnMenu;
    public ImageView btnCalendar;
    public ImageView imageHeader;
    public ImageView btnCalendarAdd;

    public TextView titleText;

    public HeaderWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indexes map as 0 back, 1 calendar add, 2 calendar, 3 logo, 4 menu, 5 title. They follow
        // the order of R.styleable.HeaderWidget, so reordering that array changes which flag each
        // read gets.
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.HeaderWidget);
        try {
            backBtnVisible = typedArray.getBoolean(
                    0, false);
            menuBtnVisible = typedArray.getBoolean(
                    4, false);
            calendarBtnVisible = typedArray.getBoolean(
                    2, false);
            logoVisible = typedArray.getBoolean(
                    3, false);
            calendarAddBtnVisible = typedArray.getBoolean(
                    1, false);
            title = typedArray.getString(
                    5);
        } finally {
            // Recycling in finally returns the TypedArray to the framework even if a read throws;
            // the array must not be touched after this.
            typedArray.recycle();
        }

        // Inflating with this widget as the root attaches the header's children to it, which is
        // why the lookups below find them.
        View root = LayoutInflater.from(context).inflate(R.layout.header, this);
        btnBack = root.findViewById(R.id.btn_back);
        btnMenu = root.findViewById(R.id.btn_menu);
        btnCalendar = root.findViewById(R.id.btn_calender);
        imageHeader = root.findViewById(R.id.image_header);
        btnCalendarAdd = root.findViewById(R.id.btn_calender_add);
        titleText = root.findViewById(R.id.header_title);
        // Only true flags change visibility here; a false flag leaves the child as the layout XML
        // set it.
        if (backBtnVisible) {
            btnBack.setVisibility(VISIBLE);
        }
        if (menuBtnVisible) {
            btnMenu.setVisibility(VISIBLE);
        }
        if (calendarBtnVisible) {
            btnCalendar.setVisibility(VISIBLE);
        }
        if (logoVisible) {
            imageHeader.setVisibility(VISIBLE);
        }
        if (calendarAddBtnVisible) {
            btnCalendarAdd.setVisibility(VISIBLE);
        }
        // A null title (attribute absent) or an empty one leaves the title view as the layout set
        // it.
        if (title != null && !title.equals("")) {
            titleText.setVisibility(VISIBLE);
            titleText.setText(title);
        }
    }

    public String getTitle() {
        return title;
    }

    public void setBackBtnVisibility(boolean visible) {
        backBtnVisible = visible;
        if (visible) {
            btnBack.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the layout, so hiding it does not shift the
            // other header children.
            btnBack.setVisibility(INVISIBLE);
        }
    }

    public void setCalenderBtnVisibility(boolean visible) {
        calendarBtnVisible = visible;
        if (visible) {
            btnCalendar.setVisibility(VISIBLE);
        } else {
            btnCalendar.setVisibility(INVISIBLE);
        }
    }

    public void setDoltzLogoVisibility(boolean visible) {
        logoVisible = visible;
        if (visible) {
            imageHeader.setVisibility(VISIBLE);
        } else {
            imageHeader.setVisibility(INVISIBLE);
        }
    }

    public void setCalendarAddIconVisibility(boolean visible) {
    }

    public void setMenuBtnVisibility(boolean visible) {
        menuBtnVisible = visible;
        if (visible) {
            btnMenu.setVisibility(VISIBLE);
        } else {
            btnMenu.setVisibility(INVISIBLE);
        }
    }

    public void setTitle(String title) {
        // Only the text changes; the title view keeps whatever visibility the constructor left it
        // with.
        this.title = title;
        titleText.setText(title);
    }
}
