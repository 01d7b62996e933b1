/*
 * Shows the award conditions passed in the arguments as a list of rows, each with its condition
 * text and point value. onCreate reads the list, onCreateView inflates the container, and onResume
 * rebuilds the rows from the list each time the fragment resumes. The list must be in the
 * arguments before onCreate runs, because each later step reads it.
 */
package ui.notification;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import analytics.AnalyticsTracker;
import com.panasonic.oraldoltz.R;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.AwardCondition;

public class PointHowToFragment extends androidx.fragment.app.Fragment {
    /**
     * 付与条件リスト
     */
    public List<AwardCondition> awardConditions = null;

    /**
     * coupon_point.xmlを描画するLinearLayout
     */
    public LinearLayout pointContainer;

    /**
     * The system recreates fragments through this constructor, so the conditions travel in the
     * arguments bundle that onCreate reads.
     */
    public PointHowToFragment() {
        // Required empty public constructor
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set before the fragment is created, since x is used below with no
        // null check.
        Bundle x = getArguments();
        // The bundle in x must carry a List of AwardCondition under "AwardConditionKey". onResume() reads
        // its size.
        this.awardConditions = (List<AwardCondition>)x.getSerializable("AwardConditionKey");
        AnalyticsTracker.getInstance(getContext()).logEvent("TRANS_DOLTZ_POINT_HOWTO", "");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_point_collect,container,false);
        this.pointContainer = view.findViewById(R.id.layout_list_point_collect);
        return view;
    }

    @Override
    public final void onResume(){
        super.onResume();
        // With an empty list the container is left as it was, with no rows and no explanation
        // added.
        if(awardConditions.size() > 0){
            //追加しているviewを一度すべて削除する
            pointContainer.removeAllViewsInLayout();

            //awardConditionssのサイズ分処理を実行する
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rows are inflated with a null parent, so the root's layout_ attributes in
            // coupon_point are not applied, and addView gives default params.
            for(int i = 0; i<awardConditions.size(); i++){
                //コンテキストを元にレイアウト設定
                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.coupon_point, null);

                TextView txtDesc = layout.findViewById(R.id.point_txt_desc);                    // 取得条件
                TextView txtValue = layout.findViewById(R.id.point_txt_value);                  // シールポイント
                txtDesc.setText(awardConditions.get(i).getText());                              // 見出し
                // The point is turned into its decimal text, e.g. 30 becomes "30"; passing the int
                // straight to setText would look it up as a string resource id.
                txtValue.setText(Integer.valueOf(awardConditions.get(i).getAwardPoint()).toString());  // シールポイント

                // 一覧へ追加 //
                pointContainer.addView(layout);
            }
            // 追加後に下部を追加する
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_point_additional_explanation, null);
            // The explanation is added once, after all rows. Clearing first keeps repeated onResume()
            // calls from duplicating rows.
            pointContainer.addView(layout);
        }
    }
}
