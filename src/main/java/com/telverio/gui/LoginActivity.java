/*
 * Runs the login screen and the league setup dialogs that can follow a login. A login runs a
 * ClientTask with typed or saved credentials, and onReceiveData sorts the returned value into one
 * of these outcomes: open MainActivity online or offline, offer league creation or joining, show
 * team registration or a pre-tournament menu, or only show an error. Most other actions are
 * dialogs that POST a JSON body of credentials and fields to an endpoint on the configured server
 * through the shared Volley queue, then read back a boolean Result and a Data message. Several
 * successful actions end by calling doLogin again, so the flow restarts from the server's new
 * state. Shared state lives in the BaseActivity fields user, password, server, logged,
 * stayConnected and db, plus the three flags declared here.
 */
package com.telverio.gui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SwitchCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telverio.CustomApplication;
import com.telverio.adapters.ManageTeamsAdapter;
import com.telverio.adapters.ManageTeamsColumns;
import com.telverio.adapters.SpinAdapter;
import com.telverio.business.CustomDialog;
import com.telverio.business.Utils;
import com.telverio.connector.ClientTask;
import com.telverio.connector.OnDataSendToActivity;
import com.telverio.exceptions.LoginFailedException;
import com.telverio.exceptions.ServerOfflineException;
import com.telverio.exceptions.TeamNotRegisteredException;
import com.telverio.exceptions.TournamentNotStartedException;
import com.telverio.exceptions.UserNotLeagueRegisteredException;
import com.telverio.matiasma.gui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnDataSendToActivity, whose onReceiveData receives the outcome of each login attempt
 * started through doLogin. The credentials, server, login flags, database helper and
 * mCurrentActivity used throughout are inherited from BaseActivity.
 */
public class LoginActivity extends BaseActivity implements OnDataSendToActivity {
    /**
     * Each loadContext call inflates the layout again and rebinds these fields, so a reference
     * taken from an earlier inflation points at views that are no longer on screen.
     */
    private EditText txtServer, txtName, txtPassword;
    private CheckBox chkStayConnected;
    private Button btnLogin, btnDisconnect;

    /**
     * Becomes true on the first loadContext(true). onReceiveData checks it to inflate the form
     * only when no screen exists yet, which happens when onCreate went straight to doLogin without
     * building the layout. It starts at false, so unboxing never meets null.
     */
    private Boolean contextLoaded = false;
    /**
     * Set to true when the user submits a team registration. The next onReceiveData reads it to
     * show that attempt's server message as a footer, and clears it when it takes the message or
     * when the login fails.
     */
    private Boolean clickRegister = false;
    /**
     * Set by loadMainActivity just before finish, so onDestroy knows the next screen was started
     * and leaves the snackbar alone.
     */
    private Boolean mainActivityStarted = false;

    /**
     * Bounds the drawing picker loop, which runs from 1 to NUM_MAGLIE, and the "league full" test.
     * Database indexes run from 0 to NUM_MAGLIE - 1 and map to resources maglia_01 through
     * maglia_20.
     */
    private final int NUM_MAGLIE = 20;  //numero di disegni maglie disponibili

    // Launcher for the notification permission request; the result is ignored.
    private final ActivityResultLauncher<String> pushNotificationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {});


    /**
     * Chooses between showing the form and logging in at once. Without the stay-connected flag,
     * the stored login is dropped and an empty form is shown. With the flag, a user who is not
     * logged and not forced also gets the form. Otherwise the saved credentials are replayed
     * through doLogin before any layout exists, and onReceiveData inflates the layout later if the
     * user must stay here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //evito di inserire la handle bar in alto
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            getSupportActionBar().hide();
        }

        //cambio il colore dellla barra principale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set. Both
            // belong to API 21, hence the Lollipop guard.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Utils.getColor(this, R.color.login_bar_dark));
        }

        // Display the push notification request
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // POST_NOTIFICATIONS is a runtime permission from API 33 on, so it is requested on
            // each creation there. Its callback ignores the answer, so login continues whatever
            // the user chooses.
            pushNotificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
        }


        // The server address is reloaded from the string resource on every creation. Only the
        // login click replaces it with the text typed in txtServer.
        server = getString(R.string.server_address);

        if (!stayConnected) {
            //se non ho il flag stay connected faccio il logoff
            db.logoffUser(true);
            // Clearing the in-memory credentials as well means loadContext shows empty name and
            // password fields. With logged false, the inputs are editable.
            user = "";
            password = "";
            logged = false;

            loadContext(true);
        } else {
            // With forceLogin, a stay-connected user who is not logged is logged in with the saved
            // credentials instead of being shown the form.
            boolean forceLogin = getIntent().getBooleanExtra("forceLogin", false);

            if (!logged && !forceLogin) {
                //utente non loggato carico il context
                loadContext(true);
            } else {
                //utente già loggato o login forzato: rieseguo il login con le credenziali salvate
                doLogin(this, server, user, password);
            }
        }
    }

    @Override
    protected void onPause() {
        // Any snackbar shown through the application singleton is closed whenever this screen
        // pauses.
        CustomApplication.getInstance().closeSnackbar();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // When MainActivity was launched from here, the snackbar is left for the next screen.
        // Otherwise it closes together with this activity.
        if (!mainActivityStarted) {
            CustomApplication.getInstance().closeSnackbar();
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only a usable push day (logged user and a numeric extra) restarts the activity. The new
        // instance reads the same extras through getIntent, and loadMainActivity forwards the day
        // to MainActivity.
        if (getPushNotification(intent) > -1) {
            finish();
            startActivity(intent);
        }
    }

    //ritorna da push notification la giornata da aprire nel calendario
    private int getPushNotification(Intent intent) {
        // Returns -1 unless the user is logged and the "pushnotification" extra parses as an int.
        // For example, "7" gives 7, while "x7" prints a NumberFormatException and leaves -1.
        int matchDay = -1;
        if (logged && intent.hasExtra("pushnotification")) {
            String matchDayStr = intent.getStringExtra("pushnotification");
            if (matchDayStr != null) {
                try {
                    matchDay = Integer.parseInt(matchDayStr);
                } catch (NumberFormatException e) { e.printStackTrace(); }
            }
        }

        return matchDay;
    }

    /**
     * Load the context based on login status
     * @param setContextLoaded true to mark the context as loaded
     */
    private void loadContext(boolean setContextLoaded) {
        // Rebuilds the whole login screen on each call. onReceiveData calls it with false after
        // logged changes, which refreshes locked inputs and Disconnect visibility without counting
        // as the first load.
        setContentView(R.layout.activity_login);

        btnLogin = (Button)findViewById(R.id.btnLogin);
        btnDisconnect = (Button)findViewById(R.id.btnDisconnect);
        txtServer = (EditText)findViewById(R.id.txtServer);
        txtName = (EditText)findViewById(R.id.txtUserName);
        txtPassword = (EditText)findViewById(R.id.txtPassword);
        chkStayConnected = (CheckBox)findViewById(R.id.check_StayConnected);
        TextView txtResetPassword = (TextView)findViewById(R.id.txtResetPassword);
        TextView txtNewUser = (TextView)findViewById(R.id.txtNewUser);
        TextView txtRemoveUser = (TextView)findViewById(R.id.txtDeleteUser);

        // Starts disabled. The watcher is attached before setText fills the fields, so those
        // setText calls rerun it, and the button ends enabled only when server, name and password
        // are all non-empty.
        btnLogin.setEnabled(false);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read from the form at click time and overwrite the shared fields.
                // stayConnected read here is later stored by db.loginUser on success.
                server = txtServer.getText().toString().trim();
                // The user name is trimmed and lowercased, so " AbC " becomes "abc". The password
                // is only trimmed, so its case is kept.
                user = txtName.getText().toString().trim().toLowerCase();
                password = txtPassword.getText().toString().trim();
                stayConnected = chkStayConnected.isChecked();

                //chiudo la tastiera del tel (se aperta)
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                doLogin(v.getContext(), server, user, password);
            }
        });

        btnDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disconnect is a local logout only, with no server call. Reloading with logged
                // false re-enables the inputs and hides this button.
                db.logoffUser(true);
                user = "";
                password = "";
                logged = false;

                //chiudo la tastiera del tel (se aperta)
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                loadContext(setContextLoaded);
            }
        });

        // The reset link and the new-user link open the same dialog. The boolean selects the
        // email-only reset form or the full registration form.
        txtResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegisterUserMenu(true);
            }
        });

        txtNewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegisterUserMenu(false);
            }
        });

        txtRemoveUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteUserMenu();
            }
        });

        TextWatcher txtWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Lengths are taken from the raw text, so a field holding only spaces counts as
                // filled. The click handler trims afterwards, and the trimmed value can then be
                // empty.
                boolean enable = txtServer.getText().length() > 0
                        && txtName.getText().length() > 0
                        && txtPassword.getText().length() > 0;
                btnLogin.setEnabled(enable);
            }
        };

        txtServer.addTextChangedListener(txtWatcher);
        txtName.addTextChangedListener(txtWatcher);
        txtPassword.addTextChangedListener(txtWatcher);

        //assegno i valori e le proprietà
        txtServer.setText(server);
        txtName.setText(user);
        txtPassword.setText(password);
        chkStayConnected.setChecked(stayConnected);

        // While logged, the inputs are read-only and Disconnect is shown. The login button still
        // re-runs doLogin with the displayed values.
        txtServer.setEnabled(!logged);
        txtName.setEnabled(!logged);
        txtPassword.setEnabled(!logged);
        btnDisconnect.setVisibility(logged ? View.VISIBLE : View.GONE);

        // Only loadContext(true) marks the screen as built. A call with false refreshes a screen
        // that is already there.
        if (setContextLoaded) {
            contextLoaded = true;
        }
    }

    /**
     * Passes this activity as the one that shows the progress dialog and owns the task.
     */
    private void doLogin(Context context, String server, String user, String password) {
        doLogin(this, context, server, user, password);
    }

    /**
     * Static so the static dialogs below (createTournament, deleteTournament, leaveLeague) can
     * restart the login from any BaseActivity. The progress dialog opens first and is closed from
     * onReceiveData. The nulls and -1 leave out the team name and drawing index that
     * showRegisterTeamMenu supplies when it builds its own task.
     */
    private static void doLogin(BaseActivity mCurrentActivity, Context context, String server, String user, String password) {
        mCurrentActivity.showProgressDialog(mCurrentActivity.getString(R.string.wait));

        //avvio l'interrogazione in background fin quando non ho una risposta
        ClientTask dt = new ClientTask(server, CustomApplication.SOCKET_REQUEST_TIMEOUT, mCurrentActivity, context, mCurrentActivity.db);
        dt.sendAndReceiveData(user, password, null, -1, null, null, null, null);
        dt.execute();
    }

    /**
     * Nothing on this screen has data to reload.
     */
    @Override
    public void refreshData() { }

    /**
     * Sorts a login result. A null value means the server accepted the login. SQLiteException,
     * ServerOfflineException and LoginFailedException are treated as failures. Any other non-null
     * value still counts as a successful login that needs a follow-up step. For example, null with
     * logged false sets logged, stores the login and opens MainActivity once league data arrives.
     * LoginFailedException clears the stored login, closes the progress dialog and shows the
     * message on the form.
     */
    @Override
    public void onReceiveData(Object value) {
        super.onReceiveData(value);
        boolean offline = false;
        boolean success = true;

        if (value != null) {
            // A SQLiteException shows the update_needed message. The early return skips every
            // later step, so logged and the stored login stay as they were.
            if (value instanceof SQLiteException) {
                closeProgressDialog();
                CustomApplication.getInstance().showSnackbar(getApplicationContext(), getResources().getString(R.string.update_needed));

                if (!contextLoaded) {
                    loadContext(true);
                }
                return;
            } else if (value instanceof ServerOfflineException) {
                success = false;
                // When the server is offline, checkUserDataIntegrity decides the next step. A null
                // result sets offline, and the user continues into MainActivity in offline mode
                // further down. A non-null result keeps the user on the form with the error
                // message.
                Object data = db.checkUserDataIntegrity(user);

                if (data == null) {
                    offline = true;
                }
            } else if (value instanceof LoginFailedException) {
                success = false;
                // Rejected credentials drop the stored login, then the form is shown with the
                // server's message.
                db.logoffUser(false);
            }

            // The form is inflated for every result that keeps the user here, unless it already
            // exists. The offline path skips it because it leaves for MainActivity.
            if (!offline && !contextLoaded) {
                loadContext(true);
            }
        }

        // The progress dialog is closed for every non-null result except offline. For null or
        // offline results, this method does not close it and calls setLoadingStarted instead,
        // since another screen follows.
        if (value != null && (success || !offline)) {
            closeProgressDialog();
        } else {
            CustomApplication.getInstance().setLoadingStarted();
        }

        // Acts only when the login state changes. A success while not logged sets logged to true.
        // A failure while logged changes nothing here, because this method only ever sets logged
        // to true. In both cases a non-offline result redraws the form.
        if (success != logged) {
            if (success) {
                logged = true;
            }

            //refresh context su button valozzati
            if (value != null && !offline) {
                loadContext(false);
            }
        }

        if (success) {
            // Stores the credentials, server and stay-connected choice on every successful result,
            // including those that need a follow-up step.
            db.loginUser(user, password, server, stayConnected);

            //controllo se l'utente è nella lega
            if (value != null && value instanceof UserNotLeagueRegisteredException) {
                showMainLeagueMenu(user, password);
            } else {
                // offline is set only where success is false, so inside this branch it is false.
                // showMainActivity is therefore true exactly when value is null.
                final boolean showMainActivity = value == null || offline;
                // The request starts inside create, before the listener is attached. Volley
                // delivers responses on the main thread after this method returns, so the listener
                // is in place before any response.
                LeagueInfo leagueInfo = LeagueInfo.create(this, user, password);
                leagueInfo.setLeagueInfoListener(new LeagueInfo.LeagueInfoListener() {

                    @Override
                    public void onError(Exception error) {
                        // When league data can't be loaded after a plain success, MainActivity
                        // still opens, in offline mode. The message tells a missing connection
                        // apart from a failed request.
                        String message = ClientTask.IsOnline(getApplicationContext()) ?
                                getString(R.string.user_request_ko) :
                                getString(R.string.no_internet_connection) + ".";

                        if (showMainActivity) {
                            loadMainActivity(true);
                        }

                        CustomApplication.getInstance().showSnackbar(getApplicationContext(), message);
                    }

                    @Override
                    public void onDataLoaded(LeagueInfo leagueInfo) {
                        if (showMainActivity) {
                            loadMainActivity(false);
                        } else {
                            boolean catchException = false;
                            String footerMessage = null;
                            // The exception message is shown as a footer only right after the
                            // user's own registration click. Clearing the flag stops a later login
                            // from reusing it.
                            if (clickRegister) {
                                footerMessage = ((Exception) value).getMessage();
                                clickRegister = false;
                            }

                            // The comparison ignores case. The user name was lowercased at login,
                            // but the admin name from the server may not be.
                            boolean isAdmin = leagueInfo.getAdmin().equalsIgnoreCase(user);

                            // A missing team opens the drawing picker, and a tournament not yet
                            // started opens the status menu. Any other follow-up exception only
                            // shows its message.
                            if (value instanceof TeamNotRegisteredException) {
                                showRegisterTeamMenu(isAdmin, leagueInfo, footerMessage);
                                catchException = true;
                            } else if (value instanceof TournamentNotStartedException) {
                                showTournamentNotStartedMenu(mCurrentActivity, isAdmin, leagueInfo, footerMessage, null);
                                catchException = true;
                            }

                            if (!catchException) {
                                CustomApplication.getInstance().showSnackbar(getApplicationContext(), ((Exception) value).getMessage());
                            }
                        }
                    }
                });
            }
        } else {
            // Here value is a ServerOfflineException or a LoginFailedException, the only cases
            // that clear success. offline is only set for the first, so the instanceof test passes
            // true whenever MainActivity opens from here.
            if (offline) {
                loadMainActivity(value instanceof ServerOfflineException);
            }

            // The failure message is shown, and the registration flag is cleared so a later login
            // shows no stale footer.
            CustomApplication.getInstance().showSnackbar(getApplicationContext(), ((Exception) value).getMessage());
            clickRegister = false;
        }
    }

    /**
     * The dialog offers two routes for a user without a league. Each child dialog receives this
     * one and dismisses it once the server accepts. Touching outside does not close it.
     */
    private void showMainLeagueMenu(final String user, final String password) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_main_league_selection, null);
        final CustomDialog dialog = new CustomDialog(this);

        Button btnCreate = (Button)view.findViewById(R.id.btnCreate);
        Button btnRegister = (Button)view.findViewById(R.id.btnRegister);
        TextView textSupport = (TextView)view.findViewById(R.id.txtSupport);

        dialog.setView(view);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateLeagueMenu(dialog, user, password);
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJoinLeagueMenu(dialog, user, password);
            }
        });

        // LinkMovementMethod makes the links in the support text clickable.
        textSupport.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The button works in two stages, keyed on its label. The first press POSTs newLeague. On
     * acceptance, the caller dialog closes, the name field hides and the button becomes
     * register_confirm. The second press closes this dialog and re-runs doLogin with the captured
     * credentials, so onReceiveData now sees a user with a league.
     */
    private void showCreateLeagueMenu(final CustomDialog senderDialog, final String user, final String password) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_create_league, null);
        final CustomDialog dialog = new CustomDialog(this);

        final Button btn_ok = (Button)view.findViewById(R.id.btnOk);
        final EditText txtLegaName = (EditText)view.findViewById(R.id.txtLeagueName);
        final TextView txtDescription = (TextView)view.findViewById(R.id.txtDescription);
        final RelativeLayout layoutLegaName = (RelativeLayout)view.findViewById(R.id.layoutLeagueName);

        dialog.setView(view);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //chiudo la tastiera
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btn_ok.getWindowToken(), 0);

                //disabilito il layout
                setEnabledWholeLayout((ViewGroup)view.findViewById(R.id.mainLinearLayout), false);
                dialog.setCancelable(false);

                // The button label acts as the state check. Changing the register_confirm text, or
                // relabelling the button elsewhere, changes which branch runs.
                if (btn_ok.getText().toString().equals(getString(R.string.register_confirm))) {
                    dialog.dismiss();

                    doLogin(v.getContext(), server, user, password);
                } else {

                    String nodeStruct = "newLeague";
                    String serverStr = getString(R.string.server_address);
                    String address = "http://" + serverStr + "/" + nodeStruct;
                    JSONObject jsonBody = new JSONObject();
                    try {
                        jsonBody.put("user", user);
                        jsonBody.put("password", password);
                        jsonBody.put("name", txtLegaName.getText().toString());
                    } catch (JSONException e) { e.printStackTrace(); }

                    RequestQueue queue = CustomApplication.getRequestQueue();
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, address, jsonBody,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    //riabilito il layout
                                    setEnabledWholeLayout((ViewGroup)view.findViewById(R.id.mainLinearLayout), true);

                                    try {
                                        // Expects a boolean "Result" and a string "Data". A
                                        // missing key or a wrong type goes to the catch block,
                                        // which shows the generic user_request_ko message.
                                        boolean result = response.getBoolean("Result");
                                        String data = response.getString("Data");

                                        // On success the dialog stays non-cancelable, so the user
                                        // leaves through the confirm button. On refusal it becomes
                                        // cancelable again so the name can be edited and resent,
                                        // or the dialog dismissed.
                                        if (result) {
                                            senderDialog.dismiss();

                                            layoutLegaName.setVisibility(View.GONE);
                                            txtDescription.setTextColor(Utils.getColor(getApplicationContext(), R.color.register_description_ok));
                                            btn_ok.setText(R.string.register_confirm);
                                        } else {
                                            dialog.setCancelable(true);
                                            txtDescription.setTextColor(Utils.getColor(getApplicationContext(), R.color.register_description_ko));
                                        }

                                        txtDescription.setVisibility(View.VISIBLE);
                                        txtDescription.setText(data);
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                        dialog.setCancelable(true);
                                        txtDescription.setTextColor(Utils.getColor(getApplicationContext(), R.color.register_description_ko));
                                        txtDescription.setVisibility(View.VISIBLE);
                                        txtDescription.setText(R.string.user_request_ko);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();

                                    //riabilito il layout
                                    setEnabledWholeLayout((ViewGroup)view.findViewById(R.id.mainLinearLayout), true);
                                    dialog.setCancelable(true);

                                    txtDescription.setTextColor(Utils.getColor(getApplicationContext(), R.color.register_description_ko));
                                    txtDescription.setVisibility(View.VISIBLE);

                                    // IsOnline separates a device with no connection from a
                                    // request that failed with a connection present.
                                    if (!ClientTask.IsOnline(btn_ok.getContext())) {
                                        txtDescription.setText(getString(R.string.no_internet_connection) + ".");
                                    } else {
                                        txtDescription.setText(R.string.user_request_ko);
                                    }
                                }
                            });

                    // Volley retry policy: the initial timeout is JSON_REQUEST_TIMEOUT
                    // milliseconds, with JSON_REQUEST_RETRIES further attempts and the default
                    // backoff multiplier. Every JSON request in this class uses the same settings.
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(CustomApplication.JSON_REQUEST_TIMEOUT, CustomApplication.JSON_REQUEST_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    queue.add(jsonObjectRequest);
                }
            }
        });

        //se modifico qualche campo del menu nascondo il messaggio precedente
        txtLegaName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the previous server message, and the button needs a non-empty
                // name.
                btn_ok.setEnabled(txtLegaName.getText().length() > 0);
                txtDescription.setVisibility(View.GONE);
            }
        });

        // Setting empty text after attaching the watcher runs it once, so the dialog opens with
        // the button disabled and no message.
        txtLegaName.setText("");

        dialog.show();
    }

    /**
     * Follows the same two-stage flow as league creation. It POSTs the typed invitation code as
     * "token" to joinLeague, then re-runs doLogin on confirm.
     */
    private void showJoinLeagueMenu(final CustomDialog senderDialog, final String user, final String password) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_join_league, null);
        final CustomDialog dialog = new CustomDialog(this);

        final Button btn_ok = (Button)view.findViewById(R.id.btnOk);
        final EditText txtInvitationCode = (EditText)view.findViewById(R.id.txtInvitationCode);
        final TextView txtDescription = (TextView)view.findViewById(R.id.txtDescription);
        final RelativeLayout layoutInvitationCode = (RelativeLayout)view.findViewById(R.id.layoutInvitationCode);

        dialog.setView(view);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //chiudo la tastiera
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btn_ok.getWindowToken(), 0);

                //disabilito il layout
                setEnabledWholeLayout((ViewGroup)view.findViewById(R.id.mainLinearLayout), false);
                dialog.setCancelable(false);

                if (btn_ok.getText().toString().equals(getString(R.string.register_confirm))) {
                    dialog.dismiss();

                    doLogin(v.getContext(), server, user, password);
                } else {

                    String nodeStruct = "joinLeague";
                    String serverStr = getString(R.string.server_address);
                    String address = "http://" + serverStr + "/" + nodeStruct;
                    JSONObject jsonBody = new JSONObject();
                    try {
                        jsonBody.put("user", user);
                        jsonBody.put("password", password);
                        // The invitation code is sent exactly as typed, without trimming.
                        jsonBody.put("token", txtInvitationCode.getText().toString());
                    } catch (JSONException e) { e.printStackTrace(); }

                    RequestQueue queue = CustomApplication.getRequestQueue();
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, address, jsonBody,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    //riabilito il layout
                                    setEnabledWholeLayout((ViewGroup)view.findViewById(R.id.mainLinearLayout), true);

                                    try {
                                        boolean result = response.getBoolean("Result");
                                        String data = response.getString("Data");

                                        if (result) {
                                            senderDialog.dismiss();

                                            layoutInvitationCode.setVisibility(View.GONE);
                                            txtDescription.setTextColor(Utils.getColor(getApplicationContext(), R.color.register_description_ok));
                                            btn_ok.setText(R.string.register_confirm);
                                        } else {
                                            dialog.setCancelable(true);
                                            txtDescription.setTextColor(Utils.getColor(getApplicationContext(), R.color.register_description_ko));
                                        }

                                        txtDescription.setVisibility(View.VISIBLE);
                                        txtDescription.setText(data);
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                        dialog.setCancelable(true);
                                        txtDescription.setTextColor(Utils.getColor(getApplicationContext(), R.color.register_description_ko));
                                        txtDescription.setVisibility(View.VISIBLE);
                                        txtDescription.setText(R.string.user_request_ko);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();

                                    //riabilito il layout
                                    setEnabledWholeLayout((ViewGroup)view.findViewById(R.id.mainLinearLayout), true);
                                    dialog.setCancelable(true);

                                    txtDescription.setTextColor(Utils.getColor(getApplicationContext(), R.color.register_description_ko));
                                    txtDescription.setVisibility(View.VISIBLE);

                                    if (!ClientTask.IsOnline(btn_ok.getContext())) {
                                        txtDescription.setText(getString(R.string.no_internet_connection) + ".");
                                    } else {
                                        txtDescription.setText(R.string.user_request_ko);
                                    }
                                }
                            });

                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(CustomApplication.JSON_REQUEST_TIMEOUT, CustomApplication.JSON_REQUEST_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    queue.add(jsonObjectRequest);
                }
            }
        });

        //se modifico qualche campo del menu nascondo il messaggio precedente
        txtInvitationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                btn_ok.setEnabled(txtInvitationCode.getText().length() > 0);
                txtDescription.setVisibility(View.GONE);
            }
        });

        txtInvitationCode.setText("");

        dialog.show();
    }

    /**
     * The boolean selects one of two forms in the same layout. resetPassword asks only for an
     * email. Otherwise it is the full registration form with privacy consent. After success, the
     * confirm press only closes the dialog, so the user then logs in through the main form.
     */
    private void showRegisterUserMenu(final boolean resetPassword) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_register_user, null);
        final CustomDialog dialog = new CustomDialog(this);

        final Button btn_ok = (Button)view.findViewById(R.id.btnOk);
        TextView txtHeader = (TextView)view.findViewById(R.id.txtHeader);
        final EditText txtUserName = (EditText)view.findViewById(R.id.txtUserName);
        final EditText txtEmail = (EditText)view.findViewById(R.id.txtEmail);
        final EditText txtPassword = (EditText)view.findViewById(R.id.txtPassword);
        final EditText txtPassword2 = (EditText)view.findViewById(R.id.txtPassword2);
        final TextView txtDescription = (TextView)view.findViewById(R.id.txtDescription);
        final CheckBox checkPrivacy = (CheckBox)view.findViewById(R.id.checkPrivacy);
        TextView txtPrivacy = (TextView)view.findViewById(R.id.txtPrivacy);
        final RelativeLayout layoutUserName = (RelativeLayout)view.findViewById(R.id.layoutUserName);
        final RelativeLayout layoutEmail = (RelativeLayout)view.findViewById(R.id.layoutEmail);
        final RelativeLayout layoutPassword = (RelativeLayout)view.findViewById(R.id.layoutPassword);
        final RelativeLayout layoutPassword2 = (RelativeLayout)view.findViewById(R.id.layoutPassword2);
        final LinearLayout layoutPrivacy = (LinearLayout)view.findViewById(R.id.layoutPrivacy);

        // Reset mode hides every input except the email.
        if (resetPassword) {
            txtHeader.setText(R.string.register_user_title2);
            btn_ok.setText(R.string.register_reset);

            layoutUserName.setVisibility(View.GONE);
            layoutPassword.setVisibility(View.GONE);
            layoutPassword2.setVisibility(View.GONE);
            layoutPrivacy.setVisibility(View.GONE);
        } else {
            txtHeader.setText(R.string.register_user_title);
            btn_ok.setText(R.string.register_ok);

            // Makes the links inside the privacy text clickable.
            txtPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        }

        dialog.setView(view);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //chiudo la tastiera
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btn_ok.getWindowToken(), 0);

                //disabilito il layout
                setEnabledWholeLayout((ViewGroup)view.findViewById(R.id.mainLinearLayout), false);
                dialog.setCancelable(false);

                if (btn_ok.getText().toString().equals(getString(R.string.register_confirm))) {
                    dialog.dismiss();
                } else {

                    String nodeStruct = "";
                    String serverStr = getString(R.string.server_address);
                    String address = "http://" + serverStr + "/";
                    JSONObject jsonBody = new JSONObject();
                    try {
                        // Reset mode POSTs {email} to resetPassword. Registration POSTs {user,
                        // password, password2, email} to newUser, with both password fields sent
                        // as typed.
                        if (resetPassword) {
                            nodeStruct = "resetPassword";
                            address += nodeStruct;

                            jsonBody.put("email", txtEmail.getText().toString());
                        } else {
                            nodeStruct = "newUser";
                            address += nodeStruct;

                            jsonBody.put("user", txtUserName.getText().toString());
                            jsonBody.put("password", txtPassword.getText().toString());
                            jsonBody.put("password2", txtPassword2.getText().toString());
                            jsonBody.put("email", txtEmail.getText().toString());
                        }
                    } catch (JSONException e) { e.printStackTrace(); }

                    RequestQueue queue = CustomApplication.getRequestQueue();
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, address, jsonBody,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    //riabilito il layout
                                    setEnabledWholeLayout((ViewGroup)view.findViewById(R.id.mainLinearLayout), true);

                                    try {
                                        boolean result = response.getBoolean("Result");
                                        String data = response.getString("Data");

                                        if (result) {
                                            // On success, the inputs of the form in use are
                                            // hidden, leaving only the server message and the
                                            // confirm button.
                                            layoutEmail.setVisibility(View.GONE);

                                            if (!resetPassword) {
                                                layoutUserName.setVisibility(View.GONE);
                                                layoutPassword.setVisibility(View.GONE);
                                                layoutPassword2.setVisibility(View.GONE);
                                                layoutPrivacy.setVisibility(View.GONE);
                                            }

                                            txtDescription.setTextColor(Utils.getColor(getApplicationContext(), R.color.register_description_ok));
                                            btn_ok.setText(R.string.register_confirm);
                                        } else {
                                            dialog.setCancelable(true);
                                            txtDescription.setTextColor(Utils.getColor(getApplicationContext(), R.color.register_description_ko));
                                        }

                                        txtDescription.setVisibility(View.VISIBLE);
                                        txtDescription.setText(data);
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                        dialog.setCancelable(true);
                                        txtDescription.setTextColor(Utils.getColor(getApplicationContext(), R.color.register_description_ko));
                                        txtDescription.setVisibility(View.VISIBLE);
                                        txtDescription.setText(R.string.user_request_ko);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();

                                    //riabilito il layout
                                    setEnabledWholeLayout((ViewGroup)view.findViewById(R.id.mainLinearLayout), true);
                                    dialog.setCancelable(true);

                                    txtDescription.setTextColor(Utils.getColor(getApplicationContext(), R.color.register_description_ko));
                                    txtDescription.setVisibility(View.VISIBLE);

                                    if (!ClientTask.IsOnline(btn_ok.getContext())) {
                                        txtDescription.setText(getString(R.string.no_internet_connection) + ".");
                                    } else {
                                        txtDescription.setText(R.string.user_request_ko);
                                    }
                                }
                            });

                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(CustomApplication.JSON_REQUEST_TIMEOUT, CustomApplication.JSON_REQUEST_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    queue.add(jsonObjectRequest);
                }
            }
        });

        TextWatcher userTxtWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {

                if (resetPassword) {
                    btn_ok.setEnabled(!TextUtils.isEmpty(txtEmail.getText())
                            && android.util.Patterns.EMAIL_ADDRESS.matcher(txtEmail.getText()).matches());
                } else {
                    btn_ok.setEnabled(txtUserName.getText().length() > 0
                            && txtPassword.getText().length() > 0
                            && txtPassword2.getText().length() > 0
                            && checkPrivacy.isChecked()
                            && !TextUtils.isEmpty(txtEmail.getText())
                            && android.util.Patterns.EMAIL_ADDRESS.matcher(txtEmail.getText()).matches());
                }

                //se modifico qualche campo del menu nascondo il messaggio precedente
                txtDescription.setVisibility(View.GONE);
            }
        };

        // Checking the box changes no text, so it runs the watcher directly. Its Editable argument
        // is unused, so null is passed.
        checkPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userTxtWatcher.afterTextChanged(null);
            }
        });

        // Each setText("") after a watcher is attached runs it, so the dialog opens with the
        // button disabled.
        txtUserName.addTextChangedListener(userTxtWatcher);
        txtUserName.setText("");
        txtEmail.addTextChangedListener(userTxtWatcher);
        txtEmail.setText("");
        txtPassword.addTextChangedListener(userTxtWatcher);
        txtPassword.setText("");
        txtPassword2.addTextChangedListener(userTxtWatcher);
        txtPassword2.setText("");

        dialog.show();
    }

    /**
     * Uses the same two-stage pattern to POST only the typed email to deleteUser. The confirm
     * press afterwards just closes the dialog.
     */
    private void showDeleteUserMenu() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_delete_user, null);
        final CustomDialog dialog = new CustomDialog(this);

        final Button btn_ok = (Button)view.findViewById(R.id.btnOk);
        final EditText txtEmail = (EditText)view.findViewById(R.id.txtEmail);
        final TextView txtDescription = (TextView)view.findViewById(R.id.txtDescription);
        final RelativeLayout layoutEmail = (RelativeLayout)view.findViewById(R.id.layoutEmail);

        dialog.setView(view);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //chiudo la tastiera
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btn_ok.getWindowToken(), 0);

                //disabilito il layout
                setEnabledWholeLayout((ViewGroup)view.findViewById(R.id.mainLinearLayout), false);
                dialog.setCancelable(false);

                if (btn_ok.getText().toString().equals(getString(R.string.register_confirm))) {
                    dialog.dismiss();
                } else {

                    String nodeStruct = "deleteUser";
                    String serverStr = getString(R.string.server_address);
                    String address = "http://" + serverStr + "/" + nodeStruct;
                    JSONObject jsonBody = new JSONObject();
                    try {
                        jsonBody.put("email", txtEmail.getText().toString());
                    } catch (JSONException e) { e.printStackTrace(); }

                    RequestQueue queue = CustomApplication.getRequestQueue();
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, address, jsonBody,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    //riabilito il layout
                                    setEnabledWholeLayout((ViewGroup)view.findViewById(R.id.mainLinearLayout), true);

                                    try {
                                        boolean result = response.getBoolean("Result");
                                        String data = response.getString("Data");

                                        if (result) {
                                            layoutEmail.setVisibility(View.GONE);

                                            txtDescription.setTextColor(Utils.getColor(getApplicationContext(), R.color.register_description_ok));
                                            btn_ok.setText(R.string.register_confirm);
                                        } else {
                                            dialog.setCancelable(true);
                                            txtDescription.setTextColor(Utils.getColor(getApplicationContext(), R.color.register_description_ko));
                                        }

                                        txtDescription.setVisibility(View.VISIBLE);
                                        txtDescription.setText(data);
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                        dialog.setCancelable(true);
                                        txtDescription.setTextColor(Utils.getColor(getApplicationContext(), R.color.register_description_ko));
                                        txtDescription.setVisibility(View.VISIBLE);
                                        txtDescription.setText(R.string.user_request_ko);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();

                                    //riabilito il layout
                                    setEnabledWholeLayout((ViewGroup)view.findViewById(R.id.mainLinearLayout), true);
                                    dialog.setCancelable(true);

                                    txtDescription.setTextColor(Utils.getColor(getApplicationContext(), R.color.register_description_ko));
                                    txtDescription.setVisibility(View.VISIBLE);

                                    if (!ClientTask.IsOnline(btn_ok.getContext())) {
                                        txtDescription.setText(getString(R.string.no_internet_connection) + ".");
                                    } else {
                                        txtDescription.setText(R.string.user_request_ko);
                                    }
                                }
                            });

                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(CustomApplication.JSON_REQUEST_TIMEOUT, CustomApplication.JSON_REQUEST_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    queue.add(jsonObjectRequest);
                }
            }
        });

        //se modifico qualche campo del menu nascondo il messaggio precedente
        txtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                btn_ok.setEnabled(!TextUtils.isEmpty(txtEmail.getText())
                        && android.util.Patterns.EMAIL_ADDRESS.matcher(txtEmail.getText()).matches());
                txtDescription.setVisibility(View.GONE);
            }
        });

        txtEmail.setText("");

        dialog.show();
    }

    /**
     * Shows the user's team, drawing and league controls before or during a tournament. Admins get
     * the invitation code, sharing, and tournament and market actions; other users only see the
     * header and team. When senderDialog is given, its view is refilled in place. That view must
     * come from dialog_main_team, since the same ids are looked up.
     */
    public static void showTournamentNotStartedMenu(final BaseActivity activity, final boolean isAdmin, final LeagueInfo leagueInfo, String footerMessage, CustomDialog senderDialog) {
        // The user's team name is read from the local database.
        String teamName = Utils.getUserTeam(activity.user, activity.db);

        //recupero il disegno della maglia della squadra dell'utente
        int maglia = -1;
        Cursor squadra = null;
        try {
            //raddoppio gli apici del nome per non spezzare la query
            squadra = activity.db.selectTable("Squadra", new String[]{"Maglia"}, "Nome = '" + String.valueOf(teamName).replace("'", "''") + "'", null);
            // Maglia is read only when a row matched. Otherwise maglia stays -1 and the whole menu
            // is skipped.
            if (squadra.getCount() > 0) {
                maglia = squadra.getInt(squadra.getColumnIndex("Maglia"));
            }
        } finally { activity.db.closeCursor(squadra); }

        // Without a team drawing nothing is built: no dialog appears and the footer message is not
        // shown.
        if (maglia > -1) {
            // Stored indexes start at 0 and resource names at 1. Index 4 gives drawNum 5 and
            // "maglia_05"; index 11 gives "maglia_12".
            int drawNum = maglia + 1;

            //riuso il dialog chiamante se presente
            View view = senderDialog == null ? LayoutInflater.from(activity).inflate(R.layout.dialog_main_team, null) : senderDialog.getView();
            final CustomDialog dialog = senderDialog == null ? new CustomDialog(activity) : senderDialog;

            Button btn_ok = (Button)view.findViewById(R.id.btnOk);
            Button btnLeave = (Button)view.findViewById(R.id.btnLeave);
            Button btnTeamList = (Button)view.findViewById(R.id.btnTeamList);
            TextView txtHeader = (TextView)view.findViewById(R.id.txtHeader);
            EditText txtSquadraName = (EditText)view.findViewById(R.id.txtSquadra);
            TextView txtDescription = (TextView)view.findViewById(R.id.txtDescription);
            ImageView imgSquadra = (ImageView)view.findViewById(R.id.imgSquadra);
            Button btnCreateTournament = (Button)view.findViewById(R.id.btnCreateTournament);
            Button btnDelete = (Button)view.findViewById(R.id.btnDelete);
            Button btnConfigTransferMarket = (Button)view.findViewById(R.id.btnConfigTransferMarket);
            ImageButton btnShare = (ImageButton)view.findViewById(R.id.btnShare);
            ImageButton btnModifyToken = (ImageButton)view.findViewById(R.id.btnModifyToken);
            final TextView txtInvitationCode = (TextView)view.findViewById(R.id.txtInvitationCode);
            LinearLayout layoutInvitationCode = (LinearLayout)view.findViewById(R.id.layoutInvitationCode);

            btnLeave.setText(isAdmin ? R.string.register_remove_league : R.string.register_leave);

            // The team image is made square. For example, a height of 120 px with 10 px padding at
            // top and bottom gives 100×100, with 10 dp margins left, top and right.
            int width = imgSquadra.getLayoutParams().height - imgSquadra.getPaddingTop() - imgSquadra.getPaddingBottom();	//width uguale ad height senza margini
            int margin = (int)Utils.convertDpToPx(activity, 10);
            LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(width, width);
            imgParam.setMargins(margin, margin, margin, 0);
            imgParam.gravity = Gravity.CENTER;
            int drawId = activity.getResources().getIdentifier("maglia_" + (drawNum < 10 ? "0" : "") + drawNum, "drawable", activity.getPackageName());

            // Every role-dependent control is hidden first, so a reused view starts clean. The
            // branches below then show what applies.
            txtSquadraName.setVisibility(View.GONE);
            btn_ok.setVisibility(View.GONE);
            btnCreateTournament.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            btnConfigTransferMarket.setVisibility(View.GONE);
            layoutInvitationCode.setVisibility(View.GONE);

            if (isAdmin) {
                txtHeader.setText(leagueInfo.getName());
                layoutInvitationCode.setVisibility(View.VISIBLE);
                txtInvitationCode.setText(activity.getString(R.string.register_description_token, leagueInfo.getToken()));
                // The invitation code can be regenerated only while the tournament has not
                // started.
                btnModifyToken.setVisibility(leagueInfo.getTournamentStarted() ? View.GONE : View.VISIBLE);

                btnModifyToken.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeLeagueToken(activity, dialog, v, txtInvitationCode);
                    }
                });

                //condivido il codice di invito della lega
                btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shares a text built from the league name and token through the system
                        // chooser, with no chooser title.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_league_token, leagueInfo.getName(), leagueInfo.getToken()));
                        sendIntent.setType("text/plain");

                        Intent shareIntent = Intent.createChooser(sendIntent, null);
                        activity.startActivity(shareIntent);
                    }
                });

                // A started tournament offers deletion, plus market configuration until it is
                // finished. A tournament not yet started offers creation instead.
                if (leagueInfo.getTournamentStarted()) {
                    btnDelete.setVisibility(View.VISIBLE);
                    btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteTournament(activity, dialog, v);
                        }
                    });

                    if (!leagueInfo.getTournamentFinished()) {
                        btnConfigTransferMarket.setVisibility(View.VISIBLE);
                        btnConfigTransferMarket.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                configTransferMarket(activity, true, leagueInfo);
                            }
                        });
                    }
                } else {
                    btnCreateTournament.setVisibility(View.VISIBLE);
                    btnCreateTournament.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            createTournament(activity, leagueInfo, dialog);
                        }
                    });
                }
            } else if (leagueInfo.getTournamentStarted()) {
                txtHeader.setText(leagueInfo.getName());
            } else {
                txtHeader.setText(R.string.register_description);
            }

            txtDescription.setText(teamName.toUpperCase());
            txtDescription.setVisibility(View.VISIBLE);
            imgSquadra.setImageResource(drawId);
            imgSquadra.setLayoutParams(imgParam);
            imgSquadra.setVisibility(View.VISIBLE);

            btnTeamList.setVisibility(View.VISIBLE);
            // The label gets the team count appended, for example " (8)" for eight teams.
            btnTeamList.setText(activity.getString(R.string.register_team_list) + " (" + leagueInfo.getTeams().size() + ")");
            btnTeamList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRegisteredTeams(activity, leagueInfo, dialog);
                }
            });

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Admins delete the league and other users leave it. leaveLeague picks the
                    // endpoint from the same flag.
                    leaveLeague(activity, leagueInfo.getName(), dialog, v, isAdmin);
                }
            });

            // Only a new dialog needs its view set and needs showing, since a reused one is
            // already on screen. Outside-touch cancelling is turned off only when the host is
            // LoginActivity.
            if (senderDialog == null) {
                dialog.setView(view);
                if (activity instanceof LoginActivity) {
                    dialog.setCanceledOnTouchOutside(false);
                }
                // The animation is set before show, so the dialog enters with
                // BottomDialogAnimation.
                dialog.getWindow().getAttributes().windowAnimations = R.style.BottomDialogAnimation;
                dialog.show();
            }

            // A registration result passed in as the footer opens in its own message dialog on
            // top, with the success colour.
            if (footerMessage != null && !footerMessage.isEmpty()) {
                showDialogMessage(activity, activity.getString(R.string.register_completed), footerMessage, Utils.getColor(activity, R.color.register_description_ok), null);
            }
        }
    }

    /**
     * Lets a user without a team pick a name and a free drawing, then registers both through
     * ClientTask. The result returns through onReceiveData like a login. When every drawing is
     * taken, a "league full" notice replaces the picker.
     */
    private void showRegisterTeamMenu(boolean isAdmin, LeagueInfo leagueInfo, String footerMessage) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_main_team, null);
        final CustomDialog dialog = new CustomDialog(this);

        final Button btn_ok = (Button)view.findViewById(R.id.btnOk);
        Button btnLeave = (Button)view.findViewById(R.id.btnLeave);
        final EditText txtSquadraName = (EditText)view.findViewById(R.id.txtSquadra);
        final ImageView imgSquadra = (ImageView)view.findViewById(R.id.imgSquadra);
        final LinearLayout imageContainer = (LinearLayout)view.findViewById(R.id.image_container);
        final HorizontalScrollView horizontalScrollView = (HorizontalScrollView)view.findViewById(R.id.horizontalScrollView);

        btnLeave.setText(isAdmin ? R.string.register_remove_league : R.string.register_leave);

        //recupero i disegni già usati
        final ArrayList<Integer> disegniUsati = new ArrayList<>();
        Cursor squadre = null;
        try {
            // Collects Maglia from every row of the local Squadra table. The loop reads the row
            // the cursor sits on before advancing, so it relies on the cursor being positioned at
            // the first row when returned.
            squadre = db.selectTable("Squadra", new String[]{"Maglia"}, null, null);
            if (squadre.getCount() > 0) {
                do {
                    disegniUsati.add(squadre.getInt(squadre.getColumnIndex("Maglia")));
                } while (squadre.moveToNext());
            }
        } finally { db.closeCursor(squadre); }

        String footerMessageStr = footerMessage;
        // The picker is built only while there are fewer than NUM_MAGLIE rows. The count is of
        // rows, not distinct drawings.
        if (disegniUsati.size() < NUM_MAGLIE) {
            final TextWatcher txtTeamNameWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    // Needs a name of at least 3 characters and a chosen drawing. "AB" stays
                    // disabled; "ABC" with tag 4 enables; "ABC" with the default tag -1 stays
                    // disabled.
                    btn_ok.setEnabled(txtSquadraName.getText().length() >= 3
                            && imgSquadra.getTag() != null
                            && (int) imgSquadra.getTag() > -1);
                }
            };

            // The image is made square the same way as in showTournamentNotStartedMenu: height
            // minus vertical padding.
            int width = imgSquadra.getLayoutParams().height - imgSquadra.getPaddingTop() - imgSquadra.getPaddingBottom();	//width uguale ad height senza margini
            // A single LayoutParams object is shared by every thumbnail, so changing it later
            // would resize all of them at once.
            final LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(width, width);
            Resources res = getResources();
            int margin = (int)Utils.convertDpToPx(this, 10);

            //permetto la scelta del disegno andando a salvare l'id nel tag dell'imgview
            for (int i = 1; i <= NUM_MAGLIE; i++) {
                // Database indexes are i - 1, resource numbers are i. With indexes 0 and 3 taken,
                // the strip starts with maglia_02, maglia_03, maglia_05.
                if (!disegniUsati.contains(i - 1)) {
                    //appendo una view passandoci l'id del disegno. Se lo seleziono lo carico
                    imgParam.setMargins(margin, margin, margin, margin);
                    imgParam.gravity = Gravity.CENTER;
                    final ImageView img = new ImageView(this);
                    int drawId = res.getIdentifier("maglia_" + (i < 10 ? "0" : "") + i, "drawable", getPackageName());
                    img.setImageResource(drawId);
                    img.setLayoutParams(imgParam);
                    // The tag carries the 0-based index; registration reads it back from
                    // imgSquadra.
                    img.setTag(i - 1);

                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Picking a thumbnail hides the strip, copies its drawable and tag to
                            // the main image, then re-checks the button.
                            imageContainer.setVisibility(View.GONE);
                            horizontalScrollView.setVisibility(View.GONE);
                            imgSquadra.setImageDrawable(img.getDrawable());
                            imgSquadra.setVisibility(View.VISIBLE);
                            imgSquadra.setTag(v.getTag());
                            txtTeamNameWatcher.afterTextChanged(null);
                        }
                    });

                    // On the first free drawing the tag is still null, so the neutral placeholder
                    // with tag -1 is set once. Later iterations see a tag and skip this.
                    if (imgSquadra.getTag() == null) {
                        imgSquadra.setImageResource(R.drawable.maglia_neutra);	//carico il default
                        imgSquadra.setVisibility(View.VISIBLE);
                        imgSquadra.setTag(-1);
                    }

                    imageContainer.addView(img);
                }
            }

            // Tapping the chosen image hides it and reopens the strip for another choice.
            imgSquadra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgSquadra.setVisibility(View.GONE);
                    imageContainer.setVisibility(View.VISIBLE);
                    horizontalScrollView.setVisibility(View.VISIBLE);
                }
            });

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //chiudo la tastiera
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtSquadraName.getWindowToken(), 0);

                    // Tells onReceiveData that this login result comes from a registration, so its
                    // message becomes a footer.
                    clickRegister = true;

                    dialog.dismiss();
                    showProgressDialog(getString(R.string.wait));

                    //avvio l'interrogazione in background fin quando non ho una risposta
                    ClientTask dt = new ClientTask(server, CustomApplication.SOCKET_REQUEST_TIMEOUT, mCurrentActivity, v.getContext(), db);
                    // Sends the untrimmed team name and the drawing index from the tag alongside
                    // the credentials. mCurrentActivity receives the result.
                    dt.sendAndReceiveData(user, password, txtSquadraName.getText().toString(), (int) imgSquadra.getTag(), null, null, null, null);
                    dt.execute();
                }
            });

            //abilito il bottone quando nome e maglia sono validi
            txtSquadraName.addTextChangedListener(txtTeamNameWatcher);
            // Empty text runs the watcher once, so the button starts disabled.
            txtSquadraName.setText("");
        } else {
            ((TextView)view.findViewById(R.id.txtHeader)).setText(R.string.register_team_full_title);
            // When full, there is no name entry, the button only closes, and the full notice
            // replaces any passed-in footer.
            footerMessageStr = getString(R.string.register_team_full);
            txtSquadraName.setVisibility(View.GONE);

            //cambio il button funzione
            btn_ok.setText(R.string.register_confirm);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // Leaving or deleting the league is offered in both the picker and the full case.
        btnLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveLeague(mCurrentActivity, leagueInfo.getName(), dialog, v, isAdmin);
            }
        });

        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        if (footerMessageStr != null && !footerMessageStr.isEmpty()) {
            // The footer opens in a separate message dialog with the failure header and colour.
            showDialogMessage(this, getString(R.string.register_team_description_ko), footerMessageStr, Utils.getColor(this, R.color.register_description_ko), null);
        }
    }

    /**
     * Shows and edits the league's transfer-market window: start and end instants, auction length
     * and whether auctions pause during matches. One button toggles the market on the server.
     * Activation sends the edited values; deactivation, reached through a confirmation, sends only
     * the switch. After each response the local LeagueInfo model is updated and refreshView
     * recomputes which controls are editable. Non-admins only read the values, and see a notice
     * instead when the market is inactive.
     */
    public static void configTransferMarket(final BaseActivity activity, final boolean isAdmin, final LeagueInfo leagueInfo) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_config_transfer_market, null);
        final CustomDialog dialog = new CustomDialog(activity);

        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.mainLinearLayout);
        final Button btnOk = (Button) view.findViewById(R.id.btnOk);
        final Button btnDisable = (Button) view.findViewById(R.id.btnDisable);
        final EditText txtStartTime = (EditText)view.findViewById(R.id.txtStartTime);
        final EditText txtEndTime = (EditText)view.findViewById(R.id.txtEndTime);
        final SwitchCompat switchPause = (SwitchCompat)view.findViewById(R.id.switchPause);
        final EditText txtDurationHours = (EditText)view.findViewById(R.id.txtDurationHours);
        final EditText txtDurationMinutes = (EditText)view.findViewById(R.id.txtDurationMinutes);
        final TextView description = (TextView) view.findViewById(R.id.txtDescription);
        final TextView txtDescription2 = (TextView) view.findViewById(R.id.txtDescription2);

        // Shared by display and pickers. Locale.US keeps the digits and format the same on any
        // device language.
        final SimpleDateFormat dtFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
        // startTime and endTime hold the chosen instants, while calendarTemp is scratch space
        // between the date and time steps. txtTmp and timeTmp are one-element arrays so listeners
        // can retarget which field and Calendar the pickers write to. Captured locals must stay
        // effectively final.
        final Calendar startTime = Calendar.getInstance();
        final Calendar endTime = Calendar.getInstance();
        final Calendar calendarTemp = Calendar.getInstance();
        final EditText[] txtTmp = {null};
        final Calendar[] timeTmp = {null};
        final boolean[] canModify = new boolean[]{true};

        // Toggling the pause switch hides the previous result message.
        switchPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                description.setVisibility(View.GONE);
            }
        });

        // The local class lets both response callbacks, declared further down, share the same
        // refresh logic.
        final class Local {
            /**
             * refreshAuctionData is true only for the first call at opening. Responses pass false,
             * which changes what an admin sees for an active market.
             */
            void refreshView(boolean refreshData, boolean refreshAuctionData) {
                boolean enable = false;

                if (isAdmin) {
                    // When the admin opens an active market, only Disable is offered. Right after
                    // a successful activation, OK becomes a close button. An inactive market shows
                    // OK and hides Disable.
                    if (leagueInfo.transferMarket.getActive()) {
                        if (refreshAuctionData) {
                            btnOk.setVisibility(View.GONE);
                            btnDisable.setVisibility(View.VISIBLE);
                        } else {
                            // mercato attivato: il bottone chiude soltanto il dialog
                            btnOk.setText(R.string.config_transfer_market_close);
                            // With canModify false, the next OK press dismisses the dialog instead
                            // of sending again.
                            canModify[0] = false;
                        }
                    } else {
                        enable = true;

                        btnOk.setVisibility(View.VISIBLE);
                        btnDisable.setVisibility(View.GONE);
                    }
                } else {
                    btnOk.setText(R.string.config_transfer_market_close);
                }

                // Fields are editable only for an admin with an inactive market.
                txtStartTime.setEnabled(enable);
                txtEndTime.setEnabled(enable);
                txtDurationHours.setEnabled(enable);
                txtDurationMinutes.setEnabled(enable);
                switchPause.setClickable(enable);

                if (refreshData) {
                    // Auction length is in milliseconds. 5,400,000 ms is 5400 s, giving hours 1
                    // and minutes 90 % 60 = 30. Hours are not wrapped, so 90,000,000 ms shows 25
                    // and 0.
                    int minutes = (int) (leagueInfo.transferMarket.getAuctionLength() / 1000) / 60 % 60;
                    int hours = (int) ((leagueInfo.transferMarket.getAuctionLength() / 1000)) / 3600;

                    txtDurationMinutes.setText(Integer.toString(minutes));
                    txtDurationHours.setText(Integer.toString(hours));
                    switchPause.setChecked(leagueInfo.transferMarket.getPauseDuringMatch());

                    String startTimeStr = null, endTimeStr = null;
                    // Dates are displayed only for an active market with positive instants.
                    // Otherwise setText(null) leaves the fields empty.
                    if (leagueInfo.transferMarket.getActive()) {
                        if (startTime.getTimeInMillis() > 0)
                            startTimeStr = dtFormat.format(startTime.getTime());

                        if (endTime.getTimeInMillis() > 0)
                            endTimeStr = dtFormat.format(endTime.getTime());
                    }
                    txtStartTime.setText(startTimeStr);
                    txtEndTime.setText(endTimeStr);
                }
            }
        }
        final Local local = new Local();

        // Writes the picked time into whichever field was tapped last. It copies the millis rather
        // than the object, so calendarTemp can be reused. Seconds and milliseconds of calendarTemp
        // are not set here and keep their value from when the dialog opened.
        final TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                calendarTemp.set(Calendar.HOUR_OF_DAY, hour);
                calendarTemp.set(Calendar.MINUTE, minute);
                txtTmp[0].setText(dtFormat.format(calendarTemp.getTime()));

                timeTmp[0].setTimeInMillis(calendarTemp.getTimeInMillis());
            }
        };

        // The date step sets the day on calendarTemp and chains a time picker on a 24-hour clock.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendarTemp.set(Calendar.YEAR, year);
                calendarTemp.set(Calendar.MONTH, monthOfYear);
                calendarTemp.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // This local shadows the outer startTime. It is whichever Calendar was tapped if
                // the market is active and that instant is set; otherwise it is the current time.
                Calendar startTime = leagueInfo.transferMarket.getActive() && timeTmp[0].getTimeInMillis() > 0 ?
                        timeTmp[0] : Calendar.getInstance();
                TimePickerDialog timePick = new TimePickerDialog(activity, time,
                        startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE), true);
                timePick.show();
            }
        };

        txtStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                description.setVisibility(View.GONE);
                // The targets are set before the picker opens, so both listeners write to the
                // start field and its Calendar.
                txtTmp[0] = txtStartTime;
                timeTmp[0] = startTime;

                Calendar startTime = leagueInfo.transferMarket.getActive() && timeTmp[0].getTimeInMillis() > 0 ?
                        timeTmp[0] : Calendar.getInstance();
                DatePickerDialog datePick = new DatePickerDialog(activity, date,
                        startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH));
                datePick.show();
            }
        });
        txtEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                description.setVisibility(View.GONE);
                // Same as the start field, but aimed at txtEndTime and endTime.
                txtTmp[0] = txtEndTime;
                timeTmp[0] = endTime;

                Calendar endTime = leagueInfo.transferMarket.getActive() && timeTmp[0].getTimeInMillis() > 0 ?
                        timeTmp[0] : Calendar.getInstance();
                DatePickerDialog datePick = new DatePickerDialog(activity, date,
                        endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH), endTime.get(Calendar.DAY_OF_MONTH));
                datePick.show();
            }
        });

        // Focusing either duration field hides the previous message.
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                description.setVisibility(View.GONE);
            }
        };
        final TextWatcher txtWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // An admin activating a market needs all four fields filled. In every other state
                // OK is enabled, because it then closes or disables.
                if (isAdmin && !leagueInfo.transferMarket.getActive()) {
                    boolean enable = txtStartTime.getText().length() > 0
                            && txtEndTime.getText().length() > 0
                            && txtDurationHours.getText().length() > 0
                            && txtDurationMinutes.getText().length() > 0;
                    btnOk.setEnabled(enable);
                } else {
                    btnOk.setEnabled(true);
                }
            }
        };

        final View.OnClickListener btnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A request is sent only by an admin while canModify holds. Otherwise the press
                // closes the dialog: for non-admins, or after an activation.
                if (isAdmin && canModify[0]) {
                    //chiudo la tastiera
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(btnOk.getWindowToken(), 0);

                    //disabilito il layout
                    setEnabledWholeLayout((ViewGroup) view.findViewById(R.id.mainLinearLayout), false);
                    description.setVisibility(View.GONE);

                    String nodeStruct = "configTransferMarket";
                    String serverStr = activity.getString(R.string.server_address);
                    String address = "http://" + serverStr + "/" + nodeStruct;
                    JSONObject jsonBody = new JSONObject();

                    // Deactivation keeps the stored length. Activation computes hours × 3,600,000
                    // + minutes × 60,000, so 1 h 30 gives 5,400,000. Either duration field empty
                    // leaves 0.
                    long auctionLength = 0;
                    if (leagueInfo.transferMarket.getActive()) {
                        auctionLength = leagueInfo.transferMarket.getAuctionLength();
                    } else if (txtDurationHours.getText().length() > 0 && txtDurationMinutes.getText().length() > 0) {
                        auctionLength = Integer.parseInt(txtDurationHours.getText().toString()) * 3600L * 1000L +
                                Integer.parseInt(txtDurationMinutes.getText().toString()) * 60L * 1000L;
                    }

                    try {
                        jsonBody.put("admin", activity.user);
                        jsonBody.put("password", activity.password);
                        // active is the negation of the current state, so the same request toggles
                        // the market. Times, length and pause are added only when turning it on.
                        jsonBody.put("active", !leagueInfo.transferMarket.getActive());

                        if (!leagueInfo.transferMarket.getActive()) {
                            jsonBody.put("startTime", startTime.getTimeInMillis());
                            jsonBody.put("endTime", endTime.getTimeInMillis());
                            jsonBody.put("auctionLength", auctionLength);
                            jsonBody.put("pauseDuringMatch", switchPause.isChecked());
                        }
                    } catch (JSONException e) { e.printStackTrace(); }

                    RequestQueue queue = CustomApplication.getRequestQueue();
                    // Copied into a local that is never reassigned, so the response callback can
                    // capture it.
                    long finalAuctionLength = auctionLength;
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, address, jsonBody,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    boolean refreshData = false;

                                    //riabilito il layout
                                    setEnabledWholeLayout((ViewGroup) view.findViewById(R.id.mainLinearLayout), true);

                                    try {
                                        try {
                                            boolean result = response.getBoolean("Result");
                                            refreshData = result;
                                            String data = response.getString("Data");

                                            if (result) {
                                                // On success the model is replaced: active flipped,
                                                // running kept from before, and times, length and
                                                // pause taken from the dialog. refreshData being
                                                // true then redraws the fields from it.
                                                leagueInfo.transferMarket = new LeagueInfo.ConfigTransferMarket(!leagueInfo.transferMarket.getActive(),
                                                        leagueInfo.transferMarket.getRunning(),
                                                        startTime.getTimeInMillis(), endTime.getTimeInMillis(), finalAuctionLength,
                                                        switchPause.isChecked());

                                                description.setTextColor(Utils.getColor(activity, R.color.register_description_ok));
                                            } else {
                                                description.setTextColor(Utils.getColor(activity, R.color.register_description_ko));
                                            }

                                            description.setVisibility(View.VISIBLE);
                                            description.setText(data);
                                        } catch (JSONException e) {
                                            e.printStackTrace();

                                            description.setTextColor(Utils.getColor(activity, R.color.register_description_ko));
                                            description.setVisibility(View.VISIBLE);
                                            description.setText(R.string.user_request_ko);
                                        }
                                    } finally { local.refreshView(refreshData, false); }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();

                                    //riabilito il layout
                                    setEnabledWholeLayout((ViewGroup) view.findViewById(R.id.mainLinearLayout), true);
                                    // A failed request keeps the model, so only the enabled state
                                    // is recomputed, not the field values.
                                    local.refreshView(false, false);

                                    description.setTextColor(Utils.getColor(activity, R.color.register_description_ko));
                                    description.setVisibility(View.VISIBLE);

                                    if (!ClientTask.IsOnline(btnOk.getContext())) {
                                        description.setText(activity.getString(R.string.no_internet_connection) + ".");
                                    } else {
                                        description.setText(R.string.user_request_ko);
                                    }
                                }
                            });

                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(CustomApplication.JSON_REQUEST_TIMEOUT, CustomApplication.JSON_REQUEST_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    queue.add(jsonObjectRequest);
                } else {
                    dialog.dismiss();
                }
            }
        };

        btnOk.setOnClickListener(btnClickListener);
        btnDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The warning text depends on timing: warning1 when the market is not running and
                // the current time is before its start, warning2 otherwise. Confirming calls
                // btnClickListener, which sends active false because the market is active.
                AlertDialog confirm = new AlertDialog.Builder(dialog.getContext())
                        .setTitle(dialog.getContext().getString(R.string.config_transfer_market_disable_warning_title))
                        .setMessage(dialog.getContext().getString(!leagueInfo.transferMarket.getRunning() && Calendar.getInstance().getTimeInMillis() < leagueInfo.transferMarket.getStartTime() ? R.string.config_transfer_market_disable_warning1 : R.string.config_transfer_market_disable_warning2))
                        .setPositiveButton(R.string.register_btn_conferm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                btnClickListener.onClick(v);
                            }
                        }).setNegativeButton(R.string.register_btn_cancel_delete, null).create();

                confirm.show();
                confirm.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Utils.getColor(activity, R.color.register_btn_cancel_delete_team));
                confirm.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Utils.getColor(activity, R.color.register_btn_delete_team));
            }
        });

        txtStartTime.addTextChangedListener(txtWatcher);
        txtEndTime.addTextChangedListener(txtWatcher);
        txtDurationHours.addTextChangedListener(txtWatcher);
        txtDurationMinutes.addTextChangedListener(txtWatcher);
        txtDurationHours.setOnFocusChangeListener(focusListener);
        txtDurationMinutes.setOnFocusChangeListener(focusListener);

        // inizializzo le date con quelle salvate nel mercato
        startTime.setTimeInMillis(leagueInfo.getTransferMarket().startTime);
        endTime.setTimeInMillis(leagueInfo.getTransferMarket().endTime);

        // The first refresh loads the field values and sets the opening button layout.
        local.refreshView(true, true);

        // A non-admin viewing an inactive market sees only the notice, without the form.
        if (!isAdmin && !leagueInfo.transferMarket.getActive()) {
            layout.setVisibility(View.GONE);
            txtDescription2.setVisibility(View.VISIBLE);
        }

        dialog.setView(view);
        dialog.show();
    }

    /**
     * After confirmation, POSTs the admin credentials to changeLeagueToken and shows the result in
     * a message dialog. On success, Data holds the new token, and the invitation text updates only
     * when the user presses OK there.
     */
    private static void changeLeagueToken(final BaseActivity activity, final CustomDialog senderDialog, final View v, final TextView txtInvitationCode) {
        AlertDialog confirm = new AlertDialog.Builder(senderDialog.getContext())
                .setTitle(senderDialog.getContext().getString(R.string.register_conferm_new_token_title))
                .setMessage(senderDialog.getContext().getString(R.string.register_conferm_new_token))
                .setPositiveButton(R.string.register_btn_conferm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String nodeStruct = "changeLeagueToken";
                        String serverStr = activity.getString(R.string.server_address);
                        String address = "http://" + serverStr + "/" + nodeStruct;
                        JSONObject jsonBody = new JSONObject();
                        try {
                            jsonBody.put("admin", activity.user);
                            jsonBody.put("password", activity.password);
                        } catch (JSONException e) { e.printStackTrace(); }

                        RequestQueue queue = CustomApplication.getRequestQueue();
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, address, jsonBody,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {

                                        try {
                                            boolean result = response.getBoolean("Result");
                                            final String message = response.getString("Data");

                                            // The message colour follows Result; the same rule is
                                            // used in the other admin actions below.
                                            int color = result ? Utils.getColor(activity, R.color.register_description_ok) : Utils.getColor(activity, R.color.register_description_ko);
                                            View.OnClickListener btnOk = new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    if (result) {
                                                        txtInvitationCode.setText(activity.getString(R.string.register_description_token, message));
                                                    }
                                                }
                                            };

                                            showDialogMessage(v.getContext(), activity.getString(R.string.register_new_token_title),
                                                    result ? activity.getString(R.string.register_new_token_message, message) : message,
                                                    color, btnOk);
                                        } catch (JSONException e) {
                                            e.printStackTrace();

                                            CustomApplication.getInstance().showSnackbar(senderDialog.getContext(), activity.getString(R.string.user_request_ko));
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        error.printStackTrace();

                                        String message = ClientTask.IsOnline(senderDialog.getContext()) ?
                                                activity.getString(R.string.user_request_ko) :
                                                activity.getString(R.string.no_internet_connection) + ".";

                                        CustomApplication.getInstance().showSnackbar(senderDialog.getContext(), message);
                                    }
                                });

                        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(CustomApplication.JSON_REQUEST_TIMEOUT, CustomApplication.JSON_REQUEST_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        queue.add(jsonObjectRequest);
                    }
                }).setNegativeButton(R.string.register_btn_cancel_delete, null).create();

        confirm.show();
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Utils.getColor(activity, R.color.register_btn_cancel_delete_team));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Utils.getColor(activity, R.color.register_btn_conferm));
    }

    /**
     * Collects a start day and rule switches, POSTs them to startTournament, and on success closes
     * both dialogs. It then offers a re-login so the league reloads with the tournament started.
     */
    private static void createTournament(final BaseActivity activity, final LeagueInfo leagueInfo, final CustomDialog senderDialog) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_create_tournament, null);
        final CustomDialog dialog = new CustomDialog(activity);

        final Button btnOk = (Button)view.findViewById(R.id.btnOk);
        final Spinner spinnerStartDay = (Spinner)view.findViewById(R.id.spinnerStartDay);
        final SwitchCompat switchFill = (SwitchCompat)view.findViewById(R.id.switchFill);
        final SwitchCompat switchFattCasa = (SwitchCompat)view.findViewById(R.id.switchFattCasa);
        final SwitchCompat switchModifDif = (SwitchCompat)view.findViewById(R.id.switchModifDif);
        final SwitchCompat switchModifCen = (SwitchCompat)view.findViewById(R.id.switchModifCen);
        final SwitchCompat switchModifAtt = (SwitchCompat)view.findViewById(R.id.switchModifAtt);
        final SwitchCompat switchCreditReset = (SwitchCompat)view.findViewById(R.id.switchCreditReset);
        final ImageButton btnInfo = (ImageButton)view.findViewById(R.id.info_icon_reset_credits);
        final TextView description = (TextView)view.findViewById(R.id.txtDescription);

        //imposto lo spinner con tutti i match del calendario
        ArrayList<CharSequence> matches = new ArrayList<CharSequence>();
        // The spinner lists 38 entries, labelled "1" through "38".
        for (int i = 1; i <= 38; i++) {
            matches.add(Integer.toString(i));
        }

        SpinAdapter mAdapter = new SpinAdapter(view.getContext(), R.layout.spinner_text, matches.toArray(new CharSequence[0]), spinnerStartDay);
        mAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spinnerStartDay.setAdapter(mAdapter);

        //seleziono la giornata corrente se presente in calendario, altrimenti la prima
        if (leagueInfo.currentMatch < matches.size()) {
            spinnerStartDay.setSelection(leagueInfo.currentMatch);
        } else {
            description.setTextColor(Utils.getColor(activity, R.color.register_description_ko));
            description.setVisibility(View.VISIBLE);
            description.setText(R.string.create_tournament_no_calendar);
            spinnerStartDay.setSelection(0);
        }

        // The info button only shows a hint about credit reset in a snackbar.
        btnInfo.setOnClickListener(v -> CustomApplication.getInstance().showSnackbar(senderDialog.getContext(), activity.getString(R.string.create_tournament_creditResetHint)));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                //disabilito il layout
                setEnabledWholeLayout((ViewGroup)view.findViewById(R.id.mainLinearLayout), false);
                description.setVisibility(View.GONE);

                String nodeStruct = "startTournament";
                String serverStr = activity.getString(R.string.server_address);
                String address = "http://" + serverStr + "/" + nodeStruct;
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("admin", activity.user);
                    jsonBody.put("password", activity.password);
                    // The selected label is sent as startDay, together with the state of each
                    // switch.
                    jsonBody.put("startDay", spinnerStartDay.getSelectedItem());
                    jsonBody.put("fillCalendar", switchFill.isChecked());
                    jsonBody.put("fattCasa", switchFattCasa.isChecked());
                    jsonBody.put("modifDif", switchModifDif.isChecked());
                    jsonBody.put("modifCen", switchModifCen.isChecked());
                    jsonBody.put("modifAtt", switchModifAtt.isChecked());
                    jsonBody.put("resetCredits", switchCreditReset.isChecked());
                } catch (JSONException e) { e.printStackTrace(); }

                RequestQueue queue = CustomApplication.getRequestQueue();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, address, jsonBody,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                //riabilito il layout
                                setEnabledWholeLayout((ViewGroup)view.findViewById(R.id.mainLinearLayout), true);

                                try {
                                    boolean result = response.getBoolean("Result");
                                    String data = response.getString("Data");

                                    // On success both dialogs close, and OK on the result message
                                    // runs doLogin from the calling activity.
                                    if (result) {
                                        View.OnClickListener btnOk = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                doLogin(activity, view.getContext(), activity.server, activity.user, activity.password);
                                            }
                                        };

                                        dialog.dismiss();
                                        senderDialog.dismiss();
                                        showDialogMessage(v.getContext(), activity.getString(R.string.register_start), data, Utils.getColor(activity, R.color.register_description_ok), btnOk);
                                    } else {
                                        description.setTextColor(Utils.getColor(activity, R.color.register_description_ko));
                                        description.setVisibility(View.VISIBLE);
                                        description.setText(data);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                    // A parse error shows the generic message as a snackbar. The
                                    // layout was already re-enabled above.
                                    CustomApplication.getInstance().showSnackbar(senderDialog.getContext(), activity.getString(R.string.user_request_ko));
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();

                                //riabilito il layout
                                setEnabledWholeLayout((ViewGroup)view.findViewById(R.id.mainLinearLayout), true);

                                String message = ClientTask.IsOnline(senderDialog.getContext()) ?
                                        activity.getString(R.string.user_request_ko) :
                                        activity.getString(R.string.no_internet_connection) + ".";

                                CustomApplication.getInstance().showSnackbar(senderDialog.getContext(), message);
                            }
                        });

                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(CustomApplication.JSON_REQUEST_TIMEOUT, CustomApplication.JSON_REQUEST_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(jsonObjectRequest);
            }
        });

        dialog.setView(view);
        dialog.show();
    }

    /**
     * After confirmation, POSTs the admin credentials to deleteTournament. On success it closes
     * the league dialog and offers a re-login.
     */
    private static void deleteTournament(final BaseActivity activity, final CustomDialog senderDialog, final View v) {
        AlertDialog confirm = new AlertDialog.Builder(senderDialog.getContext())
                .setTitle(senderDialog.getContext().getString(R.string.register_conferm_remove_tournament_title))
                .setMessage(senderDialog.getContext().getString(R.string.register_conferm_remove_tournament))
                .setPositiveButton(R.string.register_btn_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String nodeStruct = "deleteTournament";
                        String serverStr = activity.getString(R.string.server_address);
                        String address = "http://" + serverStr + "/" + nodeStruct;
                        JSONObject jsonBody = new JSONObject();
                        try {
                            jsonBody.put("admin", activity.user);
                            jsonBody.put("password", activity.password);
                        } catch (JSONException e) { e.printStackTrace(); }

                        RequestQueue queue = CustomApplication.getRequestQueue();
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, address, jsonBody,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {

                                        try {
                                            boolean result = response.getBoolean("Result");
                                            String data = response.getString("Data");

                                            int color = result ? Utils.getColor(activity, R.color.register_description_ok) : Utils.getColor(activity, R.color.register_description_ko);
                                            View.OnClickListener btnOk = new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Login re-runs only after a success; after a
                                                    // refusal, OK just closes the message.
                                                    if (result) {
                                                        doLogin(activity, view.getContext(), activity.server, activity.user, activity.password);
                                                    }
                                                }
                                            };

                                            if (result) {
                                                senderDialog.dismiss();
                                            }
                                            showDialogMessage(v.getContext(), activity.getString(R.string.register_delete), data, color, btnOk);
                                        } catch (JSONException e) {
                                            e.printStackTrace();

                                            CustomApplication.getInstance().showSnackbar(senderDialog.getContext(), activity.getString(R.string.user_request_ko));
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        error.printStackTrace();

                                        String message = ClientTask.IsOnline(senderDialog.getContext()) ?
                                                activity.getString(R.string.user_request_ko) :
                                                activity.getString(R.string.no_internet_connection) + ".";

                                        CustomApplication.getInstance().showSnackbar(senderDialog.getContext(), message);
                                    }
                                });

                        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(CustomApplication.JSON_REQUEST_TIMEOUT, CustomApplication.JSON_REQUEST_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        queue.add(jsonObjectRequest);
                    }
                }).setNegativeButton(R.string.register_btn_cancel_delete, null).create();

        confirm.show();
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Utils.getColor(activity, R.color.register_btn_cancel_delete_team));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Utils.getColor(activity, R.color.register_btn_delete_team));
    }

    /**
     * After confirmation, admins delete the league and other users leave it. Success closes the
     * league dialog and re-runs the login from the message's OK button.
     */
    private static void leaveLeague(final BaseActivity activity, String leagueName, final CustomDialog senderDialog, final View v, final boolean isAdmin) {
        AlertDialog confirm = new AlertDialog.Builder(senderDialog.getContext())
                .setTitle(leagueName)
                .setMessage(senderDialog.getContext().getString(isAdmin ? R.string.register_conferm_remove_league : R.string.register_conferm_leave, leagueName))
                .setPositiveButton(isAdmin ? R.string.register_btn_delete : R.string.register_btn_delete_league, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //chiudo la tastiera
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        // The endpoint and the credential key both follow the role: admins use
                        // deleteLeague with "admin", others use leaveLeague with "user".
                        String nodeStruct = isAdmin ? "deleteLeague" : "leaveLeague";
                        String serverStr = activity.getString(R.string.server_address);
                        String address = "http://" + serverStr + "/" + nodeStruct;
                        JSONObject jsonBody = new JSONObject();
                        try {
                            jsonBody.put(isAdmin ? "admin" : "user", activity.user);
                            jsonBody.put("password", activity.password);
                        } catch (JSONException e) { e.printStackTrace(); }

                        RequestQueue queue = CustomApplication.getRequestQueue();
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, address, jsonBody,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {

                                        try {
                                            boolean result = response.getBoolean("Result");
                                            String data = response.getString("Data");

                                            int color = result ? Utils.getColor(activity, R.color.register_description_ok) : Utils.getColor(activity, R.color.register_description_ko);
                                            View.OnClickListener btnOk = new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    if (result) {
                                                        doLogin(activity, view.getContext(), activity.server, activity.user, activity.password);
                                                    }
                                                }
                                            };

                                            if (result) {
                                                senderDialog.dismiss();
                                            }
                                            showDialogMessage(v.getContext(), activity.getString(isAdmin ? R.string.register_remove_league : R.string.register_leave), data, color, btnOk);
                                        } catch (JSONException e) {
                                            e.printStackTrace();

                                            CustomApplication.getInstance().showSnackbar(senderDialog.getContext(), activity.getString(R.string.user_request_ko));
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        error.printStackTrace();

                                        String message = ClientTask.IsOnline(senderDialog.getContext()) ?
                                                activity.getString(R.string.user_request_ko) :
                                                activity.getString(R.string.no_internet_connection) + ".";

                                        CustomApplication.getInstance().showSnackbar(senderDialog.getContext(), message);
                                    }
                                });

                        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(CustomApplication.JSON_REQUEST_TIMEOUT, CustomApplication.JSON_REQUEST_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        queue.add(jsonObjectRequest);
                    }
                }).setNegativeButton(R.string.register_btn_cancel_delete, null).create();

        confirm.show();
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Utils.getColor(activity, R.color.register_btn_cancel_delete_team));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Utils.getColor(activity, R.color.register_btn_delete_team));
    }

    /**
     * Lists the league's teams with the admin's team first. ManageTeamsAdapter, which receives the
     * credentials and the league dialog, handles row clicks.
     */
    private static void showRegisteredTeams(final BaseActivity activity, final LeagueInfo leagueInfo, final CustomDialog senderDialog) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_league_team_list, null);
        final CustomDialog dialog = new CustomDialog(activity);

        final Button btn_ok = (Button)view.findViewById(R.id.btnOk);
        final ListView listView = (ListView)view.findViewById(R.id.listView);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ArrayList<ManageTeamsColumns> values = new ArrayList<>();
        ManageTeamsColumns rowAdmin = null;

        for (LeagueInfo.Team team : leagueInfo.getTeams()) {
            // Owner names are normalised to one leading capital, so "xYZ" becomes "Xyz". This
            // needs a non-empty owner.
            ManageTeamsColumns row = new ManageTeamsColumns(team.getOwner().substring(0, 1).toUpperCase() + team.getOwner().substring(1).toLowerCase(), team.getName(), team.getMaglia());
            // Rows owned by the admin are held aside and the last one found goes to index 0. Any
            // earlier matching rows are left out of the list.
            if (!row.getOwner().equalsIgnoreCase(leagueInfo.getAdmin())) {
                values.add(row);
            } else {
                rowAdmin = row;
            }
        }

        //inserisco in testa l'admin
        if (rowAdmin != null) {
            values.add(0, rowAdmin);
        }

        final ManageTeamsAdapter mAdapter = new ManageTeamsAdapter(activity, leagueInfo, activity.user, activity.password, values, senderDialog);
        listView.setAdapter(mAdapter);
        // Registers the list so the activity's context-menu callbacks fire on long press.
        activity.registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, final int position, final long itemId) {
                mAdapter.rowClick(v, position);
            }
        });

        dialog.setView(view);
        dialog.show();
    }

    /**
     * Displays the league's four modifier flags on switches. Nothing is sent, and OK only closes
     * the dialog.
     */
    public static void showInfoModifiers(BaseActivity activity, LeagueInfo leagueInfo) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_info_modifiers, null);
        final CustomDialog dialog = new CustomDialog(activity);

        final Button btn_ok = (Button)view.findViewById(R.id.btnOk);
        final SwitchCompat switchFattCasa = (SwitchCompat)view.findViewById(R.id.switchFattCasa);
        final SwitchCompat switchModifDif = (SwitchCompat)view.findViewById(R.id.switchModifDif);
        final SwitchCompat switchModifCen = (SwitchCompat)view.findViewById(R.id.switchModifCen);
        final SwitchCompat switchModifAtt = (SwitchCompat)view.findViewById(R.id.switchModifAtt);

        switchFattCasa.setChecked(leagueInfo.fattCasa);
        switchModifDif.setChecked(leagueInfo.modifDif);
        switchModifCen.setChecked(leagueInfo.modifCen);
        switchModifAtt.setChecked(leagueInfo.modifAtt);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setView(view);
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomDialogAnimation;
        dialog.show();
    }

    /**
     * Shows the legend layout in a bottom-animated dialog that OK closes.
     */
    public static void showLegend(BaseActivity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_legenda, null);
        final CustomDialog dialog = new CustomDialog(activity);

        final Button btn_ok = (Button)view.findViewById(R.id.btnOk);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setView(view);
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomDialogAnimation;
        dialog.show();
    }

    /**
     * Recursively sets enabled on every descendant of the group, depth first. The group itself is
     * left unchanged.
     */
    public static void setEnabledWholeLayout(ViewGroup viewGroup, boolean enabled) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);

            child.setEnabled(enabled);

            if (child instanceof ViewGroup) {
                setEnabledWholeLayout((ViewGroup)child, enabled);
            }
        }
    }

    /**
     * Opens MainActivity and closes this screen. The offline flag and any push-notification day
     * are passed as extras.
     */
    private void loadMainActivity(boolean offline) {
        // Go to MainActivity and clear activity history
        Intent againActivity = new Intent(this, MainActivity.class);
        againActivity.putExtra("isOffline", offline);

        // check if there is a push notification
        int matchDay = getPushNotification(getIntent());
        if (matchDay > -1) {
            againActivity.putExtra("pushnotification", matchDay);
        }

        // CLEAR_TOP together with finish means the login screen is not left under MainActivity.
        againActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(againActivity);

        // Set before finish so onDestroy sees it and leaves the snackbar open.
        mainActivityStarted = true;

        finish();
    }

    /**
     * Shows a non-cancelable message, so OK is the only way out. OK calls btnClick with the
     * dialog's root view, not the button, then dismisses. Callers use that view only for its
     * context.
     */
    public static void showDialogMessage(Context context, String header, String message, int color, View.OnClickListener btnClick) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message_result, null);
        final CustomDialog dialog = new CustomDialog(context);

        final Button btn_ok = (Button)view.findViewById(R.id.btnOk);
        final TextView txtHeader = (TextView)view.findViewById(R.id.txtHeader);
        final TextView txtDescription = (TextView)view.findViewById(R.id.txtDescription);

        txtHeader.setText(header);
        txtDescription.setText(message);
        txtDescription.setTextColor(color);

        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.show();

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnClick != null) {
                    btnClick.onClick(view);
                }

                dialog.dismiss();
            }
        });
    }

    /**
     * Holds one league as sent by the server's leagueInfo endpoint. The outer class reads fields
     * such as fattCasa and currentMatch directly, and configTransferMarket replaces transferMarket
     * after a successful change.
     */
    public static class LeagueInfo {
        private String name;
        private String admin;
        private String token;
        private ArrayList<Team> teams;
        private boolean tournamentStarted;
        private boolean tournamentFinished;
        private boolean fattCasa;
        private boolean modifDif;
        private boolean modifCen;
        private boolean modifAtt;
        /**
         * Used in createTournament as a 0-based spinner position.
         */
        private int currentMatch;
        /**
         * Not final: configTransferMarket swaps in a new ConfigTransferMarket after each
         * successful toggle.
         */
        private ConfigTransferMarket transferMarket;

        public String getName() {
            return name;
        }

        public String getAdmin() {
            return admin;
        }

        public String getToken() {
            return token;
        }

        public ArrayList<Team> getTeams() {
            return teams;
        }

        public boolean getTournamentStarted() {
            return tournamentStarted;
        }

        public boolean getTournamentFinished() {
            return tournamentFinished;
        }

        public boolean getFattCasa() {
            return fattCasa;
        }

        public boolean getModifDif() {
            return modifDif;
        }

        public boolean getModifCen() {
            return modifCen;
        }

        public boolean getModifAtt() {
            return modifAtt;
        }

        public int getCurrentMatch() {
            return currentMatch;
        }

        public ConfigTransferMarket getTransferMarket() {
            return transferMarket;
        }

        public LeagueInfo(String name, String admin, String token, ArrayList<Team> teams, boolean tournamentStarted, boolean tournamentFinished, boolean fattCasa, boolean modifDif, boolean modifCen, boolean modifAtt, int currentMatch, ConfigTransferMarket transferMarket) {
            this.name = name;
            this.admin = admin;
            this.token = token;
            this.teams = teams;
            this.tournamentStarted = tournamentStarted;
            this.tournamentFinished = tournamentFinished;
            this.fattCasa = fattCasa;
            this.modifDif = modifDif;
            this.modifCen = modifCen;
            this.modifAtt = modifAtt;
            this.currentMatch = currentMatch;
            this.transferMarket = transferMarket;

            // Instances built from server data carry no listener. Only the shell returned by
            // create gets one.
            listener = null;
        }

        private LeagueInfoListener listener = null;

        public interface LeagueInfoListener {
            void onError(Exception error);
            void onDataLoaded(LeagueInfo leagueInfo);
        }

        /**
         * Returns an empty shell at once, with its request already queued. The loaded data arrives
         * as a separate new LeagueInfo in onDataLoaded; the shell's own fields stay null or false.
         */
        public static LeagueInfo create(Context context, String user, String password) {
            LeagueInfo leagueInfo = new LeagueInfo();
            leagueInfo.loadDataAsync(context, user, password);

            return leagueInfo;
        }

        /**
         * Must be set before the response is delivered. Setting it on the main thread right after
         * create is early enough, since Volley delivers on the main thread later.
         */
        public void setLeagueInfoListener(LeagueInfoListener listener) {
            this.listener = listener;
        }

        public LeagueInfo() { listener = null; }

        /**
         * POSTs the user credentials to leagueInfo. It builds the teams, the transfer-market
         * settings and the league fields from "Data", then reports to the listener; a missing
         * listener drops the result silently.
         */
        private void loadDataAsync(Context context, String user, String password) {
            String nodeStruct = "leagueInfo";
            String serverStr = context.getString(R.string.server_address);
            String address = "http://" + serverStr + "/" + nodeStruct;
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("user", user);
                jsonBody.put("password", password);
            } catch (JSONException e) { e.printStackTrace(); }

            RequestQueue queue = CustomApplication.getRequestQueue();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, address, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                boolean result = response.getBoolean("Result");
                                if (result) {
                                    JSONObject parData = response.getJSONObject("Data");

                                    ArrayList<LeagueInfo.Team> teams = new ArrayList<>();
                                    JSONArray arrTeams = parData.getJSONArray("Teams");
                                    // A team entry with a missing or mistyped key is printed and
                                    // skipped, and the other teams still load.
                                    for (int i = 0; i < arrTeams.length(); i++) {
                                        try {
                                            JSONObject obj = arrTeams.getJSONObject(i);
                                            String name = obj.getString("Name");
                                            String owner = obj.getString("Owner");
                                            int maglia = obj.getInt("Maglia");

                                            teams.add(new Team(name, owner, maglia));
                                        } catch (JSONException e) { e.printStackTrace(); }
                                    }

                                    // The transfer market and every league field are required. One
                                    // missing key sends the whole load to onError.
                                    JSONObject jsonTransferMarket = parData.getJSONObject("TransferMarket");
                                    ConfigTransferMarket transferMarket = new ConfigTransferMarket(jsonTransferMarket.getBoolean("Active"),
                                            jsonTransferMarket.getBoolean("Running"),
                                            jsonTransferMarket.getLong("StartTime"), jsonTransferMarket.getLong("EndTime"), jsonTransferMarket.getLong("AuctionLength"),
                                            jsonTransferMarket.getBoolean("PauseDuringMatch"));

                                    LeagueInfo leagueInfo = new LeagueInfo(parData.getString("Name"), parData.getString("Admin"), parData.getString("Token"),
                                            teams,
                                            parData.getBoolean("TournamentStarted"), parData.getBoolean("TournamentFinished"),
                                            parData.getBoolean("FattCasa"), parData.getBoolean("ModifDif"), parData.getBoolean("ModifCen"), parData.getBoolean("ModifAtt"),
                                            parData.getInt("CurrentMatch"), transferMarket);

                                    if (listener != null) {
                                        listener.onDataLoaded(leagueInfo);
                                    }
                                } else {
                                    // A refusal becomes a JSONException carrying the server's Data
                                    // text, so onError receives that message. If Data is itself
                                    // missing, the getString call throws instead and still reaches
                                    // onError.
                                    throw new JSONException(response.getString("Data"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                                if (listener != null) {
                                    listener.onError(e);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP failures reach the listener as the VolleyError
                            // itself.
                            error.printStackTrace();

                            if (listener != null) {
                                listener.onError(error);
                            }
                        }
                    });

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(CustomApplication.JSON_REQUEST_TIMEOUT, CustomApplication.JSON_REQUEST_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjectRequest);
        }

        /**
         * One registered team: its name, owner and the drawing index as the server sends it.
         */
        public static class Team {
            private String name;
            private String owner;
            private int maglia;

            public String getName() {
                return name;
            }

            public String getOwner() {
                return owner;
            }

            public int getMaglia() {
                return maglia;
            }

            public Team(String name, String owner, int maglia) {
                this.name = name;
                this.owner = owner;
                this.maglia = maglia;
            }
        }

        /**
         * Transfer-market settings, replaced as a whole rather than edited. Start and end are
         * epoch milliseconds, compared with Calendar millis, and auctionLength is in milliseconds.
         */
        public static class ConfigTransferMarket {
            private boolean active;
            private boolean running;
            private long startTime;
            private long endTime;
            private long auctionLength;
            private boolean pauseDuringMatch;

            public boolean getActive() {
                return active;
            }

            public boolean getRunning() {
                return running;
            }

            public long getStartTime() {
                return startTime;
            }

            public long getEndTime() {
                return endTime;
            }

            public long getAuctionLength() {
                return auctionLength;
            }

            public boolean getPauseDuringMatch() {
                return pauseDuringMatch;
            }

            public ConfigTransferMarket(boolean active, boolean running, long startTime, long endTime, long auctionLength, boolean pauseDuringMatch) {
                this.active = active;
                this.running = running;
                this.startTime = startTime;
                this.endTime = endTime;
                this.auctionLength = auctionLength;
                this.pauseDuringMatch = pauseDuringMatch;
            }
        }
    }
}
