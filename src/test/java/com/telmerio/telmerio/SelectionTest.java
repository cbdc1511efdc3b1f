/*
 * One test walks through player selections. It picks the first player and opens that player's list
 * of selections. On the first selection, the contact button must start the compose screen with the
 * manager and a match subject, and the confirm button must remove the row and set confirmed on the
 * server record.
 */
package com.telmerio.telmerio;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.telmerio.telmerio.activities.MessagesComposeActivity;
import com.telmerio.telmerio.activities.SelectionActivity;
import com.telmerio.telmerio.fragments.SelectionSelectPlayerFragment;
import com.telmerio.telmerio.models.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

    @Rule
    public TestApp.Server server = new TestApp.Server();

    @Test
    public void confirmRemovesTheRowAndContactWritesToTheManager() {
        SelectionSelectPlayerFragment chooser = TestApp.openDrawerItem(
                TestApp.signIn("sam@example.com", "password1"), SelectionSelectPlayerFragment.class);
        ListView players = chooser.getListView();
        // Each player row shows the player's name and then the team.
        assertEquals(List.of("Sam Taylor", "1st XI"), MatchCentreTest.texts(players.getAdapter().getView(0, null, players)));
        assertEquals(List.of("Alex Taylor", "Under 12s"), MatchCentreTest.texts(players.getAdapter().getView(1, null, players)));
        // A null view is passed because the list reacts to the position alone.
        players.performItemClick(null, 0, 0);
        SelectionActivity selections = TestApp.launch(SelectionActivity.class, TestApp.nextStarted(SelectionActivity.class));
        ListView list = selections.getListView();
        // The first player has two selections.
        TestApp.waitFor(() -> list.getAdapter().getCount() == 2);

        View first = list.getAdapter().getView(0, null, list);
        assertTrue(MatchCentreTest.texts(first).containsAll(List.of("Riverside Rovers 1st XI", "Lakeside Albion")));
        first.findViewById(R.id.cell_selection_contact).performClick();
        Intent compose = TestApp.nextStarted(MessagesComposeActivity.class);
        assertEquals("Chris Morgan", ((User) compose.getSerializableExtra(MessagesComposeActivity.ARG_USER)).fullName);
        // Only the prefix of the subject is checked: the two sides joined by " Vs. " and followed
        // by " - ".
        assertTrue(compose.getStringExtra(MessagesComposeActivity.ARG_SUBJECT).startsWith("Riverside Rovers 1st XI Vs. Lakeside Albion - "));

        // Confirming removes the row, so the count drops from 2 to 1 and the other match remains.
        first.findViewById(R.id.cell_selection_confirm).performClick();
        TestApp.waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(MatchCentreTest.texts(list.getAdapter().getView(0, null, list)).contains("Northgate Town"));
        assertTrue(server.api.find("selections", "selection_id", 601).get("confirmed").getAsBoolean());
    }
}
