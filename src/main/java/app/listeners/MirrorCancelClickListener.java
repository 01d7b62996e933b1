/*
 * Cancel listener for the mirror screen: it returns result code 1 with the extra gumCondition set
 * to -1, then finishes. setResult comes first so the caller receives that intent.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import jp.zennolor.teeth.doltz.activity.MirrorActivity;

/**
 * MirrorActivityのキャンセル用クリックリスナー。
 * gumCondition=-1 を結果コード 1 で返して画面を終了する。
 */
public final class MirrorCancelClickListener implements View.OnClickListener {

    public final MirrorActivity activity;

    public MirrorCancelClickListener(MirrorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("gumCondition", -1);
        activity.setResult(1, intent);
        activity.finish();
    }
}
