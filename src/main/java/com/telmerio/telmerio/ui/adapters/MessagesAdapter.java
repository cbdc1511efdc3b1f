/*
 * Shows messages one per row, each with the author's full name, a creation time already worded for
 * display, the message text and the author's avatar loaded by ImageLoader. Rows are inflated once
 * and then refilled through a ViewHolder stored in the view's tag.
 */
package com.telmerio.telmerio.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.models.Message;

import java.util.List;

public class MessagesAdapter extends ArrayAdapter<Message> {

    private Context context;
    private LayoutInflater inflater;

    public MessagesAdapter(Context context, List<Message> items) {
        super(context, R.layout.cell_message, items);

        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        Message item;
        ViewHolder holder;

        item = getItem(position);

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.cell_message, parent, false);

            holder = new ViewHolder();

            holder.avatar = (ImageView) convertView.findViewById(R.id.message_cell_avatar);
            holder.author = (TextView) convertView.findViewById(R.id.message_cell_author);
            holder.date = (TextView) convertView.findViewById(R.id.message_cell_date);
            holder.message = (TextView) convertView.findViewById(R.id.message_cell_message);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // Each message needs a non-null user, because the name and the avatar URL are both read
        // from it without a check.
        holder.author.setText(item.user.fullName);
        holder.date.setText(item.createdInWords);
        holder.message.setText(item.message);

        // The avatar is loaded asynchronously from the user's small avatar URL, and it is
        // requested on every bind so a recycled row is pointed at its new author.
        ImageLoader.getInstance().displayImage(item.user.smallAvatarUrl, holder.avatar);

        return convertView;
    }

    public class ViewHolder {
        TextView author;
        TextView date;
        TextView message;
        ImageView avatar;
    }
}
