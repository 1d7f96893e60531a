package com.custom.service.fileDownload;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class HDialogBuilder {
    private final AlertDialog.Builder builder;
    private AlertDialog dialog;
    private CharSequence nBtnText;
    private View.OnClickListener nBtnClickListener;

    public HDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public HDialogBuilder setCustomView(View view) {
        builder.setView(view);
        return this;
    }

    public HDialogBuilder title(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public HDialogBuilder nBtnText(CharSequence text) {
        nBtnText = text;
        return this;
    }

    public HDialogBuilder nBtnClickListener(View.OnClickListener listener) {
        nBtnClickListener = listener;
        return this;
    }

    public void show() {
        dialog = builder.setNegativeButton(nBtnText, null).create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(nBtnClickListener);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
