package com.telmerio.telmerio.fragments;

import android.content.Intent;

import com.telmerio.telmerio.activities.AvailabilityActivity;
import com.telmerio.telmerio.database.models.DBClubPlayer;

/**
 * Lets the user choose one of their players and opens that player's availability events.
 */
public class AvailabilitySelectPlayerFragment extends SelectPlayerFragment {
    /**
     * {@inheritDoc}
     */
    @Override
    public void showDetailView(DBClubPlayer player) {
        Intent detailIntent = new Intent(getActivity(), AvailabilityActivity.class);
        // These extra key names are the contract with AvailabilityActivity and must match what it
        // reads.
        detailIntent.putExtra("ARG_CLUB_ID", player.clubId);
        detailIntent.putExtra("ARG_PLAYER_ID", player.playerId);
        startActivity(detailIntent);
    }
}
