/*
 * Loads the saved login from the local database, fetches fresh data from the server on
 * pull-to-refresh, and passes each reply on to the hosting activity. onAttach must run before
 * onCreateView, which reads the login fields and the customUser argument. onViewCreated then wires
 * the refresh layout and calls the subclass's refreshData. readData sends a ClientTask whose reply
 * comes back through onReceiveData, which stops the spinner and forwards the reply to the context,
 * so the host activity must implement OnDataSendToActivity.
 */
package com.telverio.gui;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.telverio.CustomApplication;
import com.telverio.adapters.SectionsPagerAdapter;
import com.telverio.connector.ClientTask;
import com.telverio.connector.OnDataSendToActivity;
import com.telverio.database.DatabaseHelper;
import com.telverio.database.LoginInfo;
import com.telverio.matiasma.gui.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public abstract class BaseFragment extends Fragment implements OnDataSendToActivity {
    protected DatabaseHelper db;
    
    private SwipeRefreshLayout swipeLayout;
    /**
     * These defaults stay in place when the LoginInfo table has no rows, and readData then sends
     * them as they are.
     */
    protected String server = "";
    protected String user = "";
    protected String password = "";
    protected Boolean logged = false;
    protected Boolean stayConnected = true;

    /**
     * Layout inflated by onCreateView; onViewCreated requires it to contain a view with id
     * refresh_layout.
     */
    public abstract int getLayout();
    public String getCustomUser() {
        return customUser;
    }
    /**
     * True only when the fragment was created with a customUser argument; onViewCreated then
     * disables pull-to-refresh.
     */
    public Boolean isCustomUser() {
        return customUser != null;
    }
    private String customUser;
    /**
     * Set in onAttach and used to build the database helper and the ClientTask and to forward
     * replies, so onAttach must come before onCreateView.
     */
    private Context mContext;
    private Fragment fragment;
    private ProgressDialog progress;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayout(), container, false);
        // Stored so readData can hand this fragment to ClientTask as the listener that receives
        // the reply.
        fragment = this;

        db = new DatabaseHelper(mContext);
        Cursor c = null;
        try {
            // Fields are copied out before the finally block closes the cursor; logged and
            // stayConnected become true only for a stored 1, and any other integer gives false.
            c = db.selectTable(LoginInfo.TABLE_NAME, LoginInfo.COLUMNS, null, null);

            if (c.getCount()>0) {
                server = c.getString(c.getColumnIndex(LoginInfo.SERVER));
                user = c.getString(c.getColumnIndex(LoginInfo.NOME));
                password = c.getString(c.getColumnIndex(LoginInfo.PASSWORD));
                logged = c.getInt(c.getColumnIndex(LoginInfo.LOGGED)) == 1;
                stayConnected = c.getInt(c.getColumnIndex(LoginInfo.STAY_CONNECTED)) == 1;
            }
        } finally {
            db.closeCursor(c);
        }

        // Without the argument customUser is reset to null, which keeps isCustomUser false and
        // refresh enabled.
        if (getArguments() != null && getArguments().containsKey("customUser")) {
            customUser = getArguments().getString("customUser");
        } else {
            customUser = null;
        }

        return rootView;
    }

    public abstract void refreshData();

    protected void readData() {
        // Uses the server, user and password loaded in onCreateView, so it must not run before
        // that.
        ClientTask task = new ClientTask(server, CustomApplication.SOCKET_REQUEST_TIMEOUT, (OnDataSendToActivity) fragment, mContext, db);
        task.sendAndReceiveData(user, password, null, -1, null, null, null, null);

        task.execute();
    }

    public void swipeRefresh() {
        // Skips the request when refresh is disabled or ClientTask reports one already running, so
        // this call does not start a second request.
        if (swipeLayout.isEnabled() && !ClientTask.isRunning()) {
            swipeLayout.setRefreshing(true);
            readData();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tabs are wired only when the host is MainActivity, whose layout holds the pager and the
        // tab bar.
        if (mContext != null && mContext instanceof MainActivity) {
            ViewPager2 pager = ((MainActivity) mContext).findViewById(R.id.pager);
            TabLayout tabLayout = ((MainActivity) mContext).findViewById(R.id.tab_layout);
            // One mediator for the tab bar: the first page view attaches it, later ones find the tabs made
            if (tabLayout.getTabCount() == 0)
                new TabLayoutMediator(tabLayout, pager,
                        (tab, position) -> tab.setText(SectionsPagerAdapter.getPageTitle(position))
                ).attach();
        }

        swipeLayout = view.findViewById(R.id.refresh_layout);
        // Se ho uno switch utente non voglio aggiornare i dati
        swipeLayout.setEnabled(!isCustomUser());
        // A swipe during a running request stops the spinner at once instead of sending another
        // request; the running request still reports through onReceiveData.
        swipeLayout.setOnRefreshListener(() -> {
            if (!ClientTask.isRunning()) {
                readData();
            } else {
                swipeLayout.setRefreshing(false);
            }
        });

        // Called last, so the subclass fills its views with the login already loaded.
        refreshData();
    }

    @Override
    public void onReceiveData(Object output) {
        // Stops the spinner started by a swipe or by swipeRefresh.
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
        ((OnDataSendToActivity) mContext).onReceiveData(output);
    }

    public void showProgressDialog(String message) {
        // On Lollipop and later the app's dialog style is applied; the dialog cannot be cancelled
        // by the user, so closeProgressDialog must be called to remove it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progress = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        } else {
            progress = new ProgressDialog(getActivity());
        }
        progress.setMessage(message);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.show();
    }

    /**
     * Does nothing when no dialog was shown or it is already hidden; each showProgressDialog call
     * replaces the stored dialog, so only the latest one is dismissed here.
     */
    public void closeProgressDialog() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
