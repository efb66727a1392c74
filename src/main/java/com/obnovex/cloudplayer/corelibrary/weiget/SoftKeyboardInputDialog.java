/*
 * Builds a full-width dialog at the bottom of the screen with a text box and a send button, and
 * forwards typing, sending and closing to one OnSendListener. setSendListener must be called
 * before the dialog is shown, because the callbacks call the stored listener directly.
 */
package com.obnovex.cloudplayer.corelibrary.weiget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.obnovex.cloudplayer.corelibrary.R;

/**
 * A danmaku input box at the bottom of the window, shown with the soft keyboard. Send passes the
 * trimmed text on (nothing when empty), clears the box and closes; onDanmuEnd follows every close.
 */
public class SoftKeyboardInputDialog extends Dialog {

    private OnSendListener sendListener;

    public SoftKeyboardInputDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Must come before setContentView, as window features have to be requested before content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_soft_keyboard_input);
        Window window = getWindow();
        // Together with the MATCH_PARENT width below, this makes the dialog span the bottom edge
        // of the screen.
        window.setGravity(Gravity.BOTTOM);
        // The theme (DialogTheme) shows the keyboard with it.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        EditText input = findViewById(R.id.danmu_input);
        // Takes focus so that typed keys go to this box.
        input.requestFocus();
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Called after each edit that leaves some text; clearing the box, as happens after
                // a send, does not call it.
                if (s.length() > 0) {
                    sendListener.onDanmuInputing();
                }
            }
        });
        findViewById(R.id.danmu_input_send).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            // Whitespace-only input counts as empty, and the dialog stays open.
            if (text.isEmpty()) {
                return;
            }
            sendListener.onDanmuSend(text);
            // Cleared before closing, so the same dialog starts empty when it is shown again.
            input.setText("");
            dismiss();
        });
        setOnDismissListener(dialog -> sendListener.onDanmuEnd());
    }

    public void setSendListener(OnSendListener listener) {
        this.sendListener = listener;
    }

    public interface OnSendListener {
        void onDanmuSend(String text);

        void onDanmuInputing();

        void onDanmuEnd();
    }
}
