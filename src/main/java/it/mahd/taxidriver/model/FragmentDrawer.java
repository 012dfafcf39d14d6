/*
 * Builds the main screen's navigation drawer as a fragment. onCreateView inflates the layout,
 * fills the list from the application's menu items and wires the clicks. setUp must run before the
 * first click, because the click handler closes the drawer through mDrawerLayout and
 * containerView, and only setUp assigns them. A selection goes as the entry's title to the
 * listener set through setDrawerListener, if there is one, and the drawer then closes.
 */
package it.mahd.taxidriver.model;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;

import java.util.List;

/**
 * The navigation drawer of the main screen. It lists DDApplication.getDataMenu(); a tap hands the
 * entry's title to the listener (Main matches the title text) and closes the drawer.
 */
public class FragmentDrawer extends Fragment {

    /**
     * These three are null until setUp assigns them.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View containerView;
    /**
     * May stay null; a click then only closes the drawer.
     */
    private FragmentDrawerListener drawerListener;

    public FragmentDrawer() {
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Main adds its header view without layout params: it takes the drawer's whole width.
        ((ViewGroup) layout.findViewById(R.id.nav_header_container)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                child.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // Declared final so the click listener can read it. It is the same list the adapter shows,
        // so a clicked position maps to the entry that was drawn.
        final List<NavDrawerItem> items = ((DDApplication) getActivity().getApplication()).getDataMenu();
        ListView drawerList = (ListView) layout.findViewById(R.id.drawerList);
        // Resource id 0 is passed because getView inflates nav_drawer_row itself instead of
        // leaving it to ArrayAdapter.
        drawerList.setAdapter(new ArrayAdapter<NavDrawerItem>(getActivity(), 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the list offers one, so only the title and icon are
                // reset for each position.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.nav_drawer_row, parent, false);
                NavDrawerItem item = getItem(position);
                ((TextView) row.findViewById(R.id.nav_title)).setText(item.getTitle());
                ((ImageView) row.findViewById(R.id.nav_icon)).setImageResource(item.getIcon());
                return row;
            }
        });
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (drawerListener != null) {
                    drawerListener.onDrawerItemSelected(items.get(position).getTitle());
                }
                // Runs even when no listener is set, so a tap always closes the drawer.
                mDrawerLayout.closeDrawer(containerView);
            }
        });
        return layout;
    }

    /**
     * Joins the drawer to the activity's DrawerLayout and puts the toggle (hamburger) on the toolbar.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // fragmentId must be the id of the drawer's own view in the activity layout, because
        // closeDrawer later needs exactly that view.
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        // The toggle listens to the drawer's slides so that the hamburger icon follows them.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState is posted so it runs after the work already queued on the view, once the
        // drawer's open or closed state is settled, and the icon matches it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);

        /**
         * This is the callback the click handler uses. Since Main matches the title text, renaming
         * a menu entry changes which branch Main takes.
         */
        void onDrawerItemSelected(String title);
    }
}
