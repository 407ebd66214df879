/*
 * Main screen reached after login: a ViewPager2 of fragment pages from SectionsPagerAdapter, plus
 * an options menu. reloadData sends a ClientTask request, and onReceiveData routes the outcome:
 * null refreshes, registration exceptions go back to LoginActivity, and any other exception shows
 * a snackbar. refreshData pushes db data to each BaseFragment page and to the last BaseActivity,
 * then shows pending result messages one dialog at a time. League info is fetched in the
 * background and cached, and menu actions that need it go through runWithLeagueInfo, which loads
 * it first when it is missing.
 */
package com.telverio.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.telverio.CustomApplication;
import com.telverio.adapters.SectionsPagerAdapter;
import com.telverio.business.Utils;
import com.telverio.connector.ClientTask;
import com.telverio.database.DatabaseHelper;
import com.telverio.exceptions.TeamNotRegisteredException;
import com.telverio.exceptions.TournamentNotStartedException;
import com.telverio.exceptions.UserNotLeagueRegisteredException;
import com.telverio.matiasma.gui.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {
    /**
     * Choices for showModuloDialog; the fragment's current modulo picks the checked entry, and a
     * value not in the array gives index -1, which checks none.
     */
    private static final String[] MODULI = {"3-4-3", "3-5-2", "4-3-3", "4-4-2", "4-5-1", "5-3-2", "5-4-1"};

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this activity, so a
     * newer instance created before the old one is destroyed keeps its reference; getContext
     * returns null when none is alive.
     */
    private static MainActivity instance = null;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Null until loadLeagueInfo's listener delivers data; runWithLeagueInfo checks it before the
     * menu actions that read it.
     */
    private LoginActivity.LeagueInfo leagueInfo = null;

    public static Context getContext() {
        return instance;
    }

    public LoginActivity.LeagueInfo getLeagueInfo() {
        return leagueInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }

        mSectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager(), this, Utils.getUserTeam(user, db));
        ViewPager2 pager = findViewById(R.id.pager);
        // A limit of page count minus one keeps every other page alive, e.g. 5 pages give a limit
        // of 4, so from page 0 pages 1 to 4 are all retained.
        pager.setOffscreenPageLimit(SectionsPagerAdapter.Page.values().length - 1);
        pager.setAdapter(mSectionsPagerAdapter);
        Utils.reduceDragSensitivity(pager);

        // A pushnotification extra of 0 or more opens the Calendario page without animation; a
        // missing extra reads as -1 and keeps the default page.
        if (getIntent().getIntExtra("pushnotification", -1) > -1) {
            pager.setCurrentItem(SectionsPagerAdapter.Page.Calendario.ordinal(), false);
        }

        // An offline start skips the league request; runWithLeagueInfo loads the info on first use
        // instead.
        if (!getIntent().getBooleanExtra("isOffline", false)) {
            loadLeagueInfo(null);
        }

        getWindow().setBackgroundDrawableResource(R.drawable.background);
        refreshData();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public void reloadData() {
        ClientTask task = new ClientTask(server, CustomApplication.SOCKET_REQUEST_TIMEOUT, this, this, db);
        task.sendAndReceiveData(user, password, null, -1, null, null, null, null);
        task.execute();
    }

    @Override
    public void onReceiveData(Object object) {
        super.onReceiveData(object);
        closeProgressDialog();

        // A null object means the request succeeded: league info is reloaded quietly and every
        // page is refreshed from db.
        if (object == null) {
            loadLeagueInfo(null);
            refreshData();
        } else if (object instanceof UserNotLeagueRegisteredException || object instanceof TeamNotRegisteredException
                || object instanceof TournamentNotStartedException) {
            // league, team or tournament gone: LoginActivity logs in again and shows the matching menu
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("forceLogin", true);
            // CLEAR_TOP reuses a LoginActivity already in the task and drops the activities above
            // it, and finish closes this one too.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // Any other non-null object is cast to Exception and only its message is shown.
            CustomApplication.getInstance().showSnackbar(getApplicationContext(), ((Exception) object).getMessage());
        }
    }

    @Override
    public void refreshData() {
        for (Fragment page : mSectionsPagerAdapter.getPages()) {
            if (page instanceof BaseFragment) {
                ((BaseFragment) page).refreshData();
            }
        }

        // The activity the application recorded last also refreshes when it is a different
        // BaseActivity; the check against this keeps refreshData from calling itself.
        Activity lastActivity = CustomApplication.getInstance().getLastActivity();
        if (lastActivity != this && lastActivity instanceof BaseActivity) {
            ((BaseActivity) lastActivity).refreshData();
        }

        // Starts the result dialogs at index 0 and then marks loading done at once, without
        // waiting for the dialogs to be dismissed.
        showMessageResult(db.getLastMessageResult(), 0);
        CustomApplication.getInstance().setLoadingCompleted();
    }

    /**
     * Shows one message at a time: each dialog's button callback calls this with index + 1, and an
     * index at or past the size ends the chain, so an empty list shows nothing. A value containing
     * MSG_MATCH_LOST_KEY gets the ko colour, and any other value, null included, gets the ok
     * colour.
     */
    private void showMessageResult(final List<Map.Entry<String, String>> messages, final int index) {
        if (index < messages.size()) {
            Map.Entry<String, String> message = messages.get(index);
            boolean lost = message.getValue() != null && message.getValue().contains(DatabaseHelper.MSG_MATCH_LOST_KEY);
            LoginActivity.showDialogMessage(this, message.getKey(), message.getValue(),
                    Utils.getColor(this, lost ? R.color.register_description_ko : R.color.register_description_ok),
                    v -> showMessageResult(messages, index + 1));
        }
    }

    /**
     * Stores the delivered info in leagueInfo and then runs onLoaded if one was given. With a null
     * onLoaded, as in the background loads, errors stay silent; with an action, an error shows a
     * snackbar that tells a failed request from a missing connection through ClientTask.IsOnline.
     */
    private void loadLeagueInfo(final Runnable onLoaded) {
        LoginActivity.LeagueInfo.create(this, user, password).setLeagueInfoListener(new LoginActivity.LeagueInfo.LeagueInfoListener() {
            @Override
            public void onError(Exception error) {
                if (onLoaded != null) {
                    String message = ClientTask.IsOnline(getApplicationContext()) ?
                            getString(R.string.user_request_ko) :
                            getString(R.string.no_internet_connection) + ".";
                    CustomApplication.getInstance().showSnackbar(getApplicationContext(), message);
                }
            }

            @Override
            public void onDataLoaded(LoginActivity.LeagueInfo info) {
                leagueInfo = info;
                if (onLoaded != null) {
                    onLoaded.run();
                }
            }
        });
    }

    /**
     * Runs the action at once when leagueInfo is cached; otherwise it loads the info first, and a
     * failed load drops the action.
     */
    private void runWithLeagueInfo(Runnable action) {
        if (leagueInfo != null) {
            action.run();
        } else {
            loadLeagueInfo(action);
        }
    }

    /**
     * Compares the league admin with the logged-in user, ignoring case; the only callers are
     * actions run by runWithLeagueInfo, after leagueInfo is set.
     */
    private boolean isAdmin() {
        return leagueInfo.getAdmin().equalsIgnoreCase(user);
    }

    /**
     * Returns null when the page is missing or has no values, so the send and modulo items then do
     * nothing.
     */
    private FormazioneFragment getFormazione() {
        FormazioneFragment formazione = (FormazioneFragment) mSectionsPagerAdapter.getPage(SectionsPagerAdapter.Page.Formazione);
        return formazione != null && formazione.getValues() != null && formazione.getValues().size() > 0 ? formazione : null;
    }

    private void showModuloDialog(final FormazioneFragment formazione) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.modulo)
                .setSingleChoiceItems(MODULI, Arrays.asList(MODULI).indexOf(formazione.getModulo()), (dialog, which) -> {
                    formazione.setModulo(MODULI[which]);
                    dialog.dismiss();
                })
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.main_action_invia) {
            FormazioneFragment formazione = getFormazione();
            if (formazione != null) {
                formazione.send();
            }
            return true;
        } else if (id == R.id.main_action_modulo) {
            FormazioneFragment formazione = getFormazione();
            if (formazione != null) {
                showModuloDialog(formazione);
            }
            return true;
        } else if (id == R.id.main_action_mercato) {
            AstaFragment asta = (AstaFragment) mSectionsPagerAdapter.getPage(SectionsPagerAdapter.Page.Mercato);
            // A Mercato page that is not yet created (null) does not block; only a page reporting
            // the market closed shows the snackbar.
            if (asta != null && asta.isMercatoChiuso()) {
                CustomApplication.getInstance().showSnackbar(getApplicationContext(), getString(R.string.mercato_sospeso));
            } else {
                startActivity(new Intent(this, MercatoActivity.class));
            }
            return true;
        } else if (id == R.id.main_action_messaggi) {
            startActivity(new Intent(this, MessageActivity.class));
            return true;
        } else if (id == R.id.main_action_lega) {
            runWithLeagueInfo(() -> LoginActivity.showTournamentNotStartedMenu(this, isAdmin(), leagueInfo, null, null));
            return true;
        } else if (id == R.id.main_action_config_mercato) {
            runWithLeagueInfo(() -> LoginActivity.configTransferMarket(this, isAdmin(), leagueInfo));
            return true;
        } else if (id == R.id.main_action_modificatori) {
            runWithLeagueInfo(() -> LoginActivity.showInfoModifiers(this, leagueInfo));
            return true;
        } else if (id == R.id.main_action_legenda) {
            LoginActivity.showLegend(this);
            return true;
        } else if (id == R.id.main_action_logout) {
            db.logoffUser(true);
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
