/*
 * Shows a long Snackbar asking the user to select a contactless card whenever a broadcast arrives;
 * the view it attaches to comes from the constructor or setRoot.
 */
package com.telrilor.android.testemulator.ui.broadcast_receivers;

import com.google.android.material.snackbar.Snackbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public class CardUnavailableBroadcastReceiver extends BroadcastReceiver {

    private View root;

    /**
     * Leaves root unset, so setRoot must run before any broadcast arrives.
     */
    public CardUnavailableBroadcastReceiver() {
        super();
    }

    public CardUnavailableBroadcastReceiver(View root_) {
        root = root_;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Snackbar.make(root, "Please " +
            "select a contactless card before attempting a transaction.", Snackbar.LENGTH_LONG).show();
    }

    public void setRoot(View root_) {
        root = root_;
    }
}
