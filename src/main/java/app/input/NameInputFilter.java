/*
 * Input filter for names: it applies the same leading-dot and prohibited-character checks as the
 * file-name filter, then accepts an insertion only if every code point falls in a fixed set of
 * allowed ranges. Returning an empty string drops the edit, and returning source keeps it.
 */
package app.input;

import android.text.InputFilter;
import android.text.Spanned;

public final class NameInputFilter implements InputFilter  {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        //ファイル名先頭.禁止
        String newStr = dest.toString().substring(0, dstart) + source + dest.toString().substring(dend);
        if (newStr.startsWith(".")) {
            return "";
        }

        //禁止文字
        String prohibitedStrs[] = {":", ";", "/", "\\", "¥", "|", ",", "*", "?", "\"", "<", ">", "#"};
        for (int i = 0; i < prohibitedStrs.length; i++){  //禁止文字が含まれているかどうかをチェック
            if(source.toString().indexOf(prohibitedStrs[i]) != -1) {
                return "";
            }
        }

        if (source.length() == 0) return source;

        // The loop steps one char at a time, so a surrogate pair yields a supplementary code point
        // above every allowed range and is rejected.
        for (int i = 0; i < source.length(); i++) {
            int codeType = Character.codePointAt(source, i);
            codeType = Character.codePointAt(source, i);
            // The empty branch accepts the character; anything outside the ranges rejects the
            // whole insertion. Example: 'A' (0x41) passes, a space (0x20) does not.
            if(((0x30 <= codeType) && (codeType <= 0x7f)) ||
                    ((0x3040 <= codeType) && (codeType <= 0x309f)) || //平仮名
                    ((0x30a0 <= codeType) && (codeType <= 0x30fc)) || //カタカナ
                    ((0xff00 <= codeType) && (codeType <= 0xff5f)) || //全角記号
                    ((0xff65 <= codeType) && (codeType <= 0xff9d)) ){ //半角カタカナ
            } else {
                return "";
            }
        }

        return source;
    }
}
