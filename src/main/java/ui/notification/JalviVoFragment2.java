/*
 * Lets the user pick a product number from a searchable list and register it. onCreateView asks
 * WebApiManager.getDevice for the list with a BrushListLoadCallback, and the register button posts
 * the chosen number through postDevice with a DeviceRegisterCallback. Both requests run behind the
 * single progress dialog kept by showProgress. The fragment sets itself as the WebApiManager
 * listener before each request, so a cancelled request lands in onCancelApi, which shows a timed
 * notice and then leaves through closeAndAnimateIn. The search filter reads productNames and
 * productListAdapter, so both must be set before the first query change.
 */
package ui.notification;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsTracker;
import app.jalvivo.ProductNumberAdapter;
import com.panasonic.oraldoltz.R;
import kotlinx.coroutines.Job;
import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CancellationException;

import jp.zennolor.teeth.doltz.activity.JalviVoActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;

/**
 * Implements WebApiManager.CancelAction so that, once registered with setListener, WebApiManager
 * can route a cancelled request to onCancelApi.
 */
public class JalviVoFragment2 extends androidx.fragment.app.Fragment implements WebApiManager.CancelAction {
    public static final int DEFAULT_INDEX = 0;
    public View rootView;


    public ProductNumberAdapter productListAdapter;
    public Button backButton;
    public View registerCardView;

    /**
     * Null means no progress dialog is shown; only showProgress sets or clears it.
     */
    public ProgressDialogFragment progressDialogFragment = null;
    /**
     * Acts as a one-dialog slot: while it is non-null, showMessageDialog shows nothing new.
     */
    public AlertDialog messageDialog = null;
    /**
     * The caller's action for the close button, held in a field so the close handler can run it
     * after the dialog is gone.
     */
    public View.OnClickListener pendingClickListener;
    /**
     * The full, unfiltered list that every query filters from; the adapter only ever receives
     * filtered copies.
     */
    public List<String> productNames;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_your_doltz, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.product_number_recyclerview);
        backButton = rootView.findViewById(R.id.jalvivo_fragment_btn_back);
        Button registerButton = rootView.findViewById(R.id.btn_register);

        Context context = rootView.getContext();

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // アイテムのレイアウトを指定
        // The register card is the one that the brush list shows; before a device is registered
        // the list has none, and a card of its own stands in.
        registerCardView = ((JalviVoActivity) requireActivity()).productCard;
        // With no card from the activity, a separate register card is inflated; attachToRoot is
        // false, so it is not added to the layout here.
        if (null == registerCardView) registerCardView = LayoutInflater.from(getContext()).inflate(R.layout.card_doltz_register, rootView.findViewById(R.id.product_relaticelayout),false);
        // The pen icon stays disabled while this fragment is open; the back and register click
        // handlers enable it again.
        registerCardView.findViewById(R.id.icon_pen).setEnabled(false);
        // The progress dialog goes up before the device request and stays until
        // showProgress(false) is called.
        showProgress(true);

        WebApiManager WebApiManager = jp.zennolor.teeth.doltz.network.webapi.WebApiManager.INSTANCE;
        // Registering here makes a cancelled getDevice request reach onCancelApi on this fragment.
        WebApiManager.setListener(this);
        WebApiManager.getDevice(new BrushListLoadCallback(this, recyclerView));

        SearchView searchView = rootView.findViewById(R.id.product_number_searchview);
        // Takes the SearchView's first child as a LinearLayout, so a different internal layout
        // would throw ClassCastException here.
        LinearLayout searchLlayout = (LinearLayout) searchView.getChildAt(0);

        // クリック時にどこでも表示できるようにする
        searchLlayout.setOnClickListener(new SearchViewClickListener(searchView));

        searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit( String s ) {
                // Keeps the view expanded after submit; returning false leaves the default submit
                // handling to SearchView.
                searchView.setIconified(false);
                return false;
            }

            @Override
            public boolean onQueryTextChange( String text ) {
                // Matches case-insensitively on substrings, e.g. "ab" keeps "XAB-12"; an empty
                // query keeps every name, since contains("") is true.
                final ArrayList<String> filteredModelList = new ArrayList<>();
                for (String productName : productNames) {
                    if (productName.toLowerCase().contains(text.toLowerCase())) {
                        filteredModelList.add(productName);
                    }
                }

                ProductNumberAdapter adapter = productListAdapter;
                // 選択中の製品番号が絞り込み結果に含まれるか確認し、その位置を保持する
                if (!adapter.selectedProductNumber.isEmpty()) {
                    boolean found = false;
                    int index = 0;
                    for (String productNumber : filteredModelList) {
                        if (productNumber.equalsIgnoreCase(adapter.selectedProductNumber)) {
                            adapter.selectedPosition = index;
                            found = true;
                            break;
                        }
                        index++;
                    }
                    adapter.hasSelection = found;
                }

                // An empty result greys out and disables the adapter's register button; a
                // non-empty result does not enable it again here.
                if(filteredModelList.isEmpty()){
                    adapter.registerButton.setTextColor(ContextCompat.getColor(adapter.rootView.getContext(), R.color.sub1));
                    adapter.registerButton.setBackgroundResource(R.drawable.button_gray_corners);
                    adapter.registerButton.setEnabled(false);
                }

                // Only the adapter's list is replaced, so productNames stays whole and the next
                // query filters from the full list again.
                adapter.productNumbers = filteredModelList;
                adapter.notifyDataSetChanged();
                return false;
            }

        } );

        ((LinearLayout) rootView.findViewById(R.id.product_number_linearlayout)).setVisibility(View.INVISIBLE);

        // Changes the text colour on press and release; returning false lets the click listener
        // below still fire.
        backButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    backButton.setTextColor(ContextCompat.getColor(rootView.getContext(),R.color.background2));
                } else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    backButton.setTextColor(ContextCompat.getColor(rootView.getContext(),R.color.main1));
                }

                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes before enabling the icon, so the shared register card is usable again
                // once the host is back on screen.
                closeAndAnimateIn();
                registerCardView.findViewById(R.id.icon_pen).setEnabled(true);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String category = productListAdapter.getSelectedProductNumber();
                Bundle bundle = new Bundle();
                bundle.putBoolean("flag",true);
                bundle.putString("selectedItem", category);

                LocalDateTime now = LocalDateTime.now();
                // Builds the date without zero padding, e.g. month 3 rather than 03; the lenient
                // "yyyy/MM/dd" parse still accepts it.
                String dateNow = "" + now.getYear()+'/'+now.getMonthValue()+'/'+now.getDayOfMonth();

                Date date=new Date(System.currentTimeMillis());

                DateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");

                Date myDate = null, nowDate = null;
                try {
                    myDate = simpleDateFormat.parse(dateNow);
                    nowDate = simpleDateFormat.parse(simpleDateFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Both values are the current day at midnight in the default time zone, so
                // duration is 0 unless the day changes between the two clock reads.
                long duration = nowDate.getTime() - myDate.getTime();

                // Milliseconds to whole days: 86,400,000 ms gives 1, and anything shorter gives 0.
                long diffDays = duration / (1000 * 60 * 60 * 24);

                String productNumber = productListAdapter.getSelectedProductNumber();
                // If a progress dialog is already up, showProgress leaves it in place rather than
                // adding a second one.
                showProgress(true);
                WebApiManager WebApiManager = jp.zennolor.teeth.doltz.network.webapi.WebApiManager.INSTANCE;
                // Set again before posting, so a cancelled registration also reaches onCancelApi
                // on this fragment.
                WebApiManager.setListener(JalviVoFragment2.this);
                WebApiManager.postDevice(productNumber, new DeviceRegisterCallback(JalviVoFragment2.this));

                // The icon is enabled as soon as the request is posted, without waiting for its
                // result.
                registerCardView.findViewById(R.id.icon_pen).setEnabled(true);
            }
        });

        // Logged each time the view is created, including when the view is rebuilt.
        AnalyticsTracker.getInstance(getContext()).logEvent("TRANS_DOLTZ_REGIST", "");

        return rootView;
    }

    /**
     * Keeps at most one ProgressDialogFragment. Showing needs getFragmentManager() non-null and nothing already
     * shown. Hiding clears the field so the next show creates a new one.
     */
    public final void showProgress(boolean showProgress) {
        androidx.fragment.app.DialogFragment progressDialog = this.progressDialogFragment;
        if (showProgress) {
            if (getFragmentManager() != null && progressDialog == null) {
                progressDialog = new ProgressDialogFragment();
                this.progressDialogFragment = (ProgressDialogFragment) progressDialog;
                // Shown under the same tag each time, and the field guards against a second show
                // while one is up.
                progressDialog.show(getFragmentManager(), "ProgressDialogFragment");
            }
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            this.progressDialogFragment = null;
        }
    }

    /**
     * Does nothing when getActivity() is null. Otherwise it removes this fragment, tells the host through
     * OnReadyListener, and slides the scroll view back in. It throws when the host fails
     * ActivityPredicate.IS_VALID or cannot be mapped to a listener.
     */
    public final void closeAndAnimateIn() {

        if (this.getActivity() == null) {
            return;
        }

        androidx.fragment.app.FragmentManager fm = getActivity().getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
        // Lets the FragmentManager reorder and merge operations within this transaction.
        transaction.setReorderingAllowed(true);

        transaction.remove(this);
        // commit() only schedules the removal, so getActivity() still returns the host in the
        // steps below.
        transaction.commit();

        ((OnReadyListener) Optional.ofNullable(getActivity())
                .filter(activity -> activity instanceof OnReadyListener)
                .map(activity -> (OnReadyListener) activity)
                .orElseThrow(IllegalStateException::new))
                .onNavigateBack();

        // Animate scrollView back onto screen
        ScrollView scrollView = getActivity().findViewById(R.id.jalvivo_scroll);

        // Fades the scroll view from transparent to opaque over 180 ms, starting 200 ms after
        // start().
        ObjectAnimator fadeAnimator =
                ObjectAnimator.ofFloat(scrollView, "alpha", 0f, 1f);
        fadeAnimator.setDuration(180);
        fadeAnimator.setStartDelay(200);

        // Slides in from one full width off the left edge back to 0, e.g. a width of 1080 starts
        // at -1080; the same delay and duration make it end with the fade at 380 ms.
        ObjectAnimator translateAXAnimator =
                ObjectAnimator.ofFloat(scrollView,
                        "translationX",
                        -scrollView.getWidth(),
                        0f);

        translateAXAnimator.setStartDelay(200);
        translateAXAnimator.setDuration(180);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(fadeAnimator, translateAXAnimator);
        animatorSet.start();
    }

    /**
     * Builds a non-cancellable notice with all three buttons hidden, so only the timer below
     * closes it; the job is cancelled either way. If any step throws, the job is cancelled and the
     * screen closes at once, with no notice.
     */
    @Override
    public final void onCancelApi(Job callback) {
        View msgDialoglayout;
        Button btnPositive;
        Button btnNegative;
        Button btnClose;
        TextView txtMessage;
        try {
            AnalyticsTracker.getInstance(getContext()).logEvent("FB_NAME_API_CANCEL", "");

            LayoutInflater msgDialogInflater = requireActivity().getLayoutInflater();

            msgDialoglayout = msgDialogInflater.inflate(R.layout.alert_dialog_layout, null);
            btnPositive = (Button) msgDialoglayout.findViewById(R.id.btn_positive);
            btnNegative = (Button) msgDialoglayout.findViewById(R.id.btn_negative);
            btnClose = (Button) msgDialoglayout.findViewById(R.id.btn_close);

            // メッセージ文テキスト//
            txtMessage = (TextView) msgDialoglayout.findViewById(R.id.txt_dialog_message);
            txtMessage.setText(getString(R.string.apiCommunicationCancel));

            // ボタン制御
            btnPositive.setVisibility(View.GONE);
            btnNegative.setVisibility(View.GONE);
            btnClose.setVisibility(View.GONE);

            txtMessage.setTypeface(null, Typeface.BOLD);

            androidx.appcompat.app.AlertDialog.Builder msgDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(msgDialoglayout.getContext());
            msgDialogBuilder.setView(msgDialoglayout);
            msgDialogBuilder.setCancelable(false);

            androidx.appcompat.app.AlertDialog dialog = msgDialogBuilder.create();
            dialog.show();

            // 3秒後にまだ表示中なら閉じて前の画面に戻る
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        closeAndAnimateIn();
                    }
                }
            }, 3000);

            // The job is cancelled after the notice is shown, so the user sees the message while
            // the request stops.
            callback.cancel(new CancellationException("API request was canceled"));
        } catch (Exception e) {
            e.printStackTrace();
            callback.cancel(new CancellationException("API request was canceled"));
            this.closeAndAnimateIn();
        }
    }

    /**
     * Posts the work to the UI thread, so getActivity() must be non-null both when called and when
     * the runnable runs.
     */
    public final void showMessageDialog(int resId, View.OnClickListener clickListener) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (messageDialog != null) {
                    // ダイアログが既に表示されている場合は何もしない
                    return;
                }

                // A call that finds the slot full returns above, before this line, so its listener
                // is dropped, not queued.
                pendingClickListener = clickListener;

                LayoutInflater mymsgDialogInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // If no inflater is returned, nothing is shown and the slot stays empty.
                if (mymsgDialogInflater != null) {
                    View msgDialoglayout = mymsgDialogInflater.inflate(R.layout.alert_dialog_layout, null);
                    final Button btnPositive = (Button) msgDialoglayout.findViewById(R.id.btn_positive);
                    final Button btnNegative = (Button) msgDialoglayout.findViewById(R.id.btn_negative);
                    final Button btnClose = (Button) msgDialoglayout.findViewById(R.id.btn_close);

                    final TextView txtMessage = (TextView) msgDialoglayout.findViewById(R.id.txt_dialog_message);
                    txtMessage.setText(resId);

                    btnPositive.setVisibility(View.GONE);
                    btnNegative.setVisibility(View.GONE);
                    btnClose.setVisibility(View.VISIBLE);
                    btnClose.setText(R.string.btnClose);

                    // Uses the platform AlertDialog here, while onCancelApi uses the AppCompat
                    // one.
                    messageDialog = new AlertDialog.Builder(getActivity())
                            .setView(msgDialoglayout)
                            .setCancelable(false)
                            .create();

                    btnClose.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            messageDialog.dismiss();
                            messageDialog = null;
                            // The slot is already cleared at this point, so the listener may call
                            // showMessageDialog and open a new dialog.
                            if (pendingClickListener != null) {
                                pendingClickListener.onClick(btnClose);
                            }
                        }
                    });

                    messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Any dismissal frees the slot, so the next showMessageDialog call can
                            // show again. A newer dialog shown in the meantime keeps its slot.
                            if (messageDialog == null || messageDialog == dialog) {
                                messageDialog = null;
                                pendingClickListener = null;
                            }
                        }
                    });

                    messageDialog.show();
                }
            }
        });
    }

    /**
     * The host activity must implement this; otherwise closeAndAnimateIn throws
     * IllegalStateException after it has already committed the removal.
     */
    public interface OnReadyListener {
        void onNavigateBack();
    }
}
