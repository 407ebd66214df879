/*
 * Keeps one writable SQLite database with the app's tournament tables, a single login record and a
 * message inbox, and sends the device's Firebase messaging token to the server. onCreate builds
 * every table from column-name constants, and onUpgrade drops the data tables and rebuilds them.
 * Writes go through createInsertOrUpdateStatement, which turns a column-to-value map into an
 * INSERT OR REPLACE with every value bound as text. Reads hand back cursors already moved to the
 * first row, closed later through closeCursor. Login and logoff rewrite the LoginInfo row and post
 * the token, while the message helpers read Messaggio newest first and flag shown rows as read.
 */
package com.telverio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telverio.CustomApplication;
import com.telverio.exceptions.TeamNotRegisteredException;
import com.telverio.exceptions.TournamentAlreadyStartedException;
import com.telverio.exceptions.TournamentNotStartedException;
import com.telverio.matiasma.gui.R;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.MessageFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLite's internal table that holds the last AUTOINCREMENT value for each table; deleteTable
     * removes a table's entry here.
     */
    private static final String AUTO_INCREMENT_ID_TABLE = "sqlite_sequence";
    /**
     * Titles matched exactly against the Title column by getLastMessageResult, so a changed
     * spelling makes that method ignore the message.
     */
    public static final String MSG_TRF_MARKT_OPEN = "Mercato Aperto";
    public static final String MSG_TRF_MARKT_CLOSED = "Mercato Chiuso";
    public static final String MSG_TRF_MARKT_PAUSED = "Mercato Sospeso";
    public static final String MSG_MATCH_FINISHED_KEY = "Giornata Conclusa";
    public static final String MSG_TOURN_STARTED_KEY = "Torneo Iniziato!";
    public static final String MSG_TOURN_FINISHED_KEY = "Torneo Concluso";
    public static final String MSG_TOURN_WINNER_KEY = "Hai vinto il torneo!";
    public static final String MSG_MATCH_WON_KEY = "Hai vinto";
    public static final String MSG_MATCH_LOST_KEY = "Hai perso";
    public static final String MSG_MATCH_DRAW_KEY = "Hai pareggiato";
    /**
     * A change to this value makes SQLiteOpenHelper call onUpgrade, which discards the stored data
     * tables and recreates them.
     */
    public static final int SCHEMA_VERSION = 4;
    private static final String DATABASE_NAME = "telveRio_db_data.db";
    /**
     * Handle opened in the constructor and used by every method; onCreate and onUpgrade use the
     * handle they are given instead.
     */
    private SQLiteDatabase db;
    private Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
        // getWritableDatabase creates or upgrades the file on first use, so onCreate or onUpgrade
        // can run here, before context is assigned.
        db = this.getWritableDatabase();
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // PARENT_ID and PARENT_TYPE are NOT NULL, so an insert into this table without them fails;
        // the four-argument addTable adds both.
        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT, {3} TEXT, {4} TEXT NOT NULL," +
                        "{5} REAL, {6} REAL, {7} INTEGER, {8} INTEGER," +
                        "{9} INTEGER, {10} INTEGER, {11} INTEGER, {12} INTEGER, {13} INTEGER, {14} INTEGER," +
                        " {15} INTEGER, {16} TEXT, {17} TEXT, {18} INTEGER NOT NULL, {19} INTEGER NOT NULL);",
                Giocatore.TABLE_NAME, Giocatore._ID, Giocatore.NOME, Giocatore.SQUADRA, Giocatore.RUOLO,
                Giocatore.V, Giocatore.FV, Giocatore.GF, Giocatore.GS, Giocatore.AG, Giocatore.A, Giocatore.E,
                Giocatore.R, Giocatore.RP, Giocatore.RS, Giocatore.AS, Giocatore.NOTE, Giocatore.PERCTITO,
                Giocatore.PARENT_ID, Giocatore.PARENT_TYPE));
        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL," +
                        "{3} TEXT NOT NULL, {4} INTEGER NOT NULL, {5} TEXT NOT NULL, {6} TEXT NOT NULL);",
                "Squadra", "_id", "Owner", "Nome", "Maglia", "Modulo", "Data"));
        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL, {3} INTEGER NOT NULL," +
                        " {4} REAL NOT NULL, {5} INTEGER NOT NULL, {6} INTEGER NOT NULL,{7} INTEGER NOT NULL, " +
                        "{8} INTEGER NOT NULL, {9} INTEGER NOT NULL, {10} INTEGER NOT NULL, {11} INTEGER NOT NULL, {12} INTEGER NOT NULL);", "Classifica",
                "_id", "Squadra", "Pt", "Fp", "G", "V", "N", "P",
                "GF", "GS", "DR", "BM"));
        // checkUserDataIntegrity counts the rows of this table to choose between the
        // not-registered and already-started outcomes.
        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} INTEGER NOT NULL, {3} TEXT NOT NULL," +
                " {4} TEXT NOT NULL, {5} TEXT,{6} TEXT, {7} TEXT);", "Calendario", "_id", "Id", "Inizio", "Fine",
                "Casa", "Transferta", "Risultato"));
        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL, {3} TEXT NOT NULL," +
                        " {4} TEXT NOT NULL,{5} REAL, {6} REAL, {7} REAL, {8} REAL, {9} INTEGER, {10} INTEGER, {11} INTEGER, {12} INTEGER," +
                        " {13} INTEGER, {14} INTEGER, {15} INTEGER, {16} INTEGER, {17} INTEGER, {18} TEXT, {19} TEXT, {20} TEXT);", "GiocatoriDB",
                "_id", "Nome", "Squadra", "Ruolo", "V", "FV", "MV",
                "FM", "GF", "GS", "AG", "A", "E", "R", "RP",
                "RS", "ASS", "Proprieta", "Note", "PercTito"));
        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL, {3} TEXT NOT NULL," +
                        " {4} TEXT NOT NULL, {5} REAL NOT NULL,{6} INTEGER NOT NULL, {7} REAL NOT NULL," +
                        " {8} REAL NOT NULL, {9} REAL NOT NULL, {10} REAL NOT NULL, {11} REAL NOT NULL);", Formazione.TABLE_NAME,
                Formazione._ID, Formazione.GIORNATA, Formazione.SQUADRA, Formazione.MODULO, Formazione.PUNTI,
                Formazione.GOL, Formazione.FATTCASA, Formazione.MODIFPOR, Formazione.MODIFDIF, Formazione.MODIFCEN,
                Formazione.MODIFATT));
        // Readed holds 1 once a message has been shown; Owner may be NULL, and such rows survive
        // logUser's delete because Owner <> name yields NULL for them.
        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT, {3} TEXT NOT NULL, {4} TEXT NOT NULL," +
                        " {5} TEXT NOT NULL, {6} TEXT NOT NULL, {7} NUMERIC);", "Messaggio", "_id", "Owner", "Title",
                "Text", "Icon", "Data", "Readed"));
        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL, {3} TEXT NOT NULL, {4} TEXT);",
                "GuestBook", "_id", "Owner", "Data", "Commento"));
        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL, {3} TEXT, {4} INTEGER);",
                "User", "_id", "Nome", "Password", "Credito"));
        // Every column is NOT NULL, which is why createInsertOrUpdateStatement fills blanks when
        // given an empty map for this table.
        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL, {3} TEXT NOT NULL, {4} TEXT NOT NULL, {5} TEXT NOT NULL," +
                        "{6} TEXT NOT NULL, {7} TEXT NOT NULL, {8} INTEGER NOT NULL);", "Asta",
                "_id", "Giocatore", "Squadra", "Ruolo", "Chiamato_x0020_Da",
                "Ultimo_x0020_Rilancio", "Scadenza", "Offerta"));
        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL, {3} TEXT NOT NULL, {4} TEXT NOT NULL);",
                "Albo", "_id", "Data", "Owner", "Squadra"));
        // onUpgrade does not drop LoginInfo, so IF NOT EXISTS lets onCreate run after an upgrade
        // without failing on the surviving table.
        db.execSQL(MessageFormat.format("CREATE TABLE IF NOT EXISTS {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL, " +
                        "{3} TEXT NOT NULL, {4} TEXT NOT NULL, {5} INTEGER NOT NULL, {6} INTEGER NOT NULL);",
                "LoginInfo", "_id", "Nome", "Password", "Server",
                "Logged", "StayConnected"));
    }

    /**
     * Empties the data tables but keeps the stored login.
     */
    public void clearTables() {
        clearTables(true);
    }

    /**
     * Rows are deleted but the tables stay; Messaggio is not touched, and LoginInfo only when
     * keepLoginInfo is false. The parameter is a boxed Boolean, so null throws on unboxing.
     */
    public void clearTables(Boolean keepLoginInfo) {
        deleteTable(Giocatore.TABLE_NAME);
        deleteTable("Squadra");
        deleteTable("Classifica");
        deleteTable("Calendario");
        deleteTable("GiocatoriDB");
        deleteTable(Formazione.TABLE_NAME);
        deleteTable("GuestBook");
        deleteTable("User");
        deleteTable("Asta");
        deleteTable("Albo");
        if (!keepLoginInfo)
            deleteTable("LoginInfo");
    }

    /**
     * The table name goes into the delete directly, so it must be a schema table; a table never
     * written to has no sqlite_sequence entry and the second delete removes nothing.
     */
    public void deleteTable(String tableName) {
        db.delete(tableName, null, null);
        // Reset the table's AUTOINCREMENT counter so that new records start again from the first _id
        db.delete(AUTO_INCREMENT_ID_TABLE, "NAME = ?", new String[]{tableName});
    }

    public void addTable(String tableName, HashMap<String, String> values) {
        addTable(tableName, values, null, null);
    }

    /**
     * The parent columns exist only in the Giocatore table, so passing them for another table
     * makes the insert fail.
     */
    public void addTable(String tableName, HashMap<String, String> values, Integer parentId, String parentType) {
        // Working on a copy keeps the caller's map unchanged when the parent columns are added.
        HashMap<String, String> valuesClone = new HashMap<>(values);
        // Both parent values must be non-null; with either one null the row is written without
        // them.
        if (parentId != null && parentType != null) {
            valuesClone.put(Giocatore.PARENT_ID, parentId.toString());
            valuesClone.put(Giocatore.PARENT_TYPE, parentType);
        }
        // try-with-resources closes the compiled statement even when execute throws, for example
        // on a constraint violation.
        try (SQLiteStatement stmt = createInsertOrUpdateStatement(tableName, valuesClone)) {
            stmt.execute();
        }
    }

    /**
     * A map holding an existing _id replaces that whole row, so columns left out of the map are
     * reset to NULL or their default rather than kept.
     */
    public void updateTable(String tableName, HashMap<String, String> values) {
        try (SQLiteStatement stmt = createInsertOrUpdateStatement(tableName, values)) {
            stmt.execute();
        }
    }

    /**
     * Builds one INSERT OR REPLACE with a "?" per map entry in the map's iteration order; columns,
     * placeholders and values are appended in the same pass, so they stay aligned. Example for
     * GiocatoriDB with {Nome=X, A=true}: columns "Nome, A", placeholders "?, ?", values X and 1.
     * SQLite converts each text value by the column's affinity. The caller must close the returned
     * statement.
     */
    private SQLiteStatement createInsertOrUpdateStatement(String tableName, HashMap<String, String> values) {
        List<String> bindValues = new ArrayList<String>();
        String columns = "";
        String bindParams = "";

        for (Map.Entry<String, String> valueEntry : values.entrySet()) {
            String key = valueEntry.getKey();
            String value = valueEntry.getValue();

            if (columns.length() > 0)
                columns += ", ";

            // Key renaming and value conversion happen only for the two player tables.
            if (tableName.equals("GiocatoriDB") || tableName.equals(Giocatore.TABLE_NAME)) {
                // An incoming key AS is renamed to the ASS column; a bare AS in the column list
                // would be read as the SQL keyword.
                if (key.equals("AS"))
                    key = Giocatore.AS;
                // boolean flags are stored as 1/0
                if (key.equals("A") || key.equals("E") ||
                        key.equals(Giocatore.A) || key.equals(Giocatore.E)) {
                    // Only "true", in any case, becomes "1"; every other string, including "1",
                    // becomes "0", and a null value throws here.
                    if (value.equalsIgnoreCase("true")) {
                        value = "1";
                    } else {
                        value = "0";
                    }
                }
            }
            columns += key;

            if (bindParams.length() > 0)
                bindParams += ", ";
            bindParams += "?";

            bindValues.add(value);
        }

        // An empty map would give an INSERT with no columns, which SQLite rejects; for Asta a row
        // of empty strings with Offerta 0 is inserted instead, meeting every NOT NULL constraint.
        if (tableName.equals("Asta") && values.size() == 0) {
            // Seven values in the order of the column list below; the last one is Offerta.
            String[] emptyValues = new String[]{"", "", "", "", "", "", "0"};

            columns = "Giocatore, Squadra, Ruolo, Chiamato_x0020_Da, Ultimo_x0020_Rilancio, Scadenza, Offerta";
            bindParams = "?, ?, ?, ?, ?, ?, ?";
            bindValues.addAll(Arrays.asList(emptyValues));
        }

        // Table and column names are joined into the SQL text; only the values are bound.
        SQLiteStatement stmt = db.compileStatement("INSERT OR REPLACE INTO " + tableName
                + " (" + columns + ") " + "VALUES (" + bindParams + ")");

        // ++index both advances the loop and gives the 1-based bind position, while index - 1
        // reads the 0-based list slot: with three values, positions 1, 2 and 3 take get(0), get(1)
        // and get(2).
        int index = 0;
        while (index < bindValues.size()) {
            stmt.bindString(++index, bindValues.get(index - 1));
        }

        return stmt;
    }

    /**
     * Must be paired with endTransaction on the same thread.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    public void endTransaction() {
        // The transaction is marked successful unconditionally, so all writes since
        // beginTransaction are committed when it ends.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public Cursor selectTable(String tableName, String[] columns, String selection, String sortOrder) {
        return selectTable(tableName, columns, selection, null, sortOrder);
    }

    /**
     * Passes null for grouping and having.
     */
    public Cursor selectTable(String tableName, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        Cursor rs = db.query(tableName, columns, selection, selectionArgs, null, null, sortOrder);
        // On an empty result moveToFirst returns false and getCount is 0, which callers test
        // before reading a column.
        rs.moveToFirst();
        return rs;
    }

    public void closeCursor(Cursor c) {
        // Accepts null and closed cursors, so finally blocks can call it even when the query
        // itself threw.
        if (c != null && !c.isClosed())
            c.close();
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public long getTableCount(String tableName) {
        // The table name is joined into the SQL, so it must be a known table.
        String sql = "SELECT COUNT(*) FROM " + tableName;
        try (SQLiteStatement statement = db.compileStatement(sql)) {
            return statement.simpleQueryForLong();
        }
    }

    /**
     * Delete the registration token by removing the token from Firebase
     */
    public void deleteFCMToken() {
        // Runs asynchronously and is not awaited; only a failure is logged.
        FirebaseMessaging.getInstance().deleteToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w("deleteFCMToken", "deleteToken failed", task.getException());
                    }
                });
    }

    /**
     * Get the registration token from Firebase and send it to the server
     *
     * @param userName   user the token belongs to
     * @param password   password of the user
     * @param clearToken true if the token have to be deleted on the server
     */
    public void updateFCMToken(String userName, String password, boolean clearToken) {
        // Get token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // On failure the server is not contacted.
                    if (!task.isSuccessful()) {
                        Log.w("updateFCMToken", "getToken failed", task.getException());
                        return;
                    }

                    // Get new FCM registration token
                    String firebaseMessagingToken = task.getResult();
                    if (firebaseMessagingToken == null) {
                        Log.w("updateFCMToken", "getResult failed: 'firebaseMessagingToken' is null");
                        return;
                    }
                    // The token is still fetched first, and the request then goes out with an
                    // empty token string.
                    if (clearToken) {
                        firebaseMessagingToken = "";
                    }
                    // Log
                    Log.d("updateFCMToken", context.getString(R.string.fcm_token, firebaseMessagingToken));

                    // Update token on the server
                    String url = "http://" + context.getString(R.string.server_address) + "/updateFCMToken";

                    // put with string values does not normally throw; if it did, the partly filled
                    // object would still be sent.
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("user", userName);
                        obj.put("password", password);
                        obj.put("token", firebaseMessagingToken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Uses the application-wide Volley queue; Volley delivers both listeners on
                    // the main thread once the POST finishes.
                    RequestQueue requestQueue = CustomApplication.getRequestQueue();
                    JsonObjectRequest myRequest = new JsonObjectRequest(
                            Request.Method.POST,
                            url,
                            obj,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // The reply must carry a Result boolean and a Data string;
                                        // a missing key lands in the catch and is only printed.
                                        boolean result = response.getBoolean("Result");
                                        String message = response.getString("Data");
                                        if (result) {
                                            Log.d("updateFCMToken", "OK: " + message);
                                        } else {
                                            Log.w("updateFCMToken", "KO: " + message);
                                        }
                                    } catch (
                                            JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Network errors and timeouts, after the retries below are
                                    // used up, are only printed.
                                    error.printStackTrace();
                                }
                            }
                    );
                    // Timeout and retry count come from CustomApplication, with Volley's default
                    // backoff multiplier.
                    myRequest.setRetryPolicy(new DefaultRetryPolicy(
                            CustomApplication.JSON_REQUEST_TIMEOUT,
                            CustomApplication.JSON_REQUEST_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    requestQueue.add(myRequest);
                });
    }

    public void loginUser(String userName, String password, String server, Boolean stayConnected) {
        // LoginInfo is written before the token upload starts, and that upload completes later in
        // the Firebase callback.
        logUser(userName, password, server, true, stayConnected);
        // add FCM registration token on the server
        updateFCMToken(userName, password, false);
    }

    /**
     * Reads the stored name and password before anything is cleared, since clearTables(false)
     * deletes LoginInfo and the token request still needs them. With clearTables false the row is
     * rewritten with Logged 0. Without a LoginInfo row nothing is sent to the server, but the
     * local token is still deleted.
     */
    public void logoffUser(boolean clearTables) {
        Cursor rs = null;
        try {
            rs = selectTable("LoginInfo", LoginInfo.COLUMNS, null, null);
            if (rs.getCount() > 0) {
                String userName = rs.getString(rs.getColumnIndex("Nome"));
                String password = rs.getString(rs.getColumnIndex("Password"));
                String server = rs.getString(rs.getColumnIndex("Server"));
                // StayConnected is stored as 1 or 0 by logUser.
                Boolean stayConnected = rs.getInt(rs.getColumnIndex("StayConnected")) == 1;
                if (clearTables)
                    clearTables(false);
                else
                    logUser(userName, password, server, false, stayConnected);
                // remove FCM registration token from the server
                updateFCMToken(userName, password, true);
            }
        } finally {
            closeCursor(rs);
        }
        // remove FCM registration token from Firebase
        deleteFCMToken();
    }

    /**
     * The row is written with _id 1 each time, so INSERT OR REPLACE overwrites the previous login
     * instead of adding a second row.
     */
    private void logUser(String userName, String password, String server, Boolean logged, Boolean stayConnected) {
        HashMap<String, String> loginInfo = new HashMap<>();
        loginInfo.put("_id", "1");
        loginInfo.put("Nome", userName);
        loginInfo.put("Password", password);
        loginInfo.put("Server", server);
        // logged and stayConnected are unboxed here, so null for either throws.
        loginInfo.put("Logged", logged ? "1" : "0");
        loginInfo.put("StayConnected", stayConnected ? "1" : "0");

        // delete all messages for different user
        db.execSQL("DELETE FROM Messaggio WHERE Owner <> " + DatabaseUtils.sqlEscapeString(String.valueOf(userName)));

        // if login
        if (logged) {
            // a different user logs in: drop the previous FCM registration token
            Cursor rs = null;
            // This lookup runs before updateTable, so it sees the previous login; no row with this
            // name means another or no user was stored, and the old token is dropped.
            try {
                rs = selectTable("LoginInfo", null, "Nome = " + DatabaseUtils.sqlEscapeString(String.valueOf(userName)), null);
                if (rs.getCount() == 0) {
                    deleteFCMToken();
                }
            } finally {
                closeCursor(rs);
            }
        }
        updateTable("LoginInfo", loginInfo);
    }

    /**
     * Keeps the newest savedMessages rows by _id: with 12 rows and savedMessages 10 the two lowest
     * ids are deleted, and with savedMessages 0 every row goes.
     */
    public void deleteOldMessages(int savedMessages) {
        long messaggiCount = getTableCount("Messaggio");
        // delete News if > savedMessages
        if (messaggiCount > savedMessages) {
            db.execSQL("DELETE FROM Messaggio WHERE _id IN (SELECT _id FROM Messaggio ORDER BY _id ASC LIMIT "
                    + (messaggiCount - savedMessages) + ")");
        }
    }

    public String getLastMessageIfUnreaded(boolean setReaded) {
        String[] nextMessage = getLastMessageWithTitleIfUnreaded(setReaded);
        // Returns only the text, or null when the newest message is missing or already read.
        return nextMessage == null || nextMessage.length <= 1 ? null : nextMessage[1];
    }

    /**
     * Walks Messaggio from newest to oldest and marks each message it returns as read. While the
     * list is empty, an unread tournament result is added, a read one ends the scan, and the first
     * match-finished or tournament-start message ends the scan, being added if unread. After that
     * only match-finished messages count, and the first one ends the scan. Example, newest first:
     * unread market id 5, unread match ids 4 and 3; the result is match 4 then market 5, and id 3
     * stays unread.
     */
    public List<Map.Entry<String, String>> getLastMessageResult() {
        List<Map.Entry<String, String>> resultMessage = new ArrayList<>();
        // null means no market message seen yet, an entry with null key means the newest market
        // message was already read, which also hides older ones, and a full entry is appended at
        // the end.
        AbstractMap.SimpleEntry<String, String> transfertMarket = null;
        boolean setFirstMessage = false;
        Cursor rs = null;
        boolean setReaded;
        try {
            // Title is NOT NULL in the schema; the String switch below would throw on null.
            rs = selectTable("Messaggio", new String[]{"Title", "Text", "_id", "Readed"}, null, "_id DESC");
            if (rs.getCount() > 0) {
                do {
                    String title = rs.getString(rs.getColumnIndex("Title"));
                    String text = rs.getString(rs.getColumnIndex("Text"));
                    int messageID = rs.getInt(rs.getColumnIndex("_id"));
                    boolean readed = rs.getInt(rs.getColumnIndex("Readed")) == 1;
                    // Reset for each row so only rows added in this pass are marked read.
                    setReaded = false;

                    // if it's the first In List
                    if (resultMessage.size() == 0) {
                        // unreaded tournament and match messages are added to the list,
                        // the newest transfert market message is kept aside and added at the end
                        switch (title) {
                            case MSG_TOURN_WINNER_KEY:
                            case MSG_TOURN_FINISHED_KEY:
                                // on tournament Result add it to the start
                                if (!readed) {
                                    resultMessage.add(new AbstractMap.SimpleEntry<>(title, text));
                                    setReaded = true;
                                } else
                                    setFirstMessage = true;
                                break;
                            case MSG_MATCH_FINISHED_KEY:
                            case MSG_TOURN_STARTED_KEY:
                                // on tournament start add it to the start
                                setFirstMessage = true;
                                if (!readed) {
                                    resultMessage.add(new AbstractMap.SimpleEntry<>(title, text));
                                    setReaded = true;
                                    setFirstMessage = true;
                                }
                                break;
                            case MSG_TRF_MARKT_OPEN:
                            case MSG_TRF_MARKT_CLOSED:
                            case MSG_TRF_MARKT_PAUSED:
                                // on market message, keep it aside to add it at the end
                                if (transfertMarket == null) {
                                    if (!readed) {
                                        transfertMarket = new AbstractMap.SimpleEntry<>(title, text);
                                        setReaded = true;
                                    } else
                                        transfertMarket = new AbstractMap.SimpleEntry<>(null, null);
                                }
                                break;
                        }
                    } else if (title.equals(MSG_MATCH_FINISHED_KEY)) {
                        // a following match result is added to pos 0
                        if (!readed) {
                            // Index 0 puts this older match result ahead of the entry already in
                            // the list.
                            resultMessage.add(0, new AbstractMap.SimpleEntry<>(title, text));
                            setReaded = true;
                        }
                        setFirstMessage = true;
                    }
                    // Marks this row read at once, before the scan moves on.
                    if (setReaded)
                        db.execSQL("UPDATE Messaggio SET Readed = 1 WHERE _id = " + messageID);
                }
                while (rs.moveToNext() && !setFirstMessage);
            }
        } finally {
            closeCursor(rs);
        }

        // Appended last, and only when the newest market message was unread.
        if (transfertMarket != null && transfertMarket.getKey() != null)
            resultMessage.add(transfertMarket);

        return resultMessage;
    }

    /**
     * Looks only at the newest row: returns null when the table is empty or that row is read,
     * otherwise {title, text}. With setReaded true the row is marked read, so a second call
     * returns null.
     */
    public String[] getLastMessageWithTitleIfUnreaded(boolean setReaded) {
        Cursor rs = null;
        try {
            rs = selectTable("Messaggio", new String[]{"Title", "Text", "_id", "Readed"}, null, "_id DESC");
            if (rs.getCount() <= 0) return null;
            String title = rs.getString(rs.getColumnIndex("Title"));
            String text = rs.getString(rs.getColumnIndex("Text"));
            int messageID = rs.getInt(rs.getColumnIndex("_id"));
            boolean readed = rs.getInt(rs.getColumnIndex("Readed")) == 1;

            if (!readed) {
                if (setReaded) db.execSQL("UPDATE Messaggio SET Readed = 1 WHERE _id = " + messageID);
            } else
                return null;
            return new String[]{title, text};
        } finally {
            closeCursor(rs);
        }
    }

    /**
     * Returns, rather than throws, the reason the user cannot play, or null when play can go on. A
     * team owner gets TournamentNotStartedException while no Giocatore row belongs to the team,
     * and null once one does. A user without a team gets TeamNotRegisteredException while
     * Calendario is empty, and TournamentAlreadyStartedException otherwise.
     */
    public Exception checkUserDataIntegrity(String user) {
        Integer squadraID = null;
        Cursor rs = null;
        try {
            // check if Team
            rs = selectTable("Squadra", new String[]{"_id"}, "Owner = " + DatabaseUtils.sqlEscapeString(String.valueOf(user)), null);
            if (rs.getCount() > 0) {
                // Only the first team matching the owner is used.
                squadraID = rs.getInt(rs.getColumnIndex("_id"));
            }
        } finally {
            closeCursor(rs);
        }
        // if team
        if (squadraID != null) {
            try {
                // check if tournament started
                rs = selectTable(Giocatore.TABLE_NAME, new String[]{Giocatore._ID},
                        Giocatore.PARENT_ID + " = " + squadraID + " AND " + Giocatore.PARENT_TYPE + " = 'Squadra'", Giocatore._ID);

                if (rs.getCount() == 0) {
                    // Prefers the newest unread message and marks it read, so it is shown once and
                    // later calls fall back to the resource string.
                    String messaggio = getLastMessageIfUnreaded(true);
                    if (messaggio == null) {
                        messaggio = context.getString(R.string.torneo_non_iniziato);
                    }
                    return new TournamentNotStartedException(messaggio);
                }

            } finally {
                closeCursor(rs);
            }
            return null;
        }

        // check if Squadra registrata
        long calendarioCount = getTableCount("Calendario");
        if (calendarioCount == 0) {
            String messaggio = getLastMessageIfUnreaded(true);
            if (messaggio == null) {
                messaggio = context.getString(R.string.registra_squadra);
            }
            return new TeamNotRegisteredException(messaggio);
        }

        return new TournamentAlreadyStartedException(context.getString(R.string.torneo_in_corso));
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every data table is dropped but LoginInfo is kept, so the stored login survives the
        // rebuild.
        if (database != null) {
            database.execSQL("DROP TABLE IF EXISTS " + Giocatore.TABLE_NAME);
            database.execSQL("DROP TABLE IF EXISTS Squadra");
            database.execSQL("DROP TABLE IF EXISTS Classifica");
            database.execSQL("DROP TABLE IF EXISTS Calendario");
            database.execSQL("DROP TABLE IF EXISTS GiocatoriDB");
            database.execSQL("DROP TABLE IF EXISTS " + Formazione.TABLE_NAME);
            database.execSQL("DROP TABLE IF EXISTS Messaggio");
            database.execSQL("DROP TABLE IF EXISTS GuestBook");
            database.execSQL("DROP TABLE IF EXISTS User");
            database.execSQL("DROP TABLE IF EXISTS Asta");
            database.execSQL("DROP TABLE IF EXISTS Albo");

            onCreate(database);
        }
    }
}
