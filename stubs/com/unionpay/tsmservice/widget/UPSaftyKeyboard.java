// Stand-in for the UnionPay SDK's com.unionpay.tsmservice.widget.UPSaftyKeyboard, holding what its
// handler callback uses: the show/hide/editor-changed listeners, editorChangedValue and onKeyboardHidden.
package com.unionpay.tsmservice.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UPSaftyKeyboard {

    public interface OnShowListener {
        void onShow();
    }

    public interface OnHideListener {
        void onHide();
    }

    public interface OnEditorChangedListener {
        void onEditorChanged(int value);
    }

    OnShowListener onShowListener;
    OnHideListener onHideListener;
    OnEditorChangedListener editorChangedListener;
    int editorChangedValue;

    /**
     * Handler callback for the keyboard: what 0 notifies show, 1 notifies hide then lets the keyboard
     * react, 2 reports an editor change carried in arg1.
     */
    Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback()
    {

        @Override
        public final boolean handleMessage(Message message)
        {
            switch (message.what)
            {
            default:
                // Returning false leaves unknown message codes to the Handler's own handleMessage.
                return false;

            case 0:
                if (onShowListener != null)
                    onShowListener.onShow();
                return true;

            case 1:
                if (onHideListener != null)
                    onHideListener.onHide();
                // Runs even with no hide listener, so the keyboard's own hide handling never depends
                // on a listener being set.
                onKeyboardHidden();
                return true;

            case 2:
                break;
            }
            // Only record the new value when someone is listening for editor changes
            if (editorChangedListener != null)
            {
                editorChangedValue = message.arg1;
                editorChangedListener.onEditorChanged(editorChangedValue);
            }
            return true;
        }
    });

    void onKeyboardHidden() {
    }
}
