/*
 * Shows a brush-check intro as an alert dialog built from a custom layout. Its close button
 * dismisses the whole fragment.
 */
package ui.notification;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.panasonic.oraldoltz.R;

public class BrushCheckIntroDialogFragment extends androidx.fragment.app.DialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View inflate = requireActivity().getLayoutInflater().inflate(R.layout.fragment_brush_check_intro_dialog, null);
        ((Button) inflate.findViewById(R.id.brush_check_intro_close_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Dismissing the fragment, not just the dialog, also removes it from its fragment
                // manager.
                BrushCheckIntroDialogFragment.this.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        // The inflated layout becomes the dialog's body.
        builder.setView(inflate);
        Dialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
