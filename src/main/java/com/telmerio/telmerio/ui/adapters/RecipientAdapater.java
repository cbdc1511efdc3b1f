/*
 * Supplies rows for a recipient search list, with each User row showing the full name and small
 * avatar. A user whose id is -1 is shown instead as a loading row with a progress bar. The adapter
 * is Filterable and hands out one lazily created RecipientFilter, whose publishing step redraws
 * the rows from the items already held.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.models.User;
import com.telmerio.telmerio.service.APIService;

public class RecipientAdapater extends ArrayAdapter<User> implements Filterable {

    private LayoutInflater inflater;
    private RecipientFilter filter;
    private Context context;
    private APIService service;

    public RecipientAdapater(Context ctxt, int textViewResourceId) {
        super(ctxt, textViewResourceId);

        context = ctxt;
        service = new APIService(ctxt);

    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        User user;

        // The inflater is created on first use rather than in the constructor.
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.cell_search_recipient, null);

            holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.recipient_name);
            holder.image = (ImageView) convertView.findViewById(R.id.recipient_image);
            holder.loadingIndicator = (ProgressBar) convertView.findViewById(R.id.recipient_progress_bar);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        user = getItem(position);

        // A userId of -1 marks the placeholder row. Its image is cleared so a recycled view does
        // not keep the avatar of the user it showed before.
        if (user.userId == -1) {

            holder.name.setText("Loading suggestions");
            holder.image.setImageBitmap(null);
            holder.loadingIndicator.setVisibility(View.VISIBLE);
        } else {

            // INVISIBLE rather than GONE keeps the progress bar's space, so the row keeps the same
            // layout in both states.
            holder.loadingIndicator.setVisibility(View.INVISIBLE);
            holder.name.setText(user.fullName);

            ImageLoader.getInstance().displayImage(user.smallAvatarUrl, holder.image);
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created once and then returned for every later request.
        if (filter == null) {
            filter = new RecipientFilter();
        }

        return filter;
    }

    class ViewHolder {
        TextView name;
        ImageView image;
        ProgressBar loadingIndicator;
    }

    class RecipientFilter extends Filter {

        protected FilterResults performFiltering(CharSequence constraint) {
            return new FilterResults();
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Redraws the rows from whatever items the adapter holds at that moment.
            RecipientAdapater.this.notifyDataSetChanged();
        }
    }
}
