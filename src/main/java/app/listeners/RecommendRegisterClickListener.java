/*
 * Sends the user from the course recommendation screen to user registration, passing next = 1.
 * FLAG_ACTIVITY_CLEAR_TOP brings an existing registration activity in the task to the top, and the
 * recommendation screen is then finished.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import jp.zennolor.teeth.doltz.activity.CourseRecommendActivity;
import jp.zennolor.teeth.doltz.activity.MainUserRegistrationActivity;

public final class RecommendRegisterClickListener implements View.OnClickListener{
    public final CourseRecommendActivity activity;
    public RecommendRegisterClickListener(CourseRecommendActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        //ユーザー登録画面へ
        Intent intent = new Intent(activity, MainUserRegistrationActivity.class);
        intent.putExtra("next",1);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

}
