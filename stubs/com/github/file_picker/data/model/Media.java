/*
 * Stand-in for the file picker library (com.github.file_picker): one file in the picker. Written
 * from the app's callers only.
 */
package com.github.file_picker.data.model;

import com.github.file_picker.FileType;

import java.io.File;

public class Media {

    private final File file;
    private final int id;

    /**
     * The picker matches files by id; it uses the hash of the file path. Only the file and the id
     * are read back.
     */
    public Media(File file, FileType fileType, int order, boolean isSelected, int id) {
        this.file = file;
        this.id = id;
    }

    public File getFile() {
        return file;
    }

    public int getId() {
        return id;
    }
}
