/*
 * Shows the user's registered device, brush list, old-brush usage days and latest brush
 * recommendation, and keeps brush notifications and alarms in step with that data. onCreate binds
 * views and click handlers, then either posts the connected device model or calls refreshBrushData
 * directly. refreshBrushData fetches the brush management data, fills the cards, rebuilds the
 * adapter and drag helper, and calls scheduleCheckNotification and scheduleChangeNotification for
 * each brush. Detail screens are JalviVoFragment and JalviVoFragment2, added over
 * R.id.jalvivo_fragment while the scroll view animates out. Flags in the "PrefsFile" preferences
 * coordinate onCreate, onResume, onStop and onBrushesSorted.
 */
package jp.zennolor.teeth.doltz.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.brushing.AlarmScheduler;
import app.brushing.InductionData;
import app.brushing.InductionStore;
import app.brushing.NotificationItem;
import app.brushing.NotificationStore;

import core.BleDeviceInfo;

import app.ble.BleManager;

import app.input.DialogFactory;

import app.listeners.ActivityClickListener2;
import app.listeners.BrushSaveClickListener;
import app.listeners.DialogBaseActivity;
import app.listeners.DialogDismissClickListener2;
import app.listeners.JalviVoDeviceCallback;
import app.listeners.JalviVoDialogClickListener;
import app.listeners.JalviVoHeightListener;
import app.listeners.JalviVoHeightResetListener;

import app.jalvivo.BrushCardAdapter;
import app.jalvivo.ItemDragCallback;

import okhttp3.ResponseBody;

import retrofit2.Response;

import sort.SortDialog;

import analytics.AnalyticsTracker;

import repository.BrushRepository;
import app.state.BrushSelection;

import profile.UserProfileKey;

import preference.PreferenceStore;

import util.DateUtil;

import ui.notification.ProgressDialogFragment;
import ui.notification.JalviVoFragment;
import ui.notification.JalviVoFragment2;

import kotlinx.coroutines.Job;

import com.panasonic.oraldoltz.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CancellationException;

import javax.net.ssl.SSLHandshakeException;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import jp.zennolor.teeth.doltz.network.webapi.UsageRecordNotPermittedException;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.Brush;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetBrushManagement;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.RecommendBrush;

/**
 * The activity is its own listener for scroll changes, fragment readiness, fragment navigation,
 * sort results and API cancellation. Before each request shown here it registers itself with
 * WebApiManager.INSTANCE.setListener, which is how onCancelApi is tied to this screen.
 */
public class JalviVoActivity extends DialogBaseActivity implements View.OnScrollChangeListener, JalviVoFragment2.OnReadyListener, JalviVoFragment.NavigationCallback, SortDialog.SortListener, WebApiManager.CancelAction {
    /**
     * Raw list of maps with a "brush" entry (device number) and a "sub" entry (formatted
     * registration time). refreshBrushData appends productInfo to it and then writes every entry
     * into the same card view, so the values left on screen come from the last entry.
     */
    public ArrayList productList = new ArrayList();
    /**
     * A single map reused on every successful fetch: its two keys are overwritten, and no new map
     * is created.
     */
    public final HashMap productInfo = new HashMap();
    /**
     * Null until refreshBrushData gets a response body. The edit button and the brush card tap
     * both return early while it is null. A body without brushes sets it to an empty list instead.
     */
    public List<Brush> brushes;
    public RecommendBrush recommendBrush;
    public ScrollView scrollView;
    public RecyclerView brushRecyclerView;
    public BrushCardAdapter brushAdapter;
    public View productCard;
    /**
     * Device number last written by the product card loop in refreshBrushData. createConfirmDialog
     * puts it into the title of its change-confirmation mode, so that mode reads whatever was
     * loaded last.
     */
    public String brushNumber;
    public TextView teethTypeYouTitle, recommendDayText, teethTypeTitle, teethTypeComment, mainBrushName,sub1BrushName, sub2BrushName;
    public ImageView mainBrushImage, sub1BrushImage,sub2BrushImage;
    public LinearLayout resultLayout,sub1BrushLayout, sub2BrushLayout;
    public RelativeLayout oldCalendarLayout;
    public TextView oldUseStartDayText;
    public ImageButton editButton, deleteButton;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public SortDialog sortDialog;
    public BrushRepository brushRepository;
    /**
     * Static fields reassigned from getInstance before each use in the notification methods below,
     * so each holds whichever store instance was fetched most recently.
     */
    public static NotificationStore notificationStore;
    public static InductionStore inductionStore;
    /**
     * Current API error dialog, or null. Each error path that creates one installs a dismiss
     * listener that sets this field back to null.
     */
    public AlertDialog errorDialog = null;
    /**
     * Copy of the BACK_MOVE_FLAG preference taken when onBrushesSorted starts. The three sort
     * callbacks read this copy to decide whether to dismiss progress and show error dialogs.
     */
    public boolean backMoveFlag = false;
    /**
     * Kept so a later refresh can detach the previous helper from the list before attaching a new
     * one.
     */
    private ItemTouchHelper brushTouchHelper;
    /**
     * The one global layout listener that setBrushLayoutListener keeps on brushRecyclerView's
     * observer; it is removed before any replacement is added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener brushLayoutListener;

    // Notifications
    public final ArrayList checkBrushNumbers = new ArrayList<>(Arrays.asList("EW0810","EW0800","EW0801","EW0820"));
    /**
     * Usage days on which scheduleCheckNotification returns after the immediate alarm instead of
     * scheduling the next one. The values are 29 plus multiples of 30 up to 329, which are exactly
     * the days its 30-day offset formula lands on.
     */
    public ArrayList checkIntervalDays = new ArrayList<>(Arrays.asList(29,59,89,119,149,179,209,239,269,299,329));
    /**
     * The same role for scheduleChangeNotification: 90 plus multiples of 7 up to 160, the days its
     * 7-day offset formula lands on.
     */
    public ArrayList changeIntervalDays = new ArrayList<>(Arrays.asList(90,97,104,111,118,125,132,139,146,153,160));

    /**
     * Builds the screen once, in this order: header text, reset of preference flags, view binding
     * with most elements hidden, click handlers, old-brush usage display, and then either a device
     * post or a data fetch. sortDialog is created last, after any request has been started.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_doltz);

        // Header
        HeaderWidget headerWidget = findViewById(R.id.jalvivo_header);
        ImageView backButton = headerWidget.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new BrushSaveClickListener(this));

        // Data Repository
        this.brushRepository = new BrushRepository();

        // Header Text
        TextView userDoltzTitle = findViewById(R.id.user_doltz_title);
        TextView userBrushTitle = findViewById(R.id.user_brush_title);
        String nickName = PreferenceStore.getString(this, UserProfileKey.USER_PROFILE_NICKNAME);
        // The generic titles are set first and replaced only when a nickname is stored, so an
        // empty nickname keeps the generic wording.
        userDoltzTitle.setText("MYブラシ");
        userBrushTitle.setText("あなたのブラシ");
        if (!nickName.isEmpty()) {
            userDoltzTitle.setText(nickName + "さんのドルツ");
            userBrushTitle.setText(nickName + "さんのブラシ");
        }

        // Clears the three brush-suggestion flags on every creation, so onResume does not start
        // waiting for a diagnosis result until the diagnosis entry sets BRUSH_SUGGESTION again.
        // commit writes synchronously, so the values are stored before the rest of onCreate runs.
        prefs = getSharedPreferences("PrefsFile", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("BRUSH_SUGGESTION", false);
        prefsEditor.putBoolean("END_WEB", false);
        prefsEditor.putBoolean("END_RECOMMEND", false);
        prefsEditor.commit();

        // Activity elements
        scrollView = findViewById(R.id.jalvivo_scroll);
        LinearLayout productNumberView = findViewById(R.id.product_number_linearLayout);
        LinearLayout brushView = findViewById(R.id.brush_linearLayout);
        LinearLayout brushSuggestionView = findViewById(R.id.recommendation_brush_diagnosis);
        View productCardView = findViewById(R.id.card_doltz_product);
        View brushCardView = findViewById(R.id.card_doltz_brush);
        brushRecyclerView = findViewById(R.id.burush_register_recyclerView);
        // Vertical, non-reversed list. The adapter is attached later, in refreshBrushData.
        brushRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        resultLayout = findViewById(R.id.result_linearLayout);
        teethTypeYouTitle = findViewById(R.id.teeth_concentrated_type_title_you);
        recommendDayText = findViewById(R.id.recommendation_result_day);
        teethTypeTitle = findViewById(R.id.teeth_concentrated_type_title);
        teethTypeComment = findViewById(R.id.teeth_concentrated_type_comment);
        mainBrushImage = findViewById(R.id.main_recommendation_brush_image);
        mainBrushName = findViewById(R.id.main_recommendation_brush_name);
        sub1BrushLayout = findViewById(R.id.sub1_recommendation_brush);
        sub1BrushImage = findViewById(R.id.sub1_recommendation_brush_image);
        sub1BrushName = findViewById(R.id.sub1_recommendation_brush_name);
        sub2BrushLayout = findViewById(R.id.sub2_recommendation_brush);
        sub2BrushImage = findViewById(R.id.sub2_recommendation_brush_image);
        sub2BrushName = findViewById(R.id.sub2_recommendation_brush_name);
        oldCalendarLayout = findViewById(R.id.brush_old_calendar_layout);
        oldUseStartDayText = findViewById(R.id.brush_old_use_start_day);
        editButton = findViewById(R.id.icon_edit);
        deleteButton = findViewById(R.id.icon_delete);

        // display gone
        resultLayout.setVisibility(View.VISIBLE);
        // Every recommendation and old-brush element starts hidden, and the code below or
        // refreshBrushData turns on only what has data. resultLayout stays visible because it is
        // the container for those elements.
        teethTypeYouTitle.setVisibility(View.GONE);
        recommendDayText.setVisibility(View.GONE);
        teethTypeTitle.setVisibility(View.GONE);
        teethTypeComment.setVisibility(View.GONE);
        mainBrushImage.setVisibility(View.GONE);
        mainBrushName.setVisibility(View.GONE);
        sub1BrushLayout.setVisibility(View.GONE);
        sub1BrushImage.setVisibility(View.GONE);
        sub1BrushName.setVisibility(View.GONE);
        sub2BrushLayout.setVisibility(View.GONE);
        sub2BrushImage.setVisibility(View.GONE);
        sub2BrushName.setVisibility(View.GONE);
        oldCalendarLayout.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);

        // click listener
        findViewById(R.id.jalvivo_fragment).setOnClickListener(view -> hideKeyboard(view));

        // Opens JalviVoFragment for the stored old brush. It returns while brushes is still null,
        // because no data has loaded yet. With 10 or more brushes it shows the single-button
        // notice instead. It also returns when KEY_OLD_BRUSH_DATE is negative; -1 is the default
        // meaning no stored date.
        editButton.setOnClickListener(view -> {
            if (brushes == null) {
                return;
            }
            if(brushes.size() >= 10) {
                final AlertDialog alertDialog =  createConfirmDialog(null, getString(R.string.btnBack));
                alertDialog.show();
            } else {
                long oldBrushDate = ApplicationCustom.prefs.getLong("KEY_OLD_BRUSH_DATE", -1L);
                if (0 > oldBrushDate) {
                    return;
                }
                // The fragment is added over the container and put on the back stack, so the back
                // key pops it and this screen stays underneath. The scroll view is then animated
                // out of sight.
                androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setReorderingAllowed(true);
                androidx.fragment.app.Fragment fragment = new JalviVoFragment(brushes, oldBrushDate);
                fragmentTransaction.add(R.id.jalvivo_fragment, fragment, null);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                JalviVoActivity.animateScrollOut(this, scrollView);
            }
        });

        // Builds a two-button confirmation from the shared dialog layout with its title hidden.
        // The positive action lives in JalviVoDialogClickListener, and the negative button only
        // dismisses. The dialog is not cancelable, so only its buttons close it.
        deleteButton.setOnClickListener(view -> {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View mView = layoutInflater.inflate(R.layout.your_doltz_dialog,null);
            Button positiveButton = mView.findViewById(R.id.btn_positive);
            Button negativeButton = mView.findViewById(R.id.btn_negative);
            TextView titleText = mView.findViewById(R.id.invitation_title);
            TextView contentText = mView.findViewById(R.id.message1);
            titleText.setVisibility(View.GONE);
            contentText.setText(getString(R.string.jalvivo_old_brush_delete_dialog));
            positiveButton.setText(getString(R.string.delete_btn));
            negativeButton.setText(getString(R.string.btnSettingCancel));
            negativeButton.setVisibility(View.VISIBLE);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(mView);
            alertDialogBuilder.setCancelable(false);
            final AlertDialog alertDialog = alertDialogBuilder.create();

            positiveButton.setOnClickListener(new JalviVoDialogClickListener(this, alertDialog));
            negativeButton.setOnClickListener(new DialogDismissClickListener2(alertDialog));

            alertDialog.show();
        });

        // One handler for five views, dispatched on view id. The two info links and the diagnosis
        // entry each start another activity and return. The two card taps fall through to the
        // shared fragment commit after the switch, so fragment is non-null whenever that commit is
        // reached.
        View.OnClickListener onClickListener = view -> {
            androidx.fragment.app.Fragment fragment = null;
            androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction fragmentTransaction;

            switch (view.getId()) {
                case R.id.product_number_linearLayout:
                    // The page opens in whatever app handles ACTION_VIEW for this URI; the
                    // analytics event is logged after startActivity.
                    Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/teeth/"));
                    startActivity(urlIntent);
                    AnalyticsTracker.getInstance(JalviVoActivity.this.getApplicationContext()).logEvent("TRANS_DOLTZ_INFO", "");
                    return;

                case R.id.card_doltz_product:
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setReorderingAllowed(true);
                    fragment = new JalviVoFragment2();
                    break;

                case R.id.brush_linearLayout:
                    AnalyticsTracker.getInstance((this.getApplicationContext())).logEvent("TRANS_BRUSH_INFO","");
                    Intent brushIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/teeth/attach/brush-recommend.html"));
                    startActivity(brushIntent);
                    return;

                // BRUSH_SUGGESTION set here is what onResume checks, together with END_WEB, before
                // it starts waiting for END_RECOMMEND. apply makes the new value visible to later
                // reads at once.
                case R.id.recommendation_brush_diagnosis:
                    Intent brushSuggestion = new Intent(this.getApplicationContext(), BrushSuggestionActivity.class);
                    startActivity(brushSuggestion);
                    this.prefsEditor.putBoolean( "BRUSH_SUGGESTION", true);
                    this.prefsEditor.apply();
                    return;

                // Uses the same guards as the edit button: no action before data has loaded, and
                // the notice at 10 or more brushes. This fragment is built without the old-brush
                // date.
                case R.id.card_doltz_brush:
                    if (brushes == null) {
                        return;
                    }
                    if(brushes.size() >= 10) {
                        final AlertDialog alertDialog =  createConfirmDialog(null, getString(R.string.btnBack));
                        alertDialog.show();
                        return;
                    }
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setReorderingAllowed(true);
                    fragment = new JalviVoFragment(brushes);
                    break;

                default:
                    return;
            }

            // 上書きするフラグメント
            fragmentTransaction.add(R.id.jalvivo_fragment, fragment, null);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            JalviVoActivity.animateScrollOut(this, scrollView);

        };

        productNumberView.setOnClickListener(onClickListener);
        brushView.setOnClickListener(onClickListener);
        brushSuggestionView.setOnClickListener(onClickListener);
        productCardView.setOnClickListener(onClickListener);
        brushCardView.setOnClickListener(onClickListener);

        // KEY_OLD_BRUSH_DATE holds milliseconds, and -1 means no date. Only a positive value shows
        // the start date, the day count and the edit and delete icons. Both times are divided by
        // 1000 because DateUtil is called with seconds throughout this class.
        long oldBrushDate = ApplicationCustom.prefs.getLong("KEY_OLD_BRUSH_DATE", -1L);
        if (0 < oldBrushDate) {
            // ブラシ利用開始日
            oldCalendarLayout.setVisibility(View.VISIBLE);
            oldUseStartDayText.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            long brushUseStart = oldBrushDate / 1000;
            String startDay = DateUtil.formatDate(brushUseStart);

            // 現在日 - 開始日
            long usedDay = 0;
            long currentTime = System.currentTimeMillis();
            long brushUseCurrent = currentTime / 1000;
            usedDay = DateUtil.daysBetween(brushUseStart, brushUseCurrent);

            // ブラシ使用開始日
            String useStartDay = String.format(getApplicationContext().getString(R.string.jalvivo_brush_used_start), startDay);

            // Both formatted strings go into a single text view, joined by one space.
            String useHowDays = String.format(getApplicationContext().getString(R.string.jalvivo_brush_used_start_2), String.valueOf(usedDay));
            oldUseStartDayText.setText(useStartDay + " " + useHowDays);
        } else {
            oldCalendarLayout.setVisibility(View.GONE);
        }

        // デバイス情報の取得
        if(PreferenceStore.getBoolean(getApplicationContext(), UserProfileKey.YOUR_DOLTZ_FIRST_DOLTZ_DEVICE_REGIST)) {
            // When YOUR_DOLTZ_FIRST_DOLTZ_DEVICE_REGIST is true, no device is posted and the data
            // is fetched right away.
            refreshBrushData();
        } else {
            BleManager bleManager = BleManager.instance;
            // A stored ConnectedModel other than NONE leads to a device post. The preference is
            // read twice: once for this comparison and once for valueOf. A stored string that is
            // not an enum name falls back to NONE, whose ordinal then goes through the switch
            // below.
            if (!Objects.equals(ApplicationCustom.prefs.getString("ConnectedModel", String.valueOf(BleManager.DeviceModel.NONE)), String.valueOf(BleManager.DeviceModel.NONE))) {
                BleManager.DeviceModel deviceModel;
                try {
                    deviceModel = BleManager.DeviceModel.valueOf(ApplicationCustom.prefs.getString("ConnectedModel", String.valueOf(BleManager.DeviceModel.NONE)));
                } catch (IllegalArgumentException e) {
                    deviceModel = BleManager.DeviceModel.NONE;
                }

                String deviceName;
                // Maps enum ordinals 0, 1 and 2 to fixed display names, and any other ordinal to
                // an empty string. The declaration order of the DeviceModel constants therefore
                // decides which name is sent.
                switch(deviceModel.ordinal()) {
                    case 0:
                        deviceName = "EW-DT51 / EW-DT52";
                        break;
                    case 1:
                        deviceName = "EW-DT72";
                        break;
                    case 2:
                        deviceName = "EW-DT73 / EW-DT63";
                        break;
                    default:
                        deviceName = "";
                }
                // The progress dialog is handed to JalviVoDeviceCallback, which receives the post
                // result. This activity is registered as the cancel listener before the request
                // starts.
                ProgressDialogFragment pf = new ProgressDialogFragment();
                pf.show(getSupportFragmentManager(), "JalviVoActivityDialog");
                WebApiManager.INSTANCE.setListener(this);
                WebApiManager.INSTANCE.postDevice(deviceName, new JalviVoDeviceCallback(this, pf));
            } else {
                refreshBrushData();
            }
        }
        // onStop reads this dialog's listener field, so it has to exist before the activity can
        // stop. It is created after any request has already been started.
        sortDialog = new SortDialog(this);
    }

    /**
     * Shows a non-cancelable message with all three buttons hidden, then cancels the given job
     * with a CancellationException. 3000 ms later it dismisses the message and finishes the
     * activity, but only if the message is still showing. If any step throws, the trace is printed
     * and the activity finishes at once.
     */
    @Override
    public final void onCancelApi(Job callback) {
        try {
            AnalyticsTracker.getInstance(this).logEvent("FB_NAME_API_CANCEL", "");
            // Inflate the custom dialog layout
            View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_layout, null);

            // Get references to the dialog's UI components
            Button btnPositive = dialogView.findViewById(R.id.btn_positive);
            Button btnNegative = dialogView.findViewById(R.id.btn_negative);
            Button btnClose = dialogView.findViewById(R.id.btn_close);
            TextView txtTitle = dialogView.findViewById(R.id.txt_dialog_message);
            txtTitle.setText(getString(R.string.apiCommunicationCancel));

            // Customize the dialog appearance and behavior as needed
            btnPositive.setVisibility(View.GONE);
            btnNegative.setVisibility(View.GONE);
            btnClose.setVisibility(View.GONE);
            txtTitle.setTypeface(null, Typeface.BOLD);

            // Create the AlertDialog
            final AlertDialog.Builder builder = new AlertDialog.Builder(dialogView.getContext());
            builder.setView(dialogView);
            builder.setCancelable(false); // Prevent dialog from being dismissed by tapping outside of it
            final AlertDialog dialog = builder.create();

            // Show the dialog
            dialog.show();

            // Use Handler to dismiss the dialog after 3 seconds
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        finish();
                    }
                }
            }, 3000);
            // The job is cancelled right after the message appears, not after the 3000 ms delay.
            callback.cancel(new CancellationException("API request was canceled"));
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * When BrushSelection reports a change, BACK_MOVE_FLAG is set and applied before the sort
     * listener is called. apply updates the in-memory preferences immediately, so onBrushesSorted
     * reads true and skips its progress and error dialogs while the activity is stopped. The
     * listener is whatever sortDialog.listener holds, and nothing is called when it is null.
     */
    @Override
    public final void onStop() {
        super.onStop();
        // Activityが閉じられるときにBACK_MOVE_FLAGをtrueにする
        BrushSelection state = BrushSelection.getInstance();
        if (state.changed) {
            prefsEditor.putBoolean("BACK_MOVE_FLAG", true);
            prefsEditor.apply();
            // 並び替え結果を通知する
            BrushSelection session = BrushSelection.getInstance();
            if (session.changed) {
                List<Brush> sortedBrushes = session.brushes;
                SortDialog.SortListener listener = this.sortDialog.listener;
                if (listener != null) {
                    listener.onBrushesSorted(sortedBrushes);
                }
            }
        }
    }
    /**
     * btnText chooses between two modes. A non-null btnText gives a change confirmation whose
     * title uses brushNumber and whose positive button opens JalviVoFragment2. Null hides the
     * title and the positive button and shows the 10-brush notice. In both modes titleText becomes
     * the negative button's label, and that button only dismisses.
     */
    @SuppressLint("SetTextI18n")
    public final AlertDialog createConfirmDialog(String btnText, String titleText) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflater.inflate(R.layout.your_doltz_dialog,null);
        Button positiveButton = mView.findViewById(R.id.btn_positive);
        Button negativeButton = mView.findViewById(R.id.btn_negative);
        TextView titleText2 = mView.findViewById(R.id.invitation_title);
        TextView contentText3 = mView.findViewById(R.id.message1);
        positiveButton.setText(btnText);
        negativeButton.setText(titleText);
        if(btnText != null) {
            positiveButton.setVisibility(View.VISIBLE);
            titleText2.setText(brushNumber + "を" + "変更しますか");
            contentText3.setText("変更すると現在登録されているデータに上書きされます。");
        } else {
            positiveButton.setVisibility(View.GONE);
            titleText2.setVisibility(View.GONE);
            contentText3.setText(getString(R.string.already_register_brush_10));
        }
        negativeButton.setVisibility(View.VISIBLE);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(mView);
        alertDialogBuilder.setCancelable(false);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // Commits JalviVoFragment2 over the container, dismisses the dialog and then animates the
        // scroll view out, in the same sequence as the card taps.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction fragmentTransaction;
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setReorderingAllowed(true);
                androidx.fragment.app.Fragment fragment = new JalviVoFragment2();
                fragmentTransaction.add(R.id.jalvivo_fragment, fragment, null);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                alertDialog.dismiss();
                JalviVoActivity.animateScrollOut(JalviVoActivity.this, scrollView);
            }
        });
        negativeButton.setOnClickListener(new DismissDialogClickListener(alertDialog));
        return alertDialog;
    }

    /**
     * ブラシ通知リセット
     */
    public final void resetBrushAlarms(String brushNumber){
        // ブラシ交換通知
        notificationStore = NotificationStore.getInstance(this.getApplicationContext());
        // The two ids removed here are the ones scheduleChangeNotification and
        // scheduleCheckNotification build from brushNumber plus a fixed suffix. Induction items
        // for the brush are cleared next.
        notificationStore.load(this.getApplicationContext());
        notificationStore.removeById(brushNumber +"_brush_change");
        // ブラシ檢討通知
        notificationStore.removeById(brushNumber +"_brush_check");

        // ブラシ関連
        inductionStore = InductionStore.getInstance(this.getApplicationContext());
        inductionStore.load(this.getApplicationContext());
        inductionStore.removeItemsFor(brushNumber);

        SharedPreferences preferences = getSharedPreferences("PrefsFile", MODE_PRIVATE);
        // SECOND is cleared here and also in the re-registration branch of
        // scheduleChangeNotification.
        preferences.edit().putBoolean("SECOND", false).apply();

        // ブラシ通知解除
        AlarmScheduler scheduler = new AlarmScheduler(this);

        // Ordered product table; only its key order matters here, because it turns brushNumber
        // into an index for alarm ids. The same table is rebuilt in both schedule methods and in
        // refreshBrushData, so the copies must keep the same keys in the same order for the ids to
        // agree.
        LinkedHashMap<String, List<String>> products = new LinkedHashMap<>();
        products.put("EW0810",new ArrayList<>(Arrays.asList("EW0810-W,-K","トータルケアブラシ")));
        products.put("EW0800",new ArrayList<>(Arrays.asList("EW0800-W,-K","極細毛ブラシ(コンパクト)")));
        products.put("EW0801",new ArrayList<>(Arrays.asList("EW0801-W,-K","極細毛ブラシ(ラージ)")));
        products.put("EW0820",new ArrayList<>(Arrays.asList("EW0820-W,-K","クリーン&ホワイトブラシ")));
        products.put("EW0861",new ArrayList<>(Arrays.asList("EW0861-W","極細毛ポイント磨きブラシ")));
        products.put("EW0860",new ArrayList<>(Arrays.asList("EW0860-W","ポイント磨きブラシ")));
        products.put("EW0941",new ArrayList<>(Arrays.asList("EW0941-W","舌クリーニングブラシ")));
        products.put("EW09104C",new ArrayList<>(Arrays.asList("EW09104C-W","山切りブラシVヘッド")));
        products.put("",new ArrayList<>(Arrays.asList("","その他")));

        // 解除
        int pno = 0;
        int num = 0;
        // pno becomes the zero-based position of brushNumber among the keys; the third key gives
        // 2. A number that is not a key leaves pno at 0. Alarm ids are this index plus a fixed
        // offset per alarm kind (200, 300, 500, 600 in this class), so each brush gets its own id
        // for each kind.
        for (String k:products.keySet()) if (k.equals(brushNumber)) {pno = num;break;}else{num++;}
        // ブラシ劣化検知
        scheduler.resetAlarm(pno + 200, true);
        // ブラシ交換
        scheduler.resetAlarm(pno + 300, true);
    }

    /**
     * ブラシアイコン取得
     */
    public final int getBrushImageResId(String brushNumber) {
        // Three numbers get a "_w" suffix before lower-casing. A number "AB12" outside that group
        // looks up photo_brush_shade_l_ab12. getIdentifier returns 0 when no drawable has the
        // built name.
        if(brushNumber.equals("EW0810") || brushNumber.equals("EW0820") || brushNumber.equals("EW0800")) {
            brushNumber = brushNumber + "_w";
        }
        final String drawable = "photo_brush_shade_l_" + brushNumber.toLowerCase();
        return getResources().getIdentifier(drawable, "drawable", getPackageName());
    }

    /**
     * ブラシの交換を促す通知をスケジュールする
     */
    public final void scheduleChangeNotification(String brushNumber, long brushUseStart,boolean changeFlag) {
        // Returns at once when the BrushReplaceTimeNotify setting is false; it is read into
        // disable with a default of true.
        boolean disable = ApplicationCustom.appPrefs.getBoolean("BrushReplaceTimeNotify", true);
        if(!disable) return;
        // 通知すみフラグ
        inductionStore = InductionStore.getInstance(this.getApplicationContext());
        // has tells whether an induction item of type 2 already exists for this brush. Together
        // with changeFlag, it decides whether the notification entry and the immediate alarm are
        // created again.
        boolean has = inductionStore.hasItem(brushNumber, 2);

        String id = brushNumber + "_brush_change";
        Calendar triggerTime = Calendar.getInstance();
        // time is the start date plus 90 days, set to 20:00:00.000 local time, and expired is six
        // days later. A start at 09:15 gives time at 20:00 on day 90 and expired at 20:00 on day
        // 96. Both values are stored as millisecond strings in the notification item and the
        // induction item.
        triggerTime.setTimeInMillis(brushUseStart);
        triggerTime.add(Calendar.DATE, 90);// ブラシの利用開始日から90日経過時の日付を取得
        triggerTime.set(Calendar.HOUR_OF_DAY, 20);
        triggerTime.set(Calendar.MINUTE, 0);
        triggerTime.set(Calendar.SECOND, 0);
        triggerTime.set(Calendar.MILLISECOND, 0);
        long time = triggerTime.getTimeInMillis(); // getBrushUsedAtを基点に90日後のミリ秒
        triggerTime.add(Calendar.DATE, 6); // getBrushUsedAtの期限日
        long expired = triggerTime.getTimeInMillis(); // getBrushUsedAtの期限日のミリ秒
        // This runs only when changeFlag forces it or no type 2 item exists yet. The per-brush
        // change flags are cleared, the notification goes through addIfAbsent, and the induction
        // item is added only if no existing type 2 item matches it.
        if (changeFlag || !has) {
            SharedPreferences preferences = getSharedPreferences("PrefsFile", MODE_PRIVATE);
            preferences.edit().putBoolean("SECOND", false).apply();

            // 通知コンテンツ初期化チェック
            prefsEditor.putBoolean(brushNumber + "_CHANGE-FLAG", false);
            prefsEditor.putBoolean(brushNumber + "_CHANGE-FLAG2", false);
            prefsEditor.apply();
            // 通知あり
            NotificationItem item = new NotificationItem(id, 7, getString(R.string.jalvivo_notification_change_title), getString(R.string.jalvivo_notification_change_1_text), "", String.valueOf(expired), false, String.valueOf(time), String.valueOf(time), "", "", "");
            notificationStore = NotificationStore.getInstance(this.getApplicationContext());
            // writeLocked is set to false before the store is loaded and written.
            // scheduleCheckNotification does the same before its add path.
            notificationStore.writeLocked = false;
            notificationStore.load(this.getApplicationContext());
            notificationStore.addIfAbsent(item);
            InductionData inductionData = new InductionData(id, 2, String.valueOf(time), brushNumber, false);
            inductionStore = InductionStore.getInstance(this.getApplicationContext());
            inductionStore.load(this.getApplicationContext());
            // The duplicate check compares the new item against type 2 items only, using matches.
            if (inductionStore.getItemsByType(2).stream().noneMatch(i -> i.matches(inductionData))) {
                inductionStore.addItem(inductionData);
            }
        }

        // brushUseDays is the day count from the start to now, with both times passed in seconds.
        AlarmScheduler scheduler = new AlarmScheduler(this);
        // ユーザーのブラシ情報から、交換通知のリスケを行う。
        long brushUseDays = DateUtil.daysBetween(brushUseStart / 1000L, System.currentTimeMillis() / 1000L); // ブラシ利用日数 (利用開始日起点）

        String triggerMessage = getString(R.string.jalvivo_notification_change_title);

        LinkedHashMap<String, List<String>> products = new LinkedHashMap<>();
        products.put("EW0810",new ArrayList<>(Arrays.asList("EW0810-W,-K","トータルケアブラシ")));
        products.put("EW0800",new ArrayList<>(Arrays.asList("EW0800-W,-K","極細毛ブラシ(コンパクト)")));
        products.put("EW0801",new ArrayList<>(Arrays.asList("EW0801-W,-K","極細毛ブラシ(ラージ)")));
        products.put("EW0820",new ArrayList<>(Arrays.asList("EW0820-W,-K","クリーン&ホワイトブラシ")));
        products.put("EW0861",new ArrayList<>(Arrays.asList("EW0861-W","極細毛ポイント磨きブラシ")));
        products.put("EW0860",new ArrayList<>(Arrays.asList("EW0860-W","ポイント磨きブラシ")));
        products.put("EW0941",new ArrayList<>(Arrays.asList("EW0941-W","舌クリーニングブラシ")));
        products.put("EW09104C",new ArrayList<>(Arrays.asList("EW09104C-W","山切りブラシVヘッド")));
        products.put("",new ArrayList<>(Arrays.asList("","その他")));

        int pno = 0;
        int num = 0;
        for (String k:products.keySet()) if (k.equals(brushNumber)) {pno = num;break;}else{num++;}

        // From day 90 on, alarms repeat weekly. The offset to the next day in changeIntervalDays
        // is 7 - (days - 90) % 7: day 95 gives 7 - 5 = 2, landing on 97, and day 98 gives 7 - 1 =
        // 6, landing on 104. Before day 90 the offset is 90 - days, so day 30 gives 60. The first
        // argument is computed in days throughout.
        if(brushUseDays >= 90) {
            // リスケ
            int modUseNextSec = (int) (7 - (brushUseDays - 90) % 7);
            if (changeFlag || !has) {
                scheduler.rescheduleAlarmWithReset(0, pno + 600, triggerMessage, brushNumber, changeFlag);
            }
            // On a listed day the method returns here, after the immediate alarm pno + 600, so
            // alarm pno + 300 is not rescheduled that day.
            if (changeIntervalDays.contains((int) brushUseDays)) return;
            scheduler.rescheduleAlarmWithReset(modUseNextSec, pno + 300, triggerMessage, brushNumber, changeFlag);
        } else {
            // リスケ
            scheduler.rescheduleAlarmWithReset((int) (90 - brushUseDays), pno + 300, triggerMessage, brushNumber, changeFlag);
        }
    }

    /**
     * ブラシの交換を促す通知(check)をスケジュールする
     */
    public final void scheduleCheckNotification(String brushNumber, long getBrushUsedAt, int brushCheckFlg, boolean changeFlag){
        // Only brush numbers in checkBrushNumbers get check notifications, and the
        // BrushReplaceTimeNotify setting, read into disable, also gates this method. Type 1 items
        // and the "_brush_check" id play the roles that type 2 and "_brush_change" play in
        // scheduleChangeNotification.
        boolean disable = ApplicationCustom.appPrefs.getBoolean("BrushReplaceTimeNotify", true);
        // ブラシ有効化
        if (!checkBrushNumbers.contains(brushNumber)) return;
        if(!disable) return;
        // 通知すみフラグ
        inductionStore = InductionStore.getInstance(this.getApplicationContext());
        boolean has = inductionStore.hasItem(brushNumber, 1);
        String id = brushNumber + "_brush_check";
        // 経過日数の取得
        Calendar triggerTime = Calendar.getInstance();
        // The hour is set before the days are added: time is 20:00 on day 29 after the start, and
        // expired is six days later, on day 35.
        triggerTime.setTimeInMillis(getBrushUsedAt);
        triggerTime.set(Calendar.HOUR_OF_DAY, 20);
        triggerTime.set(Calendar.MINUTE, 0);
        triggerTime.set(Calendar.SECOND, 0);
        triggerTime.set(Calendar.MILLISECOND, 0);
        triggerTime.add(Calendar.DATE, 29);
        long time = triggerTime.getTimeInMillis(); // getBrushUsedAtの死活チェック日
        triggerTime.add(Calendar.DATE, 6);
        long expired = triggerTime.getTimeInMillis(); // getBrushUsedAtの期限日のミリ秒
        if(changeFlag || !has){
            // brushCheckFlg equal to 1 takes the removal branch, which removes the check
            // notification and calls removeItemsFor for the brush. Any other value adds the
            // notification and the induction item when they are missing.
            if(brushCheckFlg != 1) {
                // 通知あり
                NotificationItem item = new NotificationItem(id, 7, getString(R.string.induction_brush_checker_title), getString(R.string.induction_brush_checker_content), "", String.valueOf(expired), false, String.valueOf(time), String.valueOf(time), "", "", "");
                notificationStore = NotificationStore.getInstance(this.getApplicationContext());
                notificationStore.writeLocked = false;
                notificationStore.load(this.getApplicationContext());
                notificationStore.addIfAbsent(item);
                InductionData inductionData = new InductionData(id, 1, String.valueOf(time), brushNumber, false);
                inductionStore = InductionStore.getInstance(this.getApplicationContext());
                inductionStore.load(this.getApplicationContext());
                if (inductionStore.getItemsByType(1).stream().noneMatch(i -> i.matches(inductionData))) {
                    inductionStore.addItem(inductionData);
                }
            } else {
                // 通知なし
                notificationStore = NotificationStore.getInstance(this.getApplicationContext());
                notificationStore.load(this.getApplicationContext());
                notificationStore.removeById(brushNumber +"_brush_check");
                inductionStore = InductionStore.getInstance(this.getApplicationContext());
                inductionStore.load(this.getApplicationContext());
                inductionStore.removeItemsFor(brushNumber);
            }
        }

        AlarmScheduler scheduler = new AlarmScheduler(this);

        // ユーザーのブラシ情報から、ブラシ檢討通知のリスケを行う。
        long brushUseDays = DateUtil.daysBetween(getBrushUsedAt / 1000L, System.currentTimeMillis() / 1000L); // ブラシ利用日数 (利用開始日起点）
        String triggerMessage = getString(R.string.jalvivo_notification_deterioration_title); // 通知タイトル

        LinkedHashMap<String, List<String>> products = new LinkedHashMap<>();
        products.put("EW0810",new ArrayList<>(Arrays.asList("EW0810-W,-K","トータルケアブラシ")));
        products.put("EW0800",new ArrayList<>(Arrays.asList("EW0800-W,-K","極細毛ブラシ(コンパクト)")));
        products.put("EW0801",new ArrayList<>(Arrays.asList("EW0801-W,-K","極細毛ブラシ(ラージ)")));
        products.put("EW0820",new ArrayList<>(Arrays.asList("EW0820-W,-K","クリーン&ホワイトブラシ")));
        products.put("EW0861",new ArrayList<>(Arrays.asList("EW0861-W","極細毛ポイント磨きブラシ")));
        products.put("EW0860",new ArrayList<>(Arrays.asList("EW0860-W","ポイント磨きブラシ")));
        products.put("EW0941",new ArrayList<>(Arrays.asList("EW0941-W","舌クリーニングブラシ")));
        products.put("EW09104C",new ArrayList<>(Arrays.asList("EW09104C-W","山切りブラシVヘッド")));
        products.put("",new ArrayList<>(Arrays.asList("","その他")));

        int pno = 0;
        int num = 0;
        for (String k:products.keySet()) if (k.equals(brushNumber)) {pno = num;break;}else{num++;}

        // Any value other than 1 keeps the 30-day check cycle. A value of 1 only cancels alarm pno
        // + 200.
        if (brushCheckFlg != 1) {
            // From day 29 on, the offset is 30 - (days + 1) % 30, which reaches the next day in
            // checkIntervalDays: day 45 gives 30 - 16 = 14, landing on 59, and day 60 gives 30 - 1
            // = 29, landing on 89. Alarm pno + 500 fires immediately only when changeFlag is true
            // or no type 1 item exists. On a listed day the method returns before pno + 200 is
            // rescheduled. Before day 29 the offset is 29 - days, so day 10 gives 19.
            if (brushUseDays >= 29) {
                // リスケ
                int modUseNextSec = (int) (30 - ((brushUseDays + 1) % 30));
                if (changeFlag || !has) {
                    scheduler.rescheduleAlarmWithReset(0, pno + 500, triggerMessage, brushNumber, true);
                }
                if (checkIntervalDays.contains((int) brushUseDays)) return;
                num = pno + 200;
                scheduler.rescheduleAlarm(modUseNextSec, num, triggerMessage, brushNumber);
            } else {
                // リスケ
                num = pno + 200;
                scheduler.rescheduleAlarm((int) (29 - brushUseDays), num, triggerMessage, brushNumber);
            }
        } else {
            // アラーム解除(通知なし)
            num = pno + 200;
            scheduler.resetAlarm(num, true);
        }
    }

    /**
     * True for the same four numbers listed in checkBrushNumbers. refreshBrushData and the sort
     * success path use it to pick the first such brush as CurrentBrush.
     */
    public static Boolean isSupportedBrush(JalviVoActivity jalviVoActivity, Brush brush) {
        return brush.getBrushNumber().equals("EW0810") ||
                brush.getBrushNumber().equals("EW0820") ||
                brush.getBrushNumber().equals("EW0800") ||
                brush.getBrushNumber().equals("EW0801");
    }

    @Override
    public final void onScrollChange(View view, int i, int i1, int i2, int i3) {

    }

    /**
     * Fades the scroll view from opaque to transparent while sliding it left by its own width.
     * Both animations last 200 ms and start after a 200 ms delay. The alpha and translation stay
     * at their end values; nothing in this method restores them.
     */
    public static void animateScrollOut(JalviVoActivity activity, ScrollView scrollView) {
        // animation
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(scrollView, "alpha", 1f, 0f);
        alphaAnimator.setDuration(200);
        alphaAnimator.setStartDelay(200);

        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(scrollView, "translationX", 0f, -scrollView.getWidth());
        translateAnimator.setDuration(200);
        translateAnimator.setStartDelay(200);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimator, translateAnimator);
        animatorSet.start();
    }

    // 改行文字の数を数える
    public static int countLines(String str){
        // Counts newline characters, not lines: "a\nb" gives 1, and a string without newlines
        // gives 0.
        int lines = 0;
        for (char c : str.toCharArray()) {
            if (c == '\n') {
                lines++;
            }
        }
        return  lines;
    }

    @Override
    public final void onNavigateNext() {
        // Sets KEY_OLD_BRUSH_DATE to -1, the no-date value checked in onCreate and by the edit
        // button. It then hides the old-brush layout and reloads the data.
        ApplicationCustom.prefs.edit().putLong("KEY_OLD_BRUSH_DATE", -1L).apply();
        this.oldCalendarLayout.setVisibility(View.GONE);
        this.refreshBrushData();
    }

    @Override
    public final void onNavigateBack() {
        // Reloads the data without touching the stored old-brush date.
        this.refreshBrushData();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // On an up or move event while an EditText has focus, the raw screen point is shifted into
        // the field's parent coordinates as rawX + left - screenX and compared with the field's
        // bounds. With the field at screen x 100 and left 20, a raw x of 90 gives 10, which is
        // outside, so the keyboard hides. The event is always passed on to super.
        View v = getCurrentFocus();
        if (v != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) && v instanceof EditText) {
            int[] scrcoords = new int[2];
            v.getLocationOnScreen(scrcoords);
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
                hideKeyboard(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void hideKeyboard(View view){
        //キーボード閉じる
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * At most one listener added by this method stays registered. The previous one is removed from
     * the current observer before the new one is stored and added, so repeated refreshes do not
     * stack listeners.
     */
    private void setBrushLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        ViewTreeObserver observer = brushRecyclerView.getViewTreeObserver();
        if (brushLayoutListener != null) {
            observer.removeOnGlobalLayoutListener(brushLayoutListener);
        }
        brushLayoutListener = listener;
        observer.addOnGlobalLayoutListener(listener);
    }

    @Override
    public final void onBrushesSorted(List<Brush> sortedBrushes) {
        // Sends the new order to the server as a list of brush numbers. BACK_MOVE_FLAG is read
        // first: when onStop has set it, no progress dialog is shown and the callbacks show no
        // dialogs either. Each outcome clears the flag afterwards, so the next sort behaves
        // normally.
        ArrayList<String> brushList = new ArrayList<>();
        for (Brush brush : sortedBrushes) {
            brushList.add(brush.getBrushNumber());
        }
        ProgressDialogFragment pf = new ProgressDialogFragment();
        backMoveFlag = prefs.getBoolean("BACK_MOVE_FLAG", false);
        if (!backMoveFlag) {
            pf.show(getSupportFragmentManager(), "JalviVoActivityDialog");
        }
        WebApiManager.INSTANCE.setListener(this);
        WebApiManager.INSTANCE.postBrushSort(brushList, new WebApiManager.ResponseCallback<ResponseBody>() {
            @Override
            public void onSuccess(Response<ResponseBody> response) {
                AnalyticsTracker.getInstance(JalviVoActivity.this.getApplicationContext()).logEvent("TRANS_BRUSH_SORT","");

                // 先頭の対象ブラシを登録
                if (!sortedBrushes.isEmpty()) {
                    // CurrentBrush becomes the first supported brush in the new order. If no brush
                    // in the list is supported, the previous value is kept; refreshBrushData
                    // clears it first instead.
                    for(Brush brush : sortedBrushes) {
                        if(JalviVoActivity.isSupportedBrush(JalviVoActivity.this, brush)) {
                            prefsEditor.putString("CurrentBrush", brush.getBrushNumber());
                            prefsEditor.apply();
                            break;
                        }
                    }
                }

                if (!backMoveFlag) {
                    pf.dismiss();
                }
                // Cleared on success as well as on error and failure, so a stop-time sort never
                // leaves the flag set.
                prefsEditor.putBoolean("BACK_MOVE_FLAG", false);
                prefsEditor.apply();
            }

            @Override
            public void onError(final Throwable e) {
                // During a stop nothing is shown. BACK_MOVE_FLAG is cleared in either case.
                if (!backMoveFlag) {
                    pf.dismiss();
                    // SSLHandshakeException shows popupError8, UsageRecordNotPermittedException
                    // shows no dialog, and any other error shows popupError3.
                    errorDialog = (e instanceof SSLHandshakeException) ? DialogFactory.createWebApiErrorDialog(JalviVoActivity.this, getString(R.string.popupError8)) : (e instanceof UsageRecordNotPermittedException) ? null : DialogFactory.createWebApiErrorDialog(JalviVoActivity.this, getString(R.string.popupError3));
                    if (errorDialog != null) {
                        errorDialog.setOnDismissListener(dialog -> {
                            errorDialog = null;
                        });

                        errorDialog.show();
                    }
                }
                prefsEditor.putBoolean("BACK_MOVE_FLAG", false);
                prefsEditor.apply();
            }

            @Override
            public void onFailure(final CommonErrorRes res) {
                if (!backMoveFlag) {
                    pf.dismiss();
                    backMoveFlag = false;
                    // A failure response shows popupError5 whenever the flag copy is false.
                    errorDialog = DialogFactory.createWebApiErrorDialog(JalviVoActivity.this, getString(R.string.popupError5));
                    errorDialog.setOnDismissListener(dialog -> {
                        errorDialog = null;
                    });
                    errorDialog.show();
                }
                prefsEditor.putBoolean("BACK_MOVE_FLAG", false);
                prefsEditor.apply();
            }
        });
    }

    @Override
    public final void onBackPressed() {
        // Back goes to whichever of the two fragments is visible in the container, so that
        // fragment can close itself. The activity finishes only when neither is visible.
        androidx.fragment.app.Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.jalvivo_fragment);
        if (currentFragment instanceof JalviVoFragment2 && currentFragment.isVisible()) {
            ((JalviVoFragment2) currentFragment).closeAndAnimateIn();
            return;
        } else if (currentFragment instanceof JalviVoFragment && currentFragment.isVisible()) {
            ((JalviVoFragment) currentFragment).goBack();
            return;
        }
        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // ブラシ診断から戻った時、END_RECOMMENDになるまで待ってから反映する
        boolean doDiagnosis = prefs.contains("BRUSH_SUGGESTION") && prefs.getBoolean("BRUSH_SUGGESTION", false);
        boolean endWeb = prefs.getBoolean("END_WEB", false);
        if(doDiagnosis && endWeb) {
            final ProgressDialogFragment pf = new ProgressDialogFragment();
            pf.show(getSupportFragmentManager(), "JalviVoActivityDialog");
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    boolean endRecommend = prefs.getBoolean("END_RECOMMEND", false);
                    if (!endRecommend) {
                        handler.postDelayed(this, 100);
                    } else {
                        // Once END_RECOMMEND is true, BleDeviceInfo is posted 500 ms later with
                        // the polling runnable, the progress dialog and 10, and polling stops.
                        handler.postDelayed(new BleDeviceInfo(this, pf, 10), 500);
                    }
                }
            });
        }

        // CHECK_RESULT is a one-shot request: it is cleared before refreshBrushData runs, so each
        // time it is set it causes one reload.
        if (ApplicationCustom.prefs.getBoolean("CHECK_RESULT", false)) {
            ApplicationCustom.prefs.edit().putBoolean("CHECK_RESULT", false).apply();
            refreshBrushData();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * Brushの情報を取得して画面を更新する。
     */
    public final void refreshBrushData() {
        // Shows a progress dialog, registers the cancel listener and requests brush management
        // data; each outcome dismisses the dialog first. On success it fills the product card,
        // rebuilds the brush list, schedules both notification kinds for each brush with
        // changeFlag false, resets CurrentBrush, and shows the recommendation when one carries a
        // date.
        final ProgressDialogFragment pf = new ProgressDialogFragment();
        pf.show(getSupportFragmentManager(), "JalviVoActivityDialog");

        WebApiManager.INSTANCE.setListener(this);
        SharedPreferences preferences = getSharedPreferences("PrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        WebApiManager.INSTANCE.getBrushManagement(new WebApiManager.ResponseCallback<GetBrushManagement>() {
            @Override
            public void onSuccess(Response<GetBrushManagement> response) {
                pf.dismiss();

                GetBrushManagement body = response.body();
                if (body != null) {
                    // 歯ブラシNO
                    if (body.getDeviceRegisteredAt() != null && !"".equals(body.getDeviceNumber())) {
                        String deviceNumber = body.getDeviceNumber();
                        long addDay = body.getDeviceRegisteredAt();
                        // productInfo is appended to productList again on every successful
                        // refresh. The loop below writes each entry into the one card, so the last
                        // write shows this response's data.
                        productInfo.put("brush", deviceNumber);
                        productInfo.put("sub", DateUtil.formatTimestamp(Long.toString(addDay)));
                        productList.add(productInfo);

                        if(!productList.isEmpty()) {
                            RelativeLayout productCardLayout = findViewById(R.id.product_relaticelayout);
                            productCard = LayoutInflater.from(JalviVoActivity.this).
                                    inflate(R.layout.card_doltz_register, productCardLayout, false);
                            // removeAllViews before addView keeps exactly one card in the layout
                            // across refreshes.
                            productCardLayout.removeAllViews();
                            productCardLayout.addView(productCard);
                            for(Object product : productList){
                                Map productMap = (Map) product;
                                brushNumber = (String)productMap.get("brush");
                                String setDay = (String)productMap.get("sub");
                                // ブラシ
                                TextView title = productCard.findViewById(R.id.news_title);
                                TextView registerDay = productCard.findViewById(R.id.news_day);
                                TextView registerProgress = productCard.findViewById(R.id.news_day_progress);
                                title.setText(brushNumber);
                                registerDay.setText(String.format(getString(R.string.jalvivo_new_day),setDay));
                                // 現在日と利用開始日の経過日数を算出
                                long nowTime = System.currentTimeMillis() / 1000L;
                                long setTime = addDay / 1000L;
                                long progressDay = DateUtil.daysBetween(setTime, nowTime);

                                // A registration time in the future gives a negative day count,
                                // which is shown as "-" instead of the number.
                                if(progressDay < 0){
                                    registerProgress.setText(String.format(getString(R.string.jalvivo_new_day_2), "-"));
                                } else {
                                    registerProgress.setText(String.format(getString(R.string.jalvivo_new_day_2), String.valueOf(progressDay)));
                                }
                            }
                            // 歯ブラシ番号編集
                            View pen = productCard.findViewById(R.id.icon_pen);
                            pen.setOnClickListener(new ActivityClickListener2(JalviVoActivity.this, 8));

                            TextView checkPartNumber = findViewById(R.id.check_part_number);
                            TextView checkPartContents = findViewById(R.id.check_part_number_contents);
                            ImageView productNumberConfImage = findViewById(R.id.product_number_conf_image);
                            // Once a device card is shown, the part-number hint elements are
                            // hidden.
                            checkPartNumber.setVisibility(View.GONE);
                            checkPartContents.setVisibility(View.GONE);
                            productNumberConfImage.setVisibility(View.GONE);
                        }
                    }

                    // ブラシ
                    if (body.getBrushes() != null) {
                        // A non-empty list gets the adapter, a new ItemTouchHelper for drag
                        // reordering and a JalviVoHeightListener. An empty list gets the adapter,
                        // the registration label and a JalviVoHeightResetListener.
                        brushes = body.getBrushes();

                        JalviVoActivity activity = JalviVoActivity.this;
                        List<Brush> brushList = body.getBrushes();
                        if (!brushList.isEmpty()) {
                            activity.brushAdapter = new BrushCardAdapter(activity, brushList);
                            activity.brushAdapter.activity = activity;
                            activity.brushRecyclerView.setAdapter(activity.brushAdapter);

                            // The previous helper is detached with attachToRecyclerView(null)
                            // before the new one is attached, so only one helper handles drags.
                            // The drag callback also receives the scroll view.
                            ItemDragCallback dragCallback = new ItemDragCallback(activity.brushAdapter, scrollView);
                            ItemTouchHelper touchHelper = new ItemTouchHelper(dragCallback);
                            if (brushTouchHelper != null) {
                                brushTouchHelper.attachToRecyclerView(null);
                            }
                            brushTouchHelper = touchHelper;
                            touchHelper.attachToRecyclerView(activity.brushRecyclerView);

                            // スクロールの制御
                            setBrushLayoutListener(new JalviVoHeightListener(activity));

                            // 文言変更
                            TextView button = activity.findViewById(R.id.brush_register_text);
                            button.setText(activity.getString(R.string.jalvivo_BrushAdd));

                        } else {
                            activity.brushAdapter = new BrushCardAdapter(activity, brushList);
                            activity.brushAdapter.activity = activity;
                            activity.brushRecyclerView.setAdapter(activity.brushAdapter);

                            // 文言変更
                            TextView button = activity.findViewById(R.id.brush_register_text);
                            button.setText(activity.getString(R.string.jalvivo_BrushRegistration));

                            // スクロールの制御
                            setBrushLayoutListener(new JalviVoHeightResetListener(activity));
                        }
                    } else {
                        brushes = new ArrayList<>();
                    }

                    // Runs after brushes is set, including when it has been set to an empty list.
                    // Every returned brush reschedules both notification kinds without forcing
                    // re-registration, because changeFlag is false.
                    for (Brush b : brushes) {
                        scheduleCheckNotification(b.getBrushNumber(), b.getBrushUsedAt(), b.getBrushCheck(), false);
                        scheduleChangeNotification(b.getBrushNumber(), b.getBrushUsedAt(), false);
                    }

                    // 一旦リセットしてから登録
                    editor.putString("CurrentBrush", null);
                    // putString with null removes CurrentBrush. It is then set to the first brush
                    // accepted by isSupportedBrush, so it stays absent when no such brush is
                    // registered.
                    editor.apply();
                    if(!brushes.isEmpty()) {
                        for(Brush brush : brushes) {
                            if(JalviVoActivity.isSupportedBrush(JalviVoActivity.this, brush)) {
                                editor.putString("CurrentBrush", brush.getBrushNumber());
                                editor.apply();
                                break;
                            }
                        }
                    }

                    // Result
                    if (body.getRecommendBrush() != null) {
                        recommendBrush = body.getRecommendBrush();

                        // Nothing in the recommendation area is shown unless the recommendation
                        // has a date.
                        if (recommendBrush.getRecommendDate() != null) {
                            String recommendDate =  recommendBrush.getRecommendDate();
                            String specialBrushCheck =  recommendBrush.getType();
                            String comment1 =  recommendBrush.getMainBrushComment();

                            // コメント群を繋げる
                            String comment = recommendBrush.getSpecialBrushComment() != null
                                    ? comment1 + "\n\n" + recommendBrush.getSpecialBrushComment()
                                    : comment1;

                            // ブラシ
                            String mainBrushNumber =  recommendBrush.getRecommendBrush1();
                            String subBrushNumber1 =  recommendBrush.getRecommendSpecialBrush1();
                            String subBrushNumber2 =  recommendBrush.getRecommendSpecialBrush2();

                            // Each '-' in the date becomes '/' for display.
                            if(recommendDate != null) recommendDate = recommendDate.replace('-', '/');
                            else recommendDate="";

                            // 表示する情報をセットし、表示する
                            recommendDayText.setText(recommendDate);
                            teethTypeTitle.setText(specialBrushCheck);
                            teethTypeComment.setText(comment);

                            teethTypeYouTitle.setVisibility(View.VISIBLE);
                            recommendDayText.setVisibility(View.VISIBLE);
                            teethTypeTitle.setVisibility(View.VISIBLE);
                            teethTypeComment.setVisibility(View.VISIBLE);
                            mainBrushImage.setVisibility(View.VISIBLE);
                            mainBrushName.setVisibility(View.VISIBLE);

                            ArrayList<String> brushName = new ArrayList<>();
                            // Names are collected after a non-empty main: sub1 and sub2 are each
                            // added when non-empty. Index 0 and 1 below mean main and sub1, and
                            // the last entry means sub2.
                            if (mainBrushNumber != null) {
                                if (!mainBrushNumber.isEmpty()) {
                                    brushName.add(brushRepository.getBrushName(mainBrushNumber));
                                    if (subBrushNumber1 != null) {
                                        if (!subBrushNumber1.isEmpty()) {
                                            brushName.add(brushRepository.getBrushName(subBrushNumber1));
                                        }
                                    }
                                    if (subBrushNumber2 != null) {
                                        if (!subBrushNumber2.isEmpty()) {
                                            brushName.add(brushRepository.getBrushName(subBrushNumber2));
                                        }
                                    }
                                }
                            }

                            // Pads each name with trailing newlines up to the largest newline
                            // count among them. Counts 2, 0 and 1 all become 2, so the name texts
                            // end with the same number of lines.
                            int maxLine = 0;
                            for (String s : brushName) {
                                int length = countLines(s);
                                if (length > maxLine) maxLine = length;
                            }

                            ArrayList<String> brushNumberList = new ArrayList<>();
                            for (String s : brushName) {
                                int length = countLines(s);
                                StringBuilder text = new StringBuilder(s);
                                for (int i = 0; i < maxLine - length; i++) {
                                    text.append("\n");
                                }
                                brushNumberList.add(text.toString());
                            }

                            // Matching is by substring: an entry matches when any of its strings
                            // contains the recommended number. The entry's key then goes to
                            // getBrushImageResId. Entries are tried in insertion order.
                            HashMap<String, List<String>> products = new LinkedHashMap<>();
                            products.put("EW0810",new ArrayList<>(Arrays.asList("EW0810-W,-K","トータルケアブラシ")));
                            products.put("EW0800",new ArrayList<>(Arrays.asList("EW0800-W,-K","極細毛ブラシ(コンパクト)")));
                            products.put("EW0801",new ArrayList<>(Arrays.asList("EW0801-W,-K","極細毛ブラシ(ラージ)")));
                            products.put("EW0820",new ArrayList<>(Arrays.asList("EW0820-W,-K","クリーン&ホワイトブラシ")));
                            products.put("EW0861",new ArrayList<>(Arrays.asList("EW0861-W","極細毛ポイント磨きブラシ")));
                            products.put("EW0860",new ArrayList<>(Arrays.asList("EW0860-W","ポイント磨きブラシ")));
                            products.put("EW0941",new ArrayList<>(Arrays.asList("EW0941-W","舌クリーニングブラシ")));
                            products.put("EW09104C",new ArrayList<>(Arrays.asList("EW09104C-W","山切りブラシVヘッド")));
                            products.put("",new ArrayList<>(Arrays.asList("","その他")));

                            // 推奨ブラシ1本目
                            if (mainBrushNumber != null) {
                                if (!mainBrushNumber.isEmpty()) {
                                    boolean flg = false;
                                    for (Map.Entry<String, List<String>> brushes : products.entrySet()) {
                                        for (String brushName2 : brushes.getValue()){
                                            if(brushName2.contains(mainBrushNumber)){
                                                mainBrushImage.setImageResource(getBrushImageResId(brushes.getKey()));
                                                // Index 0 of the padded list is the main brush name,
                                                // and the whole text is underlined.
                                                SpannableString spannableString = new SpannableString(brushNumberList.get(0));
                                                spannableString.setSpan(new UnderlineSpan(),0,brushNumberList.get(0).length(),0);
                                                mainBrushName.setText(spannableString);
                                                flg = true;
                                                break;
                                            }
                                        }
                                        if(flg) break;
                                    }
                                }
                            }
                            // 推奨ブラシ2本目
                            if(subBrushNumber1 != null) {
                                // The sub1 views are shown only for a non-empty number. The sub2
                                // block below sits inside the subBrushNumber1 null check, so it
                                // runs only when that number is non-null.
                                if (!subBrushNumber1.isEmpty()) {
                                    sub1BrushLayout.setVisibility(View.VISIBLE);
                                    sub1BrushImage.setVisibility(View.VISIBLE);
                                    sub1BrushName.setVisibility(View.VISIBLE);
                                    for (Map.Entry<String, List<String>> brushes : products.entrySet()) {
                                        for (String brushName2 : brushes.getValue()){
                                            if(brushName2.contains(subBrushNumber1)){
                                                sub1BrushImage.setImageResource(getBrushImageResId(brushes.getKey()));
                                                SpannableString spannableString = new SpannableString(brushNumberList.get(1));
                                                spannableString.setSpan(new UnderlineSpan(),0,brushNumberList.get(1).length(),0);
                                                sub1BrushName.setText(spannableString);
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    sub1BrushLayout.setVisibility(View.GONE);
                                    sub1BrushImage.setVisibility(View.GONE);
                                    sub1BrushName.setVisibility(View.GONE);
                                }
                                // 推薦ブラシ3本目
                                if (subBrushNumber2 != null) {
                                    if (!subBrushNumber2.isEmpty()) {
                                        sub2BrushLayout.setVisibility(View.VISIBLE);
                                        sub2BrushImage.setVisibility(View.VISIBLE);
                                        sub2BrushName.setVisibility(View.VISIBLE);
                                        for (Map.Entry<String, List<String>> brushes : products.entrySet()) {
                                            for (String brushName2 : brushes.getValue()) {
                                                if (brushName2.contains(subBrushNumber2)) {
                                                    sub2BrushImage.setImageResource(getBrushImageResId(brushes.getKey()));
                                                    // The last padded entry is used for sub2; it is
                                                    // sub2's own name when sub1 was also added.
                                                    SpannableString spannableString = new SpannableString(brushNumberList.get(brushNumberList.size() - 1));
                                                    spannableString.setSpan(new UnderlineSpan(), 0, brushNumberList.get(brushNumberList.size() - 1).length(), 0);
                                                    sub2BrushName.setText(spannableString);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    sub2BrushLayout.setVisibility(View.GONE);
                                    sub2BrushImage.setVisibility(View.GONE);
                                    sub2BrushName.setVisibility(View.GONE);
                                }
                            }

                            // 対象座標を変更 (下端の制約を解除)
                            ConstraintLayout constraintLayout = findViewById(R.id.jalvivo_constraintlayout);
                            // Removes the bottom constraint of the diagnosis entry once a
                            // recommendation is displayed. clone copies the layout's current
                            // constraints, clear edits the copy, and applyTo writes it back.
                            androidx.constraintlayout.widget.ConstraintSet constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
                            constraintSet.clone(constraintLayout);
                            constraintSet.clear(R.id.recommendation_brush_diagnosis, androidx.constraintlayout.widget.ConstraintSet.BOTTOM);
                            constraintSet.applyTo(constraintLayout);
                        }
                    }
                }
            }
            @Override
            public void onError(final Throwable e) {
                pf.dismiss();
                // Uses the same mapping as the sort callback: popupError8 for
                // SSLHandshakeException, no dialog for UsageRecordNotPermittedException, and
                // popupError3 otherwise.
                errorDialog = (e instanceof SSLHandshakeException) ? DialogFactory.createWebApiErrorDialog(JalviVoActivity.this,getString(R.string.popupError8)) : (e instanceof UsageRecordNotPermittedException) ? null : DialogFactory.createWebApiErrorDialog(JalviVoActivity.this, getString(R.string.popupError3));
                if (errorDialog != null) {
                    errorDialog.setOnDismissListener(dialog -> {
                        errorDialog = null;
                    });

                    errorDialog.show();
                }
            }

            @Override
            public void onFailure(final CommonErrorRes res) {
                pf.dismiss();
                // A failure response always shows popupError5 here, with no flag check.
                errorDialog = DialogFactory.createWebApiErrorDialog(JalviVoActivity.this,getString(R.string.popupError5));
                errorDialog.setOnDismissListener(dialog -> {
                    errorDialog = null;
                });

                errorDialog.show();
            }
        });
    }
}
