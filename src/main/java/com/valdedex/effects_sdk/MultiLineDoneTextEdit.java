/*
 * Edit text that changes only the editor info handed to the keyboard, leaving all three standard
 * view constructors to the base class.
 */
package com.valdedex.effects_sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/*
 Multi-line text field whose keyboard shows the editor action key instead of the enter key
 */
class MultiLineDoneTextEdit extends EditText {
    public MultiLineDoneTextEdit(Context context) {
        super(context);
    }

    public MultiLineDoneTextEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineDoneTextEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        // This must follow the super call, which fills outAttrs and, for multi-line input, sets
        // IME_FLAG_NO_ENTER_ACTION. Clearing that single bit keeps all other imeOptions as given.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return conn;
    }
}
