/*
 * Dismiss listener whose onDismiss does nothing when the dialog closes.
 */
package ui.notification;

import android.content.DialogInterface;

public final class EmptyDismissListener
	implements DialogInterface.OnDismissListener {
	@Override
	public final void onDismiss(DialogInterface dialog) {
	}
}
