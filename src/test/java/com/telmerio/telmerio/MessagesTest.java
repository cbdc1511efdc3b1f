/*
 * Robolectric tests drive the messages screens against the fake API of a TestApp.Server rule:
 * inbox and sent lists with paging, ticking rows for bulk actions, opening a conversation to reply
 * or delete, failures with the server stopped, and composing. box signs in and opens the messages
 * pager once per test, then keeps it in a field, so later calls only switch tabs. tickAndPick and
 * composeToUserFoundByName depend on that field, so box must run before them. Each test acts on
 * the UI and then checks the server's JSON records through conversation, send or server.api.
 */
package com.telmerio.telmerio;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ActionMenuView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmerio.telmerio.activities.MessagesComposeActivity;
import com.telmerio.telmerio.activities.MessagesConversationActivity;
import com.telmerio.telmerio.activities.MessagesReplyActivity;
import com.telmerio.telmerio.fragments.MessageListFragment;
import com.telmerio.telmerio.fragments.MessagesPagerFragment;
import com.telmerio.telmerio.models.Conversation;
import com.telmerio.telmerio.models.User;
import com.telmerio.telmerio.ui.adapters.InboxAdapter;
import com.telmerio.telmerio.views.RecipientsCompletionView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.telmerio.telmerio.TestApp.texts;
import static com.telmerio.telmerio.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Each test gets its own server; its api field lists, finds and stops records, and the
     * assertions read it after each UI action to see what the app sent.
     */
    @Rule
    public TestApp.Server server = new TestApp.Server();

    /**
     * Null until the first box call. Every later helper that reads it assumes box has already run
     * in the same test.
     */
    private MessagesPagerFragment messages;

    /** Signs Sam in and opens Messages (once); returns the tab's list (0 Inbox, 1 Sent) once loaded. */
    private MessageListFragment box(int tab) {
        // Signing in only when the field is empty lets a second box call, such as box(1), reuse
        // the open pager.
        if (messages == null) {
            messages = TestApp.openDrawerItem(TestApp.signIn("sam@example.com", "password1"), MessagesPagerFragment.class);
        }
        // The lambda cannot assign a local variable, so the found fragment goes out through a
        // one-element array.
        MessageListFragment[] list = new MessageListFragment[1];
        // The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" form.
        // The condition also needs an adapter with at least one row, so the returned list has its
        // first page loaded.
        waitFor(() -> (list[0] = (MessageListFragment) messages.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab)) != null
                && list[0].getListAdapter() != null && list[0].getListAdapter().getCount() > 0);
        return list[0];
    }

    /**
     * Each subject ends with '\n', so startsWith and endsWith match whole rows: subjects "A" and
     * "B" give "A\nB\n".
     */
    private static String subjects(MessageListFragment list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            sb.append(((Conversation) list.getListAdapter().getItem(i)).subject).append('\n');
        }
        return sb.toString();
    }

    /**
     * Returns the server record whose conversation_id equals id.
     */
    private JsonObject conversation(int id) {
        return server.api.find("conversations", "conversation_id", id);
    }

    @Test
    public void inboxAndSentWithPaging() {
        MessageListFragment inbox = box(0);
        // The first page holds ten conversations.
        assertEquals(10, inbox.getListAdapter().getCount());
        ListView rows = inbox.getListView();
        // Selecting the second-to-last row brings the list near its end, which starts the next
        // page. The 100 ms idle lets the scroll handling run, and a count of 12 shows that the
        // second page added two rows.
        rows.setSelection(rows.getCount() - 2);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        waitFor(() -> inbox.getListAdapter().getCount() == 12);
        assertTrue(subjects(inbox).startsWith("Training moved to Thursday\nKit for Saturday\n"));
        assertTrue(subjects(inbox).endsWith("Car park\nWelcome\n"));
        // The second scroll finds no further page, so the footer shows its end text instead of new
        // rows.
        rows.setSelection(rows.getCount() - 2);
        waitFor(() -> texts(rows).endsWith("no more messages to load\n"));
        // The footer is no conversation: a tap on it opens nothing.
        assertFalse(rows.getAdapter().isEnabled(rows.getCount() - 1));
        // A row still loading a user's avatar, drawn again for the club's conversation, keeps the logo.
        InboxAdapter adapter = (InboxAdapter) inbox.getListAdapter();
        // Precondition for the avatar check: row 0 is the club's conversation and row 1 is a
        // user's.
        assertTrue(adapter.getItem(0).isClubMessage() && !adapter.getItem(1).isClubMessage());
        // With the memory cache empty, binding row 1 must start a real load, which leaves a
        // loading URI registered on the ImageView.
        ImageLoader.getInstance().clearMemoryCache();
        View row = adapter.getView(1, null, rows);
        View avatar = row.findViewById(R.id.logo_or_avatar);
        assertNotNull(ImageLoader.getInstance().getLoadingUriForView((ImageView) avatar));
        // Rebinding the same row view to the club row must drop that pending load, so no user
        // avatar can land on the club logo later.
        adapter.getView(0, row, rows);
        assertNull(ImageLoader.getInstance().getLoadingUriForView((ImageView) avatar));

        // The pager from the first box call is reused, and only the Sent tab is fetched.
        MessageListFragment sent = box(1);
        sent.getListView().setSelection(sent.getListView().getCount() - 2);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // After paging, the sent box holds 11 conversations.
        waitFor(() -> sent.getListAdapter().getCount() == 11);
        assertTrue(subjects(sent).startsWith("Kit for Saturday\n"));
        assertTrue(subjects(sent).endsWith("Car park\nOld boots\n"));
    }

    /** Scrolls to and ticks the inbox rows at the positions, and picks the item from the action bar they open. */
    private void tickAndPick(MessageListFragment inbox, int itemId, int... rows) {
        // Scrolls to each row in turn, so rows beyond the first screen can be ticked.
        ListView list = inbox.getListView();
        for (int row : rows) {
            // After setSelection, the idle lays the row out. ListView children cover only the
            // visible rows, so the child index is the row minus the first visible position.
            list.setSelection(row);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.selected).performClick();
        }
        // The leading "\n" anchors the count, so a title of "11 selected" cannot satisfy a wait
        // for "1 selected".
        waitFor(() -> texts(messages.getActivity().getWindow().getDecorView()).contains("\n" + rows.length + " selected\n"));
        // The action mode's items live in an ActionMenuView inside the decor view, so the menu is
        // found by search rather than taken from the activity.
        actionMenu(messages.getActivity().getWindow().getDecorView(), itemId).performIdentifierAction(itemId, 0);
    }

    /**
     * Searches the view tree depth first and returns the menu of the first ActionMenuView that
     * holds itemId, or null. The loop condition fails at once for views that are not ViewGroups,
     * so leaves return null.
     */
    private static Menu actionMenu(View view, int itemId) {
        if (view instanceof ActionMenuView && ((ActionMenuView) view).getMenu().findItem(itemId) != null) {
            return ((ActionMenuView) view).getMenu();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Menu menu = actionMenu(((ViewGroup) view).getChildAt(i), itemId);
            if (menu != null) {
                return menu;
            }
        }
        return null;
    }

    @Test
    public void tickRowsToDeleteAndMarkReadOrUnread() {
        MessageListFragment inbox = box(0);
        // Marks rows 0 and 1 read. Conversation 1's unread map on the server must then be empty.
        tickAndPick(inbox, R.id.message_mark_as_read, 0, 1);
        waitFor(() -> ((Conversation) inbox.getListAdapter().getItem(0)).newMessages == 0);
        assertEquals(0, conversation(1).getAsJsonObject("unread").size());

        // Marking row 1 unread sets the map entry under key "1", the signed-in user's id, to a
        // count of 1.
        tickAndPick(inbox, R.id.message_mark_as_unread, 1);
        waitFor(() -> ((Conversation) inbox.getListAdapter().getItem(1)).newMessages == 1);
        assertEquals(1, conversation(2).getAsJsonObject("unread").get("1").getAsInt());

        // Deletes row 2. The server adds the user's id to deleted_by instead of removing the
        // record.
        tickAndPick(inbox, R.id.message_delete, 2);
        waitFor(() -> !subjects(inbox).contains("Lift to the away game"));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals("[1]", conversation(3).get("deleted_by").toString());
        // The refreshed first page alone: no older page loads by itself and repeats a row.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertTrue(subjects(inbox).endsWith("Physio appointment\nCar park\n"));
        assertEquals(10, inbox.getListAdapter().getCount());
    }

    @Test
    public void openConversationReplyAndDelete() {
        MessageListFragment inbox = box(0);
        ListView rows = inbox.getListView();
        // Robolectric records started activities but does not launch them, so the test builds each
        // one from the recorded intent.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent intent = TestApp.nextStarted(MessagesConversationActivity.class);
        // The controller is kept so the screen can be paused and resumed after the reply.
        ActivityController<MessagesConversationActivity> controller = Robolectric.buildActivity(MessagesConversationActivity.class, intent).setup();
        MessagesConversationActivity conversation = controller.get();
        waitFor(() -> conversation.getListAdapter() != null && conversation.getListAdapter().getCount() == 1);
        // Opening the conversation alone must clear its unread map on the server.
        waitFor(() -> conversation(1).getAsJsonObject("unread").size() == 0);

        conversation.onOptionsItemSelected(new RoboMenuItem(R.id.message_reply));
        MessagesReplyActivity reply = TestApp.launch(MessagesReplyActivity.class, TestApp.nextStarted(MessagesReplyActivity.class));
        ((EditText) reply.findViewById(R.id.reply_message_edit_text)).setText("See you on Thursday.");
        reply.onOptionsItemSelected(new RoboMenuItem(R.id.send_message));
        waitFor(reply::isFinishing);
        // Pausing and resuming stands for the return from the reply screen. The conversation then
        // reloads and shows two messages.
        controller.pause().resume();
        waitFor(() -> conversation.getListAdapter().getCount() == 2);

        conversation.onOptionsItemSelected(new RoboMenuItem(R.id.message_delete));
        // Deleting from inside the conversation closes it.
        waitFor(conversation::isFinishing);
        assertEquals("[1]", conversation(1).get("deleted_by").toString());
    }

    @Test
    public void failedReplyDeleteAndSendLeaveNoDialog() {
        MessageListFragment inbox = box(0);
        inbox.getListView().performItemClick(inbox.getListView().getChildAt(0), 0, 0);
        MessagesConversationActivity conversation = TestApp.launch(MessagesConversationActivity.class,
                TestApp.nextStarted(MessagesConversationActivity.class));
        waitFor(() -> conversation.getListAdapter() != null && conversation.getListAdapter().getCount() == 1);
        conversation.onOptionsItemSelected(new RoboMenuItem(R.id.message_reply));
        MessagesReplyActivity reply = TestApp.launch(MessagesReplyActivity.class, TestApp.nextStarted(MessagesReplyActivity.class));
        // The server stops only after both screens have loaded, so only the send, delete and
        // compose requests fail.
        server.api.stop();

        ((EditText) reply.findViewById(R.id.reply_message_edit_text)).setText("See you on Thursday.");
        reply.onOptionsItemSelected(new RoboMenuItem(R.id.send_message));
        failsWithoutDialog();
        assertFalse(reply.isFinishing());

        conversation.onOptionsItemSelected(new RoboMenuItem(R.id.message_delete));
        failsWithoutDialog();
        assertFalse(conversation.isFinishing());

        // The compose screen is launched directly with a recipient and subject, the same extras
        // the selection contact button sends.
        User manager = new User();
        manager.userId = 3;
        manager.fullName = "Chris Morgan";
        MessagesComposeActivity compose = TestApp.launch(MessagesComposeActivity.class, new Intent()
                .putExtra(MessagesComposeActivity.ARG_USER, manager).putExtra(MessagesComposeActivity.ARG_SUBJECT, "Kit"));
        ((EditText) compose.findViewById(R.id.compose_message_edit_text)).setText("Spare shirt?");
        compose.onOptionsItemSelected(new RoboMenuItem(R.id.send_message));
        failsWithoutDialog();
        assertFalse(compose.isFinishing());
    }

    /**
     * Each failing action must show a dialog at once, and the dialog must be closed once the
     * network error toast appears. ShadowToast.reset clears the recorded toasts, so the next call
     * cannot pass on this call's toast.
     */
    private static void failsWithoutDialog() {
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.network_error_message)));
        ShadowToast.reset();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Sends the message from the compose screen; returns the new conversation on the server. */
    private JsonObject send(MessagesComposeActivity compose, String message) {
        ((EditText) compose.findViewById(R.id.compose_message_edit_text)).setText(message);
        // Sends the message, waits for the screen to close, then reads the last conversation in
        // the server's list as the new one.
        compose.onOptionsItemSelected(new RoboMenuItem(R.id.send_message));
        waitFor(compose::isFinishing);
        assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
        JsonArray all = server.api.list("conversations");
        return all.get(all.size() - 1).getAsJsonObject();
    }

    @Test
    public void composeToUserFoundByName() {
        // Called only to sign in and open the messages pager, whose menu holds the new-message
        // item.
        box(0);
        messages.onOptionsItemSelected(new RoboMenuItem(R.id.messages_new_message));
        MessagesComposeActivity compose = TestApp.launch(MessagesComposeActivity.class, TestApp.nextStarted(MessagesComposeActivity.class));
        RecipientsCompletionView recipients = (RecipientsCompletionView) compose.findViewById(R.id.compose_recipients_autocomplete_edit_text);
        // A partial surname is typed. The 500 ms idle lets the delayed search run, and exactly one
        // suggestion, user 3, must come back.
        recipients.append("morg");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitFor(() -> recipients.getAdapter().getCount() == 1 && ((User) recipients.getAdapter().getItem(0)).userId == 3);
        // Pressing Done on the field turns the suggestion into a recipient. The later participants
        // check confirms this.
        recipients.onEditorAction(recipients, EditorInfo.IME_ACTION_DONE, null);
        ((EditText) compose.findViewById(R.id.compose_subject_edit_text)).setText("Spare shirts");

        JsonObject sent = send(compose, "Do you have a spare shirt?");
        // The participants are the sender (1) and then the chosen recipient (3).
        assertEquals("[1,3]", sent.get("participants").toString());
        assertEquals("Spare shirts", sent.get("subject").getAsString());
    }

    @Test
    public void composeFromSelectionContact() {
        // Signs in without opening messages, because the compose screen is launched straight from
        // its extras.
        TestApp.signIn("sam@example.com", "password1");
        User manager = new User();
        manager.userId = 3;
        manager.fullName = "Chris Morgan";
        MessagesComposeActivity compose = TestApp.launch(MessagesComposeActivity.class, new Intent()
                .putExtra(MessagesComposeActivity.ARG_USER, manager).putExtra(MessagesComposeActivity.ARG_SUBJECT, "1st XI Vs. Oakfield Athletic - 20th December"));

        // The subject comes from the intent extra alone; no subject field is filled.
        JsonObject sent = send(compose, "I can play on Saturday.");
        assertEquals("[1,3]", sent.get("participants").toString());
        assertEquals("1st XI Vs. Oakfield Athletic - 20th December", sent.get("subject").getAsString());
    }
}
