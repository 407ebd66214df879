package com.telverio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telverio.business.CustomDialog;

import java.util.List;
import java.util.function.Predicate;
import com.telverio.matiasma.gui.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Finds what the app shows: its dialogs, their fields and the snackbar. */
public abstract class DialogTestBase extends AppTestBase {

    /** Waits for a shown CustomDialog (the newest first) holding a view with the id, and returns its view. */
    public static View dialog(int id) {
        return dialog(v -> v.findViewById(id) != null);
    }

    public static View dialog(Predicate<View> match) {
        View[] view = new View[1];
        waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog d = shown.get(i);
                if (d instanceof CustomDialog && d.isShowing() && (view[0] = ((CustomDialog) d).getView()) != null && match.test(view[0])) {
                    return true;
                }
            }
            return false;
        });
        return view[0];
    }

    /** Waits for the result message with this header (showDialogMessage), returns its text and closes it. */
    public static String message(int header) {
        String title = RuntimeEnvironment.getApplication().getString(header);
        View view = dialog(v -> v.findViewById(R.id.txtHeader) != null && title.equals(text(v, R.id.txtHeader)));
        String text = text(view, R.id.txtDescription);
        view.findViewById(R.id.btnOk).performClick();
        return text;
    }

    /** Presses the dialog's OK and waits for the answer it shows in its description, which it returns. */
    public static String submit(View dialog) {
        dialog.findViewById(R.id.btnOk).performClick();
        waitFor(() -> dialog.findViewById(R.id.txtDescription).getVisibility() == View.VISIBLE);
        return text(dialog, R.id.txtDescription);
    }

    /** Waits for a plain confirmation AlertDialog and presses its positive button. */
    public static void confirm() {
        AlertDialog[] alert = new AlertDialog[1];
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && !(d instanceof CustomDialog) && d.isShowing() && (alert[0] = (AlertDialog) d) != null;
        });
        alert[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits until the newest progress dialog closes: its data request has come back (none may outlive a test). */
    public static void settle() {
        waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i) instanceof ProgressDialog) return !shown.get(i).isShowing();
            }
            return true;
        });
    }

    /** Waits for the snackbar of the last resumed activity and returns its text. */
    public static String snackbar() {
        TextView[] text = new TextView[1];
        waitFor(() -> {
            Activity a = CustomApplication.getInstance().getLastActivity();
            return a != null && (text[0] = a.findViewById(com.google.android.material.R.id.snackbar_text)) != null;
        });
        return text[0].getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    public static boolean enabled(View root, int id) {
        return root.findViewById(id).isEnabled();
    }

    public static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
