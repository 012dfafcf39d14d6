/*
 * Stand-in for the file picker library (com.github.file_picker): kinds of files the picker lists.
 * Written from the app's callers only.
 */
package com.github.file_picker;

public enum FileType {
    AUDIO
}
