/*
 * Declares an abstract BroadcastReceiver base that adds no members of its own.
 */
package com.telrilor.android.testemulator.ui.broadcast_receivers;

import android.content.BroadcastReceiver;

public abstract class LogAvailableBroadcastReceiver extends BroadcastReceiver {

}
