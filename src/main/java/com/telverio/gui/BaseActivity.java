/*
 * Serves as a base for activities: it loads the saved login from the LoginInfo table when created,
 * and it shares a progress dialog and server-callback handling. onCreate opens the DatabaseHelper
 * and copies the server, user, password and both flags from the cursor into protected fields,
 * which keep their defaults when the table is empty. Subclasses implement refreshData, and
 * onReceiveData cancels all of the app's notifications when a null result arrives.
 * showProgressDialog and closeProgressDialog are used as a pair around a request, and
 * setImageOnActionBar places a small image as the action bar's custom view.
 */
package com.telverio.gui;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.telverio.connector.OnDataSendToActivity;
import com.telverio.database.DatabaseHelper;
import com.telverio.database.LoginInfo;
import com.telverio.matiasma.gui.R;

public abstract class BaseActivity extends AppCompatActivity implements
		OnDataSendToActivity {
	private ProgressDialog progress;

	public abstract void refreshData();

	protected DatabaseHelper db;

	protected String server = "";

	protected String user = "";

	protected String password = "";

	protected Boolean logged = false;

	/**
	 * Without a stored row, logged stays false and stayConnected stays true.
	 */
	protected Boolean stayConnected = true;

	protected final BaseActivity mCurrentActivity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = new DatabaseHelper(this);
		Cursor cur = null;
		try {
			cur = db.selectTable(LoginInfo.TABLE_NAME, LoginInfo.COLUMNS, null,
					null);
			if (cur.getCount() > 0) {
				server = cur.getString(cur.getColumnIndex(LoginInfo.SERVER));
				user = cur.getString(cur.getColumnIndex(LoginInfo.NOME));
				password = cur.getString(cur
						.getColumnIndex(LoginInfo.PASSWORD));
				// Each flag is true only when stored as 1; any other integer reads as false.
				logged = cur.getInt(cur.getColumnIndex(LoginInfo.LOGGED)) == 1;
				stayConnected = cur
						.getInt(cur.getColumnIndex(LoginInfo.STAY_CONNECTED)) == 1;
			}
		} finally {
			db.closeCursor(cur);
		}
	}

	/**
	 * Call closeProgressDialog before showing another dialog, because each call replaces progress
	 * and only the newest dialog can be closed.
	 */
	public void showProgressDialog(String message) {
		// From Lollipop onward the dialog uses ProgressDialogStyle; below that it uses the default
		// theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			progress = new ProgressDialog(this, R.style.ProgressDialogStyle);
		else
			progress = new ProgressDialog(this);
		progress.setMessage(message);
		// The dialog cannot be cancelled by the back key or by an outside touch, so only
		// closeProgressDialog removes it.
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		progress.show();
	}

	public void closeProgressDialog() {
		// Does nothing when no dialog exists or the dialog is already hidden, and any
		// RuntimeException from dismiss is swallowed.
		if (progress != null && progress.isShowing())
			try {
				progress.dismiss();
			} catch (RuntimeException e) {
			}

	}

	@Override
	public void onReceiveData(Object object) {
		// Only a null result cancels notifications; any other object is ignored at this level.
		if (object == null) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancelAll();
		}
	}

	/**
	 * Nothing happens without a support action bar. gravity is combined with CENTER_VERTICAL, and
	 * the image is sized 16 by 16 pixels through its layout params.
	 */
	public void setImageOnActionBar(int resId, int gravity, int rightMargin, int leftMargin)
	{
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
		{
			// Set options to display a custom view on the action bar.
			actionBar.setDisplayOptions(
					actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
			ImageView mCustomView = new ImageView(actionBar.getThemedContext());

			// Apply the custom view layout params
			mCustomView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mCustomView.setImageResource(resId);
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(
					16,
					16,
					gravity | Gravity.CENTER_VERTICAL);
			params.rightMargin = rightMargin;
			params.leftMargin = leftMargin;
			mCustomView.setLayoutParams(params);

			actionBar.setCustomView(mCustomView);
		}
	}
}
