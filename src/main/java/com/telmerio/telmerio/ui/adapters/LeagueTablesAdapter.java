/*
 * Flattens a list of league tables into one row list for a ListView. Each table becomes a header
 * cell with the team and league names, followed by one cell per entry with rank, team, games
 * played and points. Each row is a CellItem that reports its view type and also builds or refills
 * its own view, so getView only delegates to the item at that position. Because getItemViewType
 * returns the item's type, a cell only receives a recycled view of its own layout, which keeps its
 * ViewHolder cast valid.
 */
package com.telmerio.telmerio.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerio.telmerio.R;
import com.telmerio.telmerio.service.response.models.LeagueTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the league tables, each as a header cell followed by its entries.
 */
public class LeagueTablesAdapter extends BaseAdapter {

    /**
     * getItemViewType returns these values, so each one must stay below the count returned by
     * getViewTypeCount.
     */
    private final int CELL_TYPE_SEPARATOR = 0;
    private final int CELL_TYPE_ENTRY = 1;

    private Context context;

    /**
     * Rows are held in display order, so a row's index here is both its ListView position and its
     * item id.
     */
    private List<CellItem> items;

    private LayoutInflater inflater;

    public LeagueTablesAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<CellItem>();
    }

    /**
     * Appends each table's header and then its entry cells, in the order given. Nothing already in
     * items is removed, so rows from an earlier call stay ahead of the new ones. An entry shows a
     * divider when its rank appears in that table's dividers. For example, if dividers holds 4,
     * the rank-4 cell draws its divider line and the cells for ranks 3 and 5 do not.
     */
    public void setItems(List<LeagueTable> leagueTables)
    {

        for (LeagueTable leagueTable: leagueTables) {

            items.add(new SeparatorCell(leagueTable.team.name, leagueTable.name));

            for (LeagueTable.LeagueTableEntry entry: leagueTable.entries) {

                items.add(new EntryCell(entry, leagueTable.dividers.contains(entry.rank)));
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CellItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each cell inflates or refills the view itself, and parent is not passed on to it.
        return items.get(position).getView(convertView);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Ties recycling to the cell class: a header view is only reused for another header, and
        // an entry view only for another entry.
        return getItem(position).getType();
    }

    /**
     * getType must return one of the CELL_TYPE values. getView must accept either null or a view
     * that a cell of the same type built earlier.
     */
    public interface CellItem
    {
        int getType();
        View getView(View convertView);
    }

    public class EntryCell implements CellItem {

        public LeagueTable.LeagueTableEntry entry;
        public boolean showDivider;

        public EntryCell(LeagueTable.LeagueTableEntry entry, boolean showDivider) {

            this.entry = entry;
            this.showDivider = showDivider;
        }

        @Override
        public View getView(View convertView) {
            ViewHolder holder;

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.cell_league_table_entry, null, false);

                holder = new ViewHolder();

                holder.rank = (TextView) convertView.findViewById(R.id.cell_league_table_entry_rank);
                holder.team = (TextView) convertView.findViewById(R.id.cell_league_table_entry_team);
                holder.played = (TextView) convertView.findViewById(R.id.cell_league_table_entry_played);
                holder.points = (TextView) convertView.findViewById(R.id.cell_league_table_entry_points);
                holder.holder = (LinearLayout) convertView.findViewById(R.id.cell_league_table_entry_holder);
                holder.divider = convertView.findViewById(R.id.divider);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            holder.rank.setText(String.valueOf(entry.rank));
            holder.team.setText(entry.team);
            holder.played.setText(String.valueOf(entry.played));
            holder.points.setText(String.valueOf(entry.points));

            // Background and divider are set in both branches, because a recycled entry view may
            // keep the highlight or divider of the entry it showed before.
            if (entry.highlighted)
                holder.holder.setBackgroundResource(R.color.HighlightLight);
            else
                holder.holder.setBackgroundResource(R.color.std_white);

            if (showDivider)
                holder.divider.setVisibility(View.VISIBLE);
            else
                holder.divider.setVisibility(View.GONE);

            return convertView;
        }

        @Override
        public int getType() {

            return CELL_TYPE_ENTRY;
        }

        public class ViewHolder
        {
            TextView rank;
            TextView team;
            TextView played;
            TextView points;
            LinearLayout holder;
            View divider;
        }
    }

    public class SeparatorCell implements CellItem {

        public String teamName;
        public String leagueName;

        public SeparatorCell(String teamName, String leagueName) {

            this.teamName = teamName;
            this.leagueName = leagueName;
        }

        @Override
        public View getView(View convertView) {
            ViewHolder holder;

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.cell_league_table_header, null, false);

                holder = new ViewHolder();

                holder.team = (TextView) convertView.findViewById(R.id.cell_league_table_header_team);
                holder.league = (TextView) convertView.findViewById(R.id.cell_league_table_header_league);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            holder.team.setText(teamName);
            holder.league.setText(leagueName);

            return convertView;
        }

        @Override
        public int getType() {
            return CELL_TYPE_SEPARATOR;
        }

        public class ViewHolder
        {
            TextView team;
            TextView league;
        }
    }

}
