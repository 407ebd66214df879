/*
 * Runs one exchange with the game server on a background thread and loads the reply into the local
 * database. sendAndReceiveData must be called before execute, because it builds the request text
 * and stores the owner and password that doInBackground relies on. doInBackground first posts the
 * credentials as JSON to get the user's port. It then opens a socket to that port, sends the
 * gzip-compressed request and reads back a compressed reply, which XMLHandler imports. The
 * resulting exception, or whatever the integrity check returns, is handed to the callback on the
 * UI thread, and the static isRunning flag marks the task from onPreExecute until onPostExecute.
 */
package com.telverio.connector;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.telverio.CustomApplication;
import com.telverio.adapters.FormazioneColumns;
import com.telverio.adapters.MercatoColumns;
import com.telverio.business.GZip;
import com.telverio.business.Network;
import com.telverio.business.XMLHandler;
import com.telverio.database.DatabaseHelper;
import com.telverio.exceptions.LoginFailedException;
import com.telverio.exceptions.ServerOfflineException;
import com.telverio.exceptions.UserNotLeagueRegisteredException;
import com.telverio.matiasma.gui.R;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientTask extends AsyncTask<Void, Void, Exception> {

	private int port = 500;

	/**
	 * Static, so it is shared by every instance and reports whether any task is between
	 * onPreExecute and onPostExecute.
	 */
	private static boolean isRunning = false;

	public static boolean isRunning() {
		return isRunning;
	}

	private OnDataSendToActivity callBackActivity;
	private String addr;
	private Context context;
	private DatabaseHelper db;
	private int timeout;
	private String request;
	private String owner;
	private String password;

	public ClientTask(String serverAdd, int timeout, OnDataSendToActivity callBackActivity, Context context, DatabaseHelper db) {
		super();
		// For "srv:7000" the host becomes "srv" and the port 7000, and text after a second colon
		// is dropped. A port part that is not an integer leaves the default port in place.
		if (serverAdd.contains(":")) {
			String[] splittedString = serverAdd.split(":");
			serverAdd = splittedString[0].trim();
			try {
				this.port = Integer.parseInt(splittedString[1].trim());
			} catch (NumberFormatException nfe) {
				// DO Nothing
			}
		}
		this.addr = serverAdd;
		this.timeout = timeout;
		this.callBackActivity = callBackActivity;
		this.context = context;
		this.db = db;
		this.owner = null;
		this.password = null;
	}

	public void sendAndReceiveData(String owner, String password, String nomeSquadra, int maglia, String modulo, List<FormazioneColumns> formazione, MercatoColumns asta, String message) {
		// Only one request kind is built, in this order of precedence: a lineup, then a market
		// bid, then a guestbook message, then a team registration when maglia is zero or more, and
		// otherwise a plain data read.
		if (formazione != null) {
			request = RequestTemplate.SEND_TEAM.replace(RequestTemplate.NOMESQUADRA, nomeSquadra).replace(RequestTemplate.MODULO, modulo);
			String TEMPLATE_NOME_GIOCATORE = RequestTemplate.G1_NOME;
			String TEMPLATE_RUOLO_GIOCATORE = RequestTemplate.G1_RUOLO;
			String tempReq;
			for (int i = 0; i < formazione.size(); i++) {
				FormazioneColumns entry = formazione.get(i);
				// The "1" in each placeholder template is replaced by the 1-based position, so the
				// entry at index 1 fills the position-2 name and role placeholders. A null name
				// becomes empty, but getRuolo must not be null.
				tempReq = request.replace(TEMPLATE_NOME_GIOCATORE.replace("1", String.valueOf(i + 1)), entry.getNome() != null ? entry.getNome() : "");
				tempReq = tempReq.replace(TEMPLATE_RUOLO_GIOCATORE.replace("1", String.valueOf(i + 1)), entry.getRuolo().toString());
				request = tempReq;
			}
		} else if (asta != null) {
			request = RequestTemplate.SEND_MERCATO.replace(RequestTemplate.NOMESQUADRA, nomeSquadra).replace(RequestTemplate.GIOCATORE, asta.getNome())
					.replace(RequestTemplate.OFFERTA, String.valueOf(asta.getOffertaCrediti()));
		} else if (message != null) {
			request = RequestTemplate.SEND_GUESTBOOK.replace(RequestTemplate.NOMESQUADRA, nomeSquadra).replace(RequestTemplate.COMMENTO, message);
		} else if (maglia > -1) {
			request = RequestTemplate.REGISTER_TEAM.replace(RequestTemplate.NOMESQUADRA, nomeSquadra).replace(RequestTemplate.MAGLIA, String.valueOf(maglia));
		} else {
			request = RequestTemplate.READ_DATA;
		}
		// Credentials and the schema version are substituted after every branch.
		request = request.replace(RequestTemplate.USERNAME, owner).replace(RequestTemplate.PASSWORD, password)
				.replace(RequestTemplate.SCHEMA_VERSION, String.valueOf(4));
		// Kept for checkUser, which doInBackground calls before using the request.
		this.owner = owner;
		this.password = password;
	}

	@Override
	protected Exception doInBackground(Void... args) {
		Socket socket = null;
		String response;
		int port;

		try {
			SystemClock.sleep(500);
			// ***** 1st connection to get user port data (and check if user is enabled) ******************
			port = checkUser(owner, password);
		} catch (final Exception e) {
			return e;
		}

		try {
			// ***** 2nd connection to get READ/UPDATE data ******************
			socket = new Socket();

			try {
				socket.connect((new InetSocketAddress(addr, port)), this.timeout);
			} catch (SocketTimeoutException ste) {
				// A timed-out connect is retried once, and only when the device reports a network.
				// If the device is offline the socket stays unconnected, getOutputStream throws an
				// IOException, and the no-connection message is returned.
				if (IsOnline(context)) {
					socket = new Socket();
					socket.connect((new InetSocketAddress(addr, port)), this.timeout);
				}
			}
			Network.sendBytes(GZip.compress(request), socket.getOutputStream());

			// A reply that does not arrive within SOCKET_REQUEST_TIMEOUT is treated like a network
			// failure and handled by the IOException catch.
			if (!Network.dataAvailable(socket.getInputStream(), CustomApplication.SOCKET_REQUEST_TIMEOUT)) {
				throw new SocketTimeoutException();
			}
			byte[] buffer = Network.receiveBytes(socket.getInputStream());
			response = GZip.decompress(buffer);
			// Clear message table e conserva solo gli ultimi 50 messaggi. Aggiunge solo i nuovi messaggi in coda	
			// All of this runs in one transaction with the import, so a reply that fails to parse leaves the old data.
			SQLiteDatabase data = db.getWritableDatabase();
			data.beginTransaction();
			long currentMessages;
			try {
				db.clearTables();
				db.deleteOldMessages(50);
				// The count is taken after old messages are trimmed and before parsing, so the
				// comparison below detects messages added by this reply.
				currentMessages = db.getTableCount("Messaggio");
				XMLHandler xmlHandler = new XMLHandler();
				xmlHandler.parse(response, db);
				data.setTransactionSuccessful();
			} finally {
				data.endTransaction();
			}

			// No User row but new messages means the server refused the data. For example, 50
			// messages before and 51 after with zero users gives a LoginFailedException carrying
			// the last unread message.
			if (db.getTableCount("User") == 0 && currentMessages != db.getTableCount("Messaggio")) {
				String lastMess = db.getLastMessageIfUnreaded(true);
				return new LoginFailedException(lastMess);
			}
			return db.checkUserDataIntegrity(this.owner);

		} catch (InterruptedException | IOException ex) {
			// The message depends on whether the device itself has a network, which tells a
			// missing connection apart from an unreachable server.
			if (!IsOnline(context))
				return new ServerOfflineException(context.getString(R.string.no_internet_connection));
			return new ServerOfflineException(context.getString(R.string.server_offline));
		} catch (final Exception e) {
			return e;
		} finally {
			// Only a connected socket is closed, and errors while closing are ignored.
			if (socket != null && socket.isConnected()) {
				try {
					socket.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Returns the port for the second connection. It throws LoginFailedException when the server
	 * does not accept the user, UserNotLeagueRegisteredException when it accepts the user with
	 * port 0, and ServerOfflineException for transport errors or a malformed reply.
	 */
	private int checkUser(String owner, String password) throws UserNotLeagueRegisteredException, LoginFailedException, ServerOfflineException
	{
		String serverAddr = "http://" + context.getString(R.string.server_address) + "/checkUser";
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("user", owner);
			jsonRequest.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The app's one RequestQueue.
		RequestQueue queue = CustomApplication.getRequestQueue();
		RequestFuture<JSONObject> future = RequestFuture.newFuture();
		JsonObjectRequest jsObjRequest = new JsonObjectRequest
				(Request.Method.POST, serverAddr, jsonRequest, future, future);
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(CustomApplication.JSON_REQUEST_TIMEOUT, CustomApplication.JSON_REQUEST_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsObjRequest);
		try {
			// Blocks until Volley delivers the response, which is acceptable because this runs
			// inside doInBackground and not on the main thread.
			JSONObject response = future.get();
			try {
				boolean result = response.getBoolean("Result");
				if (result) {
					JSONObject data = response.getJSONObject("Data");
					boolean accepted = data.getBoolean("Accepted");
					int port = data.getInt("Port");
					int notificationType = data.getInt("NotificationType");
					String message = data.getString("Description");
					if (accepted) {
						// The notification type is saved whenever the user is accepted, even if
						// the port check then fails.
						SharedPreferences settings = CustomApplication.getContext().getSharedPreferences(CustomApplication.PREFS_NAME, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt("NotificationType", notificationType);
						editor.apply();
						if (port == 0) {
							throw new UserNotLeagueRegisteredException(message);
						}
					} else
						throw new LoginFailedException(message);
					return port;
				} else
					throw new JSONException("No user data");
			}
			catch (JSONException je)
			{
				je.printStackTrace();
				throw new ServerOfflineException(context.getString(R.string.user_request_ko));
			}
		}
		catch (InterruptedException | ExecutionException e)
		{
			e.printStackTrace();
			if (!IsOnline(context))
				throw new ServerOfflineException(context.getString(R.string.no_internet_connection));
			throw new ServerOfflineException(context.getString(R.string.user_request_ko));
		}
	}

	public static boolean IsOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A null active network counts as offline, and a connection still being set up counts as
		// online.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	@Override
	protected void onPreExecute() {
		isRunning = true;
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(final Exception result) {
		isRunning = false;
		super.onPostExecute(result);
		// Runs on the UI thread and passes doInBackground's return value unchanged to the
		// callback.
		callBackActivity.onReceiveData(result);
	}
}
