package com.telrilor.android.testemulator.util;

import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.telrilor.android.testemulator.hce.CardService;

public class PaymentDefaultDetector {

    private final Context context;

    public PaymentDefaultDetector(Context context) {

        this.context = context;
    }

    /**
     * Confirms whether the TestEMulatorHCE app is the default App for Payment
     *
     * Note this changes from API 35 to reflect that the ROLE_WALLET is now used
     *
     * @return true if this app is the default payment app
     */
    public boolean isPTEDefaultAppForPayments() {

        // Above API 34 the wallet role decides; earlier versions ask NFC card emulation for the
        // payment-category default.
        if (Build.VERSION.SDK_INT > 34) {

            RoleManager rm = ContextCompat.getSystemService(context, RoleManager.class);

            // A missing RoleManager counts as not default.
            if (rm != null && rm.isRoleHeld(RoleManager.ROLE_WALLET)) {

                return true;
            }

        } else { // Older versions

            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this.context);

            if (CardEmulation.getInstance(adapter).isDefaultServiceForCategory(
                    new ComponentName(this.context, CardService.class), CardEmulation.CATEGORY_PAYMENT)) {

                return true;
            }
        }
        return false;
    }

}
