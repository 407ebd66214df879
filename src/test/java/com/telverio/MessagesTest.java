/*
 * Checks mario's message list: three messages newest first, read and unread told apart by title
 * colour. The read mark must carry over into a freshly built MessageActivity. A message whose date
 * ends in Z, with no plus offset, is then written straight into the local database, and a new
 * activity must list it at the top.
 */
package com.telverio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.telverio.database.DatabaseHelper;
import com.telverio.gui.MainActivity;
import com.telverio.gui.MessageActivity;
import com.telverio.matiasma.gui.R;

import java.util.HashMap;

import org.junit.Test;

public class MessagesTest extends AppTestBase {

    /** Messages newest first; the visible unread one is marked read once scrolling stops. */
    @Test
    public void messages() {
        MainActivity main = login("mario", "mario123");
        shadowOf(main).clickMenuItem(R.id.main_action_messaggi);
        MessageActivity messages = next(main, MessageActivity.class);
        View root = messages.findViewById(android.R.id.content);
        assertEquals(3, Ui.count(root));
        assertEquals("Mercato Aperto", Ui.text(root, 0, R.id.txtTitle));
        assertEquals("Giornata Conclusa", Ui.text(root, 1, R.id.txtTitle));
        assertEquals("Torneo Iniziato!", Ui.text(root, 2, R.id.txtTitle));
        // The two colours come from resources, so the test compares against them and not against
        // fixed values.
        int read = messages.getColor(R.color.message_readed), unread = messages.getColor(R.color.message_unreaded);
        assertEquals(read, title(root, 0).getCurrentTextColor());
        assertEquals(unread, title(root, 2).getCurrentTextColor());
        // The unread third row turns to the read colour only after a wait. A new activity then
        // shows it read, so the mark is stored and not only painted.
        waitFor(() -> title(root, 2).getCurrentTextColor() == read);
        MessageActivity again = org.robolectric.Robolectric.buildActivity(MessageActivity.class).setup().get();
        assertEquals(read, title(again.findViewById(android.R.id.content), 2).getCurrentTextColor());

        // a date with no '+' offset is listed too
        HashMap<String, String> row = new HashMap<>();
        row.put("Owner", "mario");
        row.put("Title", "Mercato Chiuso");
        row.put("Text", "Il mercato è chiuso.");
        row.put("Icon", "64");
        row.put("Data", "2024-03-01T10:00:00Z");
        // The row is added through DatabaseHelper without the server; under newest-first order it
        // is expected as row 0.
        new DatabaseHelper(main).addTable("Messaggio", row);
        View more = org.robolectric.Robolectric.buildActivity(MessageActivity.class).setup().get().findViewById(android.R.id.content);
        assertEquals("Mercato Chiuso", Ui.text(more, 0, R.id.txtTitle));
    }

    /**
     * Returns the title view of the row at the given position; the caller reads its text colour.
     */
    private static TextView title(View root, int position) {
        return Ui.row(root, position).findViewById(R.id.txtTitle);
    }
}
