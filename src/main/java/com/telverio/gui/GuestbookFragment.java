/*
 * Shows a guestbook chat: it loads the local GuestBook table into a sticky-header list grouped by
 * day, and sends new messages through a ClientTask. onCreateView has to run first, because it
 * creates values, the adapter and the view fields that refreshData, the send button and
 * onReceiveData all use. A send adds an IN_PROGRESS row to the list straight away and sets
 * sendMessage. onReceiveData then stops the pull spinner, marks that last row ERROR when the
 * result is non-null, and clears the flag. An adapter observer scrolls to the last row after every
 * data change.
 */
package com.telverio.gui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telverio.CustomApplication;
import com.telverio.adapters.GuestBookAdapter;
import com.telverio.adapters.GuestbookColumns;
import com.telverio.business.Utils;
import com.telverio.connector.ClientTask;
import com.telverio.connector.OnDataSendToActivity;
import com.telverio.database.GuestBook;
import com.telverio.matiasma.gui.R;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class GuestbookFragment extends BaseFragment {
	
	private StickyListHeadersListView stickyList;
	private TextView empty;
	private ArrayList<GuestbookColumns> values;
	private GuestBookAdapter mAdapter;
	private OnDataSendToActivity callBack;
	private ImageButton btnSend;
	private EditText txtMessage;
	private boolean sendMessage;
	private SwipyRefreshLayout swipeLayoutBottom;
	
	/**
	 * The pattern reads exactly 19 characters of date and time followed by a zone, which is the
	 * string refreshData builds. The instance is static and shared by every fragment.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sszzz");
	
	@Override
	public void refreshData() {
		// values stays null until onCreateView has run, so a refresh before that does nothing.
		if (this.values != null) {
			this.values.clear();
			
			Cursor dbCursor = null;
			try {
				dbCursor = db.selectTable("GuestBook", GuestBook.COLUMNS, null, "_id ASC");
				
				// The do/while reads the current row before it moves the cursor, so it runs only
				// when the table has at least one row.
				if (dbCursor.getCount() > 0) {
					
					// dateGroup starts at 0 and the group calendar starts at the epoch, so the
					// first real date opens group 1. Rows from two entries on one day and one on
					// the next get groups 1, 1, 2. Leading rows that fall back to the epoch keep
					// group 0.
					int dateGroup = 0;
					
					Calendar calDateGroup = Calendar.getInstance();
					calDateGroup.setTime(new Date(0));
					
					Calendar rowDateCalendar = Calendar.getInstance();
					
					do {
						String ownerString = dbCursor.getString(dbCursor.getColumnIndex("Owner"));
						// Capitalises the first letter and lowercases the rest, so "mARIO" becomes
						// "Mario".
						String ownerStringUpper = Character.toUpperCase(ownerString.charAt(0)) + ownerString.toLowerCase().substring(1);
						
						String message = dbCursor.getString(dbCursor.getColumnIndex("Commento"));
						
						Date rowDate;
						try {
							// keep date and time up to the seconds, then append the timezone offset
							String dateRaw = dbCursor.getString(dbCursor.getColumnIndex("Data"));
							// Keeps the first 19 characters (date, 'T', time to the seconds) and
							// the zone from '+' onward, dropping anything between them. Without a
							// '+', indexOf gives -1 and substring throws, so the row gets the
							// epoch date.
							String date = dateRaw.substring(0, 19) + dateRaw.substring(dateRaw.indexOf("+"));
							rowDate = dateFormat.parse(date);
							
						} catch (ParseException | IndexOutOfBoundsException e) {
							rowDate = new Date(0);
						}
						
						rowDateCalendar.setTime(rowDate);
						
						// Both day-of-year and year are compared, because the same day-of-year
						// comes back every year.
						if (calDateGroup.get(Calendar.DAY_OF_YEAR) != rowDateCalendar.get(Calendar.DAY_OF_YEAR) || calDateGroup.get(Calendar.YEAR) != rowDateCalendar.get(Calendar.YEAR)) {
							dateGroup++;
							calDateGroup.setTime(rowDate);
						}
						
						// The flag is true when the owner is not the logged-in user (case
						// ignored). Rows read from the database are always SENT.
						values.add(new GuestbookColumns(ownerStringUpper, rowDate, message, user.compareToIgnoreCase(ownerStringUpper) != 0, dateGroup, GuestbookColumns.MessageStatus.SENT));
					} while (dbCursor.moveToNext());
				}
			} finally {
				db.closeCursor(dbCursor);
			}
			
			// notifyDataSetChanged also fires the observer below, which scrolls to the newest row.
			empty.setText(values.size() == 0 ? getString(R.string.guestbook_empty) : null);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		View v = super.onCreateView(inflater, container, savedInstance);

		stickyList = (StickyListHeadersListView) v.findViewById(R.id.list);
		
		ArrayList<String> ownerList = new ArrayList<>();
		
		Cursor dbCursor = null;
		try {
			// The team owners are lowercased before they reach the adapter.
			dbCursor = db.selectTable("Squadra", new String[] {"Owner"}, null, "Owner");

			if (dbCursor.getCount() > 0) {
				do {
					ownerList.add(dbCursor.getString(dbCursor.getColumnIndex("Owner")).toLowerCase());
				} while (dbCursor.moveToNext());
			}
		} finally {
			db.closeCursor(dbCursor);
		}
		
		values = new ArrayList<>();
		mAdapter = new GuestBookAdapter(getActivity(), values, ownerList);

		stickyList.setAreHeadersSticky(true);
		stickyList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

		mAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				// Jumps to the last row on every change. On an empty list the position is -1.
				stickyList.setSelection(mAdapter.getCount() - 1);
			}
		});

		callBack = this;
		btnSend = (ImageButton) v.findViewById(R.id.btnSend);
		txtMessage = (EditText) v.findViewById(R.id.txtMessage);

		TextWatcher watcher = new TextWatcher() {

			public void afterTextChanged(Editable s) {
				// Send is enabled only when the text has a non-whitespace character.
				setBtnSendEnabled(txtMessage.getText().toString().trim().length() > 0);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		};
		
		txtMessage.addTextChangedListener(watcher);
		// Setting the text fires the watcher, so the button starts disabled.
		txtMessage.setText("");

		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A send is ignored while any ClientTask is still running.
				if (txtMessage.getText().toString().trim().length() > 0 && !ClientTask.isRunning()) {
					String message = txtMessage.getText().toString().trim();
					ClientTask ct = new ClientTask(server, CustomApplication.SOCKET_REQUEST_TIMEOUT, callBack, getActivity(), db);
					ct.sendAndReceiveData(user, password, Utils.getUserTeam(user, db), -1, null, null, null, message);
					ct.execute();

					// The local row uses the device's current time. It continues the last row's
					// group and adds one when the day or year differs: a last row in group 3 from
					// yesterday makes this group 4. An empty list gives group 0.
					Calendar rowDateCalendar = Calendar.getInstance();
					int dateGroup = 0;

					if (values.size() > 0) {
						Calendar rowDateCalendarSave = Calendar.getInstance();
						rowDateCalendarSave.setTime(values.get(values.size() - 1).getData());

						dateGroup = values.get(values.size() - 1).getDateGroup();
						if (rowDateCalendar.get(Calendar.DAY_OF_YEAR) != rowDateCalendarSave.get(Calendar.DAY_OF_YEAR) || rowDateCalendar.get(Calendar.YEAR) != rowDateCalendarSave.get(Calendar.YEAR))
							dateGroup++;
					}

					// The user name is stored as typed, not capitalised the way refreshData does.
					// The flag is false because the message is the user's own.
					values.add(new GuestbookColumns(user, rowDateCalendar.getTime(), message, false, dateGroup, GuestbookColumns.MessageStatus.IN_PROGRESS));
					mAdapter.notifyDataSetChanged();
					// Tells onReceiveData that the next result answers this send.
					sendMessage = true;
					txtMessage.setText(null);
					setBtnSendEnabled(false);
				}
			}
		});

		View footer = new View(getContext());
		// An empty 25dp footer keeps the last message clear of the bottom edge.
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, CustomApplication.dpToPixel(25)));
		stickyList.addFooterView(footer);
		
		empty = (TextView) v.findViewById(R.id.empty);
		stickyList.setEmptyView(empty);
		stickyList.setAdapter(mAdapter);

		sendMessage = false;

		swipeLayoutBottom = (SwipyRefreshLayout) v.findViewById(R.id.refresh_layout_bottom);
		
		swipeLayoutBottom.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
               // A pull is accepted only when no task is running; otherwise the spinner is stopped
               // at once.
               if (!ClientTask.isRunning()) {
            	   readData();
               }
               else
            	   swipeLayoutBottom.setRefreshing(false);
            }
        });
		
		stickyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
				// the footer spacer has no message behind it
				if (position < 0 || position >= values.size())
					return false;
				GuestbookColumns gc = values.get(position);
				ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		        ClipData clip = ClipData.newPlainText(getContext().getString(R.string.guestbook_copy_clipboard), gc.getCommento());
		        clipboard.setPrimaryClip(clip);
		        CustomApplication.getInstance().showSnackbar(getActivity(), getActivity().getString(R.string.guestbook_copy_clipboard));
	            
				return true;
			}
        });
		
		return v;
	}

	private void setBtnSendEnabled(boolean enable) {
		btnSend.setEnabled(enable);
		
		// Below Android M the button is also faded: alpha 0.6 when enabled and 0.2 when disabled.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			btnSend.setAlpha(enable ? 0.6f : 0.2f);
	}
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
	}

	@Override
	public void onReceiveData(Object ob) {
		if (swipeLayoutBottom.isRefreshing())
			swipeLayoutBottom.setRefreshing(false);
		
		// Re-enables Send based on whatever text the user typed while the task ran.
		setBtnSendEnabled(txtMessage.getText().toString().trim().length() > 0);

		if (ob == null && sendMessage)
			CustomApplication.getInstance().closeSnackbar();

		// A non-null result after a send marks the last row, the IN_PROGRESS one added by the
		// click, as ERROR.
		if (ob != null && sendMessage && values.size() > 0) {
			values.get(values.size() - 1).setMessageStatus(GuestbookColumns.MessageStatus.ERROR);

			mAdapter.notifyDataSetChanged();
		}

		// The flag is cleared before the base class handles the result, so a later refresh is not
		// taken for a send.
		sendMessage = false;
		
		super.onReceiveData(ob);
	}
	
	@Override
	public int getLayout() {
		return R.layout.fragment_guestbook;
	}

	/**
	 * Returns the live list backing the adapter. Changes to it need notifyDataSetChanged to appear
	 * on screen.
	 */
	public ArrayList<GuestbookColumns> getValues() {
		return values;
	}
	
}
