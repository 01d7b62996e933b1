/*
 * Plain holder for one card's content: an icon, a background and a preview bitmap plus title,
 * subtitle and label text.
 */
package app.brushing;

import android.graphics.Bitmap;

public final class CardContent {
	public Bitmap icon = null;
	public String title = null, subtitle = null, label = null;
	public Bitmap preview = null, background = null;

	public CardContent(Bitmap i, String t, String s, String l, Bitmap b, Bitmap p) {
		icon = i; title = t; subtitle = s; label = l; background = b; preview = p;
	}

	public CardContent() {
	}

}
