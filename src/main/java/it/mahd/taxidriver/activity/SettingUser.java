/*
 * Activity that shows the user's app settings as switches and two spinners, filled from the
 * application's SettingUserModel in onCreate. Most values are written back only when the save
 * button is pressed: the whole model is serialised to JSON with Gson and stored through
 * getApp().SettingUser. The spinner bound to CachNhanDiem is the exception, since its choice is
 * stored as soon as it is selected. Begin and end audio are chosen from a popup menu (default, a
 * music file or a system sound), and each choice goes straight into DDApplication's
 * pathAudioBatDauCuoc or pathAudioKetThucCuoc values. If the portrait switch changed, saving
 * restarts the app's launch activity in a fresh task.
 */
package it.mahd.taxidriver.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;

import com.binmobile.util.Log;
import com.github.file_picker.FilePicker;
import com.github.file_picker.FileType;
import com.github.file_picker.data.model.Media;
import com.google.gson.Gson;
import com.kevalpatel.ringtonepicker.RingtonePickerDialog;
import com.kevalpatel.ringtonepicker.RingtonePickerListener;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.SettingUserModel;
import it.mahd.taxidriver.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for checked changes and for the CachNhanDiem spinner, while the
 * interval spinner uses MyProcessEvent.
 */
public class SettingUser extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, Spinner.OnItemSelectedListener {

    private SwitchCompat swOnNotification, swOnSound, swOnOneTouch, swOnSoundPress, swOnOnlyPortrait, swSingleAddress, swSoundLostConnect, swSoundBatDauCuoc, swVibrator;
    private Spinner spinner, spinnerCachNhanDiem;
    /**
     * Holds the selected position of the interval spinner, an index 0 to 5 into the six labels
     * built in onCreate, not a duration; it is written to the model only on save.
     */
    private int timeInterval;
    private Button btnSave;
    private TextView txtBeginAudio, txtEndAudio;
    private LinearLayout llControlSound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation comes from the application, so the portrait setting saved here takes
        // effect for activities created after it.
        setRequestedOrientation(getApp().getRequestedOrientation());
        setContentView(R.layout.setting_user);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Cài đặt ứng dụng");

        swOnNotification = (SwitchCompat) findViewById(R.id.sw_on_notification);
        swOnNotification.setOnCheckedChangeListener(this);
        swOnSound = (SwitchCompat) findViewById(R.id.sw_on_sound_user);
        swSingleAddress = (SwitchCompat) findViewById(R.id.sw_on_single_address);
        swOnOneTouch = (SwitchCompat) findViewById(R.id.sw_on_one_touch);
        swOnSoundPress = (SwitchCompat) findViewById(R.id.sw_on_sound_press);
        swSoundLostConnect = (SwitchCompat) findViewById(R.id.sw_on_sound_lost_connect);
        swSoundBatDauCuoc = (SwitchCompat) findViewById(R.id.sw_on_sound_batdau_cuoc);
        swOnOnlyPortrait = (SwitchCompat) findViewById(R.id.sw_on_only_portrait);
        swSingleAddress = (SwitchCompat) findViewById(R.id.sw_on_single_address);
        swVibrator = (SwitchCompat) findViewById(R.id.sw_on_vibrator);
        spinner = (Spinner) findViewById(R.id.chose_time_interval);
        spinnerCachNhanDiem = (Spinner) findViewById(R.id.CachNhanDiem);
        llControlSound = (LinearLayout) findViewById(R.id.ll_control_sound);
        btnSave = (Button) findViewById(R.id.btn_save_setting_user);

        String[] array;
        array = new String[6];
        array[0] = "Không";
        array[1] = "30s";
        array[2] = "1 phút";
        array[3] = "2 phút";
        array[4] = "5 phút";
        array[5] = "10 phút";
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array);
        ArrayAdapter<String> cachNhanDiemAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.cach_nhan_diem));

        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        cachNhanDiemAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new MyProcessEvent());
        // The stored type is used directly as a position in the six-item array, so it must lie in
        // 0..5.
        spinner.setSelection(getApp().getSettingUser().getTypeTimeInterval(), true);

        spinnerCachNhanDiem.setAdapter(cachNhanDiemAdapter);
        // The listener is set before setSelection, so the initial selection may call
        // onItemSelected and store the same value again.
        spinnerCachNhanDiem.setOnItemSelectedListener(this);
        spinnerCachNhanDiem.setSelection(getApp().getSettingUser().getCachNhanDiem());
        // Set directly so a save keeps the stored interval even if MyProcessEvent has not been
        // called yet.
        timeInterval = getApp().getSettingUser().getTypeTimeInterval();

        swOnNotification.setChecked(getApp().getSettingUser().isShowNoti());
        swOnSound.setChecked(getApp().getSettingUser().isSoundNoti());
        swOnOneTouch.setChecked(getApp().getSettingUser().isOneTouch());
        swOnSoundPress.setChecked(!getApp().getSettingUser().isOffSoundPress());
        swOnOnlyPortrait.setChecked(getApp().getSettingUser().isOnlyportrait());
        swSingleAddress.setChecked(getApp().getSettingUser().isSingleAddress());
        swSoundLostConnect.setChecked(getApp().getSettingUser().isSoundLostConnect());
        swSoundBatDauCuoc.setChecked(!getApp().getSettingUser().isNotSoundKetthuc());
        swVibrator.setChecked(getApp().getSettingUser().isVibrator());

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Computed before any setter runs on the model, so it compares the switch with the
                // value loaded before this save.
                boolean needReload = swOnOnlyPortrait.isChecked() != getApp().getSettingUser().isOnlyportrait();
                SettingUserModel userModel = getApp().getSettingUser();

                userModel.setShowNoti(swOnNotification.isChecked());
                userModel.setSoundNoti(swOnSound.isChecked());
                userModel.setOneTouch(swOnOneTouch.isChecked());
                userModel.setTypeTimeInterval(timeInterval);
                // Turning notifications off also clears the app's notifications that are already
                // showing, not only future ones.
                if (!userModel.isShowNoti()) {
                    NotificationManager manager = (NotificationManager) getSystemService(SettingUser.this.NOTIFICATION_SERVICE);
                    manager.cancelAll();
                }

                userModel.setOffSoundPress(!swOnSoundPress.isChecked());
                userModel.setOnlyportrait(swOnOnlyPortrait.isChecked());
                userModel.setSingleAddress(swSingleAddress.isChecked());
                userModel.setSoundLostConnect(swSoundLostConnect.isChecked());
                userModel.setNotSoundKetthuc(!swSoundBatDauCuoc.isChecked());
                userModel.setVibrator(swVibrator.isChecked());

                // The whole model is stored as one JSON string, the same way onItemSelected stores
                // the CachNhanDiem choice.
                getApp().SettingUser.setValue(new Gson().toJson(userModel));
                Toast.makeText(SettingUser.this, "Lưu cài đặt thành công", Toast.LENGTH_LONG).show();
                if (needReload) {
                    // The package's launch intent with CLEAR_TASK and NEW_TASK starts a fresh
                    // task, so every activity is rebuilt and reads the new orientation in its
                    // onCreate.
                    Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });

        //Cài đặt âm thanh
        txtBeginAudio = findViewById(R.id.txtBeginAudio);
        txtEndAudio = findViewById(R.id.txtEndAudio);
        txtBeginAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(txtBeginAudio);
            }
        });

        txtEndAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(txtEndAudio);
            }
        });

        updateViewSettingAudio();
    }

    /**
     * Both labels are drawn grey, and Util.getNameAudio turns whatever DDApplication holds for
     * each sound into display text.
     */
    private void updateViewSettingAudio() {
        Object audio = DDApplication.getInstance().getBeginAudio();
        txtBeginAudio.setTextColor(getResources().getColor(R.color.md_grey_500, null));
        txtEndAudio.setTextColor(getResources().getColor(R.color.md_grey_500, null));
        txtBeginAudio.setText(Util.getNameAudio(audio, this));

        audio = DDApplication.getInstance().getEndAudio();
        txtEndAudio.setText(Util.getNameAudio(audio, this));
    }

    /**
     * Opens a one-item audio file picker; the current choice is preselected only when it is a File
     * that exists as a regular file, otherwise the list starts empty.
     */
    private void showSelectAudio(final TextView view) {
        List<Media> files;
        files = new ArrayList<>();
        // The view is compared by reference, so any view other than txtBeginAudio is treated as
        // the end-audio label.
        if (view == txtBeginAudio) {
            File file;
            Object audio = DDApplication.getInstance().getBeginAudio();
            if (audio instanceof File) {
                file = (File) audio;
                if (file.isFile() && file.exists()) {
                    // The path's hash code serves as the Media id for the preselected entry.
                    files.add(new Media(file, FileType.AUDIO, 0, true, file.getPath().hashCode()));
                }
            }
        } else {
            File file;
            Object audio = DDApplication.getInstance().getEndAudio();
            if (audio instanceof File) {
                file = (File) audio;
                if (file.isFile() && file.exists()) {
                    files.add(new Media(file, FileType.AUDIO, 0, true, file.getPath().hashCode()));
                }
            }
        }

        new FilePicker.Builder(this).setLimitItemSelection(1)
                .setAccentColor(getResources().getColor(R.color.app_color, null))
                .setCancellable(true)
                .setFileType(FileType.AUDIO)
                .setSelectedFiles(files)
                .setTitle("Chọn âm thanh")
                .setSubmitText("Xác nhận")
                .setOnSubmitClickListener(selectedFiles -> {
                    // Submitting with nothing selected leaves both the label and the stored path
                    // unchanged.
                    if (selectedFiles.size() > 0) {
                        File file = selectedFiles.get(0).getFile();
                        view.setText(file.getName());
                        if (view == txtBeginAudio) {
                            DDApplication.getInstance().pathAudioBatDauCuoc.setValue(file.getPath());
                        } else {
                            DDApplication.getInstance().pathAudioKetThucCuoc.setValue(file.getPath());
                        }
                    }
                })
                .setOnItemClickListener((media, position, adapter) -> {
                    // Only files can be marked; taps on directories select nothing.
                    if (!media.getFile().isDirectory()) {
                        adapter.setSelected(position);
                    }
                }).buildAndShow();
    }

    /**
     * Builds the popup for one audio label; the label passed in decides whether the begin or the
     * end sound is changed by every action.
     */
    private void showPopupMenu(final TextView textView) {
        final PopupMenu popupMenu = new PopupMenu(this, textView);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.select_audio_popup_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                if (id == R.id.action_default) {
                    // "Default" stores an empty path and sets the label directly, without calling
                    // updateViewSettingAudio.
                    textView.setText("Mặc định");
                    if (textView == txtBeginAudio) {
                        DDApplication.getInstance().pathAudioBatDauCuoc.setValue("");
                    } else {
                        DDApplication.getInstance().pathAudioKetThucCuoc.setValue("");
                    }
                } else if (id == R.id.action_music) {
                    showSelectAudio(textView);
                } else if (id == R.id.action_ringtone) {
                    showRingtone(textView);
                }
                // Returning true marks every item click as handled, including ids not matched
                // above.
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Lists notification, ringtone and alarm sounds, including the default and silent entries.
     * Only the part of the chosen sound's uri after "content://media/" is stored, which DDApplication
     * reads back; silent (no uri) is stored as "null", read back as no choice.
     */
    private void showRingtone(final TextView textView) {
        RingtonePickerDialog.Builder ringtonePickerBuilder = new RingtonePickerDialog
                .Builder(this, getSupportFragmentManager())
                .setTitle("Chọn âm thanh")
                .setCurrentRingtoneUri(null)
                .displayDefaultRingtone(true)
                .displaySilentRingtone(true)
                .setPositiveButtonText("Cài âm thanh")
                .setCancelButtonText("Hủy")
                .setPlaySampleWhileSelection(true)
                .setListener(new RingtonePickerListener() {
                    @Override
                    public void OnRingtoneSelected(@NonNull String ringtoneName, @Nullable Uri ringtoneUri) {
                        String path = String.valueOf(ringtoneUri).replace("content://media/", "");
                        Log.d("SettingUser", path);
                        textView.setText(ringtoneName);
                        // Begin or end is chosen by comparing the label by reference, as in
                        // showSelectAudio.
                        if (textView == txtBeginAudio) {
                            DDApplication.getInstance().pathAudioBatDauCuoc.setValue(path);
                        } else {
                            DDApplication.getInstance().pathAudioKetThucCuoc.setValue(path);
                        }
                    }
                });

        // Notification, ringtone and alarm sounds are all added before show, so the dialog lists
        // all three groups.
        ringtonePickerBuilder.addRingtoneType(RingtoneManager.TYPE_NOTIFICATION);
        ringtonePickerBuilder.addRingtoneType(RingtoneManager.TYPE_RINGTONE);
        ringtonePickerBuilder.addRingtoneType(RingtoneManager.TYPE_ALARM);
        ringtonePickerBuilder.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        buttonView.getId();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without saving, so switch changes made since the last
        // save are discarded.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public DDApplication getApp() {
        return (DDApplication) getApplication();
    }

    /**
     * Only the CachNhanDiem spinner is handled here; its position, an index into
     * R.array.cach_nhan_diem, is stored immediately without waiting for the save button.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.CachNhanDiem) {
            SettingUserModel model = getApp().getSettingUser();
            model.setCachNhanDiem(position);
            getApp().SettingUser.setValue(new Gson().toJson(model));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Records only the position; the value reaches the model when the save button is pressed.
     */
    private class MyProcessEvent implements Spinner.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            timeInterval = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

}
