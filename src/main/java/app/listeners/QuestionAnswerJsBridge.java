/*
 * Receives questionnaire answers from a web page through a JavaScript interface and posts them to
 * the web API. nativeCallback parses the JSON text and reads a title and sixteen answer fields by
 * fixed keys. It flattens checkbox-style answers with formatAnswer. It then switches to the main
 * thread, shows the host progress dialog, and calls postResultQuestion with the callback and user
 * id given to the constructor. Answer order in the posted list is set by the key order here, not
 * by the order in the JSON.
 */
package app.listeners;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import jp.zennolor.teeth.doltz.activity.QuestionAnswerActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventRes;
import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import ui.notification.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class QuestionAnswerJsBridge {
    /**
     * Decides which activity becomes the WebApiManager listener and supplies the progress dialog
     * tag.
     */
    private final Context context;
    public final String checkKey;
    public final String evalKey;
    public FragmentManager fragmentManager;
    /**
     * Shown before posting when it is not null. When it is null, the request is still sent.
     */
    public ProgressDialogFragment host;
    public final String itemKey;
    public final String itemSelectKey;
    public final String otherKey;
    public final String question10Key;
    public final String question1Key;
    public final String question2Key;
    public final String question3Key;
    public final String question4Key;
    public final String question5Key;
    public final String question6Key;
    public final String question7Key;
    public final String question8Key;
    public final String question9Key;
    public final String remarksKey;
    public final WebApiManager.ResponseCallback<PostEventRes> resultCallback;
    public final String sampleKey;
    public final String termKey;
    public final String titleKey;
    /**
     * Sent with every post. It is not final, so a new value set later applies to later posts.
     */
    public String userId;

    public QuestionAnswerJsBridge(Context context, WebApiManager.ResponseCallback<PostEventRes> responseCallback, ProgressDialogFragment progressDialogFragment, FragmentManager fragmentManager, String str) {
        this.context = context;
        this.resultCallback = responseCallback;
        this.host = progressDialogFragment;
        this.fragmentManager = fragmentManager;
        this.userId = str;
        // The keys must match the names the page sends. A key absent from the JSON yields an empty
        // answer.
        this.termKey = "term";
        this.itemKey = "item";
        this.itemSelectKey = "itemSelect";
        this.sampleKey = "sample";
        this.evalKey = "eval";
        this.remarksKey = "remarks";
        this.question1Key = "Question1";
        this.question2Key = "Question2";
        this.question3Key = "Question3";
        this.question4Key = "Question4";
        this.question5Key = "Question5";
        this.question6Key = "Question6";
        this.question7Key = "Question7";
        this.question8Key = "Question8";
        this.question9Key = "Question9";
        this.question10Key = "Question10";
        this.titleKey = "title";
        // Inside one answer object, check holds the selected options and other holds a free-text
        // entry.
        this.checkKey = "check";
        this.otherKey = "other";
    }

    @JavascriptInterface
    public final void nativeCallback(String str) {
        JSONObject jSONObject = null;
        // Text that is not valid JSON only prints a stack trace; jSONObject stays null and nothing
        // is posted.
        try {
            jSONObject = new JSONObject(str);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        if (jSONObject != null) {
            // The title is used as read, without formatAnswer.
            final String title = getJsonString(jSONObject, this.titleKey);
            String formatAnswer = formatAnswer(getJsonString(jSONObject, this.termKey));
            String formatAnswer2 = formatAnswer(getJsonString(jSONObject, this.itemKey));
            String formatAnswer3 = formatAnswer(getJsonString(jSONObject, this.itemSelectKey));
            String formatAnswer4 = formatAnswer(getJsonString(jSONObject, this.sampleKey));
            String formatAnswer5 = formatAnswer(getJsonString(jSONObject, this.evalKey));
            String formatAnswer6 = formatAnswer(getJsonString(jSONObject, this.remarksKey));
            String formatAnswer7 = formatAnswer(getJsonString(jSONObject, this.question1Key));
            String formatAnswer8 = formatAnswer(getJsonString(jSONObject, this.question2Key));
            String formatAnswer9 = formatAnswer(getJsonString(jSONObject, this.question3Key));
            String formatAnswer10 = formatAnswer(getJsonString(jSONObject, this.question4Key));
            String formatAnswer11 = formatAnswer(getJsonString(jSONObject, this.question5Key));
            String formatAnswer12 = formatAnswer(getJsonString(jSONObject, this.question6Key));
            String formatAnswer13 = formatAnswer(getJsonString(jSONObject, this.question7Key));
            String formatAnswer14 = formatAnswer(getJsonString(jSONObject, this.question8Key));
            String formatAnswer15 = formatAnswer(getJsonString(jSONObject, this.question9Key));
            // Sixteen answers in fixed order: term, item, itemSelect, sample, eval, remarks, then
            // Question1 to Question10.
            final List<String> postList = Arrays.asList(new String[]{formatAnswer, formatAnswer2, formatAnswer3, formatAnswer4, formatAnswer5, formatAnswer6, formatAnswer7, formatAnswer8, formatAnswer9, formatAnswer10, formatAnswer11, formatAnswer12, formatAnswer13, formatAnswer14, formatAnswer15, formatAnswer(getJsonString(jSONObject, this.question10Key))});
            // Show the progress dialog and post the answers on the main thread
            BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, continuation) -> {
                DialogFragment dialog = this.host;
                // When context is not a QuestionAnswerActivity, a new instance is created and used
                // for the dialog tag and the listener.
                QuestionAnswerActivity questionAnswerActivity = this.context instanceof QuestionAnswerActivity ? (QuestionAnswerActivity) this.context : new QuestionAnswerActivity();
                if (dialog != null) {
                    dialog.show(this.fragmentManager, questionAnswerActivity.tag + "Progress");
                }
                WebApiManager manager = WebApiManager.INSTANCE;
                // The listener is set before postResultQuestion, so the manager reports to that
                // activity during this request.
                manager.setListener(questionAnswerActivity);
                manager.postResultQuestion(title, postList, this.resultCallback, this.userId);
                return Unit.INSTANCE;
            });
        }
    }

    public final String getJsonString(JSONObject jSONObject, String str) {
        try {
            // JSONObject.get throws for a missing key, which becomes an empty string. A present
            // value, including a number or nested object, is returned as its string form.
            return jSONObject.get(str).toString();
        } catch (JSONException unused) {
            return "";
        }
    }

    // Turns a {"check": [...], "other": "..."} answer into a comma separated list
    public final String formatAnswer(String str) {
        // Any text that contains the substring check is parsed. Text without it is returned
        // unchanged.
        if (true == str.contains(this.checkKey)) {
            try {
                JSONObject jSONObject = new JSONObject(str);
                str = jSONObject.get(this.checkKey).toString();
                JSONArray jSONArray = new JSONArray(str);
                ArrayList<String> arrayList = new ArrayList<>();
                int length = jSONArray.length();
                for (int i2 = 0; i2 < length; i2++) {
                    String string = jSONArray.getString(i2);
                    arrayList.add(string);
                }
                // Example: {"check":["A","B"],"other":"x"} becomes A,B,その他[x]. An empty or absent
                // other adds nothing, giving A,B.
                str = TextUtils.join(",", arrayList);
                if (jSONObject.has(this.otherKey)) {
                    String obj2 = jSONObject.get(this.otherKey).toString();
                    if (!(obj2.length() > 0)) {
                        obj2 = null;
                    }
                    if (obj2 != null) {
                        str = str + ",その他[" + obj2 + ']';
                    }
                }
            } catch (JSONException e2) {
                // If parsing fails, a text that is not a JSON object is returned as it was. If the
                // check value is not an array, that raw value is returned.
                e2.printStackTrace();
            }
        }
        return str;
    }
}
