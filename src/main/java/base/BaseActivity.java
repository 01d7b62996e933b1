package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Superclass of the app's screens: an AppCompatActivity, whose fragment manager, lifecycle and
 * dialogs the screens use.
 */
public class BaseActivity extends AppCompatActivity {
}
