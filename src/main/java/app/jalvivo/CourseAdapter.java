/*
 * Shows course names as list rows, taking the count and the items from its own courses list rather
 * than from the ArrayAdapter superclass. getView reuses rows through a CourseViewHolder tag, sets
 * the name, and attaches a click handler that stores the clicked name in selectedCourse and
 * notifies listener. With highlightSelected on, names matching one of SoundSettingsManager's six
 * mode course names are greyed and get no click handler. listener must be set before any row is
 * clicked.
 */
package app.jalvivo;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

import app.course.SoundSettingsManager;

import java.util.List;

public final class CourseAdapter extends ArrayAdapter {
    /**
     * Shared by all rows and replaced on every getView call, so it refers only to the row built
     * last.
     */
    public CourseViewHolder holder;
    public Context context;
    public int layoutResId;
    public List<String> courses;
    /**
     * When true, rows whose name matches a mode course name are grey and unclickable; when false,
     * every row is white and clickable.
     */
    public boolean highlightSelected = false; // Default to not highlight

    /**
     * Set to each row's name while binding and to the clicked name on click, so it holds the
     * clicked course only until the next getView runs.
     */
    public String selectedCourse;
    public OnCourseSelectedListener listener;

    /**
     * The list is kept as given; the superclass gets no data, which is why the count and item
     * methods below are overridden.
     */
    public CourseAdapter(Context context, List data) {
        super(context, R.layout.card_custom_course_item);
        this.context = context;
        this.layoutResId = R.layout.card_custom_course_item;
        this.courses = data;
    }

    @Override
    public final int getCount() {
        return this.courses.size();
    }

    @Override
    public final Object getItem(int position) {
        return position > this.courses.size() ? null : this.courses.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0.
        return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        // A recycled row carries its holder in its tag; a new row is inflated without a parent and
        // tagged with a fresh holder.
        if (convertView != null) {
            itemView = convertView;
            this.holder = (CourseViewHolder)convertView.getTag();
        } else {
            itemView = View.inflate(this.context, this.layoutResId, (ViewGroup)null);
            this.holder = new CourseViewHolder();
            itemView.setTag(this.holder);
        }

        this.selectedCourse = (String)(position > this.courses.size() ? null : this.courses.get(position));
        // Views are looked up again on every call, even for reused rows, so the holder fields
        // match this row.
        this.holder.nameText = (TextView)itemView.findViewById(R.id.course_name);
        this.holder.nameText.setText(this.selectedCourse);
        this.holder.currentIcon = (ImageView)itemView.findViewById(R.id.course_current);
        this.holder.currentIcon.setVisibility(View.INVISIBLE);

        // Highlight selected course background
        if (highlightSelected) {
            String selectedInfo = this.selectedCourse; // 今選択されているコースの変数を持ってくる情報
            Context appContext = this.context.getApplicationContext(); // アプリケーションコンテキストを使用

            SoundSettingsManager manager = SoundSettingsManager.getInstance(appContext);
            // Example: if a course name equals manager.modeSoft.courseName, isMode becomes true
            // and the row turns grey and unclickable.
            String[] customModeNames = { // 変数にしてまとめる
                    manager.modeWClean.courseName,
                    manager.modeNormal.courseName,
                    manager.modeSoft.courseName,
                    manager.modeSensitive.courseName,
                    manager.modeGumCare.courseName,
                    manager.modeCustom.courseName
            };

            // Check if selectedInfo is one of the custom modes
            boolean isMode = false; // コースがカスタム設定かどうかの判定フラグ

            for (int i = 0; i < customModeNames.length; i++) {
                if (selectedInfo.equals(customModeNames[i])) {
                    isMode = true; // true:カスタム設定 , false = フリー設定
                    break; // フラグを確認したらループを終了
                }
            }
            if (!isMode) {
                holder.containerLayout = (LinearLayout)itemView.findViewById(R.id.course_list_container);
                this.holder.containerLayout.setBackgroundColor(Color.WHITE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // position is the value captured when this row was bound.
                        selectedCourse = courses.get(position);

                        // コールバックを呼び出して選択されたコースを通知
                        listener.onCourseSelected();
                    }
                });
            } else {
                // カスタム設定の場合はグレーアウトして選択不可とする
                holder.containerLayout = (LinearLayout)itemView.findViewById(R.id.course_list_container);
                // Clearing the listener also removes a handler that a recycled row may have
                // carried from a clickable course.
                this.holder.containerLayout.setBackgroundColor(Color.LTGRAY);
                // カスタム設定の場合はクリックリスナーを設定しない
                itemView.setOnClickListener(null);
            }
        } else {
            //コース名のカードの変数と背景色
            holder.containerLayout = (LinearLayout)itemView.findViewById(R.id.course_list_container);
            this.holder.containerLayout.setBackgroundColor(Color.WHITE);
            //クリック時の処理
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    selectedCourse = courses.get(position);

                    // コールバックを呼び出して選択されたコースを通知
                    listener.onCourseSelected();
                }
            });
        }
        return itemView;
    }

    public interface OnCourseSelectedListener {
        void onCourseSelected();
    }

    public final class CourseViewHolder {
        public LinearLayout containerLayout;
        public TextView nameText;
        public ImageView currentIcon;
    }
}
