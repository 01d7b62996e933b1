/*
 * Input filter that keeps an inserted or pasted chunk only if every character of it is an ASCII
 * letter or digit, and otherwise drops the whole chunk.
 */
package app.listeners;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.zennolor.teeth.doltz.activity.DataTransferActivity;

public final class AlphanumericInputFilter implements InputFilter {
    /**
     * Holds no state, so one shared instance serves every field.
     */
    public static final AlphanumericInputFilter INSTANCE = new AlphanumericInputFilter();

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        final int myTrace = DataTransferActivity.DEFAULT_VALUE;
        // 半角英数字チェック
        final String input = source.toString();
        final String pattern = "^[A-Za-z0-9]+$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher((input));
        boolean b = m.matches();
        // An empty source also fails the + pattern, which leaves a deletion unaffected since
        // nothing is inserted either way.
        if (!b) {
            return "";
        }
        return source;
    }
}
