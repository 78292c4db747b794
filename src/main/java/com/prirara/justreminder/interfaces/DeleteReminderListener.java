/*
 * Callback that receives the reminder to delete along with its list position.
 */
package com.prirara.justreminder.interfaces;

import com.prirara.justreminder.model.ReminderModel;

public interface DeleteReminderListener {

    public void onDeleteReminder(ReminderModel model, int position);
}
