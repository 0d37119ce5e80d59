/*
 * Stand-in for material-dialogs' MaterialDialog and its Builder (material-dialogs is built on the old
 * support library, which no registry serves, so it can't run here). It hands the work to AndroidX's
 * AlertDialog: a title or message, a single-choice list whose callback gets the chosen index and text,
 * and positive/negative buttons. Tapping a row calls the callback; if it accepts the choice the dialog
 * closes, otherwise the previous row stays checked. Buttons close the dialog after their callback.
 */
package com.afollestad.materialdialogs;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.Collection;

public class MaterialDialog {

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    private AlertDialog dialog;
    private int selectedIndex;

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final MaterialDialog materialDialog = new MaterialDialog();
        private final AlertDialog.Builder builder;
        private CharSequence[] items;
        private ListCallbackSingleChoice singleChoiceCallback;
        private SingleButtonCallback positiveCallback;
        private SingleButtonCallback negativeCallback;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder title(int titleRes) {
            builder.setTitle(titleRes);
            return this;
        }

        public Builder content(int contentRes) {
            builder.setMessage(contentRes);
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder items(Collection<?> collection) {
            items = new CharSequence[collection.size()];
            int i = 0;
            for (Object item : collection) {
                items[i++] = String.valueOf(item);
            }
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            materialDialog.selectedIndex = selectedIndex;
            singleChoiceCallback = callback;
            return this;
        }

        public Builder positiveText(int textRes) {
            builder.setPositiveButton(textRes, (d, w) -> {
                if (positiveCallback != null) {
                    positiveCallback.onClick(materialDialog, DialogAction.POSITIVE);
                }
            });
            return this;
        }

        public Builder negativeText(int textRes) {
            builder.setNegativeButton(textRes, (d, w) -> {
                if (negativeCallback != null) {
                    negativeCallback.onClick(materialDialog, DialogAction.NEGATIVE);
                }
            });
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            positiveCallback = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            negativeCallback = callback;
            return this;
        }

        public MaterialDialog build() {
            if (items != null) {
                builder.setSingleChoiceItems(items, materialDialog.selectedIndex, (d, which) -> onItemChosen(which));
            }
            materialDialog.dialog = builder.create();
            return materialDialog;
        }

        private void onItemChosen(int which) {
            ListView list = materialDialog.dialog.getListView();
            View itemView = list.getChildAt(which - list.getFirstVisiblePosition());
            // With a positive button, material-dialogs only moves the check when a row is tapped
            // and calls the single-choice callback when that button is pressed. Here every tap
            // calls the callback at once and closes the dialog when it returns true, so the
            // positive button never reports the choice.
            if (singleChoiceCallback == null || singleChoiceCallback.onSelection(materialDialog, itemView, which, items[which])) {
                materialDialog.selectedIndex = which;
                materialDialog.dismiss();
            } else {
                list.setItemChecked(materialDialog.selectedIndex, true);
            }
        }
    }
}
