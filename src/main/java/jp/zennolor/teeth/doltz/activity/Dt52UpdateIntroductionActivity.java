package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.a_2;
import androidx.fragment.app.g0_2;
import androidx.fragment.app.m_2;
import androidx.fragment.app.x_2;

import com.panasonic.oraldoltz.R;

import base.BaseActivity;

import ui.notification.WelcomeFragment;

/**
 * Hosts a WelcomeFragment given position 3 and opens the update description when a button click
 * reports that position.
 */
public class Dt52UpdateIntroductionActivity extends BaseActivity implements WelcomeFragment.WelcomeListener {

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dt52_update_introduction);

    m_2 fragment = new WelcomeFragment();
    Bundle bundle = new Bundle();
    // This must equal the value checked in onButtonClick, otherwise the click opens nothing.
    bundle.putInt("position", 3);
    fragment.h0(bundle);

    x_2  fm = getSupportFragmentManager();
    g0_2 ft = new a_2(fm);
    ft.g(R.id.fragment_container, fragment, WelcomeFragment.TAG);
    ft.d();
  }

  @Override
  public final void onButtonClick(int position) {
    if(position == 3){
      Intent intent = new Intent(Dt52UpdateIntroductionActivity.this, Dt52UpdateDescriptionActivity.class);
      startActivity(intent);
    }
  }
}
