package it.mahd.taxidriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.MessageImageModel;
import it.mahd.taxidriver.util.UtilView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The driver's notices that are not yet seen (DDApplication.getListThongBaoChuaHien), newest
 * first. A tap opens the notice full screen in ThongBaoActivity and takes it off the list.
 */
public class NotificationActivity extends AppCompatActivity {

    private ListView lvNotification;
    private TextView txtNothing;
    private List<MessageImageModel> notices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setTitle(R.string.notification);
        lvNotification = (ListView) findViewById(R.id.lvNotification);
        txtNothing = (TextView) findViewById(R.id.txtNothing);
        lvNotification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageImageModel notice = notices.get(position);
                Intent intent = new Intent(NotificationActivity.this, ThongBaoActivity.class);
                intent.putExtra("Extra_Data", notice.getContent());
                if (notice.getTextSize() > 0) {
                    intent.putExtra("Extra_Data_Text_Size", notice.getTextSize());
                }
                intent.putExtra("Extra_Data_Time_Create", notice.getTime());
                // the newest notice the service posted must not replace the tapped one
                EventBus.getDefault().removeStickyEvent(MessageImageModel.class);
                startActivity(intent);
                getApp().deleteThongBaoChuaHien(notice);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        notices = getApp().getListThongBaoChuaHien();
        Collections.reverse(notices);
        List<String> rows = new ArrayList<>();
        for (MessageImageModel notice : notices) {
            rows.add(UtilView.StringToDateString7(notice.getTime()) + "\n" + UtilView.fromHtml(notice.getContent()).toString().trim());
        }
        lvNotification.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        txtNothing.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private DDApplication getApp() {
        return (DDApplication) getApplication();
    }
}
