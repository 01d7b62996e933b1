/*
 * Binds CardContent items to list rows, each with up to three optional images, each inside its own
 * area, plus three text lines. A null bitmap hides its image and area with GONE so the row
 * collapses around it; when all three are null, the first image and area become INVISIBLE instead,
 * so the row keeps that slot's space.
 */
package app.brushing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

import java.util.List;

/**
 * The constructor takes a raw List, so the unchecked assignment to items is silenced here;
 * ArrayAdapter keeps the same list it is given, so the base adapter and items share one list.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class CalendarListAdapter extends ArrayAdapter<CardContent> {

    public int layoutId = R.layout.calendar_list_item;
    public List<CardContent> items;
    public LayoutInflater inflater;

    public CalendarListAdapter(Context context, List items) {
        super(context, R.layout.calendar_list_item, items);
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // Inflated without a parent, so the root's layout params from the XML are dropped and
            // the list view supplies its defaults.
            view = inflater.inflate(layoutId, null);
        }

        CardContent item = items.get(position);

        // Each image is assigned before its visibility is chosen; setImageBitmap(null) also clears
        // a bitmap left over from a recycled row.
        ImageView clipImage = view.findViewById(R.id.img_list_status);
        clipImage.setImageBitmap(item.icon);//画像変更
        LinearLayout pressLayout = view.findViewById(R.id.press_area);
        if (item.icon != null) {
            clipImage.setVisibility(View.VISIBLE);
            pressLayout.setVisibility(View.VISIBLE);
        } else {
            clipImage.setVisibility(View.GONE);
            pressLayout.setVisibility(View.GONE);
        }

        ImageView hukidashiImage = view.findViewById(R.id.img_list_status2);
        hukidashiImage.setImageBitmap(item.background);//画像変更
        LinearLayout angleLayout = view.findViewById(R.id.angle_area);
        if (item.background != null) {
            hukidashiImage.setVisibility(View.VISIBLE);
            angleLayout.setVisibility(View.VISIBLE);
        } else {
            hukidashiImage.setVisibility(View.GONE);
            angleLayout.setVisibility(View.GONE);
        }

        ImageView distanceImage = view.findViewById(R.id.img_list_status3);
        distanceImage.setImageBitmap(item.preview);//画像変更
        LinearLayout distanceLayout = view.findViewById(R.id.move_area);
        if (item.preview != null) {
            distanceImage.setVisibility(View.VISIBLE);
            distanceLayout.setVisibility(View.VISIBLE);
        } else {
            distanceImage.setVisibility(View.GONE);
            distanceLayout.setVisibility(View.GONE);
        }

        // 全て無い場合非表示にする
        if ((item.icon == null) && (item.background == null) && (item.preview == null)) {
            clipImage.setVisibility(View.INVISIBLE);
            pressLayout.setVisibility(View.INVISIBLE);
        }

        // The three texts are set on every bind, so a recycled row never keeps old text.
        TextView typeText = view.findViewById(R.id.txt_list_start);
        typeText.setText(item.title);

        TextView totalText = view.findViewById(R.id.txt_list_totalTime);
        totalText.setText(item.subtitle);

        TextView countText = view.findViewById(R.id.txt_list_count);
        countText.setText(item.label);

        return view;
    }
}
