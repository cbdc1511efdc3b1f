package com.telmerio.telmerio;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.telmerio.telmerio.activities.NavDrawerActivity;
import com.telmerio.telmerio.activities.NewsDetailActivity;
import com.telmerio.telmerio.activities.PhotoDetailActivity;
import com.telmerio.telmerio.activities.PhotoGalleryActivity;
import com.telmerio.telmerio.activities.VideoDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.telmerio.telmerio.TestApp.launch;
import static com.telmerio.telmerio.TestApp.nextStarted;
import static com.telmerio.telmerio.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Rule
    public TestApp.Server server = new TestApp.Server();

    /** Signs in and waits for the feed. */
    static NavDrawerActivity hub() {
        NavDrawerActivity hub = TestApp.signIn("sam@example.com", "password1");
        waitFor(() -> FeedTest.feed(hub).getCount() == 7);
        return hub;
    }

    /** Feed row i as drawn. */
    static View row(NavDrawerActivity hub, int i) {
        return FeedTest.feed(hub).getView(i, null, null);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newsItemShowsItsStoryAndCommentCount() {
        row(hub(), 0).performClick();
        NewsDetailActivity news = launch(NewsDetailActivity.class, nextStarted(NewsDetailActivity.class));
        waitFor(() -> text(news, R.id.news_detail_title).length() > 0);
        assertEquals("Clubhouse reopens after refurbishment", text(news, R.id.news_detail_title));
        assertEquals("By Chris Morgan, 10th December 2026", text(news, R.id.news_detail_subtitle));
        assertEquals("New changing rooms and a bigger bar", text(news, R.id.news_detail_tagline));
        assertEquals("The clubhouse is open again.\nThanks to every volunteer who helped.", text(news, R.id.news_detail_body));
        assertEquals(View.VISIBLE, news.findViewById(R.id.news_detail_image_holder).getVisibility());
        assertEquals("6 Comments", text(news, R.id.club_event_comments_count));
    }

    @Test
    public void videoPlaysFromItsThumbnail() {
        row(hub(), 2).performClick();
        VideoDetailActivity video = launch(VideoDetailActivity.class, nextStarted(VideoDetailActivity.class));
        waitFor(() -> text(video, R.id.video_detail_title).length() > 0);
        assertEquals("Derby highlights", text(video, R.id.video_detail_title));
        assertEquals("By Chris Morgan", text(video, R.id.video_detail_subtitle));
        assertEquals("1 Comment", text(video, R.id.club_event_comments_count));
        video.findViewById(R.id.video_thumbnail).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals(server.api.base + "files/derby-highlights.mp4", play.getDataString());
    }

    @Test
    public void albumShowsItsGridAndARestrictedAlbumAToast() {
        NavDrawerActivity hub = hub();
        row(hub, 5).performClick();
        assertEquals("This album is restricted to authorised club members only", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        row(hub, 4).performClick();
        PhotoGalleryActivity gallery = launch(PhotoGalleryActivity.class, nextStarted(PhotoGalleryActivity.class));
        GridView grid = (GridView) gallery.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Derby day", text(gallery, R.id.photo_gallery_title));
        assertEquals("By Chris Morgan, 6th December 2026", text(gallery, R.id.photo_gallery_subtitle));
        assertEquals("1 Comment", text(gallery, R.id.club_event_comments_count));

        // Opened by id, the restricted album comes without photos: a toast, and the screen closes.
        int toasts = ShadowToast.shownToastCount();
        PhotoGalleryActivity restricted = launch(PhotoGalleryActivity.class, new Intent().putExtra(PhotoGalleryActivity.ARG_ALBUM_ID, 2));
        waitFor(restricted::isFinishing);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("This album is restricted to authorised club members only", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoPagerShowsEachPhotoWithItsCommentCount() {
        ((ViewGroup) row(hub(), 4).findViewById(R.id.activity_feed_album_image_holder)).getChildAt(1).performClick();
        PhotoDetailActivity photo = launch(PhotoDetailActivity.class, nextStarted(PhotoDetailActivity.class));
        waitFor(() -> photo.findViewById(R.id.comment_bar).getVisibility() == View.VISIBLE);
        assertEquals("2 / 3", text(photo, R.id.photo_detail_page_number));
        assertEquals("The winning goal", text(photo, R.id.photo_detail_title));
        assertEquals("1 Comment", text(photo, R.id.club_event_comments_count));

        ((ViewPager) photo.findViewById(R.id.pager)).setCurrentItem(2);
        waitFor(() -> photo.findViewById(R.id.comment_bar).getVisibility() == View.VISIBLE);
        assertEquals("3 / 3", text(photo, R.id.photo_detail_page_number));
        assertEquals("Team photo", text(photo, R.id.photo_detail_title));
        assertEquals("0 Comments", text(photo, R.id.club_event_comments_count));
    }
}
