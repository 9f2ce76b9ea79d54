/*
 * Builds title-less dialogs from a layout: the Builder's setters record a layout id, an optional
 * view callback, click listeners keyed by view id and a cancelable flag, and create() turns them
 * into a new Dialog. Settings must be made before create(), and each create() call inflates a
 * fresh view and dialog from the same settings. The callback runs on the inflated view before any
 * listener is attached.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * Builds a title-less Dialog from a layout whose views act as buttons.
 */
public class DialogBuilder {

    /** Called once the layout is inflated, before the dialog is shown. */
    public interface ViewCallback {
        void onViewCreated(View view);
    }

    public static class Builder {
        private final Context context;
        private int layoutId;
        private ViewCallback viewCallback;
        /**
         * Keyed by view id, so calling setButton again with the same id replaces the earlier
         * listener.
         */
        private final SparseArray<DialogInterface.OnClickListener> buttons =
                new SparseArray<DialogInterface.OnClickListener>();
        /**
         * Back key and outside touches dismiss the dialog unless setCancelable(false) is called.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setViewCallback(ViewCallback viewCallback) {
            this.viewCallback = viewCallback;
            return this;
        }

        /** A click on the view viewId calls listener.onClick(dialog, viewId). */
        public Builder setButton(int viewId, DialogInterface.OnClickListener listener) {
            buttons.put(viewId, listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Inflates the layout into a new Dialog and wires its buttons; the caller shows it. */
        public Dialog create() {
            final Dialog dialog = new Dialog(context);
            // Android requires window features to be requested before setContentView, so this call
            // must stay ahead of it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            if (viewCallback != null) {
                // Runs before the button listeners below are attached, so a click listener the
                // callback sets on a view that is also registered with setButton gets replaced.
                viewCallback.onViewCreated(view);
            }
            for (int i = 0; i < buttons.size(); i++) {
                final int viewId = buttons.keyAt(i);
                final DialogInterface.OnClickListener listener = buttons.valueAt(i);
                View button = view.findViewById(viewId);
                // An id missing from the layout, or a null listener, is skipped without any error.
                if (button == null || listener == null) {
                    continue;
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view id stands in for the which argument, not a
                        // DialogInterface.BUTTON_* constant, and the dialog stays open unless the
                        // listener dismisses it.
                        listener.onClick(dialog, viewId);
                    }
                });
            }
            return dialog;
        }
    }
}
