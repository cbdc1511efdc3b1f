/*
 * Binds Conversation items to inbox rows. Each row shows a title, a subject and a selection
 * checkbox. It also shows either a logo drawn from the club's two colours or the sender's avatar
 * loaded through ImageLoader. While the conversation has new messages, the row gets a highlighted
 * background. setData swaps the whole list, and getView refills recycled rows through a ViewHolder
 * kept in the view's tag. The caller supplies one listener that every row's checkbox shares, and
 * each checkbox carries its row position as its tag.
 */
package com.telmerio.telmerio.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.helpers.ClubLogo;
import com.telmerio.telmerio.models.Conversation;

import java.util.List;

public class InboxAdapter extends ArrayAdapter<Conversation> {
    private LayoutInflater inflater;
    /**
     * Shared by the checkboxes of every row, and attached to a row only after that row's checked
     * state has been set.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangedListener;

    static class ViewHolder {
        TextView title;
        ImageView avatar;
        TextView subject;
        CheckBox checkBox;
    }

    public InboxAdapter(Context context, CompoundButton.OnCheckedChangeListener listener) {
        // No list is passed, so the adapter starts empty until setData fills it.
        super(context, R.layout.cell_inbox);
        inflater = LayoutInflater.from(context);
        checkedChangedListener = listener;

    }

    /**
     * Replaces the whole contents with the given list, and notifies the list once the new rows are
     * in: an empty list in between would look scrolled to its end and page in older rows. A null
     * list throws from the for-each.
     */
    public void setData(List<Conversation> list)
    {
        // Otherwise ArrayAdapter would notify on clear and again on each add. The
        // notifyDataSetChanged call below also turns auto-notify back on, so later add or clear
        // calls notify by themselves again.
        setNotifyOnChange(false);
        clear();

        for (Conversation item : list) {
            add(item);
        }

        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.cell_inbox, parent, false);

            holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.title_label);
            holder.subject = (TextView) convertView.findViewById(R.id.subject_label);
            holder.avatar = (ImageView) convertView.findViewById(R.id.logo_or_avatar);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.selected);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        Conversation object = getItem(position);

        // Must remove the listener
        holder.checkBox.setOnCheckedChangeListener(null);

        holder.title.setText(object.getTitle());

        // The listener receives only the CompoundButton, so it finds the conversation through the
        // position stored in this tag. The tag is rewritten on every bind because a recycled
        // checkbox still holds the position of its old row.
        holder.checkBox.setTag(position);
        // This runs while no listener is attached, so restoring the saved state of a reused row
        // does not report a change the user never made.
        holder.checkBox.setChecked(object.selected);
        holder.subject.setText(object.subject);

        holder.checkBox.setOnCheckedChangeListener(checkedChangedListener);

        if (object.isClubMessage()) {

            ClubLogo logo = new ClubLogo(object.primaryColour, object.secondaryColour);

            // An avatar still loading for this recycled row would replace the logo.
            ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
            holder.avatar.setImageBitmap(logo.getBitmap());
        } else {

            ImageLoader.getInstance().displayImage(object.user.smallAvatarUrl, holder.avatar);
        }

        // Both branches set a background, because a recycled row may still carry the highlight of
        // the conversation it showed before.
        if (object.newMessages > 0) {
            convertView.setBackgroundResource(R.color.HighlightLight);
        } else {
            convertView.setBackgroundResource(android.R.color.white);
        }

        return convertView;
    }
}
