/*
 * Shows a feedback explanation dialog built from a layout, which can be closed with its close
 * button because the back key is consumed. The host activity must implement
 * FeedbackDismissListener, which onAttach checks, and it is told of the dismissal in onDetach
 * before the reference is dropped.
 */
package ui.notification;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.panasonic.oraldoltz.R;

import java.util.Objects;

import app.course2.TeethState;

public class FeedbackExplainDialog extends DialogFragment {

	public interface FeedbackDismissListener {
		void onFeedbackDismissed();
	}

	public FeedbackDismissListener listener;

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		// Failing here at attach lets onDetach call the listener without a null check.
		if (!(context instanceof FeedbackDismissListener)) {
			throw new UnsupportedOperationException("Listener is not Implementation");
		}
		listener = (FeedbackDismissListener) context;
	}

	@Override
	public final Dialog onCreateDialog(Bundle bundle) {
		final Activity activity = getActivity();
		Objects.requireNonNull(activity);
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		View inflate = layoutInflater.inflate(R.layout.fragment_feedback_explain_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		TeethState.getInstance(getActivity().getApplicationContext());
		((Button) inflate.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				dismiss();
			}
		});
		builder.setView(inflate);
		Dialog dialog = builder.create();
		// Back presses are swallowed, so btn_close is the way the user dismisses this dialog.
		dialog.setOnKeyListener(new BackKeyListener());
		dialog.show();
		return dialog;
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		// Detach follows dismissal, so the host hears of it here, and clearing the field
		// afterwards stops the fragment holding the activity.
		listener.onFeedbackDismissed();
		listener = null;
	}
}
