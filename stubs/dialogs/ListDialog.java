/*
 * Stand-in for material-dialogs' MaterialDialog (material-dialogs is built on
 * the old support library, which can't be had). It hands the work to AndroidX's AlertDialog: a title or
 * message, a single-choice list whose callback gets the chosen index and text, and positive/negative
 * buttons. Tapping a row calls the callback; if it accepts the choice the dialog closes, otherwise the
 * previous row stays checked. Buttons close the dialog after their callback.
 */
package dialogs;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.Collection;

public class ListDialog {

    public interface SingleChoiceCallback {
        boolean onSelection(ListDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface ButtonCallback {
        void onClick(ListDialog dialog, DialogAction which);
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
        private final ListDialog listDialog = new ListDialog();
        private final AlertDialog.Builder builder;
        private CharSequence[] items;
        private SingleChoiceCallback singleChoiceCallback;
        private ButtonCallback positiveCallback;
        private ButtonCallback negativeCallback;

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

        public Builder singleChoice(int selectedIndex, SingleChoiceCallback callback) {
            listDialog.selectedIndex = selectedIndex;
            singleChoiceCallback = callback;
            return this;
        }

        public Builder positiveText(int textRes) {
            builder.setPositiveButton(textRes, (d, w) -> {
                if (positiveCallback != null) {
                    positiveCallback.onClick(listDialog, DialogAction.POSITIVE);
                }
            });
            return this;
        }

        public Builder negativeText(int textRes) {
            builder.setNegativeButton(textRes, (d, w) -> {
                if (negativeCallback != null) {
                    negativeCallback.onClick(listDialog, DialogAction.NEGATIVE);
                }
            });
            return this;
        }

        public Builder onPositive(ButtonCallback callback) {
            positiveCallback = callback;
            return this;
        }

        public Builder onNegative(ButtonCallback callback) {
            negativeCallback = callback;
            return this;
        }

        public ListDialog build() {
            if (items != null) {
                builder.setSingleChoiceItems(items, listDialog.selectedIndex, (d, which) -> onItemChosen(which));
            }
            listDialog.dialog = builder.create();
            return listDialog;
        }

        private void onItemChosen(int which) {
            ListView list = listDialog.dialog.getListView();
            View itemView = list.getChildAt(which - list.getFirstVisiblePosition());
            if (singleChoiceCallback == null || singleChoiceCallback.onSelection(listDialog, itemView, which, items[which])) {
                listDialog.selectedIndex = which;
                listDialog.dismiss();
            } else {
                list.setItemChecked(listDialog.selectedIndex, true);
            }
        }
    }
}
