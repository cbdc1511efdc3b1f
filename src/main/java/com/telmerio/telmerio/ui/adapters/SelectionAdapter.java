/*
 * Lists selections as rows showing the fixture's date, home team and away team, plus confirm and
 * contact buttons. Each button's tag holds the row position, so a click handler that reads the tag
 * can find the selection. setItems replaces the whole contents.
 */
package com.telmerio.telmerio.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telmerio.telmerio.R;
import com.telmerio.telmerio.helpers.StringHelpers;
import com.telmerio.telmerio.models.Selection;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class SelectionAdapter extends ArrayAdapter<Selection> {

    Context context;
    LayoutInflater inflater;

    public SelectionAdapter(Context context) {
        super(context, R.layout.cell_selection);

        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces all items. A null list fails inside addAll.
     */
    public void setItems(List<Selection> items)
    {
        clear();

        addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.cell_selection, parent, false);

            holder = new ViewHolder();

            holder.date = (TextView) convertView.findViewById(R.id.cell_selection_match_date);
            holder.homeTeam = (TextView) convertView.findViewById(R.id.cell_selection_home_team);
            holder.awayTeam = (TextView) convertView.findViewById(R.id.cell_selection_away_team);
            holder.confirm = (Button) convertView.findViewById(R.id.cell_selection_confirm);
            holder.contact = (Button) convertView.findViewById(R.id.cell_selection_contact);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        Selection selection = getItem(position);

        // The suffix comes from the fixture's day of the month. It is placed in single quotes in
        // the pattern, so SimpleDateFormat copies it as literal text instead of reading its
        // letters as pattern fields.
        String ordinalSuffix = StringHelpers.getDayOrdinalSuffix(selection.fixture.getDate().get(Calendar.DAY_OF_MONTH));

        // dd pads the day to two digits and HH uses the 24-hour clock. For example, a fixture on
        // the 3rd at 14:30 prints as 03 followed by the suffix, then the month, the year and
        // 14:30. Weekday and month names come from the default locale.
        String dateString = new SimpleDateFormat("EEEE dd'" + ordinalSuffix + "' MMMM yyyy, HH:mm").format(selection.fixture.getDate().getTime());

        holder.date.setText(dateString);
        holder.homeTeam.setText(selection.fixture.homeTeam);
        holder.awayTeam.setText(selection.fixture.awayTeam);

        // The tags are reset on every bind, because recycled buttons still hold the position of
        // their previous row.
        holder.confirm.setTag(position);
        holder.contact.setTag(position);

        return convertView;
    }

    public class ViewHolder
    {
        TextView date;
        TextView homeTeam;
        TextView awayTeam;
        Button confirm;
        Button contact;
    }
}
