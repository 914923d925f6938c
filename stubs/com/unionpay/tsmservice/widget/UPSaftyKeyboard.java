// Stand-in for the UnionPay SDK's com.unionpay.tsmservice.widget.UPSaftyKeyboard, holding what its
// Handler.Callback UPSaftyKeyboard$1 uses: the show/hide/editor-changed listeners, editorChangedValue
// and onKeyboardHidden. (No anonymous class here: its name would clash with UPSaftyKeyboard$1.)
package com.unionpay.tsmservice.widget;

import android.os.Handler;
import android.os.Looper;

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
    Handler handler = new Handler(Looper.getMainLooper(), new UPSaftyKeyboard$1(this));

    void onKeyboardHidden() {
    }
}
