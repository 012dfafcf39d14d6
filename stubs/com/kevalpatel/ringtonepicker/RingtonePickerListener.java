/*
 * Stand-in for the ringtone picker library (com.kevalpatel.ringtonepicker): told of the sound the
 * user picks. Written from the app's callers only.
 */
package com.kevalpatel.ringtonepicker;

import android.net.Uri;

public interface RingtonePickerListener {

    /** ringtoneUri is null when the silent entry was picked. */
    void OnRingtoneSelected(String ringtoneName, Uri ringtoneUri);
}
