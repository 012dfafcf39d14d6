package it.mahd.taxidriver.activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.binmobile.network.util.HttpParamsList;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import com.huhx0015.hxaudio.audio.HXSound;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.DieuXeDialog;
import it.mahd.taxidriver.model.SettingUserModel;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.TaxiModel;
import it.mahd.taxidriver.util.BlinkTextView;
import it.mahd.taxidriver.util.RippleBackground;
import it.mahd.taxidriver.util.SlidetoSelect.UnlockBar;
import it.mahd.taxidriver.util.widget.androidtagview.TagContainerLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Driver booking screen: keeps the customer status chips, shows the timed dispatch dialog for
 * incoming rides, and offers popup menus and a bottom dialog for text sizes. Sizes picked there
 * are saved into the user settings as JSON.
 */
public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener {

    private TextView  txtContentDonKhach;
    private TextView  txtDiemKhachDen;

    private TagContainerLayout tagGroup;
    private CardView cardView;

    private RelativeLayout cardViewInfoCustomer;
    private LinearLayout llStatusCustomer;
    private RelativeLayout rootView;
    private View view1;

    private DieuXeDialog DieuxeDialog;
    private CountDownTimer countTimer;

    String currentAddress="";
    /**
     * Adds a status chip to llStatusCustomer, or only retitles it when a chip with this tag
     * exists. In that case the color, size and listener are ignored. A color of 0 keeps the
     * layout's look, and a size of 0 or less keeps the default size.
     */
    private void addStautsCustomer(String title, String tag, int colorBackgroundTransparent, float fontSize,  View.OnClickListener onClickListener) {
        TextView textView1 = checkStautsCustomer(tag);
        if(null != textView1) {
            textView1.setText(title);

        } else {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View addView = inflater.inflate(R.layout.status_customer_item, null);

            TextView textView = (TextView) addView.findViewById(R.id.txtTitle);
            if(colorBackgroundTransparent!=0){
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_rectangle_fill_transparent);
                // MULTIPLY tints the translucent shape with the given color, and the text takes
                // the same color.
                drawable.setColorFilter(new PorterDuffColorFilter(colorBackgroundTransparent, PorterDuff.Mode.MULTIPLY));
                textView.setBackground(drawable);
                textView.setTextColor(colorBackgroundTransparent);
            }
            textView.setText(title);
            textView.setTag(tag);
            if(fontSize > 0.0f){
                textView.setTextSize(fontSize);
            }
            if (null != onClickListener){
                addView.setOnClickListener(onClickListener);
            }


            llStatusCustomer.addView(addView);
        }

    }

    /**
     * Same as addStautsCustomer, but for tagGroup. Here the tag is also set on the root view,
     * because removeStautsCustomerViewGroup matches on the root rather than on txtTitle. A
     * drawable of 0 keeps the layout background.
     */
    private void addStautsCustomerViewGroup(String title, String tag, int drawable, float fontSize, View.OnClickListener onClickListener) {
        TextView textView1 = checkStautsCustomerViewGroup(tag);
        if(null != textView1) {
            textView1.setText(title);

        } else {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View addView = inflater.inflate(R.layout.status_customer_item, null);
            addView.setTag(tag);
            TextView textView = (TextView) addView.findViewById(R.id.txtTitle);
            if(drawable!=0){
                textView.setBackground(ContextCompat.getDrawable(getContext(), drawable));
            }
            textView.setText(title);
            textView.setTag(tag);
            if(fontSize > 0.0f){
                textView.setTextSize(fontSize);
            }
            if (null != onClickListener){
                addView.setOnClickListener(onClickListener);
            }
            tagGroup.addView(addView);
        }

    }
    /**
     * Finds a chip in llStatusCustomer by the tag on its txtTitle view, or returns null. Every
     * child's txtTitle must carry a non-null String tag, because the tag is cast and compared
     * directly.
     */
    private TextView checkStautsCustomer(String tag){

        int ss = llStatusCustomer.getChildCount();
        if(ss>0) {
            for (int i = 0; i < ss; i++) {
                View inC = llStatusCustomer.getChildAt(i);
                if(null != inC) {
                    TextView textView = (TextView) inC.findViewById(R.id.txtTitle);
                    if(null != textView){
                        if(((String) (textView.getTag())).equals(tag)){
                            return textView;
                        }
                    }
                }
            }

        }
        return null;

    }
    /**
     * Lookup by the txtTitle tag inside tagGroup, returning null when nothing matches.
     */
    private TextView checkStautsCustomerViewGroup(String tag){

        int ss = tagGroup.getChildCount();
        if(ss>0) {
            for (int i = 0; i < ss; i++) {
                View inC = tagGroup.getChildAt(i);
                if(null != inC) {
                    TextView textView = (TextView) inC.findViewById(R.id.txtTitle);
                    if(null != textView){
                        if(((String) (textView.getTag())).equals(tag)){
                            return textView;
                        }
                    }
                }
            }

        }
        return null;

    }

    /**
     * Removes chips whose txtTitle tag equals the tag. The child count is read once before the
     * loop.
     */
    private void removeStautsCustomer(String tag){

        int ss = llStatusCustomer.getChildCount();
        if(ss>0) {
            for (int i = 0; i < ss; i++) {
                View inC = llStatusCustomer.getChildAt(i);
                if(null != inC) {
                    TextView textView = (TextView) inC.findViewById(R.id.txtTitle);
                    if(null != textView){
                        if(((String) (textView.getTag())).equals(tag)){
                            llStatusCustomer.removeViewAt(i);

                        }
                    }
                }
            }

        }

    }
    /**
     * Matches on the child's own tag, which addStautsCustomerViewGroup sets.
     */
    private void removeStautsCustomerViewGroup(String tag){

        int ss = tagGroup.getChildCount();
        if(ss>0) {
            for (int i = 0; i < ss; i++) {
                View inC = tagGroup.getChildAt(i);
                if(null != inC) {

                    if(null != inC){
                        if(((String) (inC.getTag())).equals(tag)){
                            tagGroup.removeViewAt(i);
                        }
                    }
                }
            }

        }

    }
    int i = 0;
    /**
     * Shows the dispatch dialog for a ride. States 5 and 6 are skipped, and so is an id equal to
     * the last one shown, so a repeated push for the same ride does not reopen the dialog.
     * DieuxeDialog must already be non-null before the first call, because isShowing() is called
     * on it.
     */
    private void NhanDieuXe(TaxiModel infoCustomer) {

        if (infoCustomer.getState() != 5 && infoCustomer.getState() != 6 && !currentAddress.equals(infoCustomer.getId())) {

            currentAddress = infoCustomer.getId();

            int currentCountDieuCuoc = 0;
            // The count of rides offered so far comes from the dialog still on screen, then grows
            // by one. A fresh dialog after the old one has closed starts again at 1.
            if (DieuxeDialog.isShowing()) {
                currentCountDieuCuoc = DieuxeDialog.count;
                DieuxeDialog.dismiss();
            }

            final BlinkTextView titleCount;

            DieuxeDialog = new DieuXeDialog(getContext());

            DieuxeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            DieuxeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DieuxeDialog.setContentView(R.layout.dieuxe_dialog);
            DieuxeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


            ProgressBar progressBar = (ProgressBar) DieuxeDialog.findViewById(R.id.progress_bar);

            BlinkTextView txt_tip = (BlinkTextView) DieuxeDialog.findViewById(R.id.txt_tip);

            RelativeLayout ll_background_dieuxe = (RelativeLayout) DieuxeDialog.findViewById(R.id.ll_background_dieuxe);

            RippleBackground rippleBackground = (RippleBackground) DieuxeDialog.findViewById(R.id.ripple_background_dieuxe);

            Button btnReject = (Button) DieuxeDialog.findViewById(R.id.btn_tuchoi_dialog);
            LinearLayout ll_socuoc_dieu = (LinearLayout) DieuxeDialog.findViewById(R.id.ll_socuoc_dieu);
            TextView txt_socuoc_dieu = (TextView) DieuxeDialog.findViewById(R.id.txt_socuoc_dieu);

            TextView titleDiemDon = (TextView) DieuxeDialog.findViewById(R.id.title_address_diemdon);
            Button btnNhanDiem = (Button) DieuxeDialog.findViewById(R.id.btnNhanDiem);

            currentCountDieuCuoc = currentCountDieuCuoc + 1;
            txt_socuoc_dieu.setText(String.valueOf(currentCountDieuCuoc));
            if (getApp().getConfigServer().getTungdiem()) {
                ll_socuoc_dieu.setVisibility(View.VISIBLE);
                btnReject.setVisibility(View.GONE);
            } else {
                ll_socuoc_dieu.setVisibility(View.GONE);
                btnReject.setVisibility(View.VISIBLE);
            }
            btnReject.setVisibility(View.GONE);
            // The count is read back from the label so the next call can carry it forward.
            DieuxeDialog.count = Integer.valueOf(txt_socuoc_dieu.getText().toString());
            titleCount = (BlinkTextView) DieuxeDialog.findViewById(R.id.nhan_diem_count);


            txt_tip.setFadingDuration(300);
            titleCount.setFadingDuration(1000);
            titleCount.setDelayAfterFadein(0);
            titleCount.setDelayAfterFadeout( 0);


            // The bar and the timer both work in tenths of a second. With a countdown of 30, max
            // is 300 and the timer runs 30000 ms in 100 ms ticks. At 12345 ms left, progress is
            // 123 and the label shows "12s".
            progressBar.setMax(Integer.valueOf(getApp().getConfigServer().getCountdown()) * 10);
            Log.d("testViewDialog", "ma code " + 0);


            rippleBackground.startRippleAnimation();
            // The old timer must be stopped first. Its onFinish dismisses whatever DieuxeDialog
            // points to, which is now the new dialog.
            if (null != countTimer) {
                countTimer.cancel();
                countTimer = null;
            }

            countTimer = new CountDownTimer((Integer.valueOf(getApp().getConfigServer().getCountdown())) * 1000, 100) {

                @Override
                public void onTick(final long millisUntilFinished) {

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            titleCount.setText(millisUntilFinished / 1000 + "s");

                            progressBar.setProgress((int) millisUntilFinished / 100);
                            Log.d("timer", "timer:" + millisUntilFinished);
                        }
                    });
                }

                @Override
                public void onFinish() {
                    DieuxeDialog.dismiss();
                }
            };
            // One-touch setting: a tap anywhere on the background accepts. Otherwise the driver
            // has to drag the slider, and the tap hint is hidden.
            if(getApp().getSettingUser().isOneTouch()) {
                ll_background_dieuxe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stop the countdown before dismissing so onFinish does not fire later.
                        // The command sent is 100 when getTungdiem() is on, otherwise 6.
                        if (null != countTimer) {
                            countTimer.cancel();
                        }
                        if (getApp().getConfigServer().getTungdiem()) {
                            pushServerCommand(100);
                        } else {
                            pushServerCommand(6);
                        }
                        DieuxeDialog.dismiss();
                    }
                });
                txt_tip.setVisibility(View.VISIBLE);
            }else{
                final UnlockBar slider = (UnlockBar) DieuxeDialog.findViewById(R.id.slide_to_select);
                slider.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
                    @Override
                    public void onUnlock() {
                        if (null != countTimer) {
                            countTimer.cancel();
                        }
                        if (getApp().getConfigServer().getTungdiem()) {
                            pushServerCommand(100);
                        } else {
                            pushServerCommand(6);
                        }
                        DieuxeDialog.dismiss();
                    }
                });
                txt_tip.setVisibility(View.GONE);
            }
            btnReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DieuxeDialog.dismiss();
                    // 101 is sent after the dialog is dismissed, and the timer is left running.
                    pushServerCommand(101);
                }
            });
            countTimer.start();
            // Only a cancel (back key or outside touch) pauses the sound. dismiss() from the timer
            // or the accept handlers does not call this listener.
            DieuxeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    HXSound.pause();
                }
            });

            new HttpParamsList();

            DieuxeDialog.show();
        }
    }
    /**
     * infoCustomer must be a TaxiModelNew. The text is only replaced when the address really
     * changes, so the same update again neither resets the size nor calls updateViewAddress. A
     * saved size of 0 leaves the current size as it is.
     */
    private void stateDonKhach(TaxiModel infoCustomer) {


        ThongTinKhachHang ThongTinKhachHang = ((TaxiModelNew) infoCustomer).getThongTinKhachHang();
        if (ThongTinKhachHang != null && ThongTinKhachHang.getLocation().getAddr() != null) {
            if (!ThongTinKhachHang.getLocation().getAddr().equals(txtContentDonKhach.getText().toString())) {
                txtContentDonKhach.setText(ThongTinKhachHang.getLocation().getAddr());
                if (getApp().getSettingUser().getSizeDonKhach() != 0) {
                    txtContentDonKhach.setTextSize(getApp().getSettingUser().getSizeDonKhach());
                }

                updateViewAddress();
            }


        }


    }
    private TextView txtPhoneNumber,txtName,txtNote;
    /**
     * Acts only when isShowDon is false and the confirmation view is present. It swaps that view
     * for the customer info block. The phone number is shown only if getHashMapNhanDon returns
     * true for the customer id, which must parse as an integer.
     */
    private void addXacNhanDon(ThongTinKhachHang thongTinKhachHang, boolean isShowDon) {
        if (null != cardViewInfoCustomer && null != cardViewInfoCustomer.findViewWithTag("xac_nhan_don_khach") && isShowDon == false) {
            cardViewInfoCustomer.removeView(cardViewInfoCustomer.findViewWithTag("xac_nhan_don_khach"));
            rootView.findViewById(R.id.ll_info_customer).setVisibility(View.VISIBLE);
            txtPhoneNumber.setText(getApp().getHashMapNhanDon(Integer.valueOf(thongTinKhachHang.getId()))?thongTinKhachHang.getPhone():"");
            getApp().Logs.writeLog("BookFragment", "addXacNhanDon", "Dong giao dien nhan don hien thong tin khach hang: " + new Gson().toJson(thongTinKhachHang));
        }
    }


    void showPopupWindow(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        // Force the popup menu to show item icons
        try {
            // PopupMenu offers no public way to show item icons, so this reaches its private
            // mPopup helper and calls setForceShowIcon. If any step fails, the exception is caught
            // and the menu still opens without icons.
            for (Field field : popup.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The pickup menu is used for btn_action_menu_diemdon, and the waiting menu for every
        // other view.
        if(view.getId() == R.id.btn_action_menu_diemdon) {
            popup.getMenuInflater().inflate(R.menu.popupmenu, popup.getMenu());
        }else{
            popup.getMenuInflater().inflate(R.menu.popup_in_chokhach, popup.getMenu());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_reload_route_diemdon:
                        if (getApp().getThongTinKhachHang() != null && getApp().getThongTinKhachHang().getLocation() != null) {
                            findDirections(getApp().getRootTaxiModel().getLat(), getApp().getRootTaxiModel().getLng(), getApp().getThongTinKhachHang().getLocation().getLat(), getApp().getThongTinKhachHang().getLocation().getLng(), "driving",true,0);

                        } else {
                            Toast.makeText(getActivity(), "Không có thông tin điểm đón", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.action_reload_route_diemden:
                        if (getApp().getLocationDiemDen() != null) {
                            findDirections(getApp().getRootTaxiModel().getLat(), getApp().getRootTaxiModel().getLng(), getApp().getLocationDiemDen().getLat(), getApp().getLocationDiemDen().getLng(), "driving",true,1);

                        } else {
                            Toast.makeText(getActivity(), "Không có thông tin điểm đến", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.action_change_size_diemden:

                        showDialogChangeSizeOnBottom(R.id.action_change_size_diemden);
                        break;
                    case R.id.action_change_size_diemdon:
                        showDialogChangeSizeOnBottom(R.id.action_change_size_diemdon);
                        break;


                }
                return true;
            }
        });
        popup.show();
    }

    void showPopupCancel(View view) {

        PopupMenu popup = new PopupMenu(getActivity(), view);
        // Force the popup menu to show item icons
        try {
            for (Field field : popup.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        popup.getMenuInflater().inflate(R.menu.popup_menu_cancel_donkhach, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showConfirmDialog(item.getItemId());
                return true;
            }
        });
        popup.show();
    }
    public void showDialogChangeSizeOnBottom(final int viewId) {
        ViewHolder holder = null;
        // Bottom sheet with a 0..40 slider for text sizes. Only action_chage_size and
        // action_chage_size_sdt load a starting value and apply changes. With any other id the bar
        // starts at 0 and moving it changes nothing.
        holder = new ViewHolder(R.layout.setting_textview_dialog);


        DialogPlus dialog = DialogPlus.newDialog(getContext())
                .setContentHolder(holder)
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setExpanded(false)
                .setContentBackgroundResource(android.R.color.transparent)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOverlayBackgroundResource(R.color.black_with_alpha)
                .create();

        SeekBar seekBar = (SeekBar) dialog.getHolderView().findViewById(R.id.change_size_text);
        seekBar.setMax(40);
        switch (viewId) {
            case R.id.action_chage_size:
                seekBar.setProgress(getApp().getSettingUser().getSizeDonKhach());

                break;
            case R.id.action_chage_size_sdt:

                seekBar.setProgress(getApp().getSettingUser().getSizeNameCustomer());
                break;

        }
        Log.d("testTextsizw", "gai tri cua chu " + getApp().getSettingUser().getSizeDonKhach());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int lastProgress = 0;

            // Live preview only. Nothing is stored until the finger lifts.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lastProgress = progress;
                Log.d("testTextsizw", "gai tri cua chu onProgressChanged " + progress);
                switch (viewId) {
                    case R.id.action_chage_size:
                        txtContentDonKhach.setTextSize(lastProgress);
                        txtDiemKhachDen.setTextSize(lastProgress);
                        break;
                    case R.id.action_chage_size_sdt:
                        if (null != txtPhoneNumber) {
                            // The phone number stays 8 larger than the name and note. At 20, the
                            // phone is 28 and the others are 20.
                            txtPhoneNumber.setTextSize(lastProgress+8);
                        }
                        if (null != txtName) {
                            txtName.setTextSize(lastProgress);
                        }
                        if (null != txtNote) {
                            txtNote.setTextSize(lastProgress);
                        }
                        break;

                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("testTextsizw", "gai tri cua chu tao onStopTrackingTouch " + lastProgress);
                SettingUserModel settingUserModel;
                // Sizes below 10 are raised to 10 before saving. setProgress(10) calls
                // onProgressChanged again, so the preview moves to 10 as well.
                if (lastProgress < 10) {
                    lastProgress = 10;
                    seekBar.setProgress(10);
                }
                switch (viewId) {
                    case R.id.action_chage_size:
                        settingUserModel = getApp().getSettingUser();
                        settingUserModel.setSizeDonKhach(lastProgress);
                        settingUserModel.setSizeDiemDen(lastProgress);
                        // The whole settings object is saved as one JSON string, and both pickup
                        // and destination sizes get the same value.
                        getApp().SettingUser.setValue(new Gson().toJson(settingUserModel));
                        break;
                    case R.id.action_chage_size_sdt:
                        settingUserModel = getApp().getSettingUser();
                        settingUserModel.setSizeNameCustomer(lastProgress);
                        getApp().SettingUser.setValue(new Gson().toJson(settingUserModel));

                        break;

                }


            }
        });
        dialog.show();


    }

    /**
     * Menu anchored to cardView. Both text-size items open the same bottom dialog, passing the
     * item id on.
     */
    private void showPopupMenu() {
        PopupMenu popup = new PopupMenu(getContext(), cardView);

        popup.getMenuInflater().inflate(R.menu.popup_menu_donkhach, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_settings_textsize_diemden:
                    case R.id.action_settings_textsize_diemdon:
                        showDialogChangeSizeOnBottom(item.getItemId());
                        break;

                }
                return true;
            }
        });

        popup.show();
    }
}
