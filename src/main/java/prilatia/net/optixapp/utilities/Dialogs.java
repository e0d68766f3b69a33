/*
 * Fluent helper for building simple AlertDialogs. Dialogs.with creates a DialogCreator that wraps
 * one AlertDialog.Builder and keeps the activity for string lookups and styling. Each
 * configuration method writes into the builder and returns the same creator for chaining. show()
 * then creates and displays the dialog and restyles its background, message colour, button colours
 * and width.
 */
package prilatia.net.optixapp.utilities;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import prilatia.net.optixapp.R;

public final class Dialogs {

    public static DialogCreator with(Activity activity) {
        return new DialogCreator(activity);
    }

    private Dialogs() {
    }

    /**
     * One creator holds one builder, so calling show() twice builds two dialogs carrying the same
     * settings.
     */
    public static final class DialogCreator {
        private final AlertDialog.Builder builder;
        private Activity activity;

        public DialogCreator(Activity activity) {
            this.builder = new AlertDialog.Builder(activity);
            this.activity = activity;
        }

        /**
         * Null arguments leave that part of the dialog unset instead of clearing it.
         */
        public DialogCreator alert(String title, String message) {
            if (title != null) {
                builder.setTitle(title);
            }
            if (message != null) {
                builder.setMessage(message);
            }
            return this;
        }

        /**
         * Resource-based variant; both IDs are always applied.
         */
        public DialogCreator alert(@StringRes int titleResID, @StringRes int messageResID) {
            builder.setTitle(titleResID);
            builder.setMessage(messageResID);
            return this;
        }

        /**
         * Uses the platform's localized "OK" text.
         */
        public DialogCreator withOk(DialogInterface.OnClickListener onClickListener) {
            return withPositive(activity.getString(android.R.string.ok), onClickListener);
        }

        public DialogCreator withPositive(String title, DialogInterface.OnClickListener onClickListener) {
            builder.setPositiveButton(title, onClickListener);
            return this;
        }

        /**
         * Uses the platform's localized "Cancel" text.
         */
        public DialogCreator withCancel(DialogInterface.OnClickListener onClickListener) {
            return withNegative(activity.getString(android.R.string.cancel), onClickListener);
        }

        public DialogCreator withCancel(String title, DialogInterface.OnClickListener onClickListener) {
            return withNegative(title, onClickListener);
        }

        public DialogCreator withNegative(String title, DialogInterface.OnClickListener onClickListener) {
            builder.setNegativeButton(title, onClickListener);
            return this;
        }

        /**
         * Sets the title unconditionally, so a null title here replaces any title set earlier.
         */
        public DialogCreator items(String title, CharSequence[] items, DialogInterface.OnClickListener clickListener){
            builder.setTitle(title);
            builder.setItems(items, clickListener);
            return this;
        }

        public void show() {
            // Styling follows show() because the dialog's views and buttons exist only once it is
            // shown.
            AlertDialog dialog = builder.create();
            dialog.show();
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.color.white_smoke);
            }
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            if (textView != null) {
                textView.setTextColor(ContextCompat.getColor(activity, R.color.black_secondary));
            }
            // Only the negative and positive buttons are recoloured; a neutral button keeps its
            // theme colour.
            Button btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (btn != null) {
                btn.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            }
            btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (btn != null) {
                btn.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            }

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            // The width comes from AppUtil and overrides the theme's default dialog width.
            lp.width = AppUtil.getMaterialDialogSize(activity);
            dialog.getWindow().setAttributes(lp);
        }
    }
}
