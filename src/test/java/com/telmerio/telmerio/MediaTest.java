/*
 * Tests the detail screens reached from feed rows: news, video, photo albums, single photos and a
 * match report. hub() signs in and waits for the eight feed rows. row() draws feed items one by
 * one until one contains the given text. Each test clicks a row or one of its child views,
 * launches the activity the click started, waits for its content, and checks titles, subtitles and
 * comment counts. The match test builds its expected dates from today, because the seeded match
 * was played seven days ago.
 */
package com.telmerio.telmerio;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerio.telmerio.activities.MatchCentreDetailActivity;
import com.telmerio.telmerio.activities.NavDrawerActivity;
import com.telmerio.telmerio.activities.NewsDetailActivity;
import com.telmerio.telmerio.activities.PhotoDetailActivity;
import com.telmerio.telmerio.activities.PhotoGalleryActivity;
import com.telmerio.telmerio.activities.VideoDetailActivity;
import com.telmerio.telmerio.helpers.StringHelpers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import static com.telmerio.telmerio.TestApp.launch;
import static com.telmerio.telmerio.TestApp.nextStarted;
import static com.telmerio.telmerio.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Rule
    public TestApp.Server server = new TestApp.Server();

    /** Signs in and waits for the feed. */
    static NavDrawerActivity hub() {
        // Waits for all eight feed rows, so row() can reach any seeded item.
        NavDrawerActivity hub = TestApp.signIn("sam@example.com", "password1");
        waitFor(() -> FeedTest.feed(hub).getCount() == 8);
        return hub;
    }

    /** The feed row, as drawn, that shows the text. */
    static View row(NavDrawerActivity hub, String text) {
        // There is no bound on i, so the caller must pass text that some feed row contains. Rows
        // are drawn with no convertView, in feed order.
        for (int i = 0; ; i++) {
            View row = FeedTest.feed(hub).getView(i, null, null);
            if (TestApp.texts(row).contains(text)) {
                return row;
            }
        }
    }

    /**
     * Reads the text of the TextView with this id in the given activity, as a String.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newsItemShowsItsStoryAndCommentCount() {
        row(hub(), "Clubhouse reopens").performClick();
        NewsDetailActivity news = launch(NewsDetailActivity.class, nextStarted(NewsDetailActivity.class));
        // The title is empty until the news item has loaded.
        waitFor(() -> text(news, R.id.news_detail_title).length() > 0);
        assertEquals("Clubhouse reopens after refurbishment", text(news, R.id.news_detail_title));
        assertEquals("By Chris Morgan, 10th December 2026", text(news, R.id.news_detail_subtitle));
        assertEquals("New changing rooms and a bigger bar", text(news, R.id.news_detail_tagline));
        assertEquals("The clubhouse is open again.\nThanks to every volunteer who helped.", text(news, R.id.news_detail_body));
        // A visible image holder shows that the story is drawn with its image.
        assertEquals(View.VISIBLE, news.findViewById(R.id.news_detail_image_holder).getVisibility());
        assertEquals("6 Comments", text(news, R.id.club_event_comments_count));
    }

    @Test
    public void videoPlaysFromItsThumbnail() {
        row(hub(), "Derby highlights").performClick();
        VideoDetailActivity video = launch(VideoDetailActivity.class, nextStarted(VideoDetailActivity.class));
        waitFor(() -> text(video, R.id.video_detail_title).length() > 0);
        assertEquals("Derby highlights", text(video, R.id.video_detail_title));
        assertEquals("By Chris Morgan", text(video, R.id.video_detail_subtitle));
        assertEquals("1 Comment", text(video, R.id.club_event_comments_count));
        // Tapping the thumbnail starts a VIEW intent typed video/mp4, with the file URL built on
        // the test server's base address.
        video.findViewById(R.id.video_thumbnail).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals(server.api.base + "files/derby-highlights.mp4", play.getDataString());
    }

    @Test
    public void albumShowsItsGridAndARestrictedAlbumAToast() {
        NavDrawerActivity hub = hub();
        row(hub, "2nd XI tour").performClick();
        // A restricted album is refused from the feed with a toast, and no activity is started.
        assertEquals("This album is restricted to authorised club members only", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        row(hub, "Derby day").performClick();
        PhotoGalleryActivity gallery = launch(PhotoGalleryActivity.class, nextStarted(PhotoGalleryActivity.class));
        GridView grid = (GridView) gallery.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null);
        // The album's grid holds three photos.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Derby day", text(gallery, R.id.photo_gallery_title));
        assertEquals("By Chris Morgan, 6th December 2026", text(gallery, R.id.photo_gallery_subtitle));
        assertEquals("1 Comment", text(gallery, R.id.club_event_comments_count));

        // Opened by id, the restricted album comes without photos: a toast, and the screen closes.
        int toasts = ShadowToast.shownToastCount();
        // The toast count is taken before this launch, so exactly one new toast can be checked.
        // The gallery is opened by album id alone, with id 2 as the restricted album.
        PhotoGalleryActivity restricted = launch(PhotoGalleryActivity.class, new Intent().putExtra(PhotoGalleryActivity.ARG_ALBUM_ID, 2));
        waitFor(restricted::isFinishing);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("This album is restricted to authorised club members only", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoPagerShowsEachPhotoWithItsCommentCount() {
        ((ViewGroup) row(hub(), "Derby day").findViewById(R.id.activity_feed_album_image_holder)).getChildAt(1).performClick();
        // Tapping the second image in the album row opens the pager on that photo, hence "2 / 3".
        PhotoDetailActivity photo = launch(PhotoDetailActivity.class, nextStarted(PhotoDetailActivity.class));
        waitFor(() -> photo.findViewById(R.id.comment_bar).getVisibility() == View.VISIBLE);
        assertEquals("2 / 3", text(photo, R.id.photo_detail_page_number));
        assertEquals("The winning goal", text(photo, R.id.photo_detail_title));
        assertEquals("1 Comment", text(photo, R.id.club_event_comments_count));

        ((ViewPager) photo.findViewById(R.id.pager)).setCurrentItem(2);
        // Overlay off and on before the photo's comments arrive: no bar of the photo before.
        photo.toggleTextViews(null);
        // With the overlay back on, the bar must stay hidden until page 3's own comment count has
        // arrived, and the count then shows 0.
        photo.toggleTextViews(null);
        assertEquals(View.GONE, photo.findViewById(R.id.comment_bar).getVisibility());
        waitFor(() -> photo.findViewById(R.id.comment_bar).getVisibility() == View.VISIBLE);
        assertEquals("3 / 3", text(photo, R.id.photo_detail_page_number));
        assertEquals("Team photo", text(photo, R.id.photo_detail_title));
        assertEquals("0 Comments", text(photo, R.id.club_event_comments_count));
    }

    @Test
    public void matchReportOpensItsMatchAndItsAlbumsPhotos() {
        // The draw at Westmoor a week ago, in the feed and in the match detail it opens.
        LocalDate played = LocalDate.now().minusDays(7);
        // The feed pattern 'd' and 'MMM.' leave the day unpadded and abbreviate the month with a
        // literal dot. The detail pattern 'dd' and 'MMMM' pad the day and spell out the month, so
        // a match on day 3 shows "3" in the feed and "03" in the detail. The ordinal suffix comes
        // from the app's own helper, so both patterns match what the app prints.
        String suffix = StringHelpers.getDayOrdinalSuffix(played.getDayOfMonth());
        View report = row(hub(), "Late equaliser at Westmoor");
        // The feed row's text ends with the date line and kick-off time, followed by the score
        // block with one text per line.
        assertTrue(TestApp.texts(report).endsWith(played.format(DateTimeFormatter.ofPattern("EEEE d'" + suffix + "' MMM. yyyy", Locale.US))
                + ", 15:00\nWestmoor FC\n2\n-\n2\nRiverside Rovers 1st XI\n"));
        report.performClick();
        MatchCentreDetailActivity detail = launch(MatchCentreDetailActivity.class, nextStarted(MatchCentreDetailActivity.class));
        waitFor(() -> detail.findViewById(R.id.comment_bar).getVisibility() == View.VISIBLE);
        // The detail title joins the long date, the kick-off time and the team.
        assertEquals(played.format(DateTimeFormatter.ofPattern("EEEE dd'" + suffix + "' MMMM yyyy", Locale.US)) + ", 15:00. 1st XI.",
                text(detail, R.id.match_centre_title));
        assertEquals(List.of("Westmoor FC", "2", "2", "Riverside Rovers 1st XI"),
                MatchCentreTest.texts(((ViewGroup) detail.findViewById(R.id.match_centre_title).getParent()).getChildAt(1)));
        LinearLayout sections = (LinearLayout) detail.findViewById(R.id.match_centre_scroll_view_holder);
        assertEquals("Late equaliser at Westmoor", MatchCentreTest.texts(sections.getChildAt(2)).get(0));

        // The video, then the album's two photos.
        ((ViewGroup) sections.getChildAt(1).findViewById(R.id.cell_holder)).getChildAt(2).performClick();
        // The pager counts only the album's photos. The third media cell, the album's second
        // photo, is therefore page 2 of 2.
        PhotoDetailActivity photo = launch(PhotoDetailActivity.class, nextStarted(PhotoDetailActivity.class));
        waitFor(() -> photo.findViewById(R.id.comment_bar).getVisibility() == View.VISIBLE);
        assertEquals("2 / 2", text(photo, R.id.photo_detail_page_number));
        assertEquals("Celebrations", text(photo, R.id.photo_detail_title));
    }
}
