/*
 * Touch listener that marks every touch event as handled, so its view swallows all touches.
 */
package jp.zennolor.teeth.doltz.activity;

import android.view.MotionEvent;
import android.view.View;

/**
** 単にタッチを無効にして、その下にあるボタンの処理を実行させないようにするためにだけ
** 作られたリスナ
 */
public final class TouchConsumer implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // アクションを消化するだけ
        return true;
    }
}
