package com.unionpay.tsmservice.widget;

import android.os.Message;

/**
 * Handler callback for the keyboard: what 0 notifies show, 1 notifies hide then lets the keyboard
 * react, 2 reports an editor change carried in arg1.
 */
final class UPSaftyKeyboard$1
    implements android.os.Handler.Callback
{

    final UPSaftyKeyboard keyboard;

    UPSaftyKeyboard$1(UPSaftyKeyboard keyboard)
    {
        this.keyboard = keyboard;
    }

    @Override
    public final boolean handleMessage(Message message)
    {
        switch (message.what)
        {
        default:
            // Returning false leaves unknown message codes to the Handler's own handleMessage.
            return false;

        case 0:
            if (keyboard.onShowListener != null)
                keyboard.onShowListener.onShow();
            return true;

        case 1:
            if (keyboard.onHideListener != null)
                keyboard.onHideListener.onHide();
            // Runs even with no hide listener, so the keyboard's own hide handling never depends
            // on a listener being set.
            keyboard.onKeyboardHidden();
            return true;

        case 2:
            break;
        }
        // Only record the new value when someone is listening for editor changes
        if (keyboard.editorChangedListener != null)
        {
            keyboard.editorChangedValue = message.arg1;
            keyboard.editorChangedListener.onEditorChanged(keyboard.editorChangedValue);
        }
        return true;
    }
}
