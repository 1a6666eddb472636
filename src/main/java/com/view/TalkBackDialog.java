package com.view;

import android.app.Dialog;
import android.content.Context;

import com.quatalin.R;

/**
 * Shown while the talk area is held: the phone's microphone goes to the device.
 */
public class TalkBackDialog extends Dialog {

    public TalkBackDialog(Context context) {
        super(context, R.style.BaseDialogStyle);
        setContentView(R.layout.dialog_talkback);
    }
}
