/*
 * Collects title, message, custom view, cancelability and two buttons in a Builder, and applies
 * them to a new ZMAlertDialog on each create(). Setters only store values and return the builder
 * for chaining. The int overloads read their text from resources right away, through the builder's
 * context.
 */
package us.zoom.androidlib.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The SDK's alert dialog. Its Builder makes a new dialog on every create().
 */
public class ZMAlertDialog extends AlertDialog {

    protected ZMAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        /**
         * Default true, as for a plain Dialog.
         */
        private boolean cancelable = true;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            // The resource is read now, not at create(), so an unknown id throws
            // Resources.NotFoundException from this call.
            return setTitleText(context.getText(titleId));
        }

        public Builder setTitleText(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessageText(context.getText(messageId));
        }

        public Builder setMessageText(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        /**
         * A later call replaces both text and listener; with null text, create() adds no positive
         * button.
         */
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /**
         * The negative button has only a resource-id form; otherwise it behaves like the positive
         * one.
         */
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeText = context.getText(textId);
            negativeListener = listener;
            return this;
        }

        public ZMAlertDialog create() {
            ZMAlertDialog dialog = new ZMAlertDialog(context);
            // Each part is applied only when set, so an unset title, message or view leaves
            // AlertDialog's defaults in place.
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (view != null) {
                dialog.setView(view);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            // Always applied, so the dialog is cancelable unless setCancelable(false) was called.
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
