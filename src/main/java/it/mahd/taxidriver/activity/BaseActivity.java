package it.mahd.taxidriver.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the main screen. It only fixes the AppCompat parent, so the screen can set its own
 * Toolbar as the action bar and host androidx fragments.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
