/*
 * Input filter for file names that rejects an edit by returning an empty replacement and accepts
 * it by returning source. The checks run in order: a resulting text that begins with a dot, any
 * prohibited character in the inserted text, then any code point in a set of emoji and symbol
 * ranges.
 */
package app.input;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * ファイル名用の入力チェッククラス
 */
public final class FileNameInputFilter implements InputFilter  {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        //ファイル名先頭.禁止
        String newStr = dest.toString().substring(0, dstart) + source + dest.toString().substring(dend);
        // newStr is the field's text as it would be after the edit. Example: typing "." into an
        // empty field gives ".", so the insertion is dropped.
        if (newStr.startsWith(".")) {
            return "";
        }

        //禁止文字
        String prohibitedStrs[] = {":", ";", "/", "\\", "¥", "|", ",", "*", "?", "\"", "<", ">", "#"};
        // The whole of source is searched here, not only the range from start to end.
        for (int i = 0; i < prohibitedStrs.length; i++){  //禁止文字が含まれているかどうかをチェック
            if(source.toString().indexOf(prohibitedStrs[i]) != -1) {
                return "";
            }
        }

        // An empty source is a deletion and is passed through as it is.
        if (source.length() == 0) return source;

        // Every code point of the insertion is checked.
        for (int i = start; i < end; i += Character.charCount(Character.codePointAt(source, i))) {
        // codePointAt joins a surrogate pair into one code point, and the loop steps by charCount
        // (2 for these). This is how emoji above 0xFFFF reach the range checks.
        int codeType = Character.codePointAt(source, i);

        //絵文字
        //絵文字は許可しないのでチェック
        if ((codeType >= 0x1f300 && codeType <= 0x1f5ff) || //Miscellaneous Symbols and Pictographs
                (codeType >= 0x1f900 && codeType <= 0x1f9ff) || //Supplemental Symbols and Pictographs
                (codeType >= 0x1f600 && codeType <= 0x1f64f) || //Emoticons
                (codeType >= 0x1f680 && codeType <= 0x1f6ff) || //Transport and Map Symbols
                (codeType >= 0x2600 && codeType <= 0x26ff) || //Miscellaneous Symbols
                (codeType >= 0x2700 && codeType <= 0x27bf))  { //Dingbats
            // One matching code point rejects the whole insertion; pasting two letters followed by
            // an emoji inserts nothing.
            return "";
        }
        }

        return source;
    }
}
