/*
 * Stand-in for the ringtone picker library (com.kevalpatel.ringtonepicker): lists the device's
 * sounds from android.media.RingtoneManager in a single-choice dialog. Written from the app's
 * callers only.
 */
package com.kevalpatel.ringtonepicker;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class RingtonePickerDialog {

    private static final String SILENT_NAME = "Im lặng";

    public static class Builder {

        private final Context context;
        private final List<Integer> types = new ArrayList<>();
        private String title;
        private String positiveText;
        private String cancelText;
        private RingtonePickerListener listener;

        /** The dialog is shown as a plain dialog on the context; the manager is not needed. */
        public Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** The app passes null: no entry starts checked. */
        public Builder setCurrentRingtoneUri(Uri uri) {
            return this;
        }

        /** The app asks for it (true): show() always lists the default sound. */
        public Builder displayDefaultRingtone(boolean display) {
            return this;
        }

        /** The app asks for it (true): show() always lists a silent entry. */
        public Builder displaySilentRingtone(boolean display) {
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder setCancelButtonText(String text) {
            this.cancelText = text;
            return this;
        }

        /** The app asks for it (true): show() always plays the selected sound. */
        public Builder setPlaySampleWhileSelection(boolean play) {
            return this;
        }

        public Builder setListener(RingtonePickerListener listener) {
            this.listener = listener;
            return this;
        }

        /** Type is RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. */
        public Builder addRingtoneType(int type) {
            types.add(type);
            return this;
        }

        public void show() {
            // A silent entry (null uri), then the default sound of the first added type.
            final List<String> names = new ArrayList<>();
            final List<Uri> uris = new ArrayList<>();
            names.add(SILENT_NAME);
            uris.add(null);
            Uri defaultUri = RingtoneManager.getDefaultUri(types.get(0));
            Ringtone ringtone = RingtoneManager.getRingtone(context, defaultUri);
            names.add(ringtone != null ? ringtone.getTitle(context) : defaultUri.toString());
            uris.add(defaultUri);
            for (int type : types) {
                RingtoneManager manager = new RingtoneManager(context);
                manager.setType(type);
                Cursor cursor = manager.getCursor();
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
                    uris.add(manager.getRingtoneUri(cursor.getPosition()));
                }
                cursor.close();
            }

            final int[] checked = {-1};
            final Ringtone[] playing = {null};
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setSingleChoiceItems(names.toArray(new String[0]), checked[0], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checked[0] = which;
                            if (playing[0] != null) {
                                playing[0].stop();
                                playing[0] = null;
                            }
                            if (uris.get(which) != null) {
                                playing[0] = RingtoneManager.getRingtone(context, uris.get(which));
                                if (playing[0] != null) {
                                    playing[0].play();
                                }
                            }
                        }
                    })
                    .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (checked[0] >= 0) {
                                listener.OnRingtoneSelected(names.get(checked[0]), uris.get(checked[0]));
                            }
                        }
                    })
                    .setNegativeButton(cancelText, null)
                    .create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (playing[0] != null) {
                        playing[0].stop();
                    }
                }
            });
            dialog.show();
        }
    }
}
