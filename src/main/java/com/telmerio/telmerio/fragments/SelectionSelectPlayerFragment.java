/*
 * Opens SelectionActivity for the chosen player, passing the player's club and player ids as
 * intent extras.
 */
package com.telmerio.telmerio.fragments;

import android.content.Intent;

import com.telmerio.telmerio.activities.SelectionActivity;
import com.telmerio.telmerio.database.models.DBClubPlayer;

public class SelectionSelectPlayerFragment extends SelectPlayerFragment {
    @Override
    public void showDetailView(DBClubPlayer player) {
        Intent intent = new Intent(getActivity(), SelectionActivity.class);
        intent.putExtra("ARG_CLUB_ID", player.clubId);
        intent.putExtra("ARG_PLAYER_ID", player.playerId);
        startActivity(intent);
    }
}
