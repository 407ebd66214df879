/*
 * Shows one result between the casa and trasferta sides. It reads two icons, the two names, two
 * result strings and a state label from the intent extras. Below them it lists both lineups side
 * by side, one row per position, followed by rows of paired modifiers. refreshData reads both
 * lineups for the giornata through Utils. It cuts player names and notes down to the part before
 * the first initial or capitalised word, and splits a parenthesised suffix out of each note. The
 * list fills only when both lineups have exactly eleven entries.
 */
package com.telverio.gui;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telverio.adapters.CalendarioState;
import com.telverio.adapters.FormazioneColumns;
import com.telverio.adapters.RisultatoAdapter;
import com.telverio.adapters.RisultatoColumns;
import com.telverio.business.Utils;
import com.telverio.matiasma.gui.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class RisultatoActivity extends BaseActivity {
	private ArrayList<RisultatoColumns> values;
	private RisultatoAdapter mAdapter;
	private StickyListHeadersListView stickyList;
	private String casa;
	private String trasferta;
	private String giornata;
	private ArrayList<String> modifiers;

	/**
	 * Group 1 is the shortest prefix that ends at the end of the string or just before a space,
	 * capital letter and then a lowercase letter, dot or apostrophe; "Abc D." and "Abc Def" both
	 * become "Abc".
	 */
	private final Pattern surnamePattern = Pattern.compile("^(.*?)($|( [A-Z]([a-z]|[.]|')))");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_risultato);

		Bundle b = getIntent().getExtras();
		String risultato, risultato2;
		int maglia1, maglia2;
		giornata = b.getString("giornata");
		casa = b.getString("casa");
		trasferta = b.getString("trasferta");
		modifiers = b.getStringArrayList("modifiers");
		risultato = b.getString("risultato");
		risultato2 = b.getString("risultato2");
		maglia1 = b.getInt("magliaCasa");
		maglia2 = b.getInt("magliaTrasferta");
		// The state extra must spell a CalendarioState constant exactly, or valueOf throws.
		CalendarioState calendarioState = CalendarioState.valueOf(b.getString("state"));

		// maglia1 and maglia2 index into this typed array, and an entry with no resource gives -1;
		// the array is recycled once both icons are set.
		TypedArray icone = getResources().obtainTypedArray(R.array.maglie);
		((ImageView) findViewById(R.id.imgMaglia1)).setImageResource(icone.getResourceId(maglia1, -1));
		((ImageView) findViewById(R.id.imgMaglia2)).setImageResource(icone.getResourceId(maglia2, -1));
		icone.recycle();

		((TextView) findViewById(R.id.txtSquadra1)).setText(casa);
		((TextView) findViewById(R.id.txtSquadra2)).setText(trasferta);

		((TextView) findViewById(R.id.txtRisultato)).setText(risultato);
		((TextView) findViewById(R.id.txtRisultato2)).setText(risultato2);

		TextView txtStato = (TextView) findViewById(R.id.txtStato);

		switch (calendarioState)
		{
			// Any state other than STARTED or OVER hides the label but keeps its space, because it
			// uses INVISIBLE rather than GONE.
			default:
				txtStato.setVisibility(View.INVISIBLE);
				break;

			case STARTED:
				txtStato.setTextColor(Utils.getColor(this, R.color.calendario_state_corso));
				txtStato.setText(getResources().getString(R.string.calendario_state_corso).toUpperCase());
				break;

			case OVER:
				txtStato.setTextColor(Utils.getColor(this, R.color.calendario_state_fin));
				txtStato.setText(getResources().getString(R.string.calendario_state_fin).toUpperCase());
				break;
		}

		if( getSupportActionBar() != null )
		{
			getSupportActionBar().setElevation(0);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(casa + " - " + trasferta);
		}

		stickyList = (StickyListHeadersListView) findViewById(R.id.list);
		values = new ArrayList<>();
		mAdapter = new RisultatoAdapter(this, values);
		stickyList.setAreHeadersSticky(true);
		stickyList.setAdapter(mAdapter);

		getWindow().setBackgroundDrawableResource(R.drawable.background);
		refreshData();
	}

	@Override
	public void refreshData()
	{
		if (values != null) {
			values.clear();

			ArrayList<FormazioneColumns> form1 = Utils.getFormazione(db, casa, giornata);
			ArrayList<FormazioneColumns> form2 = Utils.getFormazione(db, trasferta, giornata);

			// If either lineup does not have exactly eleven entries, no rows are built, and the
			// adapter is still notified of the now empty list.
			if (form1.size() == 11 && form2.size() == 11) {
				for (int i = 0; i < 11; i++) {
					String nomeCasa, nomeTrasferta, noteCasa, noteTrasferta, suffissoCasa, suffissoTrasferta;
					nomeCasa = form1.get(i).getNome();
					nomeTrasferta = form2.get(i).getNome();
					// A zero fv drops both the note and the suffix. Otherwise a note "Abc D. (x)"
					// yields the suffix "x" and the note "Abc D.", which drops the space before
					// '('. The surname step below then cuts that note to "Abc".
					if (form1.get(i).getFv() != 0F) {
						noteCasa = form1.get(i).getNote();
						if (noteCasa != null && noteCasa.contains("(") && noteCasa.contains(")")) {
							suffissoCasa = noteCasa.substring(noteCasa.indexOf('(') + 1);
							suffissoCasa = suffissoCasa.replace(")", "");

							noteCasa = noteCasa.substring(0, noteCasa.indexOf('(') - 1);
						} else {
							suffissoCasa = null;
						}
					} else {
						noteCasa = null;
						suffissoCasa = null;
					}

					if (form2.get(i).getFv() != 0F) {
						noteTrasferta = form2.get(i).getNote();
						if (noteTrasferta != null && noteTrasferta.contains("(") && noteTrasferta.contains(")")) {
							suffissoTrasferta = noteTrasferta.substring(noteTrasferta.indexOf('(') + 1);
							suffissoTrasferta = suffissoTrasferta.replace(")", "");

							noteTrasferta = noteTrasferta.substring(0, noteTrasferta.indexOf('(') - 1);
						} else {
							suffissoTrasferta = null;
						}
					} else {
						noteTrasferta = null;
						suffissoTrasferta = null;
					}

					// Each name or note is replaced by the pattern's first group when find
					// succeeds and is kept whole otherwise.
					if(nomeCasa != null) {
						Matcher m = surnamePattern.matcher(nomeCasa);
						if( m.find() )
							nomeCasa = m.group(1);
					}

					if(noteCasa != null) {
						Matcher m = surnamePattern.matcher(noteCasa);
						if( m.find() )
							noteCasa = m.group(1);
					}

					if(nomeTrasferta != null) {
						Matcher m = surnamePattern.matcher(nomeTrasferta);
						if( m.find() )
							nomeTrasferta = m.group(1);
					}
					if(noteTrasferta != null) {
						Matcher m = surnamePattern.matcher(noteTrasferta);
						if( m.find() )
							noteTrasferta = m.group(1);
					}

					// Most arguments come in casa/trasferta pairs, but the trasferta name and note
					// come after all the paired values.
					values.add(new RisultatoColumns(nomeCasa, noteCasa, form1.get(i).getRuolo(), form2.get(i).getRuolo(),
							form1.get(i).getV(), form2.get(i).getV(), form1.get(i).getFv(), form2.get(i).getFv(),
							form1.get(i).getGf(), form2.get(i).getGf(), form1.get(i).getGs(), form2.get(i).getGs(),
							form1.get(i).getAg(), form2.get(i).getAg(), form1.get(i).getA(),
							form2.get(i).getA(), form1.get(i).getE(), form2.get(i).getE(),
							form1.get(i).getR(), form2.get(i).getR(), form1.get(i).getRp(), form2.get(i).getRp(),
							form1.get(i).getRs(), form2.get(i).getRs(), form1.get(i).getAs(), form2.get(i).getAs(),
							nomeTrasferta, noteTrasferta, form1.get(i).getSquadra(), suffissoCasa, form2.get(i).getSquadra(),
							suffissoTrasferta));
				}

				Map<String, Float> modi1, modi2;
				modi1 = Utils.getModificatori(db, casa, giornata);
				modi2 = Utils.getModificatori(db, trasferta, giornata);

				// Modifier rows are built only when both maps are the same size. Entries are
				// paired in the maps' iteration order: the first loop fills modificatore1 on new
				// rows, and the second fills modificatore2 on those same rows.
				if (modi1.size() == modi2.size()) {
					ArrayList<RisultatoColumns> mods = new ArrayList<>();
					for (Map.Entry<String, Float> e : modi1.entrySet()) {
						RisultatoColumns column = new RisultatoColumns();
						column.setModificatore1(new Pair<>(e.getKey(), e.getValue()));
						mods.add(column);
					}
					int k = 0;
					for (Map.Entry<String, Float> e : modi2.entrySet()) {
						RisultatoColumns column = mods.get(k++);
						column.setModificatore2(new Pair<>(e.getKey(), e.getValue()));

						// A pair is shown if its first name is in the modifiers extra or either
						// value is positive; values 0 and -1 under an unlisted name are left out.
						if (modifiers.contains(column.getModificatore1().first) ||
								column.getModificatore1().second > 0 || column.getModificatore2().second > 0)
							values.add(column);
					}
				}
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
}
