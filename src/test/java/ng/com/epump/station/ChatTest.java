/*
 * Opens the first maintenance request's chat as two users at once, the company and the branch. It
 * checks that a message the branch sends reaches the company through the hub and is stored on the
 * test server. openChat() goes from the request list to the details to the chat, and returns only
 * after the chat is ready.
 */
package ng.com.epump.station;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ng.com.epump.station.model.Message;

import static ng.com.epump.station.DeliveryTest.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The request chat: from a request's details, over the stand-in's SignalR hub. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends StandInTest {
    @Test
    public void requestChat() {
        // The company, the other party, has the first request's chat open.
        MessageListActivity company = openChat("company@demo.test", "company123");
        MessageListActivity branch = openChat("branch@demo.test", "branch123");

        // The history loads on connect, every message marked sent.
        assertEquals(1, branch.messageList.size());
        // The one stored message arrives with the history.
        assertEquals("Which nozzle is it?", branch.messageList.get(0).getMessage());
        assertTrue(branch.messageList.get(0).isSent());

        ((EditText) branch.findViewById(R.id.edittext_chatbox)).setText("The one on AGO 1");
        branch.findViewById(R.id.button_chatbox_send).performClick();
        // The new message is appended at once as unsent and only later becomes sent, which is why
        // the next line waits.
        Message mine = branch.messageList.get(1);
        assertFalse(mine.isSent());
        waitFor(mine::isSent);
        // Lays the list out so its rows exist; row 1, the new message, must then show the sent
        // mark.
        RecyclerView rows = layOut(branch.<RecyclerView>findViewById(R.id.reyclerview_message_list));
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.image_sent).getVisibility());

        waitFor(() -> company.messageList.size() == 2);
        assertEquals("The one on AGO 1", company.messageList.get(1).getMessage());
        assertEquals("branch@demo.test", company.messageList.get(1).getSender());
        // The stored copy names the recipient and has Company set to false, as a message sent from
        // the branch side.
        JsonArray kept = server.where("messages", "MessageId", mine.getMessageId());
        assertEquals("c0a80001-0000-4000-8000-000000000001", ((JsonObject) kept.get(0)).get("Recipient").getAsString());
        assertEquals(false, ((JsonObject) kept.get(0)).get("Company").getAsBoolean());
    }

    /** Signs in, opens the first maintenance request and its chat, and waits for the hub. */
    private static MessageListActivity openChat(String email, String password) {
        MaintenanceActivity requests = MaintenanceTest.openRequests(email, password);
        shadowOf((ListView) requests.findViewById(R.id.lvRequest)).performItemClick(0);
        RequestDetailsActivity details = Robolectric.buildActivity(RequestDetailsActivity.class, shadowOf(requests).getNextStartedActivity()).setup().get();
        details.findViewById(R.id.btnChat).performClick();
        MessageListActivity chat = Robolectric.buildActivity(MessageListActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        // Waits until Send is enabled and the history has loaded, the two signs that the hub is
        // ready.
        waitFor(() -> chat.findViewById(R.id.button_chatbox_send).isEnabled() && chat.messageList.size() > 0);
        return chat;
    }
}
