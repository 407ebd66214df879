/*
 * Feeds one TelveRio document through XMLHandler.parse into a new DatabaseHelper and reads tables
 * back as pipe-joined strings. giocatori wraps player rows in a schema and diffgram envelope, so
 * the parser must get past the schema and reach the rows inside DocumentElement. The single test
 * covers nesting, element order and skipped elements in one document.
 */
package com.telverio.business;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.telverio.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server's TelveRio reply loaded into the app's database. */
@RunWith(RobolectricTestRunner.class)
public class XMLHandlerTest {

    private static String giocatori(String rows) {
        return "<Giocatori>\n<xs:schema id=\"NewDataSet\"><xs:element name=\"NewDataSet\"><xs:complexType><xs:choice>"
                + "<xs:element name=\"Giocatore\" /></xs:choice></xs:complexType></xs:element></xs:schema>"
                + "<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">\n<DocumentElement>\n"
                + rows + "</DocumentElement>\n</diffgr:diffgram>\n</Giocatori>";
    }

    private static List<String> rows(DatabaseHelper db, String table, String[] columns, String order) {
        List<String> rows = new ArrayList<>();
        Cursor c = db.selectTable(table, columns, null, order);
        // The first row is read before any move, so the cursor from selectTable is expected to
        // already be on it; an empty cursor gives no rows.
        for (int i = 0; i < c.getCount(); i++, c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            // A null column prints as null, for example the missing A, E and ASS values in
            // Rossi|P|null|null|null|1|Squadra.
            for (int j = 0; j < columns.length; j++) row.append(j > 0 ? "|" : "").append(c.getString(j));
            rows.add(row.toString());
        }
        db.closeCursor(c);
        return rows;
    }

    /** Squad and lineup players point to their own parent row; unknown elements are skipped with their content. */
    @Test
    public void nestedGiocatoriPointToTheirParentAndUnknownElementsAreSkipped() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<TelveRio>\n"
                + "<User><Nome>mario</Nome><Credito>12</Credito></User>\n"
                + "<Estensione><Info>1</Info><Messaggio><Owner>x</Owner><Title>hidden</Title><Text>t</Text>"
                + "<Icon>1</Icon><Data>d</Data></Messaggio></Estensione>\n"
                + "<Squadra><Owner>luca</Owner><Nome>Lucani</Nome><Maglia>2</Maglia><Modulo>4-4-2</Modulo>"
                + giocatori("<Giocatore diffgr:id=\"Giocatore1\"><Nome>Rossi</Nome><Squadra>Inter</Squadra><Ruolo>P</Ruolo></Giocatore>\n")
                + "<Data>01/01/2024</Data></Squadra>\n"
                + "<Squadra><Owner>mario</Owner><Nome>Real Mario</Nome><Maglia>5</Maglia><Modulo>3-4-3</Modulo><Data>02/01/2024</Data>"
                + giocatori("<Giocatore><Nome>Bianchi</Nome><Squadra>Milan</Squadra><Ruolo>D</Ruolo><A>true</A><E>false</E><AS>2</AS></Giocatore>\n"
                + "<Giocatore><Nome /><Ruolo>C</Ruolo></Giocatore>\n") + "</Squadra>\n"
                + "<Formazione><Giornata>1</Giornata><Squadra>Lucani</Squadra><Modulo>4-4-2</Modulo><Punti>70.5</Punti><Gol>1</Gol>"
                + "<FattCasa>1</FattCasa><ModifPor>0</ModifPor><ModifDif>0</ModifDif><ModifCen>0</ModifCen><ModifAtt>0</ModifAtt>"
                + giocatori("<Giocatore><Nome>Verdi</Nome><Squadra>Roma</Squadra><Ruolo>A</Ruolo><V>6.5</V></Giocatore>\n") + "</Formazione>\n"
                + "<albo><Data>2023</Data><Owner>anna</Owner><Squadra>Annina</Squadra></albo>\n"
                + "</TelveRio>\n";
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        new XMLHandler().parse(xml, db);

        // Squadra rows get their _id in document order, so Lucani is 1 and Real Mario is 2.
        assertEquals(List.of("1|luca|Lucani|01/01/2024", "2|mario|Real Mario|02/01/2024"),
                rows(db, "Squadra", new String[]{"_id", "Owner", "Nome", "Data"}, "_id"));
        // Parent_ID and Parent_Type name the enclosing element: Rossi is under squad 1, Bianchi
        // and the unnamed C under squad 2, and Verdi under Formazione 1. true and false are stored
        // as 1 and 0, and AS lands in column ASS.
        assertEquals(List.of("Rossi|P|null|null|null|1|Squadra", "Bianchi|D|1|0|2|2|Squadra", "null|C|null|null|null|2|Squadra",
                        "Verdi|A|null|null|null|1|Formazione"),
                rows(db, "Giocatore", new String[]{"Nome", "Ruolo", "A", "E", "ASS", "Parent_ID", "Parent_Type"}, "_id"));
        assertEquals(List.of("1|Lucani|70.5"), rows(db, "Formazione", new String[]{"_id", "Squadra", "Punti"}, null));
        assertEquals(List.of("mario|12"), rows(db, "User", new String[]{"Nome", "Credito"}, null));
        // The lowercase albo element fills the Albo table.
        assertEquals(List.of("anna|Annina"), rows(db, "Albo", new String[]{"Owner", "Squadra"}, null));
        assertEquals(0, db.getTableCount("Messaggio"));
    }
}
