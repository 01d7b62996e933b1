/*
 * Lets the user pick a brush model from a list and register it with the server, refusing a model
 * whose number already appears in the user's list. The register button does one of three things:
 * it shows a message dialog for a duplicate, it registers at once when a positive use-start date
 * was passed in, or it opens a date picker whose OK listener takes over. registerBrush shows a
 * progress dialog and posts the stripped product code through WebApiManager, with this fragment
 * set as the manager's listener. onCancelApi shows a timed notice and leaves the screen. goBack
 * removes the fragment, tells the host activity to go next or back depending on isSelectMode, and
 * animates the activity's scroll view back in. The host activity must implement both
 * SortDialog.SortListener and NavigationCallback.
 */
package ui.notification;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsTracker;
import app.brushing.InductionStore;
import app.brushing.NotificationStore;
import app.listeners.ActivityClickListener;
import app.listeners.ActivityClickListener2;
import app.jalvivo.BrushAdapter;
import app.jalvivo.NewsClickListener;
import kotlinx.coroutines.Job;
import com.panasonic.oraldoltz.R;
import androidx.core.content.ContextCompat;
import profile.UserProfileKey;
import repository.BrushRepository;
import sort.SortDialog;
import preference.PreferenceStore;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReference;

import jp.zennolor.teeth.doltz.activity.DeviceQuestionActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.Brush;

// Fragment to select and register the user's brush (toothbrush). It handles the registration of
// new brushes and displays an alert when the selected brush type is already registered.
public final class JalviVoFragment extends androidx.fragment.app.Fragment implements WebApiManager.CancelAction {

    // Root view of the fragment
    public View rootView;
    // Adapter to manage the brush data in a RecyclerView
    public BrushAdapter brushAdapter;
    // Button to trigger backward navigation
    public Button backButton;
    // Used for displaying the date picker dialog
    public AlertDialog calendarDialog = null;

    /**
     * Set true just before a direct registration with a known start date; goBack resets it only on
     * the select-mode path.
     */
    public boolean registering = false;
    /**
     * Chooses the exit route in goBack: true clears both flags and calls onNavigateNext, false
     * calls onNavigateBack.
     */
    public boolean isSelectMode = false;

    // List of brushes registered by the user
    public List<Brush> brushes;

    // List of known product codes
    public final ArrayList<String> knownProductCodes = new ArrayList(Arrays.asList("EW0810", "EW0800", "EW0801", "EW0820"));

    public static NotificationStore accountStore;

    public BrushRepository brushRepository;
    public static NotificationStore notificationStore;
    public static InductionStore inductionStore;
    /**
     * Any value above 0 makes the register button skip the date picker; the no-arg and one-list
     * constructors set -1 so the picker is shown.
     */
    public long useStartDate;

    public static InductionStore appStorage;

    /**
     * Non-null only while a progress dialog is up; showProgress uses it to avoid opening a second
     * one.
     */
    public ProgressDialogFragment progressDialogFragment = null;
    public androidx.appcompat.app.AlertDialog alertDialog = null;
    /**
     * Non-null while the dialog from showAlert is shown; any further showAlert call is dropped
     * while this is set.
     */
    public AlertDialog connectionDialog = null;
    /**
     * Listener of the currently shown alert, run after its close button dismisses it and cleared
     * when that dialog is dismissed.
     */
    public View.OnClickListener dismissListener;

    // Listener for selecting sort actions
    public SortDialog.SortListener sortListener;

    /**
     * The host activity must implement this; goBack throws IllegalStateException otherwise.
     */
    public interface NavigationCallback {
        void onNavigateNext();
        void onNavigateBack();
    }

    /**
     * Inflates the layout and wires the list, back button and register button; on API 31 and above
     * it also asks for the exact-alarm permission when it is missing. Each call builds a fresh
     * BrushRepository whose brushMap feeds the adapter.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_your_doltz, container, false);
        brushRepository = new BrushRepository();
        RecyclerView rvList;
        Button btnReg;
        TextView infoView;
        TextView titleView;

        // Log event at the start of the view creation
        AnalyticsTracker.getInstance(this.getContext()).logEvent(
                "TRANS_BRUSH_REGIST",
                ""
        );

        // Initialize UI components
        rvList = rootView.findViewById(R.id.product_number_recyclerview);
        backButton = rootView.findViewById(R.id.jalvivo_fragment_btn_back);
        btnReg = rootView.findViewById(R.id.btn_register);
        titleView = rootView.findViewById(R.id.search_titleTextView);
        infoView = rootView.findViewById(R.id.search_infoTextView);
        btnReg.setText(R.string.jalvivo_selsct_button);
        titleView.setText(R.string.jalvivo_Brush_set);
        infoView.setText(R.string.jalvivo_Brush_dont_know);

        // Set up the RecyclerView with the BrushAdapter
        rvList.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        brushAdapter = new BrushAdapter(rootView, brushRepository.brushMap);
        rvList.setAdapter(brushAdapter);

        SearchView searchView = rootView.findViewById(R.id.product_number_searchview);
        // The search box stays hidden; taps on the surrounding row are handled by
        // ActivityClickListener instead.
        searchView.setVisibility(View.GONE);

        LinearLayout rlSearchView = rootView.findViewById(R.id.product_number_linearlayout);
        rlSearchView.setOnClickListener(new ActivityClickListener(this, 11));

        // Set touch listener for the back button
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Darkens the label on press and restores it on release; returning false every
                // time leaves the event unconsumed, so the click listener below still fires.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    backButton.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.background2));
                    return false;
                } else if (e.getAction() == MotionEvent.ACTION_UP) {
                    backButton.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.main1));
                    return false;
                }
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored once the fragment has no activity.
                if (getActivity() != null) {
                    boolean alreadyRegistered = false;
                    // A model counts as registered when any stored brush number is contained in
                    // the selected key, so a key like EW0810-W matches a stored EW0810; an empty
                    // brushes list never matches.
                    for (Brush registered : brushes) {
                        if (brushAdapter.getSelectedItem().getKey().contains(registered.getBrushNumber())) {
                            alreadyRegistered = true;
                            break;
                        }
                    }

                    if (alreadyRegistered) {
                        Map.Entry<String, String> selectedBrush = brushAdapter.getSelectedItem();

                        // Builds a one-button message dialog: the title and negative button are
                        // hidden, and the positive button only closes.
                        View dialogView = ((android.view.LayoutInflater) rootView.getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.your_doltz_dialog, null);
                        Button btnClose =(Button) dialogView.findViewById(R.id.btn_positive);
                        Button negativeButton = (Button) dialogView.findViewById(R.id.btn_negative);
                        TextView Title = (TextView) dialogView.findViewById(R.id.invitation_title);
                        TextView Messsage = (TextView) dialogView.findViewById(R.id.message1);

                        btnClose.setText(getString(R.string.btnClose));
                        Title.setVisibility(View.GONE);
                        negativeButton.setVisibility(View.GONE);

                        String model = "";
                        // Maps each product code to its listed key and display name; only the name
                        // at index 1 is read here.
                        LinkedHashMap<String, ArrayList<String>> codes = new LinkedHashMap<String, ArrayList<String>>();
                        codes.put("EW0810", new ArrayList(Arrays.asList("EW0810-W,-K", "トータルケアブラシ")));
                        codes.put("EW0800", new ArrayList(Arrays.asList("EW0800-W,-K", "極細毛ブラシ(コンパクト)")));
                        codes.put("EW0801", new ArrayList(Arrays.asList("EW0801-W,-K", "極細毛ブラシ(ラージ)")));
                        codes.put("EW0820", new ArrayList(Arrays.asList("EW0820-W,-K", "クリーン&ホワイトブラシ")));
                        codes.put("EW0861", new ArrayList(Arrays.asList("EW0861-W", "極細毛ポイント磨きブラシ")));
                        codes.put("EW0860", new ArrayList(Arrays.asList("EW0860-W", "ポイント磨きブラシ")));
                        codes.put("EW0941", new ArrayList(Arrays.asList("EW0941-W", "舌クリーニングブラシ")));
                        codes.put("EW09104C", new ArrayList(Arrays.asList("EW09104C-W", "山切りブラシVヘッド")));
                        codes.put("", new ArrayList(Arrays.asList("", "その他")));

                        // Keys are tried in insertion order and the first code found inside the
                        // selected key wins, so the entry listed last is only reached after every
                        // specific code has failed to match.
                        for (String key : codes.keySet()) {
                            if (selectedBrush.getKey().contains(key)) {
                                model = codes.get(key).get(1);
                                break;
                            }
                        }
                        // The same model name is passed for both format arguments of the
                        // already-registered message.
                        Messsage.setText(getResources().getString(R.string.already_register_brush, model, model));
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(dialogView.getContext());
                        builder.setView(dialogView);
                        // Not cancelable, so the only way out is the close button, whose
                        // DialogDismissListener also leaves this screen through goBack.
                        builder.setCancelable(false);
                        androidx.appcompat.app.AlertDialog alertDialog = builder.create();

                        btnClose.setOnClickListener(new DialogDismissListener(JalviVoFragment.this, alertDialog));

                        alertDialog.show();
                        return;
                    }
                    
                    // A positive start date from the constructor means the date is already known,
                    // so the brush is registered at once and no picker is shown.
                    if (0 < useStartDate) {
                        registering = true;
                        registerBrush(brushAdapter.getSelectedItem().getKey(), useStartDate);
                        return;
                    }

                    Map.Entry<String, String> brushInfo = brushAdapter.getSelectedItem();

                    AnalyticsTracker.getInstance(getContext()).logEvent(
                            "TRANS_BRUSH_REGIST_DATE",
                            ""
                    );

                    // Kept in the calendarDialog field rather than a local, so code outside this
                    // listener can reach it through the fragment.
                    calendarDialog = new AlertDialog.Builder(rootView.getContext(), R.style.CalendarSpinnerDatePickerStyle).create();

                    // Get current date
                    Calendar calendar = Calendar.getInstance();
                    // Preselects today's date in the picker; Calendar months are zero-based, which
                    // matches DatePicker.updateDate.
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    AtomicReference<String> selectedDate = new AtomicReference<>("");

                    // Inflate and setup the date picker dialog layout
                    View dialogView = getLayoutInflater().inflate(R.layout.date_picker_dialog, null);
                    DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
                    TextView txVTitle = (TextView) dialogView.findViewById(R.id.date_picker_title);
                    ImageButton btnClose = dialogView.findViewById(R.id.close_btn);
                    txVTitle.setText(getString(R.string.BrushUseStartDate_text));

                    btnClose.setVisibility(View.VISIBLE);
                    // LocalDateTime months run from 1 to 12, so the max-date line below subtracts
                    // 1 to get Calendar's zero-based month; for example, March gives 3 and is set
                    // as 2.
                    LocalDateTime nowTime = LocalDateTime.now();
                    int nowYear = nowTime.getYear();
                    int nowMonth = nowTime.getMonthValue();
                    int nowDay = nowTime.getDayOfMonth();

                    Button negativeButton = (Button) dialogView.findViewById(R.id.btn_negative);
                    negativeButton.setVisibility(View.GONE);
                    datePicker.updateDate(year, month, day);

                    // The same calendar is reused: it is first set to 1 January 1900 for the lower
                    // bound, then reset to today so that future dates can't be picked.
                    Calendar minDate = new GregorianCalendar();
                    minDate.set(1900, 0, 1);
                    datePicker.setMinDate(minDate.getTimeInMillis());

                    minDate.set(nowYear, nowMonth -1, nowDay);
                    datePicker.setMaxDate(minDate.getTimeInMillis());

                    // The close and OK behavior lives in listener classes that receive this
                    // fragment; OK also gets the picker and the selected entry, so it can read the
                    // chosen date.
                    btnClose.setOnClickListener(new ActivityClickListener2(JalviVoFragment.this,12));

                    Button btnOK = dialogView.findViewById(R.id.btn_positive);
                    btnOK.setText(getString(R.string.btnRegister));
                    btnOK.setOnClickListener(new NewsClickListener(JalviVoFragment.this, datePicker, brushInfo, 2));

                    calendarDialog.setView(dialogView);
                    // Not cancelable, so the picker closes only through its buttons.
                    calendarDialog.setCancelable(false);
                    calendarDialog.show();
                }
            }
        });

        // Check for exact alarm permission if API level >= 31
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) rootView.getContext().getSystemService(Context.ALARM_SERVICE);
            // The permission dialog is shown on every view creation while exact alarms are
            // unavailable; the view is returned either way.
            if (!alarmManager.canScheduleExactAlarms()) {
                DeviceQuestionActivity.showAlarmPermissionDialog(requireActivity());
            }
        }

        return rootView;
    }

    // Toggle the visibility of the progress dialog based on the 'show' flag
    public final void showProgress(boolean show) {
        if (show) {
            // Showing needs a fragment manager, and a second show call while a dialog is up is
            // ignored.
            if (getFragmentManager() != null && progressDialogFragment == null) {
                progressDialogFragment = new ProgressDialogFragment();
                progressDialogFragment.show(getFragmentManager(), "ProgressDialogFragment");
            }
        } else {
            // Hiding when no dialog is up does nothing.
            if (progressDialogFragment != null) {
                progressDialogFragment.dismiss();
                // Clearing the field lets the next show call create a new dialog.
                progressDialogFragment = null;
            }
        }
    }

    // Remove this fragment and notify the activity
    public final void goBack() {

        if (getActivity() != null) {
            // Both branches detach this fragment with a reordering-allowed transaction; they
            // differ only in resetting the flags and in which NavigationCallback method is called.
            if (isSelectMode) {
                registering = false;
                isSelectMode = false;
                androidx.fragment.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setReorderingAllowed(true);
                fragmentTransaction.remove(this);
                // commit is asynchronous, so getActivity still returns the host for the callback
                // and for the animation below.
                fragmentTransaction.commit();

                ((NavigationCallback) Optional.ofNullable(getActivity())
                        .filter(activity -> activity instanceof NavigationCallback)
                        .map(activity -> (NavigationCallback) activity)
                        .orElseThrow(IllegalStateException::new))
                        .onNavigateNext();
            } else {
                androidx.fragment.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setReorderingAllowed(true);
                fragmentTransaction.remove(this);
                fragmentTransaction.commit();

                ((NavigationCallback) Optional.ofNullable(getActivity())
                        .filter(activity -> activity instanceof NavigationCallback)
                        .map(activity -> (NavigationCallback) activity)
                        .orElseThrow(IllegalStateException::new))
                        .onNavigateBack();
            }

            // Animation for scrolling the view back in
            View scrollToView = (ScrollView) getActivity().findViewById(R.id.jalvivo_scroll);
            // The view must exist in the activity layout and be a ScrollView. It fades from
            // transparent to opaque while sliding in from one width to the left, both over 180 ms
            // after a 200 ms delay.
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(scrollToView, "alpha", 0f, 1f);
            fadeIn.setDuration(180);
            fadeIn.setStartDelay(200);

            ObjectAnimator slideIn = ObjectAnimator.ofFloat(scrollToView, "translationX", -scrollToView.getWidth(), 0f);
            slideIn.setDuration(180);
            slideIn.setStartDelay(200);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(fadeIn, slideIn);
            animatorSet.start();
        }
    }

    // Handle API cancellation and display an alert
    @Override
    public final void onCancelApi(Job callback) {
        // Shows a message-only dialog and cancels the job at once, then leaves the screen three
        // seconds later if the dialog is still up.
        try {
            AnalyticsTracker.getInstance(getContext()).logEvent(
                    "FB_NAME_API_CANCEL",
                    ""

            );
            View dialogView = requireActivity().getLayoutInflater().inflate(R.layout.alert_dialog_layout, null);

            // Get references to the buttons and text views
            Button positiveButton = (Button) dialogView.findViewById(R.id.btn_positive);
            Button negativeButton = (Button) dialogView.findViewById(R.id.btn_negative);
            Button closeButton = (Button) dialogView.findViewById(R.id.btn_close);
            TextView messageTextView = (TextView) dialogView.findViewById(R.id.txt_dialog_message);

            messageTextView.setText(getString(R.string.apiCommunicationCancel));

            closeButton.setVisibility(View.GONE);
            positiveButton.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
            messageTextView.setTypeface(null, Typeface.BOLD);

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(dialogView.getContext());
            builder.setView(dialogView);
            builder.setCancelable(false);

            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show(); // Show the dialog

            // new Handler() binds to the calling thread's looper, so the delayed dismiss runs on
            // that thread; the isShowing check skips goBack when the dialog has already closed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        goBack();
                    }
                }
            }, 3000);

            // The job is cancelled right away, not when the notice closes.
            callback.cancel(new CancellationException("API request was canceled"));
        } catch (Exception e) {
            // If building or showing the dialog fails, the job is still cancelled and the screen
            // is left without waiting.
            e.printStackTrace();
            callback.cancel(new CancellationException("API request was canceled"));
            goBack();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement SortListener, otherwise attaching fails with
        // ClassCastException.
        if (context instanceof SortDialog.SortListener) {
            sortListener = (SortDialog.SortListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement SortListener.sListener");
        }
    }

    // Constructor used by the system when it recreates the fragment
    public JalviVoFragment() {
        // A recreated fragment therefore starts with an empty brush list and a start date of -1,
        // so no duplicate check can match and the date picker is shown.
        this(new ArrayList<>());
    }

    // Constructor for JalviVoFragment with brush data
    public JalviVoFragment(List<Brush> brushes) {
        this.brushes = brushes;
        this.useStartDate = -1;
    }

    /**
     * Used when the start date is already known; a value above 0 makes the register button skip
     * the picker.
     */
    public JalviVoFragment(List<Brush> brushes, long useStartDate) {
        this.brushes = brushes;
        this.useStartDate = useStartDate;
    }

    /**
     * Sends the registration and hands the outcome to BrushRegisterCallback, which receives the
     * date, the original key and the stripped code.
     */
    public final void registerBrush(String selectedKey, Long selectedDate) {
        showProgress(true);

        // Strip the color suffixes from the key before the API call
        WebApiManager wm = WebApiManager.INSTANCE;
        // The listener is set before postBrush, so it is in place when the request starts.
        wm.setListener(this);
        String brush = selectedKey;
        // Every -W and -K is removed; for example, EW0810-W becomes EW0810.
        String selectedBrush = brush.replace("-W", "").replace("-K", "");
        // The stored HAS_BLE_CONNECTED flag is sent along with the request.
        boolean hasBle = PreferenceStore.getBoolean(rootView.getContext(), UserProfileKey.HAS_BLE_CONNECTED);
        wm.postBrush(selectedBrush, selectedDate, 0, hasBle, new BrushRegisterCallback(this, selectedDate, selectedKey, selectedBrush));
    }

    // Show alert to user
    public final void showAlert(int text, View.OnClickListener l) {
        // The dialog is built on the UI thread; getActivity must be non-null when this method is
        // called.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one alert is shown at a time: while one is up, later calls are dropped
                // together with their listener.
                if (connectionDialog != null) {
                    return;
                }

                dismissListener = l;

                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (layoutInflater != null) {
                    View dialogView = layoutInflater.inflate(R.layout.alert_dialog_layout, null);

                    // Get references to the buttons and text views
                    Button positiveButton = (Button) dialogView.findViewById(R.id.btn_positive);
                    Button negativeButton = (Button) dialogView.findViewById(R.id.btn_negative);
                    Button closeButton = (Button) dialogView.findViewById(R.id.btn_close);
                    TextView messageTextView = (TextView) dialogView.findViewById(R.id.txt_dialog_message);
                    messageTextView.setText(text);

                    // Display the close button
                    positiveButton.setVisibility(View.GONE);
                    negativeButton.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                    closeButton.setText(R.string.btnClose);
                    // Not cancelable, so the close button is the only way to dismiss it.
                    connectionDialog = new AlertDialog.Builder(getActivity()).setView(dialogView).setCancelable(false).create();

                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The field is cleared before the caller's listener runs, so that
                            // listener may open a new alert.
                            connectionDialog.dismiss();
                            connectionDialog = null;

                            if (dismissListener != null) {
                                dismissListener.onClick(closeButton);
                            }
                        }
                    });

                    // The dismiss handler clears state only when the field is empty or still
                    // points at this dialog, so a late dismissal of an older dialog can't wipe a
                    // newer alert.
                    connectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // Clear the dialog and its listener
                            if (connectionDialog == null || connectionDialog == dialogInterface) {
                                connectionDialog = null;
                                dismissListener = null;
                            }
                        }
                    });

                    connectionDialog.show();
                }
            }
        });
    }
}
