/*
 * Holds the comments for a list view and draws each one as a row with author name, avatar,
 * relative posting time, body text, and at most one image or one video thumbnail. addItems and
 * addItem skip comments already present, by equals, and re-sort the list newest first; setItems
 * replaces the list without sorting. Long-pressing a row passes the comment to the hosting
 * ViewCommentsActivity, so the context must be that activity. Images load through the Universal
 * Image Loader singleton.
 */
package com.telmerio.telmerio.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.activities.ViewCommentsActivity;
import com.telmerio.telmerio.models.Comment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

public class CommentsAdapter extends ArrayAdapter<Comment> {

    Context context;
    LayoutInflater inflater;
    /**
     * The backing list that getCount and getItem read, so each change goes through methods here
     * that then call notifyDataSetChanged.
     */
    List<Comment> comments;

    /**
     * Comparator for sorting comments. This compares the date
     * and time of a comment, newest first.
     */
    public Comparator<Comment> commentsSorter = new Comparator<Comment>() {
        @Override
        public int compare(Comment comment, Comment comment2) {
            // Comparing comment2 to comment reverses the natural order, so later dates sort first;
            // getMostRecentComment and getOldestComment depend on this order.
            return comment2.getCreatedDate().compareTo(comment.getCreatedDate());
        }
    };

    /**
     * Comments adapter constructor.
     */
    public CommentsAdapter(Context context) {
        super(context, R.layout.cell_comment);

        this.context = context;
        inflater = LayoutInflater.from(context);

        comments = new ArrayList<Comment>();
    }

    /**
     * Set items (comments)
     * @param items Comments
     */
    public void setItems(List<Comment> items) {

        // Keeps the caller's order; no sort is done here.
        comments.clear();
        comments.addAll(items);

        // notify data set changed
        notifyDataSetChanged();
    }

    /**
     * Add items
     */
    public void addItems(List<Comment> items) {

        // contains uses equals, so comments already present are skipped. The list is sorted once,
        // after all additions.
        for (Comment c : items) {
            if (!comments.contains(c)) {
                comments.add(c);
            }
        }

        Collections.sort(comments, commentsSorter);

        notifyDataSetChanged();
    }

    /**
     * Add item
     * @param comment Comment
     */
    public void addItem(Comment comment) {
        // The list is re-sorted and observers notified only when the comment was actually added.
        if (!comments.contains(comment)) {
            comments.add(comment);
            Collections.sort(comments, commentsSorter);
            notifyDataSetChanged();
        }
    }

    /**
     * Remove items
     */
    public void removeItems(List<Comment> comments) {
        // Removes every element equal to any element of the given list.
        this.comments.removeAll(comments);
        notifyDataSetChanged();
    }

    /**
     * Remove item
     * @param comment Comment
     */
    public void removeItem(Comment comment) {
        comments.remove(comment);

        notifyDataSetChanged();
    }

    /**
     * Get the most recent comment
     */
    public Comment getMostRecentComment() {
        int count = comments.size();
        // Index 0 is the newest only after a sort. An empty list gives null.
        return (count == 0) ? null : comments.get(0);
    }

    /**
     * Get the oldest comment
     */
    public Comment getOldestComment() {
        int count = comments.size();
        // The last element is the oldest under the newest-first order; an empty list gives null.
        return (count == 0) ? null : comments.get(count - 1);
    }

    /**
     * Return the number of comments
     */
    @Override
    public int getCount() {
        return comments.size();
    }

    /**
     * Return a comment at position <code>i</code>
     */
    @Override
    public Comment getItem(int i) {
        return comments.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view;

        final ViewHolder viewHolder;
        if(convertView == null){

            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.cell_comment, viewGroup, false);

            //assign element groups the viewHolder
            viewHolder.authorAvatar = (ImageView) view.findViewById(R.id.cell_comment_author_avatar);
            viewHolder.authorLabel = (TextView) view.findViewById(R.id.cell_comment_author_name);
            viewHolder.posted = (TextView) view.findViewById(R.id.cell_comment_posted);
            viewHolder.commentBody = (TextView) view.findViewById(R.id.cell_comment_body);
            viewHolder.commentMedia = (ImageView) view.findViewById(R.id.cell_comment_media);
            viewHolder.playMediaButton = (ImageView) view.findViewById(R.id.cell_comment_play_media);

            //attach holder to view
            view.setTag(viewHolder);

        } else { // recycling in use
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // set the position
        viewHolder.position = position;
        // A new listener is made on each bind, so a recycled row always reports its current
        // position. The cast of context to ViewCommentsActivity throws ClassCastException for any
        // other context.
        final int positionFinal = position;
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Comment comment = getItem(positionFinal);
                ((ViewCommentsActivity)context).onCommentLongClick(comment);
                return true;
            }
        });

        final Comment comment = getItem(position);
        String postedString;
        // time since created

        long commentTime = comment.getCreatedDate().getTimeInMillis();
        // getTimeInMillis is epoch milliseconds, so the GMT zone does not change the value
        // compared.
        long currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();

        // A comment stamped ahead of the device clock shows "Just now" instead of a future time
        // span.
        if (commentTime > currentTime){
            postedString = "Just now";
        } else {
            // A minimum resolution of 0 lets the span's unit follow the gap, from seconds upward,
            // in abbreviated form.
            CharSequence timeString
                    = DateUtils.getRelativeTimeSpanString(commentTime, currentTime, 0L, DateUtils.FORMAT_ABBREV_ALL);
            postedString = timeString.toString();
        }


        viewHolder.authorLabel.setText(comment.user.fullName);
        viewHolder.posted.setText(postedString);
        viewHolder.commentBody.setText(comment.words);


        ImageLoader.getInstance().displayImage(comment.user.smallAvatarUrl, viewHolder.authorAvatar);

        // Clears the media image, the listeners and the play button, because a recycled row may
        // still hold another comment's media.
        viewHolder.commentMedia.setImageBitmap(null);

        viewHolder.commentMedia.setOnClickListener(null);
        viewHolder.playMediaButton.setVisibility(View.GONE);
        viewHolder.playMediaButton.setOnClickListener(null);

        // hide the body if it is empty
        viewHolder.commentBody.setVisibility( (TextUtils.isEmpty(comment.words)) ? View.GONE : View.VISIBLE);

        // Images take precedence over videos, and only the first of either is shown.
        if (comment.images != null && comment.images.size() > 0) {
            viewHolder.commentMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    File imageFile = ImageLoader.getInstance().getDiscCache().get(comment.images.get(0).imageUrl);
                    intent.setDataAndType(Uri.fromFile(imageFile), "image/*");
                    context.startActivity(intent);
                }
            });
            ImageLoader.getInstance().displayImage(comment.images.get(0).imageUrl, viewHolder.commentMedia);
        } else if (comment.APIVideos !=null && comment.APIVideos.size() > 0) {
            // The play button shows only for video comments; the thumbnail comes from the video's
            // imageUrl and the tap opens videoUrl.
            viewHolder.playMediaButton.setVisibility(View.VISIBLE);
            viewHolder.playMediaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse(comment.APIVideos.get(0).videoUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setDataAndType(uri, "video/mp4"); // could improve resilience by taking type from url and storing locally
                    context.startActivity(intent);
                }
            });
            viewHolder.commentMedia.setImageBitmap(null);
            ImageLoader.getInstance().displayImage(comment.APIVideos.get(0).imageUrl, viewHolder.commentMedia);
        }

        return view;
    }

    class ViewHolder{
        /**
         * Updated on every bind to the row currently shown.
         */
        public int position;
        public ImageView authorAvatar;
        public TextView authorLabel;
        public TextView posted;
        public TextView commentBody;
        public ImageView commentMedia;
        public ImageView playMediaButton;
    }
}
