/*
 * Feeds a club search list. Each row shows a club's name with a logo built from its primary and
 * secondary colours, or a loading row with a spinner. The rows are the items held by the
 * ArrayAdapter itself: the custom filter returns empty results and only asks for a redraw, so
 * typing never narrows or replaces them.
 */
package com.telmerio.telmerio.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerio.telmerio.R;
import com.telmerio.telmerio.helpers.ClubLogo;
import com.telmerio.telmerio.models.Club;

public class AddClubAdapter extends ArrayAdapter<Club> implements Filterable {

    private Context context;
    private LayoutInflater inflater;
    private ClubFilter filter;

    public AddClubAdapter(Context context) {
        // The layout id goes to the superclass, but getView inflates the layout itself.
        super(context, R.layout.cell_add_club);
        this.context = context;
    }

    @Override
    public Filter getFilter() {
        // Created once on first request and reused afterwards.
        if(this.filter == null) {
            filter = new ClubFilter();
        }
        return this.filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Built lazily on the first getView call, not in the constructor.
        if(this.inflater == null) {
            this.inflater = LayoutInflater.from(this.context);
        }


        ViewHolder viewHolder;
        // Only null is checked, so any non-null convertView is expected to carry this adapter's
        // ViewHolder tag.
        if(convertView == null) {
            convertView = this.inflater.inflate(R.layout.cell_add_club, null);
            viewHolder = new ViewHolder();
            viewHolder.clubName = (TextView) convertView.findViewById(R.id.add_club_cell_name);
            viewHolder.clubLogo = (ImageView) convertView.findViewById(R.id.add_club_cell_logo);
            viewHolder.progress = (ProgressBar) convertView.findViewById((R.id.club_auto_complete_progress));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Club item = this.getItem(position);

        // A club id of -1 marks the placeholder row shown while results load
        if(item.clubId == -1) {
            viewHolder.clubName.setText("Loading results");
            viewHolder.progress.setVisibility(View.VISIBLE);
            // Clears the logo so a recycled row does not show the previous club's logo.
            viewHolder.clubLogo.setImageBitmap(null);
        } else {
            // INVISIBLE keeps the spinner's space in the layout.
            viewHolder.progress.setVisibility(View.INVISIBLE);
            viewHolder.clubName.setText(item.clubName);
            // A new logo object and bitmap are built from the two colours on every bind.
            ClubLogo logo = new ClubLogo(item.primaryColour, item.secondaryColour);
            viewHolder.clubLogo.setImageBitmap(logo.getBitmap());
        }
        return convertView;
    }

    class ViewHolder {
        TextView clubName;
        ImageView clubLogo;
        ProgressBar progress;
    }

    class ClubFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Returns empty results with no values, so filtering never changes the adapter's
            // items.
            return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Redraws the rows with the items the adapter already holds.
            notifyDataSetChanged();
        }
    }
}
