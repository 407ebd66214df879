/*
 * Shows one team's lineup. onCreate takes the team name from the "team" extra and looks up its
 * owner and last-change date in Squadra. It then hosts a FormazioneFragment, passing the owner as
 * "customUser", and the action bar subtitle says when the lineup was changed. The export action
 * checks storage permission on releases before Android 13, then renders every row of the
 * fragment's list into one PNG under a team-name banner and saves it to the public Downloads
 * folder. When no Squadra row matches, no fragment is added, no subtitle is set, and export
 * reports failure.
 */
package com.telverio.gui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telverio.CustomApplication;
import com.telverio.adapters.FormazioneAdapter;
import com.telverio.adapters.FormazioneColumns;
import com.telverio.business.Utils;
import com.telverio.matiasma.gui.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FormazioneActivity extends BaseActivity {
	
	private String squadra;
	private ArrayList<FormazioneColumns> values;
	private StickyListHeadersListView stickyList;
	private FormazioneAdapter mAdapter;
	
	/**
	 * Request code that onRequestPermissionsResult matches to know the answer belongs to the
	 * export request.
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static final String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	/**
	 * Formats the export time stamp as year, month and day, an underscore, then hours, minutes and
	 * seconds, with no other separators. Both static formats are used here only from main-thread
	 * callbacks.
	 */
	private final static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
	/**
	 * The pattern has no fractional seconds, which is why onCreate cuts them out of the Data value
	 * before parsing.
	 */
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sszzz");
	
	public FormazioneActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_formazione);
		
		// The activity needs an extras bundle holding "team"; ClassificaFragment supplies it when
		// a standings row is tapped.
		squadra = getIntent().getExtras().getString("team");
		if (getSupportActionBar()!=null) {
			getSupportActionBar().setElevation(0);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(squadra);
		}
		
		// user and cal stay null when no row matches, which leaves the activity with no fragment
		// and no subtitle.
		String user = null;
		Calendar cal = null;
		@SuppressLint("Range") Cursor cursor = null;
		try {
			// Quotes in the team name are doubled for the SQL literal
			cursor = db.selectTable("Squadra", new String[] {"Owner", "Data"}, "Nome = '"+String.valueOf(squadra).replace("'", "''")+"'", null);
			if(cursor.getCount()>0) {
				user = cursor.getString(cursor.getColumnIndex("Owner"));
				
				try {
					String dateTime = cursor.getString(cursor.getColumnIndex("Data"));
					// The first 19 characters keep the date and time up to the seconds. Anything
					// between them and the '+' is dropped, so "YYYY-MM-DDThh:mm:ss.fff+01:00"
					// becomes "YYYY-MM-DDThh:mm:ss+01:00". Without a '+' no date is shown.
					Date date = dateFormat.parse(dateTime.substring(0, 19)+dateTime.substring(dateTime.indexOf("+")));
					if (date!=null) {
						cal = Calendar.getInstance();
				        cal.setTime(date);
					}
				} catch (ParseException | IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				
				// The owner found above goes to the fragment under "customUser" as its only
				// argument.
				Bundle bundle = new Bundle();
				bundle.putString("customUser", user);
				FormazioneFragment fragment = new FormazioneFragment();
				fragment.setArguments(bundle);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.fragment_container, fragment);
				transaction.commit();
			}
		} finally {
			db.closeCursor(cursor);
		}
		// A time at or before the epoch is treated like a failed parse, and no subtitle is shown.
		if ((getSupportActionBar()!=null)&&(cal!=null)&&(cal.getTimeInMillis()>0)) {
			SimpleDateFormat shf = new SimpleDateFormat("HH:mm");
			String ora = shf.format(cal.getTime());
			String date = "";
			// If the time falls today, the label is the "today" string. If adding one day lands on
			// today, it is the "yesterday" string. Otherwise it is the "on" string with day and
			// short month, plus the year only when the year differs from the current one.
			if (DateUtils.isToday(cal.getTimeInMillis()))
				date = getString(R.string.formazione_modif_today);
			else if (DateUtils.isToday(cal.getTimeInMillis()+DateUtils.DAY_IN_MILLIS))
				date = getString(R.string.formazione_modif_yesterday);
			else {
				SimpleDateFormat datef;
				if(Calendar.getInstance().get(Calendar.YEAR) != cal.get(Calendar.YEAR))
					datef = new SimpleDateFormat("dd MMM yyyy");
				else
					datef = new SimpleDateFormat("dd MMM");
				date = getString(R.string.formazione_modif_on)+" "+datef.format(cal.getTime());
			}
			// The resource string combines the day label from above with the HH:mm time.
			String dateTime = getString(R.string.formazione_modif_date, date, ora);
			getSupportActionBar().setSubtitle(dateTime);
		}
		
		getWindow().setBackgroundDrawableResource(R.drawable.background);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		else if (id == R.id.formazione_action_esporta) {
			// From Android 13 (API 33) on, no storage permission is requested
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				exportTeam();
			} else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				exportTeam();
			} else {
				// The answer arrives asynchronously in onRequestPermissionsResult, which runs the
				// export if access is granted.
				ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
			}
	    	return true;
	    }
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_EXTERNAL_STORAGE:
				// Only the first result is checked. An empty array, which Android gives when the
				// request is interrupted, counts as denied.
				boolean granted = (grantResults.length>0) && (grantResults[0]==PackageManager.PERMISSION_GRANTED);
				if(granted) {
					exportTeam();
				}
				else {
					AlertDialog alert = new AlertDialog.Builder(this)
						.setTitle(getString(R.string.formazione_esporta_permission_title))
						.setMessage(getString(R.string.formazione_esporta_permission_denied))
						.setPositiveButton(getString(R.string.formazione_esporta_permission_close), new DialogInterface.OnClickListener()
							{
					 			@Override
					 			public void onClick(DialogInterface dialog, int which)
					 			{
					 				dialog.dismiss();  
					 			}
							}).create();
					alert.show();
					// The colour is set after show(), because the dialog's buttons only exist once
					// the dialog has been shown.
					alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Utils.getColor(FormazioneActivity.this, R.color.register_btn_cancel_delete_team));
				}
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.formazione_menu, menu);
		return true;
	}
	
	@SuppressLint("SimpleDateFormat")
	private void exportTeam() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.fragment_container);
		// No lineup is shown when the team has no row, so there is nothing to export
		if (fragment == null) {
			CustomApplication.getInstance().showSnackbar(FormazioneActivity.this, getString(R.string.formazione_esporta_ko));
			return;
		}
		// The fragment's layout has the same R.id.list sticky list. Its inner ListView and adapter
		// supply the rows to capture.
		StickyListHeadersListView table = (StickyListHeadersListView)fragment.getView().findViewById(R.id.list);
		ListView list = table.getWrappedList();
		Bitmap bm = getWholeListViewItemsToBitmap(list);
		
		String now = sdf.format(new Date());
		// Spaces in the team name become underscores. Team "A B" gives
		// "TelveRio_A_B_<stamp>.png".
		String fileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/TelveRio_" + squadra.replace(" ", "_") + "_" + now + ".png";
		// try-with-resources closes the stream whether or not compression succeeds. The media scan
		// then registers the PNG so other apps can list it.
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			MediaScannerConnection.scanFile(FormazioneActivity.this, new String[] { fileName }, new String[] { "image/png" }, null);
			CustomApplication.getInstance().showSnackbar(FormazioneActivity.this, getString(R.string.formazione_esporta_ok));
		} catch (IOException e) {
			e.printStackTrace();
			CustomApplication.getInstance().showSnackbar(FormazioneActivity.this, getString(R.string.formazione_esporta_ko));
		}
	}
	
	/**
	 * Builds a fresh view for each adapter position, measured at the list's width with unlimited
	 * height and laid out, then keeps a snapshot from its drawing cache. The row heights are
	 * summed, and a bitmap of list width by that sum plus a 35 dp banner is created. The banner
	 * gets a coloured band with the team name centred in bold, and the row snapshots are stacked
	 * under it in adapter order. For example, three 60 px rows at a density where 35 dp is 105 px
	 * give a 285 px tall image.
	 */
	public Bitmap getWholeListViewItemsToBitmap(ListView list) {
		ListAdapter adapter = list.getAdapter(); 
		int itemCount = adapter.getCount();
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		int allItemsHeight = 0;
		for (int i = 0; i < itemCount; i++) {
		    View childView = adapter.getView(i, null, list);
		    childView.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		    childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());
		    childView.setDrawingCacheEnabled(true);
		    childView.buildDrawingCache();
		    bitmaps.add(childView.getDrawingCache());
		    allItemsHeight += childView.getMeasuredHeight();
		}
		
		int nameHeight = (int) Utils.convertDpToPx(this, 35);
		Bitmap bigBitmap = Bitmap.createBitmap(list.getMeasuredWidth(), allItemsHeight+nameHeight, Bitmap.Config.ARGB_8888);
		Canvas bigCanvas = new Canvas(bigBitmap);
		bigCanvas.drawColor(Utils.getColor(this, R.color.formazione_export_team_bck));
		
		//DRAWING THE FANTASY TEAM'S NAME
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Utils.getColor(this, R.color.header_normal));
		bigCanvas.drawRect(new Rect(0, 0, bigCanvas.getWidth(), nameHeight), paint);
		paint.setColor(Utils.getColor(this, R.color.formazione_txt_nome));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		paint.setAntiAlias(true);
		paint.setTextSize(Utils.convertDpToPx(this, 21));
		// The integer division runs before the float conversion; with Paint.Align.CENTER this x is
		// the text's horizontal centre.
		float x = bigCanvas.getWidth()/2;
		// Centres the text vertically: ascent is negative and descent positive. With a 105 px
		// banner, ascent -60 and descent 15, y = 52 - (-22.5) = 74.5, truncated to 74.
		int y = (int) (nameHeight/2-((paint.descent() + paint.ascent()) / 2));
		bigCanvas.drawText(squadra, x, y, paint);
		
		int iHeight = nameHeight;
		for (int i = 0; i < bitmaps.size(); i++) {
		    Bitmap bmp = bitmaps.get(i);
		    bigCanvas.drawBitmap(bmp, 0, iHeight, paint);
		    iHeight += bmp.getHeight();
		    // Each row snapshot is recycled once it has been drawn into the large bitmap.
		    bmp.recycle();
		}
		return bigBitmap;
	}

	/**
	 * Nothing to reload here; the hosted fragment fills and refreshes the list itself.
	 */
	@Override
	public void refreshData() {}
}
