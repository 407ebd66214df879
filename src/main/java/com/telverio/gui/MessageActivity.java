/*
 * Shows the stored messages newest first and marks them read after the user has seen them on
 * screen. refreshData loads every Messaggio row into the list behind the adapter. The scroll
 * listener queues the positions of unread rows that are on screen and restarts a three-second
 * timer on each scroll event. When that timer fires, or when the activity pauses or stops,
 * ReadMessagesTask writes all queued ids as read in one UPDATE and redraws the list. The queue of
 * positions is shared between the listener and the task, and both use it only under its own lock.
 */
package com.telverio.gui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.telverio.adapters.MessageAdapter;
import com.telverio.adapters.MessageColumns;
import com.telverio.database.Messaggio;
import com.telverio.matiasma.gui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MessageActivity extends BaseActivity
{
	private ListView listView;
	private TextView empty;
	private ArrayList<MessageColumns> values;
	private MessageAdapter mAdapter;

	private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sszzz");

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		if( getSupportActionBar() != null )
		{
			getSupportActionBar().setElevation(0);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		listView = (ListView) findViewById(R.id.list);
		empty = (TextView) findViewById(R.id.empty);
		empty.setText(getString(R.string.message_empty));
		listView.setEmptyView(empty);

		values = new ArrayList<>();
		mAdapter = new MessageAdapter(this, values);
		listView.setAdapter(mAdapter);

		toRefresh = new ArrayList<>();

		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				if( visibleItemCount > 0 )
				{
					// Each scroll event cancels the pending timer and starts a new one, so rows
					// are marked read only after three seconds without scrolling.
					reScheduleTimer(3000);

					// Visible positions are used directly as indexes into values; only unread rows
					// are queued, and each position at most once.
					for (int i = firstVisibleItem; i < (firstVisibleItem + visibleItemCount); i++)
					{
						if (!values.get(i).isReaded())
						{
							synchronized (toRefresh)
							{
								if (!toRefresh.contains(i))
									toRefresh.add(i);
							}
						}
					}
				}
			}
		});

		getWindow().setBackgroundDrawableResource(R.drawable.background);
		refreshData();
	}

	@Override
	public void refreshData()
	{
		if(values != null)
		{
			values.clear();
			Cursor cursor = null;

			try {
				cursor = db.selectTable("Messaggio", Messaggio.COLUMNS, null, null);
				if (cursor.getCount() > 0) {
					do {
						Integer id = cursor.getInt(cursor.getColumnIndex("_id"));
						String title = cursor.getString(cursor.getColumnIndex("Title"));
						String text = cursor.getString(cursor.getColumnIndex("Text"));
						String icon = cursor.getString(cursor.getColumnIndex("Icon"));
						Boolean readed = cursor.getInt(cursor.getColumnIndex("Readed")) == 1;
						Date date;
						try {
							String result = cursor.getString(cursor.getColumnIndex("Data"));
							String pattern = "+";

							// Keep date and time up to the seconds, then the timezone offset
							String timeZone = result.substring(result.indexOf(pattern));
							// Keeps the first 19 characters (the yyyy-MM-ddTHH:mm:ss part) and
							// appends everything from the first '+', so any text in between, such
							// as fractional seconds, is dropped; a value with no '+' or shorter
							// than 19 characters throws IndexOutOfBoundsException and, like a
							// parse failure, shows as the epoch instead of losing the message.
							result = result.substring(0, 19) + timeZone;

							date = dateFormat.parse(result);
						} catch (ParseException | IndexOutOfBoundsException ex) {
							date = new Date(0);
						}

						// Inserting at index 0 reverses the cursor order, so the last row read
						// ends up at the top of the list.
						values.add(0, new MessageColumns(id, title, text, icon, date, readed));
					} while (cursor.moveToNext());
				}
			} finally {
				// The cursor is closed even when reading a row throws.
				db.closeCursor(cursor);
			}

			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch( item.getItemId() )
		{
			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		// Flushes the queued read marks before leaving the screen; when onStop repeats this, the
		// queue is already empty and nothing is written.
		stopTimer();
		super.onPause();
	}

	@Override
	public void onStop(){
		stopTimer();
		super.onStop();
	}

	private Timer timer;
	private TimerTask task;
	private ArrayList<Integer> toRefresh;

	private void stopTimer() {
		if( timer != null ) {
			timer.cancel();
			// Runs the task at once instead of after the delay, though its work is still posted to
			// the UI thread; nothing is flushed if no scroll ever created a timer.
			new ReadMessagesTask().run();
		}
	}

	private void reScheduleTimer(long delay) {
		if (timer != null) timer.cancel();

		timer = new Timer();
		task = new ReadMessagesTask();
		timer.schedule(task, delay);
	}

	/**
	 * For example, queued rows with ids 4 and 9 build "4, 9" and run WHERE _id IN (4, 9); the rows
	 * are also flagged read in memory, so onScroll stops queueing them.
	 */
	private class ReadMessagesTask extends TimerTask {
		@Override
		public void run() {
			MessageActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String listToUp = "";

					synchronized (toRefresh)
					{
						if (toRefresh.size() > 0)
						{
							for (int k : toRefresh)
							{
								MessageColumns m = values.get(k);

								if (!listToUp.equals(""))
									listToUp += ", ";

								listToUp += m.getId();
								m.setReaded(true);
							}

							// Clearing the queue stops the same positions from being written again
							// on the next run.
							toRefresh.clear();
						}
					}

					if(!listToUp.equals("")) {
						db.execSQL("UPDATE Messaggio SET Readed = 1 WHERE _id IN (" + listToUp + ")");
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
}
