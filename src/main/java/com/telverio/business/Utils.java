package com.telverio.business;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Pair;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.telverio.adapters.FormazioneColumns;
import com.telverio.adapters.Ruolo;
import com.telverio.database.DatabaseHelper;
import com.telverio.database.Giocatore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Utils {

    /**
     * Goal bands: under 66 gives 0, 66 to under 72 gives 1, and 72 to under 77 gives 2. From 77
     * up, each 4 points add a goal, rounding half up: 77 gives round(2.5)=3, 80.9 gives 3, 81
     * gives round(3.5)=4 and 85 gives 5. The int branches are promoted to float, so
     * Math.round(float) applies.
     */
    private static int golFromVoto(float voto) {
        return Math.round(voto < 66 ? 0 : voto >= 66 && voto < 72 ? 1 : voto >= 72 && voto < 77 ? 2 : (voto - 67) / 4f);
    }

    /**
     * Raddoppia gli apici per usare il valore all'interno di una stringa SQL
     * @param pValue Valore da inserire nella query
     * @return Valore con gli apici raddoppiati
     */
    private static String escapeSql(String pValue) {
        // String.valueOf turns null into the text "null", so a null argument matches the literal
        // string null rather than SQL NULL. Every caller wraps the result in single quotes.
        return String.valueOf(pValue).replace("'", "''");
    }

    /**
     * Calcola il risultato di un match
     * @param pVoto1 Voto squadra 1
     * @param pVoto2 Voto squadra 2
     * @return Risultato del match (x=gol squadra 1; y=gol squadra 2)
     */
    public static Point golFromVoto(float pVoto1, float pVoto2) {
        int vGol1 = golFromVoto(pVoto1);
        int vGol2 = golFromVoto(pVoto2);

        // Scores closer than 3 always end in a draw: 0-0 if either side is under 66, otherwise
        // both take the higher goal count. For example, 71 vs 73 gives 1 and 2 and is returned as
        // 2-2. A gap of exactly 3 goes to the else branch.
        if (Math.abs(pVoto1 - pVoto2) < 3) { // 3 è il delta previsto
            // 0 gol se una delle squadre è sotto il 66
            if (pVoto1 < 66 || pVoto2 < 66) {
                vGol1 = 0;
                vGol2 = 0;
            }
            else { // se la differenza è sotto il 3 si assegna il gol soltanto alla squadra con più gol fatti
                if (vGol1 > vGol2) {
                    vGol2 = vGol1;
                }
                else {
                    vGol1 = vGol2;
                }
            }
        }
        else {
            // un gol in più solo alla squadra che raggiunge il 59 se l'altra non lo raggiunge
            if ((pVoto1 >= 59 || pVoto2 >= 59) && (pVoto1 < 59 || pVoto2 < 59)) {
                if (pVoto1 >= 59) {
                    vGol1++;
                }
                else {
                    vGol2++;
                }
            }
        }

        return new Point(vGol1, vGol2);
    }

    /**
     * Recupera la formazione di una squadra per una determinata giornata di campionato
     * @param pDbHelper Database
     * @param pSquadra Nome squadra
     * @param pGiornata Giornata di campionato
     * @return Formazione della squadra
     */
    public static ArrayList<FormazioneColumns> getFormazione(DatabaseHelper pDbHelper, String pSquadra, String pGiornata) {
        ArrayList<FormazioneColumns> vFormazione = new ArrayList<>();

        Cursor c = null;
        Integer vFormazioneID = null;
        String vModulo = null;
        try {
            // Only the first matching Formazione row is read. With no row the ID stays null and an
            // empty list is returned.
            c = pDbHelper.selectTable("Formazione", new String[]{"_id", "Modulo"}, "Giornata = '" + escapeSql(pGiornata) + "' AND Squadra = '" + escapeSql(pSquadra) + "'", null);
            if (c.getCount() > 0) {
                vFormazioneID = c.getInt(c.getColumnIndex("_id"));
                vModulo = c.getString(c.getColumnIndex("Modulo"));
            }
        }
        finally {
            pDbHelper.closeCursor(c);
        }
        if (vFormazioneID != null) {
            try {
                c = pDbHelper.selectTable("Giocatore", Giocatore.COLUMNS, "Parent_Type = 'Formazione' AND Parent_ID = " + vFormazioneID, null);
                if (c.getCount() > 0) {
                    // The do/while reads the current row before moveToNext, so the cursor must
                    // already sit on its first row.
                    do {
                        String vGGNome = c.getString(c.getColumnIndex("Nome"));
                        String vGGSquadra = c.getString(c.getColumnIndex("Squadra"));
                        // Ruolo.valueOf throws for null or for text that is not exactly a constant
                        // name, which aborts the whole load.
                        Ruolo vGGRuolo = Ruolo.valueOf(c.getString(c.getColumnIndex("Ruolo")));
                        float vGGVoto = c.getFloat(c.getColumnIndex("V"));
                        float vGGFVoto = c.getFloat(c.getColumnIndex("FV"));
                        int vGGGolFatti = c.getInt(c.getColumnIndex("GF"));
                        int vGGGolSubiti = c.getInt(c.getColumnIndex("GS"));
                        int vGGAutogol = c.getInt(c.getColumnIndex("AG"));
                        boolean vGGAmmonizione = c.getInt(c.getColumnIndex("A")) != 0;
                        boolean vGGEspulsione = c.getInt(c.getColumnIndex("E")) != 0;
                        int vGGRigoreSegnato = c.getInt(c.getColumnIndex("R"));
                        int vGGRigoreParato = c.getInt(c.getColumnIndex("RP"));
                        int vGGRigoreSbagliato = c.getInt(c.getColumnIndex("RS"));
                        int vGGAssist = c.getInt(c.getColumnIndex("ASS"));
                        String vGGNote = c.getString(c.getColumnIndex("Note"));
                        String vPercTit = c.getString(c.getColumnIndex("PercTito"));
                        vFormazione.add(new FormazioneColumns(vGGNome, vGGSquadra, vGGRuolo, vGGVoto, vGGFVoto, vGGGolFatti, vGGGolSubiti, vGGAutogol, vGGAmmonizione, vGGEspulsione, vGGRigoreSegnato, vGGRigoreParato, vGGRigoreSbagliato, vGGAssist, vGGNote, vPercTit, 0));
                    } while (c.moveToNext());

                    // Sorting runs only when players exist. A null Modulo turns into "1-null", and
                    // parseInt throws.
                    ordinaGiocatori(vFormazione, vModulo);
                }
            }
            finally {
                pDbHelper.closeCursor(c);
            }
        }
        return vFormazione;
    }

    /**
     * Recupera i modificatori della formazione di una squadra per una determinata giornata di campionato
     * @param pDbHelper Database
     * @param pSquadra Nome squadra
     * @param pGiornata Giornata di campionato
     * @return Mappa chiave/valore dei modificatori della squadra
     */
    public static Map<String, Float> getModificatori(DatabaseHelper pDbHelper, String pSquadra, String pGiornata) {
        // LinkedHashMap keeps keys in insertion order: FattCasa, ModifPor, ModifDif, ModifCen,
        // ModifAtt. The map is empty when no Formazione row matches.
        Map<String, Float> vModificatori = new LinkedHashMap<>();
        Cursor c = null;
        try {
            c = pDbHelper.selectTable("Formazione", new String[]{"FattCasa", "ModifPor", "ModifDif", "ModifCen", "ModifAtt"}, "Giornata = '" + escapeSql(pGiornata) + "' AND Squadra = '" + escapeSql(pSquadra) + "'", null);
            if (c.getCount() > 0) {
                vModificatori.put("FattCasa", c.getFloat(c.getColumnIndex("FattCasa")));
                vModificatori.put("ModifPor", c.getFloat(c.getColumnIndex("ModifPor")));
                vModificatori.put("ModifDif", c.getFloat(c.getColumnIndex("ModifDif")));
                vModificatori.put("ModifCen", c.getFloat(c.getColumnIndex("ModifCen")));
                vModificatori.put("ModifAtt", c.getFloat(c.getColumnIndex("ModifAtt")));
            }
        }
        finally {
            pDbHelper.closeCursor(c);
        }
        return vModificatori;
    }

    /**
     * Recupera il risultato (punti e gol fatti) di una squadra per una determinata giornata di campionato
     * @param pDbHelper Database
     * @param pSquadra Nome squadra
     * @param pGiornata Giornata di campionato
     * @return Punteggio squadra
     */
    public static Pair<Float, Integer> getRisultato(DatabaseHelper pDbHelper, String pSquadra, String pGiornata) {
        Cursor c = null;
        try {
            c = pDbHelper.selectTable("Formazione", new String[]{"Punti", "Gol"}, "Giornata = '" + escapeSql(pGiornata) + "' AND Squadra = '" + escapeSql(pSquadra) + "'", null);
            if (c.getCount() > 0) {
                return new Pair<>(c.getFloat(c.getColumnIndex("Punti")), c.getInt(c.getColumnIndex("Gol")));
            }
        }
        finally {
            pDbHelper.closeCursor(c);
        }
        // Null rather than a zero score means the team has no Formazione for that giornata, so
        // callers must check before unboxing.
        return null;
    }

    /**
     * Ordina i giocatori di una formazione secondo il modulo
     * @param pGiocatori Giocatori della formazione
     * @param pModulo Modulo scelto per la formazione
     */
    public static void ordinaGiocatori(ArrayList<FormazioneColumns> pGiocatori, String pModulo) {
        ArrayList<FormazioneColumns> vTemp = new ArrayList<>();
        int vIdx;
        // The goalkeeper count 1 is prepended, and segment i fills Ruolo.values()[i], so Ruolo's
        // declaration order must follow the module order. "3-4-3" becomes the counts 1, 3, 4, 3.
        // An empty module gives "1-", which split reduces to the goalkeeper alone. More segments
        // than Ruolo constants throw.
        String[] vModulo = ("1-" + pModulo).split("-");
        for (int i = 0; i < vModulo.length; i++) {
            vIdx = Integer.parseInt(vModulo[i]);
            Ruolo vRuoloE = Ruolo.values()[i];
            for (int j = 0; j < vIdx; j++) {
                int k = 0;
                // This takes the first remaining player of the role, which keeps players of one
                // role in their original order. If none is left, k equals size and get throws, so
                // the list must hold at least as many players per role as the module asks for.
                while (k < pGiocatori.size() && pGiocatori.get(k).getRuolo() != vRuoloE)
                    k++;

                vTemp.add(pGiocatori.get(k));
                pGiocatori.remove(k);
            }
        }
        // Players the module does not place follow the starters in their original order.
        while (pGiocatori.size() > 0) {
            vTemp.add(pGiocatori.get(0));
            pGiocatori.remove(0);
        }
        // The caller's list is emptied and then refilled, so the ordering happens in place.
        pGiocatori.addAll(vTemp);
    }

    /**
     * Inverte l'ordine di Nome e Cognome di un nome scritto (es.: Ronaldo Cristiano > Cristiano Ronaldo)
     * @param pName Nome scritto con nome e cognome
     * @return Nome Cognome invertiti
     */
    public static String invertName(String pName) {
        if (pName != null) {
            // This removes everything from the first whitespace followed by an uppercase and a
            // lowercase letter, leaving the leading word as surname: "Ronaldo Cristiano" leaves
            // "Ronaldo". A two-word surname whose second word is capitalized splits early, so "Di
            // Lorenzo Giovanni" gives "Lorenzo Giovanni Di".
            String vCognome = pName.replaceAll("[\\s][A-Z][a-z](.*)", "");
            // With no match, nothing is removed, the lengths are equal and the name comes back
            // unchanged, as with "Pedro" or "Rossi D.". The +1 skips the separating space.
            if (pName.length() > vCognome.length() + 1) {
                pName = pName.substring(vCognome.length() + 1) + " " + vCognome;
            }
        }
        return pName;
    }

    /**
     * Recupera la squadra di un utente
     * @param pUser Utente
     * @param pDbHelper Database
     * @return Nome della squadra dell'utente
     */
    public static String getUserTeam(String pUser, DatabaseHelper pDbHelper) {
        Cursor c = null;
        try {
            c = pDbHelper.selectTable("Squadra", new String[]{"Nome"}, "Owner = '" + escapeSql(pUser) + "'", null);
            if (c.getCount() > 0) {
                return c.getString(c.getColumnIndex("Nome"));
            }
        }
        finally {
            pDbHelper.closeCursor(c);
        }
        // Null means the user owns no team.
        return null;
    }

    /**
     * Recupera il credito di un utente
     * @param pUser Utente
     * @param pDbHelper Database
     * @return Credito disponibile
     */
    public static int getUserCredits(String pUser, DatabaseHelper pDbHelper) {
        Cursor c = null;
        try {
            c = pDbHelper.selectTable("User", new String[]{"Credito"}, "Nome = '" + escapeSql(pUser) + "'", null);
            if (c.getCount() > 0) {
                return c.getInt(c.getColumnIndex("Credito"));
            }
        }
        finally {
            pDbHelper.closeCursor(c);
        }
        // A return of -1 marks an unknown user, distinct from a real credit of 0.
        return -1;
    }

    /**
     * Recupera gli slot disponibili di una squadra dell'utente
     * @param pUser Utente
     * @param pDbHelper Database
     * @return Slot disponibili della squadra
     */
    public static FreeSlot getFreeRuoloSlot(String pUser, DatabaseHelper pDbHelper) {
        Cursor c = null;
        int vGoalkeepers = 0, vDefenders = 0, vMidfielders = 0, vForwards = 0;
        Integer vSquadraID = null;
        String vSquadraNome = null;
        try {
            c = pDbHelper.selectTable("Squadra", new String[]{"_id", "Nome"}, "Owner = '" + escapeSql(pUser) + "'", null);
            if (c.getCount() > 0) {
                vSquadraID = c.getInt(c.getColumnIndex("_id"));
                vSquadraNome = c.getString(c.getColumnIndex("Nome"));
            }
        }
        finally {
            pDbHelper.closeCursor(c);
        }
        if (vSquadraID != null && vSquadraNome != null) {
            List<String> vSquadra = new ArrayList<>();
            try {
                c = pDbHelper.selectTable("Giocatore", new String[]{"Nome", "Ruolo"}, "Parent_ID = " + vSquadraID + " AND Parent_Type = 'Squadra'", null);
                if (c.getCount() > 0) {
                    do {
                        String vNome = c.getString(c.getColumnIndex("Nome"));
                        Ruolo vRuolo = Ruolo.valueOf(c.getString(c.getColumnIndex("Ruolo")));
                        // A squad row with a null Nome is an empty slot and counts as free for its
                        // role. Named rows are collected so the auction pass can skip them. Only
                        // P, D, C and A are counted.
                        if (vNome == null) {
                            switch (vRuolo) {
                                case P: vGoalkeepers++; break;
                                case D: vDefenders++; break;
                                case C: vMidfielders++; break;
                                case A: vForwards++; break;
                            }
                        }
                        else {
                            vSquadra.add(vNome);
                        }
                    } while (c.moveToNext());
                }
            }
            finally {
                pDbHelper.closeCursor(c);
            }
            try {
                c = pDbHelper.selectTable("Asta", new String[]{"Giocatore", "Ruolo"}, "Ultimo_x0020_Rilancio = '" + escapeSql(vSquadraNome) + "'", null);
                if (c.getCount() > 0) {
                    do {
                        String vNome = c.getString(c.getColumnIndex("Giocatore"));
                        Ruolo vRuolo = Ruolo.valueOf(c.getString(c.getColumnIndex("Ruolo")));
                        // Each auction where this team holds the last bid, for a player not
                        // already in the squad, takes one free slot of that role, floored at 0.
                        // For example, 2 free D slots against 3 such auctions give 0. Names are
                        // compared as exact strings.
                        if (!vSquadra.contains(vNome)) {
                            switch (vRuolo) {
                                case P: if (vGoalkeepers > 0) vGoalkeepers--; break;
                                case D: if (vDefenders > 0) vDefenders--; break;
                                case C: if (vMidfielders > 0) vMidfielders--; break;
                                case A: if (vForwards > 0) vForwards--; break;
                            }
                        }
                    } while (c.moveToNext());
                }
            }
            finally {
                pDbHelper.closeCursor(c);
            }
        }
        // All counts stay 0 when the user owns no team.
        return new FreeSlot(vGoalkeepers, vDefenders, vMidfielders, vForwards);
    }

    /**
     * Trasforma l'html in testo visibile nelle TextView
     * @param html html da convertire
     * @return Spannable convertito
     */
    public static Spanned fromHtml(String html){
        Spanned result;
        // A null input gives an empty Spanned, so callers never receive null.
        if (html == null) {
            result = new SpannableString("");
        }
        else {
            result = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
        }
        return result;
    }

    /**
     * Rende più difficile lo scrolling orizzontale tra i fragments in ViewPager
     * @param pViewPager ViewPager di riferimento
     */
    public static void reduceDragSensitivity(ViewPager2 pViewPager) {
        try {
            // This reads private fields of ViewPager2 and RecyclerView by name. If they are not
            // found, the exception is caught and the default sensitivity stays.
            Field recyclerViewField = ViewPager2.class.getDeclaredField("mRecyclerView");
            recyclerViewField.setAccessible(true);
            RecyclerView recyclerView = (RecyclerView) recyclerViewField.get(pViewPager);

            Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
            touchSlopField.setAccessible(true);
            int touchSlop = (int) touchSlopField.get(recyclerView);
            // The slop is read from its current value, so each call multiplies it by 4 again, and
            // two calls give 16 times the original. A drag must travel 4 times farther before the
            // pager takes it.
            touchSlopField.set(recyclerView, touchSlop * 4);

        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Effettua il cast dei dp degli elementi grafici in pixel
     * @param pContext Contesto chiamante della funzione
     * @param dp Dp da convertire
     * @return Pixel convertiti
     */
    public static float convertDpToPx(Context pContext, float dp){
        // At density 2.0, 16 dp gives 32 px.
        return dp * pContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Effettua il cast dei pixel degli elementi grafici in dp
     * @param pContext Contesto chiamante della funzione
     * @param px Pixel da convertire
     * @return Dp convertiti
     */
    public static float convertPxToDp(Context pContext, float px){
        // At density 2.0, 32 px gives 16 dp.
        return px / pContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Restituisce il drawable di risorsa
     * @param pContext Contesto chiamante della funzione
     * @param pResID Risorsa
     * @return Drawable
     */
    public static Drawable getDrawable(Context pContext, int pResID) {
        // With a null theme, theme attributes referenced by the drawable are not resolved.
        return ResourcesCompat.getDrawable(pContext.getResources(), pResID, null);
    }

    /**
     * Restituisce il drawable di risorsa
     * @param pResources Resources
     * @param pResID Risorsa
     * @return Drawable
     */
    public static Drawable getDrawable(Resources pResources, int pResID) {
        return ResourcesCompat.getDrawable(pResources, pResID, null);
    }

    /**
     * Restituisce il colore di risorsa
     * @param pContext Contesto chiamante della funzione
     * @param pResID Risorsa
     * @return int rappresentante il colore
     */
    public static int getColor(Context pContext, int pResID) {
        return ContextCompat.getColor(pContext, pResID);
    }

    /**
     * Rappresenta gli slot disponibili in una squadra
     */
    public static class FreeSlot {
        /**
         * getP, getD, getC and getA return goalkeepers, defenders, midfielders and forwards. The
         * counts are set only in the constructor, and getFreeRuoloSlot never makes them negative.
         */
        private int goalkeepers, defenders, midfielders, forwards;

        public int getP() {
            return goalkeepers;
        }

        public int getD() {
            return defenders;
        }

        public int getC() {
            return midfielders;
        }

        public int getA() {
            return forwards;
        }

        public FreeSlot(int pGoalkeepers, int pDefenders, int pMidfielders, int pForwards) {
            goalkeepers = pGoalkeepers; defenders = pDefenders; midfielders = pMidfielders; forwards = pForwards;
        }
    }
}
