/*
 * Reads what the app's screens show, starting from an activity or a fragment's root view. list
 * unwraps a StickyListHeadersListView to its inner list, so count, row, text and click all work on
 * one AbsListView. Rows are built fresh by the list's adapter rather than taken from the screen.
 * page finds a fragment by type once its view exists, and snackbar looks in the last activity that
 * CustomApplication recorded.
 */
package com.telverio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telverio.matiasma.gui.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Shared helpers for reading what the screens show. */
final class Ui {
    private Ui() {
    }

    static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        // The condition also requires the view, since a fragment can be in the manager before its
        // view is created; find runs again on each check.
        AppTestBase.waitFor(() -> find(activity, type) != null && find(activity, type).getView() != null);
        return find(activity, type);
    }

    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        // Gives the first fragment of the type in the manager's list, subclasses included, or null
        // when there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    static AbsListView list(View root) {
        View v = root.findViewById(R.id.list);
        // A view with id list that is neither kind makes the cast throw ClassCastException.
        return v instanceof StickyListHeadersListView ? ((StickyListHeadersListView) v).getWrappedList() : (AbsListView) v;
    }

    /** Rows of the list, footers left out. */
    static int count(View root) {
        ListAdapter a = list(root).getAdapter();
        // Unwrapping drops header and footer rows from the count; for example, 10 rows plus a
        // footer gives 10, not 11.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    /** A row as the list's own adapter binds it. */
    static View row(View root, int position) {
        AbsListView list = list(root);
        // A null convertView makes the adapter inflate a new row, so the bound data can be read
        // even for rows that are not on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View root, int position, int id) {
        return ((TextView) row(root, position).findViewById(id)).getText().toString();
    }

    static int image(View row, int id) {
        // The resource id the ImageView's drawable was created from, as recorded by Robolectric's
        // shadow.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void click(View root, int position) {
        // The position doubles as the item id, and the clicked view is a freshly bound copy, not
        // the one on screen.
        list(root).performItemClick(row(root, position), position, position);
    }

    /** A text of the market's bottom bar (the list's footer is an invisible copy of it). */
    static String bar(View root, int id) {
        ViewGroup frame = (ViewGroup) root.findViewById(R.id.empty).getParent();
        // The bar is taken as the last child of the empty view's parent frame, never from the list
        // footer.
        return ((TextView) frame.getChildAt(frame.getChildCount() - 1).findViewById(id)).getText().toString();
    }

    /** Waits for a snackbar with the text. */
    static void snackbar(String text) {
        AppTestBase.waitFor(() -> {
            Activity a = CustomApplication.getInstance().getLastActivity();
            // A null activity or a missing snackbar text counts as not shown yet.
            TextView t = a == null ? null : a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
            return t != null && text.contentEquals(t.getText());
        });
    }
}
