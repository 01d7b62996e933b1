/*
 * Binds a list of Brush records to RecyclerView cards. onCreateViewHolder inflates
 * card_brush_register, ViewHolder caches the card's child views, and onBindViewHolder fills one
 * card from one Brush. Binding maps the brush number to a label and name, picks a drawable by
 * name, and formats the use and check dates. It colours the dates and shows the replacement icon
 * by 90-day rules, and enables the checker and shopping buttons per brush number. Listeners built
 * with this adapter and the holder handle clicks, while selectedPosition, context and activity are
 * public state that getSelectedBrush and BrushDeleteClickListener read.
 */
package app.jalvivo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.panasonic.oraldoltz.R;

import app.listeners.BrushCheckFragment;
import util.DateUtil;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.zennolor.teeth.doltz.activity.JalviVoActivity;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.Brush;

//登録済みブラシのカードをviewに格納
public final class BrushCardAdapter extends RecyclerView.Adapter<BrushCardAdapter.ViewHolder> implements ItemDragCallback.SwipeListener {
    public int position;
    /**
     * Brush numbers that support the checker: they enable the checker and shopping buttons, show
     * the check date row, and use photo_brush3_84_ image names with a _w_k suffix.
     */
    public final ArrayList<String> checkerBrushNumbers = new ArrayList<>(Arrays.asList("EW0810", "EW0800", "EW0801", "EW0820"));
    public static final int DEFAULT_TYPE = 0;
    public List<Brush> brushes;
    public Brush brush;
    public Context context;
    public JalviVoActivity activity;
    /**
     * -1 means no card is selected; any other value must be a valid index into brushes, because
     * getSelectedBrush passes it straight to get().
     */
    public int selectedPosition = -1;
    public AlertDialog dialog = null;

    static {
        DateTimeFormatter.ofPattern("yyyy/MM/dd/HH/mm/ss");
    }

    /**
     * Keeps the caller's list itself, not a copy, so getItemCount and binding see later changes to
     * it. activity stays null here and must be assigned before a delete confirmation runs, since
     * BrushDeleteClickListener requires it non-null.
     */
    public BrushCardAdapter(Context context, List<Brush> brushes){
        this.context = context;
        this.brushes = brushes;
    }

    // 選択中のブラシ（未選択ならnull）
    public final Brush getSelectedBrush() {
        // Returns null only for -1; the index is not range-checked here, so a position past the
        // end of brushes throws from get().
        int selectedPosition = this.selectedPosition;
        if (selectedPosition != -1) {
            return this.brushes.get(selectedPosition);
        }
        return null;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public final void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The brush field is overwritten on every bind, so it holds the most recently bound item,
        // not necessarily the card a later click comes from.
        this.brush = this.brushes.get(position);

        // ブラシカードマップ
        Map<String, List<String>> brushCards = new LinkedHashMap<>();
        brushCards.put("EW0810", new ArrayList<>(Arrays.asList("EW0810-W,-K", "トータルケアブラシ")));
        brushCards.put("EW0800", new ArrayList<>(Arrays.asList("EW0800-W,-K", "極細毛ブラシ(コンパクト)")));
        brushCards.put("EW0801", new ArrayList<>(Arrays.asList("EW0801-W,-K", "極細毛ブラシ(ラージ)")));
        brushCards.put("EW0820", new ArrayList<>(Arrays.asList("EW0820-W,-K", "クリーン&ホワイトブラシ")));
        brushCards.put("EW0861", new ArrayList<>(Arrays.asList("EW0861-W", "極細毛ポイント磨きブラシ")));
        brushCards.put("EW0860", new ArrayList<>(Arrays.asList("EW0860-W", "ポイント磨きブラシ")));
        brushCards.put("EW0941", new ArrayList<>(Arrays.asList("EW0941-W", "舌クリーニングブラシ")));
        brushCards.put("EW09104C", new ArrayList<>(Arrays.asList("EW09104C-W", "山切りブラシVヘッド")));
        brushCards.put("", new ArrayList<>(Arrays.asList("", "その他")));

        List<String> data = brushCards.get(brush.getBrushNumber());
        if (data != null) {
            holder.newsTitle.setText(data.get(1));
            holder.newsDay.setText(data.get(0));
        }

        // ブラシの画像を設定
        String brushNumber = brush.getBrushNumber();
        // Worked example: "EW0810" is a checker brush, giving "photo_brush3_84_ew0810_w_k";
        // "EW0860" is not, giving "photo_brush1_144_ew0860_w".
        String defaultImageName = checkerBrushNumbers.contains(brushNumber) ?
                (brushNumber + "_w_k").toLowerCase() :
                (brushNumber + "_w").toLowerCase();
        String bName = checkerBrushNumbers.contains(brushNumber) ?
                "photo_brush3_84_" + defaultImageName :
                "photo_brush1_144_" + defaultImageName;

        // getIdentifier returns 0 when no drawable has that name, which selects the
        // photo_brush1_144_none fallback below.
        int resourceId = context.getResources().getIdentifier(bName, "drawable", context.getPackageName());
        if (resourceId != 0) {
            holder.useBrushImage.setImageResource(resourceId);
        } else {
            holder.useBrushImage.setImageResource(R.drawable.photo_brush1_144_none);
        }

        // Stored times are divided by 1000 so DateUtil receives seconds, matching the
        // currentTimeMillis()/1000 value used for now.
        long usedAtSeconds = brush.getBrushUsedAt() / 1000L;
        long checkedAtSeconds = brush.getBrushCheckedAt() / 1000L;
        String usedStartDay = DateUtil.formatDate(usedAtSeconds);
        long diayCount = DateUtil.daysBetween(usedAtSeconds, System.currentTimeMillis() / 1000); // 使用開始からの経過日数
        TextView useStartDayView = holder.useStartDay;
        // Zero days shows only the start date, a positive count appends the elapsed days, and a
        // negative count (a start time after now) appends " -" in place of a number.
        if (diayCount == 0L) {
            useStartDayView.setText(String.format(context.getString(R.string.jalvivo_brush_used_start), usedStartDay));
        } else if (diayCount > 0L) {
            useStartDayView.setText(String.format(context.getString(R.string.jalvivo_brush_used_start), usedStartDay) + " " + String.format(context.getString(R.string.jalvivo_brush_used_start_2), String.valueOf(diayCount)));
        } else {
            useStartDayView.setText(String.format(context.getString(R.string.jalvivo_brush_used_start), usedStartDay) + " " + String.format(context.getString(R.string.jalvivo_brush_used_start_2), " -"));
        }

        String checkerDay = DateUtil.formatDate(checkedAtSeconds);
        TextView checkerDayView = holder.checkerDay;
        String checkResult;
        // Result 1 shows the NG text with the check date, 2 and 3 share the OK text, and any other
        // value shows the no-check text without a date.
        switch (brush.getBrushCheck()) {
            case 1:
                checkResult = String.format(context.getString(R.string.jalvivo_brush_check_result_NG), checkerDay);
                break;
            case 2:
            case 3:
                checkResult = String.format(context.getString(R.string.jalvivo_brush_check_result_OK), checkerDay);
                break;
            default:
                checkResult = context.getString(R.string.jalvivo_brush_check_result_none);
                break;
        }
        checkerDayView.setText(checkResult);

        //経過日数と最終検査日が90日以上経過した場合に表示変更する
        long now = System.currentTimeMillis() / 1000;
        // The elapsed days are computed again from the same timestamps for the colour and icon
        // rules below.
        long daysUsed = DateUtil.daysBetween(brush.getBrushUsedAt() / 1000, now);
        long daysChecked = DateUtil.daysBetween(brush.getBrushCheckedAt() / 1000, now);

        // The thresholds differ: use age turns red at 90 days or more, while check age needs more
        // than 90, so a check exactly 90 days old stays main1.
        if (daysUsed >= 90) {
            holder.useStartDay.setTextColor(context.getColor(R.color.error_message));
        } else {
            holder.useStartDay.setTextColor(context.getColor(R.color.main1));
        }

        // A zero check time keeps main1 whatever the check age or result.
        if (brush.getBrushCheckedAt() != 0 && (daysChecked > 90 || brush.getBrushCheck() == 1)) {
            holder.checkerDay.setTextColor(context.getColor(R.color.error_message));
        } else {
            holder.checkerDay.setTextColor(context.getColor(R.color.main1));
        }

        // 交換推奨アイコンの表示
        if (daysUsed >= 90 || (brush.getBrushCheckedAt() != 0 && daysChecked > 90) || brush.getBrushCheck() == 1) {
            // As in the colour rule above, check age counts only for a nonzero check time.
            holder.changeRecommendation.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the icon still reserves its space and the card layout
            // does not shift.
            holder.changeRecommendation.setVisibility(View.INVISIBLE);
        }

        // 交換botton
        holder.exchangeLayout.setOnClickListener(new DoltzActionClickListener(this, holder, 0));

        //チェッカー対応のブラシなら..
        if (checkerBrushNumbers.contains(brush.getBrushNumber())) {
            holder.checkerDayLayout.setVisibility(View.VISIBLE);
            holder.checkerLayout.setEnabled(true);
            holder.checkerLayout.setAlpha(1.0f);
            holder.checkerButton.setImageResource(R.drawable.ic_bc_scan);
            holder.checkerExplanation.setTextColor(this.context.getResources().getColor(R.color.main1, null));
            holder.checkerLayout.setOnClickListener(new QuestionnaireClickListener(this, holder, 0));

            holder.shoppingLayout.setEnabled(true);
            holder.shoppingButton.setImageResource(R.drawable.icon_link_line_44x44);
            holder.shoppingExplanation.setTextColor(this.context.getResources().getColor(R.color.main1, null));
        } else {
            // Apart from checker brushes, only "EW09104C" and "EW-OTHER" get a disabled, greyed
            // shopping button; other numbers keep it active.
            if (brush.getBrushNumber().equals("EW09104C") || brush.getBrushNumber().equals("EW-OTHER")) {
                holder.shoppingLayout.setEnabled(false);
                holder.shoppingButton.setImageResource(R.drawable.icon_link_line_disable);
                holder.shoppingExplanation.setTextColor(this.context.getResources().getColor(R.color.calendar4, null));

                if (brush.getBrushNumber().equals("EW-OTHER")) {
                    // "EW-OTHER" has no entry in the card map, so its title and label are set here
                    // instead.
                    holder.newsTitle.setText("その他のブラシ");
                    holder.newsDay.setText("");
                }
            } else {
                holder.shoppingLayout.setEnabled(true);
                holder.shoppingButton.setImageResource(R.drawable.icon_link_line_44x44);
                holder.shoppingExplanation.setTextColor(this.context.getResources().getColor(R.color.main1, null));
            }

            holder.checkerDayLayout.setVisibility(View.INVISIBLE);
            holder.checkerLayout.setEnabled(false);
            holder.checkerButton.setImageResource(R.drawable.ic_bc_scan_disable);
            holder.checkerExplanation.setTextColor(this.context.getResources().getColor(R.color.calendar4, null));
        }

        // 通販ボタン
        holder.shoppingLayout.setOnClickListener(new BrushCheckFragment(this, holder, 3));

        // 削除ボタン
        holder.deleteButton.setOnClickListener(new BrushItemClickListener(this, holder, 1));

        holder.goodButton.setImageResource(R.drawable.icon_like_line_44x44);//いいねボタンをデフォルト状態に変更
        holder.goodButton.setTag(R.drawable.icon_like_line_44x44);//いいねボタンをデフォルト状態に変更


        int brushNum;
        TextView brushNumberView = holder.brushNumberText;
        // Counts above 999 are shown as 999: 1234 uses displays 999, while 512 displays 512.
        if (brush.getTotalUsePerBrush()> 999) {
            brushNum = 999;
            brushNumberView.setText(String.format(context.getString(R.string.jalvivo_brush_used_count), brushNum));
        } else {
            brushNum = brush.getTotalUsePerBrush();
            brushNumberView.setText(String.format(context.getString(R.string.jalvivo_brush_used_count), brushNum));
        }

        Integer evaluate = brush.getEvaluate();
        // A null count or "EW-OTHER" shows the placeholder and disables the like row; counts above
        // 999999 are shown as 999999.
        if (evaluate != null && !brush.getBrushNumber().equals("EW-OTHER")) {
            TextView goodCountView = holder.goodCount;
            holder.goodLayout.setEnabled(true);
            int evaluateCount = brush.getEvaluate();
            if (evaluateCount > 999999) {
                goodCountView.setText(String.format(this.context.getString(R.string.jalvivo_GoodCount), 999999));
            } else {
                goodCountView.setText(String.format(this.context.getString(R.string.jalvivo_GoodCount), brush.getEvaluate()));
            }
        } else {
            holder.goodCount.setText("いいね（--）");
            holder.goodLayout.setEnabled(false);
        }

        // The like listener is attached only when the brush is not yet liked.
        if (brush.getBrushEvaluate()){  //いいね済みかどうかをいいねボタンに反映する
            holder.goodButton.setImageResource(R.drawable.icon_like_fill_44x44);//いいねボタンをtrueにする
            holder.goodButton.setTag(R.drawable.icon_like_fill_44x44);
        } else {
            holder.goodButton.setImageResource(R.drawable.icon_like_line_44x44);//いいねボタンをデフォルト状態に変更
            holder.goodButton.setTag(R.drawable.icon_like_line_44x44);//いいねボタンをデフォルト状態に変更

            // いいねのエレメントを設定
            holder.goodLayout.setOnClickListener(new DoltzActionClickListener(this, holder, 1));
        }

        // "EW-OTHER" hides the whole like row, and INVISIBLE keeps its space.
        if (brush.getBrushNumber().equals("EW-OTHER")) {
            holder.goodLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.goodLayout.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public final BrushCardAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; passing parent
        // still lets the layout params come from it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_brush_register, parent, false);
        return new BrushCardAdapter.ViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return this.brushes.size();
    }

    //ブラシカードの各Viewを保持するViewHolder
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView newsTitle;
        public final TextView newsDay;
        public final TextView useStartDay;
        public final LinearLayout checkerDayLayout;
        public final TextView checkerDay;
        public final ImageButton deleteButton;
        public final ImageView changeRecommendation;
        public final ImageView goodButton;
        public final TextView brushNumberText;
        public final TextView goodCount;
        public final ImageView useBrushImage;
        public final LinearLayout exchangeLayout;
        public final LinearLayout checkerLayout;
        public final ImageView checkerButton;
        public final TextView checkerExplanation;
        public final LinearLayout shoppingLayout;
        public final ImageView shoppingButton;
        public final TextView shoppingExplanation;
        public final LinearLayout goodLayout;
        /**
         * Looks up each child view once per card, so binding does not search the view tree again;
         * the IDs belong to the card_brush_register layout.
         */
        public ViewHolder(@NonNull View view) {
            super(view);
            this.newsTitle = (TextView)view.findViewById(R.id.news_title);
            this.newsDay = (TextView)view.findViewById(R.id.news_day);
            this.useStartDay = (TextView)view.findViewById(R.id.brush_use_start_day);
            this.checkerDayLayout = (LinearLayout) view.findViewById(R.id.brush_checker_day_linearLayout);
            this.checkerDay = (TextView)view.findViewById(R.id.brush_checker_day);
            this.deleteButton = (ImageButton)view.findViewById(R.id.icon_delete);
            this.changeRecommendation = (ImageView)view.findViewById(R.id.change_recommendation);
            this.goodButton = (ImageView)view.findViewById(R.id.good_btn);
            this.goodLayout = (LinearLayout) view.findViewById(R.id.good_linearLayout);
            this.brushNumberText = (TextView)view.findViewById(R.id.brush_number);
            this.goodCount = (TextView)view.findViewById(R.id.good_count);
            this.useBrushImage = (ImageView)view.findViewById(R.id.use_brush_image);
            this.exchangeLayout = (LinearLayout)view.findViewById(R.id.exchange_linearLayout);
            this.checkerLayout = (LinearLayout)view.findViewById(R.id.brush_checker_linearLayout);
            this.checkerButton = (ImageView)view.findViewById(R.id.brush_checker_btn);
            this.checkerExplanation = (TextView)view.findViewById(R.id.brush_checker_explanation);
            this.shoppingLayout = (LinearLayout)view.findViewById(R.id.shopping_linearLayout);
            this.shoppingButton = (ImageView)view.findViewById(R.id.shopping_btn);
            this.shoppingExplanation = (TextView)view.findViewById(R.id.shopping_explanation);
        }
    }
}
