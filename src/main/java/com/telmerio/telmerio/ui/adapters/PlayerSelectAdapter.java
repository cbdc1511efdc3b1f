/*
 * Lists club players for selection, one row each with the player's name and the name of the
 * player's team. The team name is looked up in a caller-supplied map from team id to team name.
 * Rows reuse recycled views through a ViewHolder kept in the view's tag.
 */
package com.telmerio.telmerio.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telmerio.telmerio.R;
import com.telmerio.telmerio.database.models.DBClubPlayer;

import java.util.HashMap;
import java.util.List;

public class PlayerSelectAdapter extends ArrayAdapter<DBClubPlayer> {

    Context context;
    LayoutInflater inflater;
    /**
     * Team names are kept by team id. The map is stored by reference and read on every bind, so
     * changes made to it appear the next time rows are drawn.
     */
    HashMap<Integer, String> teams;

    public PlayerSelectAdapter(Context context, List<DBClubPlayer> items, HashMap<Integer, String> teams) {
        super(context, R.layout.cell_player_select, items);

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.teams = teams;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.cell_player_select, parent, false);

            holder.name = (TextView) convertView.findViewById(R.id.player_select_name);
            holder.team = (TextView) convertView.findViewById(R.id.player_select_team);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        DBClubPlayer player = getItem(position);

        holder.name.setText(player.playerName);
        // A teamId that is missing from the map gives null from get.
        holder.team.setText(teams.get(player.teamId));

        return convertView;
    }

    public class ViewHolder
    {
        TextView name;
        TextView team;
    }
}
