/*
 * Stand-in for the maker's rate-dialog library (com.selrivo.lib), which no registry serves.
 * show shows the rate dialog (layout, strings and views pinned in LayoutIds, StringIds, ViewIds) and
 * answers whether it was shown; isStopped tells whether the shown dialog has ended; setStopped sets
 * that state.
 * "Rate now" opens the app's store page; after that the dialog is not shown again.
 */
package com.selrivo.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

public class RateDialog {
    private static boolean stopped = false;

    public static boolean show(Context context, int mode, String mail, String appName) {
        SharedPreferences prefs = context.getSharedPreferences("com.selrivo.lib.RATE", Context.MODE_PRIVATE);
        if (prefs.getBoolean("rated", false)) {
            return false;
        }
        Dialog dialog = new Dialog(context);
        dialog.setContentView(LayoutIds.rateAppDialog);
        ((TextView) dialog.findViewById(ViewIds.rateTitle)).setText(context.getString(StringIds.rateDialogTitle, appName));
        ((TextView) dialog.findViewById(ViewIds.rateMessage)).setText(StringIds.rateDialogMessage);
        TextView rateButton = dialog.findViewById(ViewIds.rateButton);
        rateButton.setText(StringIds.rateDialogRate);
        rateButton.setOnClickListener(v -> {
            prefs.edit().putBoolean("rated", true).apply();
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
            dialog.dismiss();
        });
        dialog.findViewById(ViewIds.rateLater).setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> stopped = true);
        stopped = false;
        dialog.show();
        return true;
    }

    public static boolean isStopped() {
        return stopped;
    }

    public static void setStopped(boolean isStopped) {
        stopped = isStopped;
    }
}
