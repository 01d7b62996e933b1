package ui.notification;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.panasonic.oraldoltz.R;

public class BrushCheckIntroDialogFragment extends androidx.fragment.app.l_2 {

    @Override
    public final Dialog n0(Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from the XML are ignored.
        View inflate = c0().getLayoutInflater().inflate(R.layout.fragment_brush_check_intro_dialog, null);
        ((Button) inflate.findViewById(R.id.brush_check_intro_close_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BrushCheckIntroDialogFragment.this.m0(false, false);
            }
        });
        androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(h());
        builder.a.k = inflate;
        Dialog dialog = builder.a();
        // The dialog is already shown when it is returned.
        dialog.show();
        return dialog;
    }
}
