/*
 * Turns a list of activity records into rows for an Android list view. setItems wraps each record
 * in a cell object chosen by its type, and getView hands rendering to that cell. Each cell
 * inflates its own layout once and caches the child views in a ViewHolder stored as the view's
 * tag. It then fills in text, loads images asynchronously through Universal Image Loader, and sets
 * a click listener that opens a detail screen. getItemViewType returns the record's type ordinal,
 * so a view the list recycles goes back to the same kind of row.
 */
package com.telmerio.telmerio.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.activities.MatchCentreDetailActivity;
import com.telmerio.telmerio.activities.NewsDetailActivity;
import com.telmerio.telmerio.activities.PhotoDetailActivity;
import com.telmerio.telmerio.activities.PhotoGalleryActivity;
import com.telmerio.telmerio.activities.VideoDetailActivity;
import com.telmerio.telmerio.helpers.Preferences;
import com.telmerio.telmerio.helpers.StringHelpers;
import com.telmerio.telmerio.models.APIVideo;
import com.telmerio.telmerio.models.ActivityAlbum;
import com.telmerio.telmerio.models.ActivityBase;
import com.telmerio.telmerio.models.ActivityMatchReport;
import com.telmerio.telmerio.models.ActivityNews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivityFeedAdapter extends BaseAdapter {

    /**
     * Used by every cell to inflate layouts, read resources, create child views, show toasts and
     * start detail activities.
     */
    public Context context;
    public LayoutInflater inflater;
    /**
     * Wrapped rows in display order, rebuilt from scratch by every setItems call.
     */
    public List<CellItem> items = new ArrayList<>();

    public ActivityFeedAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Records with a null type, or a type the switch does not list, are dropped. For example, 5
     * records with one null type give 4 rows, so getCount can be smaller than newItems.size().
     */
    public void setItems(List<ActivityBase> newItems) {
        items.clear();
        for(ActivityBase item : newItems) {
            if(item.type == null) {
                continue;
            }
            switch (item.type) {
                case MEMBERSHIP:
                    items.add(new MembershipCell(item));
                    break;
                case VIDEO:
                    items.add(new VideoCell(item));
                    break;
                // TEAM_NEWS and NEWS share NewsCell but keep their own ordinals, so
                // getItemViewType keeps them in separate recycling pools.
                case TEAM_NEWS:
                case NEWS:
                    items.add(new NewsCell(item));
                    break;
                case ALBUM:
                    items.add(new AlbumCell(item));
                    break;
                case MATCH_REPORT:
                    items.add(new MatchReportCell(item));
                    break;
            }
        }
        // Makes the list ask for the new count and rebind its visible rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CellItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay with a record across setItems calls.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Any exception while a cell binds, such as a null nested object, is logged here and does
        // not reach the list.
        try {
            return this.items.get(i).getView(view);
        } catch(Exception ex) {
            Log.d("TELMERIO ACTIVITY FEED", "Failed to render cell at idx: " + i + " ex: " + ex.getMessage());
        }
        // Fallback row with no tag. If the list later recycles it for this view type, the cells'
        // tag checks inflate a fresh layout instead of casting.
        return new View(this.context);
    }

    @Override
    public int getItemViewType(int position) {
        // Must stay below getViewTypeCount. That holds because the count is the number of enum
        // constants and null-typed records never reach items.
        return this.items.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        // One recycling slot for every enum constant, including the two that share NewsCell.
        return ActivityBase.Type.values().length;
    }

    /**
     * Base for one row: keeps the record and binds it onto a view. Subclasses must accept any
     * recycled view of their own type.
     */
    public abstract class CellItem {
        public ActivityBase item;

        public CellItem (ActivityBase item) {
            this.item = item;
        }

        /**
         * convertView is null, a view this cell type returned earlier, or the untagged fallback
         * view from the adapter.
         */
        abstract public View getView(View convertView);

        public int getType() {
            return this.item.type.ordinal();
        }
    }

    /**
     * Shows a match report row. It draws fixture teams and scores, an optional image, title,
     * author, a relative time and the formatted report date. Tapping opens the match centre only
     * when the report has a fixture.
     */
    public class MatchReportCell extends CellItem {

        public MatchReportCell(ActivityBase item) {
            super(item);
        }

        @Override
        public View getView(View convertView) {

            final ViewHolder viewHolder;
            // A view is reused only when it carries a holder; an untagged fallback view falls
            // through to a fresh inflate.
            if(convertView != null && convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.cell_activity_feed_match_report, null, false);
                viewHolder = new ViewHolder();
                viewHolder.when = (TextView) convertView.findViewById(R.id.activity_feed_when);
                viewHolder.date = (TextView) convertView.findViewById(R.id.cell_activity_feed_report_date);
                viewHolder.homeTeam = (TextView) convertView.findViewById(R.id.match_centre_home_team);
                viewHolder.homeScore = (TextView) convertView.findViewById(R.id.match_centre_home_team_score);
                viewHolder.awayTeam = (TextView) convertView.findViewById(R.id.match_centre_away_team);
                viewHolder.awayScore = (TextView) convertView.findViewById(R.id.match_centre_away_team_score);
                viewHolder.scoresSection = convertView.findViewById(R.id.match_centre_scores_and_teams);
                viewHolder.title = (TextView) convertView.findViewById(R.id.activity_feed_match_report_title);
                viewHolder.author = (TextView) convertView.findViewById(R.id.activity_feed_match_report_author);
                viewHolder.imageview = (ImageView) convertView.findViewById(R.id.activity_feed_match_report_image);
                convertView.setTag(viewHolder);
            }
            final ActivityMatchReport report = this.item.getMatchReportData();

            if(report.fixture == null) {
                // INVISIBLE rather than GONE keeps the space of the scores section, so the row
                // height does not change.
                viewHolder.scoresSection.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.scoresSection.setVisibility(View.VISIBLE);
                viewHolder.homeTeam.setText(report.fixture.homeTeam);
                viewHolder.awayTeam.setText(report.fixture.awayTeam);

                // If either score is missing, both are hidden, so a single score is never shown
                // alone.
                if (report.fixture.homeScore == null || report.fixture.awayScore == null) {
                    viewHolder.homeScore.setVisibility(View.GONE);
                    viewHolder.awayScore.setVisibility(View.GONE);
                } else {
                    viewHolder.homeScore.setVisibility(View.VISIBLE);
                    viewHolder.awayScore.setVisibility(View.VISIBLE);
                    viewHolder.homeScore.setText(report.fixture.homeScore);
                    viewHolder.awayScore.setText(report.fixture.awayScore);
                }
            }

            if (null == report.getImage()) {
                viewHolder.imageview.setVisibility(View.GONE);
            } else {
                viewHolder.imageview.setVisibility(View.VISIBLE);
                // Clears the previous row's picture before the asynchronous load, so a recycled
                // view does not briefly show another report's image.
                viewHolder.imageview.setImageBitmap(null);
                ImageLoader.getInstance().displayImage(report.getImage().imageUrl, viewHolder.imageview);
            }

            // Replaced on every bind and captures this row's report, so a recycled view opens the
            // fixture it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(report.fixture != null) {
                        Preferences p = new Preferences(context);
                        Intent intent = new Intent(context, MatchCentreDetailActivity.class);
                        // The club id comes from stored preferences, not from the report.
                        intent.putExtra("ARGS_CLUB_ID", p.getCurrentClubId());
                        intent.putExtra("ARGS_FIXTURE_ID", report.fixture.fixtureId);
                        intent.putExtra("ARGS_OFFICIAL", report.fixture.official);
                        intent.putExtra("ARGS_TEAM_ID", report.fixture.teamId);
                        context.startActivity(intent);
                    }
                }
            });

            viewHolder.when.setText(StringHelpers.getTimeAgoString(this.item.getDate()));
            viewHolder.title.setText(report.title);
            viewHolder.author.setText(String.format("by %s", report.author.fullName));
            if(report.getDate() != null) {
                // The suffix depends on the day, so the pattern is rebuilt on each bind. The
                // suffix sits inside single quotes so SimpleDateFormat prints it literally after
                // the day number.
                String ordinalSuffix = StringHelpers.getDayOrdinalSuffix(report.getDate().get(Calendar.DAY_OF_MONTH));
                // Uses the default locale, so day and month names follow the device language.
                SimpleDateFormat formatter = new SimpleDateFormat("EEEE d'" + ordinalSuffix + "' MMM. yyyy, HH:mm");
                String dateString = formatter.format(report.getDate().getTime());
                viewHolder.date.setText(dateString);
            } else {
                // Cleared explicitly so a recycled row does not keep the previous report's date.
                viewHolder.date.setText("");
            }

            return convertView;
        }

        public class ViewHolder {
            TextView when;
            TextView date;
            View scoresSection;
            TextView title;
            TextView author;
            ImageView imageview;
            TextView homeTeam;
            TextView awayTeam;
            TextView homeScore;
            TextView awayScore;
        }
    }

    /**
     * Shows a video row with relative time, title, author and thumbnail. Tapping opens the video
     * detail screen with this video's id.
     */
    public class VideoCell extends CellItem {

        public VideoCell(ActivityBase item) {
            super(item);
        }

        @Override
        public View getView(View convertView) {

            final ViewHolder viewHolder;
            // Same reuse rule as the match report cell, written the other way round: inflate when
            // there is no view or no holder tag.
            if(convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.cell_activity_feed_video, null, false);
                viewHolder = new ViewHolder();
                viewHolder.when = (TextView) convertView.findViewById(R.id.activity_feed_when);
                viewHolder.title = (TextView) convertView.findViewById(R.id.activity_feed_video_title);
                viewHolder.author = (TextView) convertView.findViewById(R.id.activity_feed_video_author);
                viewHolder.videoThumb = (ImageView) convertView.findViewById(R.id.activity_feed_video_thumb);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            final APIVideo video = this.item.getVideoData();
            viewHolder.when.setText(StringHelpers.getTimeAgoString(this.item.getDate()));
            viewHolder.title.setText(video.title);
            viewHolder.author.setText(String.format("by %s", video.author.fullName));

            // Cleared before loading so a recycled row does not show the previous thumbnail while
            // the new one arrives.
            viewHolder.videoThumb.setImageBitmap(null);
            ImageLoader.getInstance().displayImage(video.imageUrl, viewHolder.videoThumb);

            // Rebound on every call so the captured video always matches the row currently shown.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, VideoDetailActivity.class);
                    intent.putExtra("ARG_VIDEO_ID", video.videoId);
                    context.startActivity(intent);
                }
            });

            return convertView;
        }

        public class ViewHolder {
            TextView when;
            TextView title;
            TextView author;
            ImageView videoThumb;
        }
    }

    /**
     * Shows a news row for both NEWS and TEAM_NEWS records, with an optional image. Tapping opens
     * the news detail screen with this article's id.
     */
    public class NewsCell extends CellItem {

        public NewsCell(ActivityBase item) {
            super(item);
        }

        @Override
        public View getView(View convertView) {

            final ViewHolder viewHolder;
            if(convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.cell_activity_feed_news, null, false);
                viewHolder = new ViewHolder();
                viewHolder.when = (TextView) convertView.findViewById(R.id.activity_feed_when);
                viewHolder.title = (TextView) convertView.findViewById(R.id.activity_feed_news_title);
                viewHolder.author = (TextView) convertView.findViewById(R.id.activity_feed_news_author);
                viewHolder.newsImage = (ImageView) convertView.findViewById(R.id.activity_feed_news_image);
                viewHolder.type = (TextView) convertView.findViewById(R.id.activity_feed_type);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            final ActivityNews news = this.item.getNewsData();
            viewHolder.when.setText(StringHelpers.getTimeAgoString(this.item.getDate()));
            viewHolder.title.setText(news.title);
            viewHolder.author.setText(String.format("by %s", news.author.fullName));
            // The record's name is shown with a trailing ", ".
            viewHolder.type.setText(this.item.name + ", ");

            // Hides the image view when there is no image and shows it again otherwise, so a
            // recycled row never keeps another article's visibility.
            if (null == news.getImage()) {
                viewHolder.newsImage.setVisibility(View.GONE);
            } else {
                viewHolder.newsImage.setVisibility(View.VISIBLE);
                viewHolder.newsImage.setImageBitmap(null);
                ImageLoader.getInstance().displayImage(news.getImage().imageUrl, viewHolder.newsImage);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NewsDetailActivity.class);
                    intent.putExtra("ARG_NEWS_ID", news.newsId);
                    context.startActivity(intent);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            TextView when;
            TextView type;
            TextView title;
            TextView author;
            ImageView newsImage;
        }
    }

    /**
     * Shows an album row with up to ten thumbnails. The row and each thumbnail check the album's
     * view permission when tapped, and show a toast instead of navigating when it is denied.
     */
    public class AlbumCell extends CellItem {

        public AlbumCell(ActivityBase item) {
            super(item);
        }

        @Override
        public View getView(View convertView) {
            final ViewHolder viewHolder;
            if(convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.cell_activity_feed_album, null, false);
                viewHolder = new ViewHolder();
                viewHolder.when = (TextView) convertView.findViewById(R.id.activity_feed_when);
                viewHolder.title = (TextView) convertView.findViewById(R.id.activity_feed_album_title);
                viewHolder.author = (TextView) convertView.findViewById(R.id.activity_feed_album_author);
                viewHolder.imageHolder = (LinearLayout) convertView.findViewById(R.id.activity_feed_album_image_holder);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            final ActivityAlbum album = this.item.getAlbumData();
            viewHolder.when.setText(StringHelpers.getTimeAgoString(this.item.getDate()));
            viewHolder.title.setText(album.name);
            viewHolder.author.setText(String.format("by %s", album.author.fullName));
            // Recycled rows still hold the previous album's thumbnails, which would pile up
            // without this clear.
            viewHolder.imageHolder.removeAllViewsInLayout();
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked at tap time against the album captured for this bind.
                    if (!album.userCanViewAlbum) {
                        Toast.makeText(context, "This album is restricted to authorised club members only", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(context, PhotoGalleryActivity.class);
                        intent.putExtra("ARG_ALBUM_ID", album.albumId);
                        context.startActivity(intent);
                    }
                }
            });

            // One LayoutParams object is shared by every thumbnail added in this bind.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Converts 5 dp to pixels. For example, density 2.0 gives 10 px and density 1.5 gives
            // 7.5, cut to 7 by the cast.
            float scale = context.getResources().getDisplayMetrics().density;
            int px = (int) (scale * 5);
            lp.setMargins(px, 0, px, 0);

            // Show at most the first ten photos of the album as thumbnails
            for(int i = 0; i < 10 && i < album.images.size(); i++) {
                // Final copy of the loop index for the listener, sent as ARG_PHOTO_INDEX, the
                // photo's position in album.images.
                final int photoIndex = i;
                ImageView iv = new ImageView(context);
                iv.setLayoutParams(lp);
                iv.setImageBitmap(null);
                ImageLoader.getInstance().displayImage(album.images.get(i).imageUrlMedium, iv);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!album.userCanViewAlbum) {
                            Toast.makeText(context, "This album is restricted to authorised club members only", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(context, PhotoDetailActivity.class);
                            intent.putExtra("ARG_ALBUM_ID", album.albumId);
                            intent.putExtra("ARG_PHOTO_INDEX", photoIndex);
                            context.startActivity(intent);
                        }

                    }
                });

                // Thumbnails are new ImageViews created on each bind; only the container is
                // reused.
                viewHolder.imageHolder.addView(iv);
            }
            return convertView;
        }

        public class ViewHolder {
            TextView when;
            TextView title;
            TextView author;
            LinearLayout imageHolder;
        }
    }

    /**
     * Shows a membership row: a relative time and one dark grey text line for each action string
     * in the record's members data.
     */
    public class MembershipCell extends CellItem {

        public MembershipCell(ActivityBase item) {
            super(item);
        }

        @Override
        public View getView(View convertView) {
            ViewHolder viewHolder;
            if(convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.cell_activity_feed_membership, null, false);
                viewHolder = new ViewHolder();
                viewHolder.when = (TextView) convertView.findViewById(R.id.activity_feed_when);
                viewHolder.holder = (LinearLayout) convertView.findViewById(R.id.activity_feed_membership_holder);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            viewHolder.when.setText(StringHelpers.getTimeAgoString(this.item.getDate()));
            // Removes the lines from the previous bind before adding this record's actions; an
            // empty action list leaves the container empty.
            viewHolder.holder.removeAllViewsInLayout();
            for(String action : this.item.getMembersData().actions) {
                TextView tv = new TextView(context);
                tv.setText(action);
                tv.setTextColor(context.getResources().getColor(R.color.DarkGrey));
                viewHolder.holder.addView(tv);
            }

            return convertView;
        }

        public class ViewHolder {
            TextView when;
            LinearLayout holder;
        }
    }
}
