/*
 * Reports only the back key as handled, so a dialog using this listener ignores back presses while
 * other keys pass through.
 */
package ui.notification;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
	@Override
	public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
		return i == KeyEvent.KEYCODE_BACK;
	}
}
