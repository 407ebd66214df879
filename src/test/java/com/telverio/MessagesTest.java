package com.telverio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.telverio.gui.MainActivity;
import com.telverio.gui.MessageActivity;
import com.telverio.matiasma.gui.R;

import org.junit.Test;

public class MessagesTest extends AppTestBase {

    /** Job 17: messages newest first; the visible unread one is marked read once scrolling stops. */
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
        int read = messages.getColor(R.color.message_readed), unread = messages.getColor(R.color.message_unreaded);
        assertEquals(read, title(root, 0).getCurrentTextColor());
        assertEquals(unread, title(root, 2).getCurrentTextColor());
        waitFor(() -> title(root, 2).getCurrentTextColor() == read);
        MessageActivity again = org.robolectric.Robolectric.buildActivity(MessageActivity.class).setup().get();
        assertEquals(read, title(again.findViewById(android.R.id.content), 2).getCurrentTextColor());
    }

    private static TextView title(View root, int position) {
        return Ui.row(root, position).findViewById(R.id.txtTitle);
    }
}
