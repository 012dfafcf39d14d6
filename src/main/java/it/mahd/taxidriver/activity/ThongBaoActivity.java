/*
 * Full-screen message screen that can appear over the lock screen and turn the display on. It
 * shows HTML content, an optional text size and a creation time from the intent extras. While the
 * activity is started it is registered on EventBus, and a sticky MessageImageModel replaces the
 * content and, when positive, the size. The static isRunning flag is true between onStart and
 * onStop, and the OK button finishes the activity.
 */
package it.mahd.taxidriver.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.MessageImageModel;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.util.UtilView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThongBaoActivity extends AppCompatActivity {

    /**
     * Static, so other code can check without an instance whether this screen is currently
     * started.
     */
    public static boolean isRunning = false;
    private TextView txtContent;
    /**
     * Used with setTextSize(float), so the value is in scaled pixels; 15 applies when the intent
     * gives no size.
     */
    public float textSize = 15;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getApp().getRequestedOrientation());
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.server_info);

        // These window flags show the message over the keyguard, wake the screen and keep it on
        // while displayed.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        txtContent = (TextView)findViewById(R.id.server_info_cotent);
        Button ok = (Button) findViewById(R.id.server_info_ok);
        String content = getIntent().getStringExtra("Extra_Data");
        if(getIntent().hasExtra("Extra_Data_Text_Size")) {
            textSize = getIntent().getFloatExtra("Extra_Data_Text_Size", 15);
        }
        txtContent.setText(UtilView.fromHtml(content));
        txtContent.setTextSize(textSize);
        TextView txtTime = (TextView) findViewById(R.id.txtTime);
        txtTime.setText(UtilView.StringToDateString7(getIntent().getStringExtra("Extra_Data_Time_Create")));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThongBaoActivity.this.finish();
            }
        });

    }

    /**
     * Sticky, so a model posted before registration arrives in onStart, which runs after onCreate
     * and replaces the intent's content; a size of 0 or below keeps the current size.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MessageImageModel model) {
        if(model!= null) {
            txtContent.setText(UtilView.fromHtml(model.getContent()));
            if(model.getTextSize() > 0 ) {
                txtContent.setTextSize(model.getTextSize());
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(TaxiModelNew model) {
    }


    private DDApplication getApp() {
        return ((DDApplication) getApplication());
    }

    @Override
    public void onStart() {
        super.onStart();
        isRunning = true;
        // Registration in onStart is paired with unregistering in onStop, matching the isRunning
        // window.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        isRunning = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
