/*
 * Displays one fixture's match centre. The club, team, fixture and official ids come from the
 * launching intent, and a blocking progress dialog covers the screen while they are sent to
 * `APIService`. `onSuccess` then fills the fixed header, location and comment views of the
 * activity layout, and appends inflated sections to the scroll holder in a set order: meet info,
 * images and videos, report, events, selections. The first of the image, report, event or
 * selection sections to be appended becomes the scroll target. After rendering, the scroller is
 * moved to it. The map is looked up from its fragment on create and on each resume, and is only
 * used when that lookup returned one.
 */
package com.telmerio.telmerio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmerio.telmerio.TelmerioApplication;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.helpers.StringHelpers;
import com.telmerio.telmerio.models.APIImage;
import com.telmerio.telmerio.models.APIVideo;
import com.telmerio.telmerio.models.CommentsEligibility;
import com.telmerio.telmerio.models.MatchCentreDetail;
import com.telmerio.telmerio.models.MatchCentreSelection;
import com.telmerio.telmerio.models.MatchEvent;
import com.telmerio.telmerio.service.APIService;
import com.telmerio.telmerio.service.ServiceResponseHandler;
import com.telmerio.telmerio.service.request.models.MatchCentreDetailRequest;
import com.telmerio.telmerio.service.response.models.MatchCentreDetailResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Reached through an intent carrying the four `ARGS_*` extras; any extra that is absent defaults
 * to -1 and is passed to the request unchanged.
 */
public class MatchCentreDetailActivity extends FragmentActivity {

    /**
     * Intent extra keys a caller must use when starting this activity.
     */
    public static final String ARGS_CLUB_ID = "ARGS_CLUB_ID";
    public static final String ARGS_TEAM_ID = "ARGS_TEAM_ID";
    public static final String ARGS_FIXTURE_ID = "ARGS_FIXTURE_ID";
    public static final String ARGS_OFFICIAL = "ARGS_OFFICIAL";

    /**
     * Filled once in `onCreate` from the intent extras and sent as the fixture request in
     * `loadData`.
     */
    public int clubId;
    public int teamId;
    public int fixtureId;
    public int official;
    /**
     * Shown when `loadData` starts and dismissed in the handler's `onFinished`.
     */
    ProgressDialog progress;
    ScrollView scroller;
    LinearLayout scrollViewholder;
    LayoutInflater inflater;
    /**
     * Set only by the report, images/videos, events and selections renderers, and only while still
     * null, so it holds the first of those sections appended. It stays null when none is shown,
     * and then no scroll happens.
     */
    View viewToScrollTo;
    /**
     * Stays null until the map fragment yields a map; `setLocation` skips the camera and marker
     * while it is null.
     */
    private GoogleMap map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TelmerioApplication)getApplication()).trackScreenView("Match Centre - Detail");

        // The Up arrow this enables is handled in `onOptionsItemSelected` by finishing the
        // activity.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_match_centre_detail);
        Intent i = getIntent();
        this.clubId = i.getIntExtra(ARGS_CLUB_ID, -1);
        this.teamId = i.getIntExtra(ARGS_TEAM_ID, -1);
        this.fixtureId = i.getIntExtra(ARGS_FIXTURE_ID, -1);
        this.official = i.getIntExtra(ARGS_OFFICIAL, -1);
        this.progress = new ProgressDialog(this);
        this.progress.setTitle("Loading fixture details");
        this.progress.setMessage("Please be patient");
        // Not cancelable, so the user cannot dismiss it while the request runs; only `onFinished`
        // removes it.
        this.progress.setCancelable(false);
        this.inflater = getLayoutInflater();
        // Both views must be looked up before `loadData`, because the render callbacks append to
        // `scrollViewholder` and scroll `scroller`.
        this.scroller = (ScrollView) findViewById(R.id.scroller);
        this.scrollViewholder = (LinearLayout) findViewById(R.id.match_centre_scroll_view_holder);
        // The map is looked up before the request starts so that `setLocation` can normally use it
        // when the response arrives; `setLocation` also retries the lookup.
        this.setUpMapIfNeeded();
        this.loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries the lookup each time the activity returns to the foreground, in case the map was
        // not available earlier.
        setUpMapIfNeeded();
    }

    public void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (map == null) {
            // `MapFragment` is a platform fragment, so it is found through `getFragmentManager()`
            // rather than the support manager this `FragmentActivity` also offers.
            map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
                    .getMap();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button is consumed here; every other item falls through to the superclass
        // result.
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    public void loadData() {
        this.progress.show();
        // The handler runs the renderers on success and dismisses the progress dialog in
        // `onFinished`.
        APIService<MatchCentreDetailResponse> service = new APIService<MatchCentreDetailResponse>(this, MatchCentreDetailResponse.class, new ServiceResponseHandler<MatchCentreDetailResponse>(this) {

            @Override
            public void onSuccess(MatchCentreDetailResponse response) {
                super.onSuccess(response);
                {
                    // One try block covers all renderers, so an exception in one skips the
                    // renderers after it. The sections already appended stay on screen, and the
                    // message is shown in an alert.
                    try {
                        MatchCentreDetailActivity.this.setTopSection(response.model);
                        MatchCentreDetailActivity.this.setLocation(response.model);
                        MatchCentreDetailActivity.this.setMeetInfo(response.model);
                        MatchCentreDetailActivity.this.setImagesAndVideos(response.model);
                        MatchCentreDetailActivity.this.setMatchReport(response.model);
                        MatchCentreDetailActivity.this.setMatchEvents(response.model);
                        MatchCentreDetailActivity.this.setTeamSelections(response.model);
                        MatchCentreDetailActivity.this.setCommentsEligibility(response.model.commentsEligibility);
                    } catch (Exception ex) {
                        Log.d("MATCH CENTRE RENDER ERROR", String.valueOf(ex.getMessage()));
                        new AlertDialog.Builder(MatchCentreDetailActivity.this).setTitle("Render Error").setMessage(ex.getMessage()).show();
                    }

                    // The scroll is posted rather than run at once, so the sections just added
                    // have been laid out before their screen positions are read.
                    if (MatchCentreDetailActivity.this.viewToScrollTo != null) {
                        MatchCentreDetailActivity.this.scroller.post(new Runnable() {
                            @Override
                            public void run() {
                                int[] viewLocation = new int[]{0, 0};
                                MatchCentreDetailActivity.this.viewToScrollTo.getLocationOnScreen(viewLocation);

                                int[] scrollerLocation = new int[]{0, 0};
                                MatchCentreDetailActivity.this.scroller.getLocationOnScreen(scrollerLocation);


                                // The offset is the target's screen y minus the scroller's screen
                                // y. For example, a section at 900 px under a scroller at 200 px
                                // gives `scrollTo(0, 700)`.
                                MatchCentreDetailActivity.this.scroller.scrollTo(0, viewLocation[1] - scrollerLocation[1]);
                            }
                        });
                    }
                }

            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Dismisses the dialog shown at the start of `loadData`.
                MatchCentreDetailActivity.this.progress.dismiss();
            }
        });

        // The request carries the four ids exactly as read in `onCreate`, including -1 for any
        // missing extra.
        service.execute(new MatchCentreDetailRequest(this.clubId, this.teamId, this.fixtureId, this.official));
    }


    /**
     * Writes into views that already exist in the activity layout rather than inflating a section.
     * Both scores are hidden unless both are non-empty; home "2" with away "" hides both.
     */
    public void setTopSection(MatchCentreDetail model) {
        TextView title = (TextView) findViewById(R.id.match_centre_title);
        title.setText(model.getTitleString());
        TextView homeTeam = (TextView) findViewById(R.id.match_centre_home_team);
        homeTeam.setText(model.homeTeam);
        TextView awayTeam = (TextView) findViewById(R.id.match_centre_away_team);
        awayTeam.setText(model.awayTeam);

        if (TextUtils.isEmpty(model.homeScore) || TextUtils.isEmpty(model.awayScore)) {
            findViewById(R.id.match_centre_home_team_score).setVisibility(View.GONE);
            findViewById(R.id.match_centre_away_team_score).setVisibility(View.GONE);
        } else {
            TextView homeScore = (TextView) findViewById(R.id.match_centre_home_team_score);
            homeScore.setText(model.homeScore);
            TextView awayScore = (TextView) findViewById(R.id.match_centre_away_team_score);
            awayScore.setText(model.awayScore);
        }
    }


    /**
     * Without team info or a location, the method returns before touching the location section.
     */
    public void setLocation(MatchCentreDetail model) {
        if (model.teamInfo == null || model.teamInfo.location == null) {
            return;
        }

        findViewById(R.id.location_section).setVisibility(View.VISIBLE);
        final MatchCentreDetail.Location location = model.teamInfo.location;
        // In the order `loadData` uses, this runs before any inflated section with the same
        // subtitle id is appended. The activity-wide lookup therefore finds the subtitle inside
        // the layout's location section.
        TextView locationTitle = (TextView) findViewById(R.id.match_centre_section_subtitle);
        locationTitle.setText(location.name);
        findViewById(R.id.match_centre_section_subtitle).setVisibility(View.VISIBLE);
        setUpMapIfNeeded();

        // Notes are only made visible when non-empty; otherwise the notes view is left as the
        // layout defines it.
        if (!TextUtils.isEmpty(location.notes)) {
            TextView notes = (TextView) findViewById(R.id.location_body);
            notes.setText(location.notes);
            notes.setTextColor(getResources().getColor(R.color.DarkGrey));
            notes.setVisibility(View.VISIBLE);
        }
        if (this.map != null) {
            LatLng position = new LatLng(location.lat, location.lng);
            // Centres the camera on the venue at zoom level 15 with an animated move.
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(position, 15);
            map.animateCamera(update);
            // The marker's info window is opened at once so its "View in maps" label is visible.
            // Tapping it fires the listener below.
            Marker marker = map.addMarker(new MarkerOptions().position(position).title("View in maps"));
            marker.showInfoWindow();
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // geo URIs need a '.' decimal separator regardless of the device locale
                    String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f(%s)", location.lat, location.lng, location.lat, location.lng, location.name);
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(uri
                            ));
                    MatchCentreDetailActivity.this.startActivity(intent);
                }
            });
        }

    }


    public void setMatchReport(MatchCentreDetail model) {
        if (model.report == null) {return;}
        // The ordinal suffix comes from the report's day of month and is embedded in the pattern
        // as a quoted literal, giving the form "dd'suffix' MMMM yyyy". Month names follow the
        // default locale, because no locale is given.
        String suffix = StringHelpers.getDayOrdinalSuffix(model.report.getDate().get(Calendar.DAY_OF_MONTH));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd'"+ suffix+"' MMMM yyyy");
        String formattedDate = simpleDateFormat.format(model.report.getDate().getTime());
        // Inflated without a parent, so the section is only attached when it is added to
        // `scrollViewholder` below.
        View main = inflater.inflate(R.layout.view_match_centre_scroll_section, null);
        TextView title = (TextView) main.findViewById(R.id.match_centre_section_title);
        title.setText(model.report.title);
        TextView subTitle = (TextView) main.findViewById(R.id.match_centre_section_subtitle);
        subTitle.setText(String.format("By %s, %s", model.report.author.fullName, formattedDate));
        main.findViewById(R.id.match_centre_section_subtitle).setVisibility(View.VISIBLE);
        LinearLayout holder = (LinearLayout) main.findViewById(R.id.cell_holder);
        View inner = inflater.inflate(R.layout.view_match_report, null);
        TextView reportTagline = (TextView) inner.findViewById(R.id.cell_match_centre_report_tagline);
        reportTagline.setText(model.report.tagline);
        TextView reportBody = (TextView) inner.findViewById(R.id.cell_match_centre_report_body);
        reportBody.setText(model.report.reportStripped);
        APIImage reportImage = model.report.getImage();
        // The image view is only made visible when the report carries an image.
        if (reportImage != null) {
            ImageView imageView = (ImageView) inner.findViewById(R.id.cell_match_centre_report_image);
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(reportImage.imageUrl, imageView);
        }
        holder.addView(inner);
        this.scrollViewholder.addView(main);
        // Becomes the scroll target only if no earlier-rendered section has claimed it; in
        // `loadData`'s order only the images/videos section can come first.
        if (this.viewToScrollTo == null) {
            this.viewToScrollTo = main;
        }

    }

    public void setImagesAndVideos(final MatchCentreDetail model) {
        // A null video list is replaced on the model itself with an empty one, so the size sum and
        // loop below can use it directly.
        if (model.videos == null) {
            model.videos = new ArrayList<APIVideo>();
        }
        // Nothing is appended when there are neither images nor videos.
        if (model.getImages().size() + model.videos.size() < 1) {
            return;
        }
        View main = inflater.inflate(R.layout.horizontal_image_scroller, null);
        // Cells are 150 dp squares with a 10 dp right margin, converted to pixels; at density 2.0
        // that is 300 px and 20 px. The same params object is shared by every cell.
        final float scale = this.getResources().getDisplayMetrics().density;
        int margin = (int) (10 * scale);
        int size = (int) (150 * scale);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(0, 0, margin, 0);

        LinearLayout holder = (LinearLayout) main.findViewById(R.id.cell_holder);

        // All videos are added first, each opening its URL in an external player declared as
        // "video/mp4".
        for (final APIVideo video : model.videos) {
            View cell = inflater.inflate(R.layout.cell_video_with_button, null);
            cell.setLayoutParams(params);
            ImageView i = (ImageView) cell.findViewById(R.id.video_thumbnail);
            ImageLoader.getInstance().displayImage(video.imageUrlMedium, i);
            i.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri data = Uri.parse(video.videoUrl);
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, data);
                    intent.setDataAndType(data, "video/mp4");
                    MatchCentreDetailActivity.this.startActivity(intent);
                }
            });
            holder.addView(cell);
        }
        List<APIImage> images = model.getImages();
        // At most the first 10 images are shown, after the videos. Each tap passes its position in
        // `getImages()`, and always the first album's id, to `PhotoDetailActivity`.
        for (int i = 0; i < 10 && i < images.size(); i++) {
            final APIImage image = images.get(i);
            // A final copy of the loop index is needed so the click listener can capture it.
            final int idx = i;
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            ImageLoader.getInstance().displayImage(image.imageUrlMedium, imageView);
            holder.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MatchCentreDetailActivity.this, PhotoDetailActivity.class);
                    intent.putExtra("ARG_ALBUM_ID", model.albums.get(0).albumId);
                    intent.putExtra("ARG_PHOTO_INDEX", idx);
                    MatchCentreDetailActivity.this.startActivity(intent);
                }
            });
        }
        this.scrollViewholder.addView(main);
        if (this.viewToScrollTo == null) {
            this.viewToScrollTo = main;
        }

    }


    /**
     * Requires a coordinator user; the meet time and info text are shown as given. This section is
     * appended but is never made the scroll target.
     */
    public void setMeetInfo(MatchCentreDetail model) {
        if (model.teamInfo == null || model.teamInfo.user == null) {
            return;
        }
        View main = inflater.inflate(R.layout.view_match_centre_scroll_section, null);
        TextView title = (TextView) main.findViewById(R.id.match_centre_section_title);
        title.setText(String.format("Meet at %s", model.teamInfo.meet));
        TextView subTitle = (TextView) main.findViewById(R.id.match_centre_section_subtitle);
        subTitle.setText(String.format("Coordinator: %s", model.teamInfo.user.fullName));
        main.findViewById(R.id.match_centre_section_subtitle).setVisibility(View.VISIBLE);
        LinearLayout holder = (LinearLayout) main.findViewById(R.id.cell_holder);
        TextView subInfo = new TextView(this);
        subInfo.setText(model.teamInfo.info);
        subInfo.setTextColor(getResources().getColor(R.color.DarkGrey));
        // The info text gets 10 dp margins on the left, right and bottom, converted to pixels with
        // the display density.
        final float scale = this.getResources().getDisplayMetrics().density;
        int margin = (int) (10 * scale);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, margin, margin);
        subInfo.setLayoutParams(params);
        holder.addView(subInfo);
        this.scrollViewholder.addView(main);
    }


    /**
     * Consecutive events sharing a minute are grouped under one timestamped outer cell, and only
     * events whose type has `showInSummary` equal to 1 are shown. For minutes 0, 12, 12 and 40,
     * three groups are built and the second holds two rows. A minute that reappears after a
     * different one starts a new group.
     */
    public void setMatchEvents(MatchCentreDetail model) {
        if (model.events == null || model.events.size() < 1) {return;}
        View main = inflater.inflate(R.layout.view_match_centre_scroll_section, null);
        TextView title = (TextView) main.findViewById(R.id.match_centre_section_title);
        title.setText("As It Happened");
        LinearLayout holder = (LinearLayout) main.findViewById(R.id.cell_holder);
        // Starting at -1 makes the first shown event always open a group, so `currentHolder` is
        // set before any row is added.
        int currentMinute = -1;
        LinearLayout currentHolder = null;
        for (MatchEvent event : model.events) {
            if (event.eventType == null || event.eventType.showInSummary != 1) {
                continue;
            }
            if (event.minute != currentMinute) {
                currentMinute = event.minute;
                View outer = inflater.inflate(R.layout.cell_match_event_outer, null);
                ((TextView) outer.findViewById(R.id.cell_match_event_outer_time_stamp)).setText("'" + String.valueOf(event.minute));
                currentHolder = (LinearLayout) outer.findViewById(R.id.cell_holder);
                holder.addView(outer);
                // Minute 0 keeps its group but hides the timestamp and time line.
                if (currentMinute == 0) {
                    outer.findViewById(R.id.cell_match_event_outer_time_stamp).setVisibility(View.INVISIBLE);
                    outer.findViewById(R.id.cell_match_event_outer_time_line).setVisibility(View.INVISIBLE);
                }
            }
            View inner = inflater.inflate(R.layout.cell_match_event_inner, null);
            ((TextView) inner.findViewById(R.id.cell_match_event_inner_type_label)).setText(event.eventType.name);
            ((TextView) inner.findViewById(R.id.cell_match_event_inner_type_player_label)).setText(event.player.fullName);
            ImageView icon = (ImageView) inner.findViewById(R.id.cell_match_event_inner_icon);
            ImageView avatar = (ImageView) inner.findViewById(R.id.cell_match_event_inner_avatar);
            icon.setImageResource(event.getEventImageId());
            ImageLoader.getInstance().displayImage(event.player.avatarSmall, avatar);
            currentHolder.addView(inner);
        }


        // The section is appended even when every event was filtered out, leaving only its title.
        this.scrollViewholder.addView(main);
        if (this.viewToScrollTo == null) {
            this.viewToScrollTo = main;
        }
    }


    /**
     * One cell per selection, showing the player's name and small avatar; an empty or null list
     * adds nothing.
     */
    public void setTeamSelections(MatchCentreDetail model) {
        if (model.selections == null || model.selections.size() < 1) {return;}
        View main = inflater.inflate(R.layout.view_match_centre_scroll_section, null);
        TextView title = (TextView) main.findViewById(R.id.match_centre_section_title);
        title.setText("Team Selection");
        LinearLayout holder = (LinearLayout) main.findViewById(R.id.cell_holder);
        for (MatchCentreSelection selection : model.selections) {
            View cell = inflater.inflate(R.layout.cell_match_centre_selection, null);
            TextView name = (TextView) cell.findViewById(R.id.cell_match_centre_selection_name);
            name.setText(selection.player.fullName);
            ImageView imageView = (ImageView) cell.findViewById(R.id.cell_match_centre_selection_avatar);
            ImageLoader.getInstance().displayImage(selection.player.avatarSmall, imageView);
            holder.addView(cell);
        }
        this.scrollViewholder.addView(main);
        if (this.viewToScrollTo == null) {
            this.viewToScrollTo = main;
        }
    }


    /**
     * With no eligibility data the comment bar is left untouched. Otherwise it shows the total,
     * singular only for exactly 1: 1 gives "1 Comment", 0 gives "0 Comments".
     */
    public void setCommentsEligibility(final CommentsEligibility commentsEligibility) {
        if (commentsEligibility == null) { return; }
        View commentsBar = findViewById(R.id.comment_bar);
        commentsBar.setVisibility(View.VISIBLE);
        TextView commentCount = (TextView) findViewById(R.id.club_event_comments_count);
        commentCount.setText(String.format("%d %s", commentsEligibility.total, commentsEligibility.total == 1 ? "Comment" : "Comments"));
        commentsBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MatchCentreDetailActivity.this, ViewCommentsActivity.class);
                // The eligibility object is passed to the comments screen. The request code lets
                // `onActivityResult` recognise that screen's reply.
                intent.putExtra("serialized_comment_eligibility", commentsEligibility);
                MatchCentreDetailActivity.this.startActivityForResult(intent, ViewCommentsActivity.ADD_COMMENT_RESULT);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply from the comments screen updates the count. It reads
        // "NEW_COMMENT_COUNT", defaulting to 0, and pluralises it the same way as
        // `setCommentsEligibility`.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ViewCommentsActivity.ADD_COMMENT_RESULT) {
                int newCommentCount = data.getIntExtra("NEW_COMMENT_COUNT", 0);
                TextView commentCount = (TextView) findViewById(R.id.club_event_comments_count);
                commentCount.setText(String.format("%d %s", newCommentCount, newCommentCount == 1 ? "Comment" : "Comments"));
            }
        }
    }
}
