/*
 * Activity with three tabs in a ViewPager: a CuocTrongCa fragment built with false, one built with
 * true, and a LichSuChotCaFragment. Selecting a tab or using the refresh menu action refreshes the
 * fragment on the current page. The public lists allCuoc and trongCa are replaced with new empty
 * lists on refresh, up navigation, stop and destroy. While started, it receives sticky
 * ConnectBluetoothEvent messages and shows a banner naming the device when the connection is lost.
 */
package it.mahd.taxidriver.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.binmobile.util.Log;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import it.mahd.taxidriver.DongHo.CuocTrongCa;
import it.mahd.taxidriver.DongHo.LichSuChotCaFragment;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.app.PagerAdapter;
import it.mahd.taxidriver.model.ConnectBluetoothEvent;
import it.mahd.taxidriver.model.CuocModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThongTinDongHoActivity extends AppCompatActivity {

    /**
     * Public so code holding this activity can reach them; they are replaced rather than cleared,
     * so any reference taken earlier still sees the old contents.
     */
    public ArrayList<CuocModel> allCuoc = new ArrayList<>(), trongCa = new ArrayList<>();
    ViewPager pager;
    TabLayout tabLayout;
    PagerAdapter adapter;
    private ConnectBluetoothEvent connectBluetoothEvent;

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getApp().getRequestedOrientation());
        setContentView(R.layout.activity_thong_tin_dong_ho);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Cuốc trong ca");
        pager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = new Vector<>();
        // This order fixes the page indices 0, 1 and 2 that the casts in onPageSelected and
        // onOptionsItemSelected rely on; reordering the list breaks those casts.
        fragments.add(new CuocTrongCa(false));
        fragments.add(new CuocTrongCa(true));
        fragments.add(new LichSuChotCaFragment());
        // Titles are matched to the fragments by position.
        String[] titles = new String[]{
                "Tất cả",
                "Cuốc trong ca",
                "Lịch sử chốt ca",
        };
        adapter = new PagerAdapter(manager, fragments, titles);
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("ThongTinDongHoActivity", "dang chon");
                // Pages 0 and 1 refresh only when their fragment already holds root models, while
                // page 2 always refreshes; the casts assume adapter.getItem(i) returns fragment i
                // from the list.
                if (pager.getCurrentItem() == 0) {
                    CuocTrongCa cuocTrongCa = (CuocTrongCa) adapter.getItem(0);
                    if(cuocTrongCa.getRootModels().size()>0) {
                        cuocTrongCa.refresh();
                    }
                } else if (pager.getCurrentItem() == 2) {
                    ((LichSuChotCaFragment) adapter.getItem(2)).refresh();
                } else if (pager.getCurrentItem() == 1) {
                    CuocTrongCa cuocTrongCa = (CuocTrongCa) adapter.getItem(1);
                    if(cuocTrongCa.getRootModels().size()>0) {
                        cuocTrongCa.refresh();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.setTabsFromPagerAdapter(adapter);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
    }

    private DDApplication getApp() {
        return (DDApplication) getApplication();
    }

    /**
     * Passing null hides the banner; any other text shows it.
     */
    private void showNotification(String message) {
        TextView txtNotification = (TextView) findViewById(R.id.txtNotification);
        if (message != null) {
            txtNotification.setVisibility(View.VISIBLE);
            txtNotification.setText(message);
        } else {
            txtNotification.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            resetAllData();
            finish();
            return true;
        } else if (itemId == R.id.action_refresh) {
            // Unlike page selection, this refreshes tabs 0 and 1 even when empty, and first swaps
            // in a new list for that tab's data.
            if (pager.getCurrentItem() == 0) {
                allCuoc = new ArrayList<>();
                CuocTrongCa cuocTrongCa = (CuocTrongCa) adapter.getItem(0);
                cuocTrongCa.refresh();
            } else if (pager.getCurrentItem() == 2) {
                ((LichSuChotCaFragment) adapter.getItem(2)).refresh();
            } else if (pager.getCurrentItem() == 1) {
                trongCa = new ArrayList<>();
                CuocTrongCa cuocTrongCa = (CuocTrongCa) adapter.getItem(1);
                cuocTrongCa.refresh();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, so both lists are emptied whenever the screen leaves view, not only
        // when it is closed.
        resetAllData();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectBluetoothEvent event) {
        connectBluetoothEvent = event;
        if (connectBluetoothEvent.isConnected()) {
            showNotification(null);
        } else {
            showNotification("Mất kết nối bluetooth đến " + connectBluetoothEvent.getNameDevice());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetAllData();
    }

    private void resetAllData() {
        allCuoc = new ArrayList<>();
        trongCa = new ArrayList<>();
    }
    /**
     * Supplies the refresh item that onOptionsItemSelected handles as R.id.action_refresh.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cuoc_trong_ca_menu, menu);
        return true;
    }
}
