/*
 * AlertDialog that keeps the view given to setView for later lookup, ties outside-touch cancelling
 * to setCancelable, and on dismiss hides the soft keyboard and closes the app's snackbar before
 * closing.
 */
package com.telverio.business;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.telverio.CustomApplication;

public class CustomDialog extends AlertDialog {

    private View view;

    public View getView() { return view; }

    public CustomDialog(Context context) {
        super(context);
    }

    @Override
    public void dismiss() {
        // Only hides the keyboard when a view in the dialog has focus; its window token is read
        // before super.dismiss removes the window.
        if (getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        CustomApplication.getInstance().closeSnackbar();
        super.dismiss();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Outside touches follow the same flag, so a non-cancelable dialog cannot be closed by
        // tapping outside it.
        super.setCanceledOnTouchOutside(cancelable);
    }

    @Override
    public void setView(View view) {
        super.setView(view);
        this.view = view;
    }
}
