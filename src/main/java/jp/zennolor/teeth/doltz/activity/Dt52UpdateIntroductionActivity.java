/*
 * Hosts a WelcomeFragment with position 3 and moves on to Dt52UpdateDescriptionActivity when the
 * fragment reports a button click for that position. The fragment reaches this activity through
 * the WelcomeListener interface it implements.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.panasonic.oraldoltz.R;

import base.BaseActivity;

import ui.notification.WelcomeFragment;

public class Dt52UpdateIntroductionActivity extends BaseActivity implements WelcomeFragment.WelcomeListener {

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dt52_update_introduction);

    Fragment fragment = new WelcomeFragment();
    Bundle bundle = new Bundle();
    // The activity reacts only to callbacks carrying 3, the value placed in the fragment's
    // arguments here.
    bundle.putInt("position", 3);
    fragment.setArguments(bundle);

    FragmentManager  fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    // replace keeps a single fragment in the container, tagged with WelcomeFragment.TAG.
    ft.replace(R.id.fragment_container, fragment, WelcomeFragment.TAG);
    ft.commit();
  }

  @Override
  public final void onButtonClick(int position) {
    // Clicks reported for any other position are ignored.
    if(position == 3){
      Intent intent = new Intent(Dt52UpdateIntroductionActivity.this, Dt52UpdateDescriptionActivity.class);
      startActivity(intent);
    }
  }
}
