/*
 * Stand-in for the file picker library (com.github.file_picker): lists the device's audio files
 * from android.provider.MediaStore in a dialog and hands back the ones picked. Written from the
 * app's callers only.
 */
package com.github.file_picker;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.file_picker.data.model.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePicker {

    public interface OnSubmitClickListener {
        void onClick(List<Media> files);
    }

    public interface OnItemClickListener {
        /** Called for a tapped row; the listener marks it with adapter.setSelected(position). */
        void onClick(Media media, int position, ItemAdapter adapter);
    }

    /** Rows of the picker with their check state. */
    public static class ItemAdapter extends BaseAdapter {

        private final List<Media> items;
        /** Ids of the checked rows, oldest first. */
        private final List<Integer> selectedIds = new ArrayList<>();
        private final int limit;
        private final int accentColor;

        ItemAdapter(List<Media> items, List<Media> selected, int limit, int accentColor) {
            this.items = items;
            this.limit = limit;
            this.accentColor = accentColor;
            for (Media media : selected) {
                selectedIds.add(media.getId());
            }
        }

        /**
         * Checks the row, or unchecks it if it was checked. Past the limit the oldest checked row
         * is unchecked.
         */
        public void setSelected(int position) {
            Integer id = items.get(position).getId();
            if (!selectedIds.remove(id)) {
                selectedIds.add(id);
                if (selectedIds.size() > limit) {
                    selectedIds.remove(0);
                }
            }
            notifyDataSetChanged();
        }

        List<Media> getSelectedItems() {
            List<Media> result = new ArrayList<>();
            for (Media media : items) {
                if (selectedIds.contains(media.getId())) {
                    result.add(media);
                }
            }
            return result;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Media getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
            Media media = items.get(position);
            view.setText(media.getFile().getName());
            view.setChecked(selectedIds.contains(media.getId()));
            view.setCheckMarkTintList(ColorStateList.valueOf(accentColor));
            return view;
        }
    }

    public static class Builder {

        private final Activity activity;
        private int limit;
        private int accentColor;
        private boolean cancellable;
        private List<Media> selectedFiles;
        private String title;
        private String submitText;
        private OnSubmitClickListener onSubmitClickListener;
        private OnItemClickListener onItemClickListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** Most rows that can be checked at once. */
        public Builder setLimitItemSelection(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setAccentColor(int color) {
            this.accentColor = color;
            return this;
        }

        public Builder setCancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        /** The app lists audio files only (AUDIO). */
        public Builder setFileType(FileType fileType) {
            // The fileType argument is ignored and loadAudio always queries audio, whereas the
            // library's picker lists files of the type passed to this setter.
            return this;
        }

        /** Files shown checked at start, matched by Media id. */
        public Builder setSelectedFiles(List<Media> files) {
            this.selectedFiles = files;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder setOnSubmitClickListener(OnSubmitClickListener listener) {
            this.onSubmitClickListener = listener;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
            return this;
        }

        /**
         * Without permission to read audio files, asks for it and shows nothing; the next call
         * shows the list.
         */
        public void buildAndShow() {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                return;
            }

            final ItemAdapter adapter = new ItemAdapter(loadAudio(), selectedFiles, limit, accentColor);
            ListView listView = new ListView(activity);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onItemClickListener.onClick(adapter.getItem(position), position, adapter);
                }
            });

            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setView(listView)
                    .setCancelable(cancellable)
                    .setPositiveButton(submitText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onSubmitClickListener.onClick(adapter.getSelectedItems());
                        }
                    })
                    .create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(accentColor);
        }

        /** Audio files known to MediaStore, by title, each with the hash of its path as id. */
        private List<Media> loadAudio() {
            List<Media> list = new ArrayList<>();
            Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.DATA}, null, null, MediaStore.Audio.Media.TITLE);
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    File file = new File(path);
                    list.add(new Media(file, FileType.AUDIO, list.size(), false, path.hashCode()));
                }
            }
            cursor.close();
            return list;
        }
    }
}
