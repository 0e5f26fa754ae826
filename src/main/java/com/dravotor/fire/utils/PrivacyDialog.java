package com.dravotor.fire.utils;

import android.app.Dialog;
import android.content.Context;

import com.ybgreate.wdyy.udid.xz.R;

/**
 * The per-version privacy dialog. Its content is set here, so showPrivacy can look up the tips text
 * and both buttons before show().
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context)
    {
        super(context);
        setContentView(R.layout.dialog_privacy);
    }
}
