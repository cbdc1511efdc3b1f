/*
 * Robolectric tests of the comments screen for news item 1, run against the TestApp.Server rule.
 * They cover paging to older and newer comments, posting text, photo and video comments, deleting,
 * and subscribing. open signs in and walks from the news screen to ViewCommentsActivity, keeping
 * the news activity and the intent that started the comments screen so a result can be sent back.
 * capture and runUpload stand in for the camera app and for the system starting S3UploadService.
 * MediaScan answers the media provider calls those flows make.
 */
package com.telmerio.telmerio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telmerio.telmerio.activities.NewsDetailActivity;
import com.telmerio.telmerio.activities.ViewCommentsActivity;
import com.telmerio.telmerio.models.Comment;
import com.telmerio.telmerio.service.S3UploadService;
import com.telmerio.telmerio.ui.adapters.CommentsAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.telmerio.telmerio.TestApp.launch;
import static com.telmerio.telmerio.TestApp.nextStarted;
import static com.telmerio.telmerio.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /**
     * Each test instance gets its own server data. comment and sam read and edit that data
     * directly.
     */
    @Rule
    public TestApp.Server server = new TestApp.Server();

    /**
     * Set by open, so a test can hand the comments screen's result back to the news screen along
     * with the intent that started it.
     */
    NewsDetailActivity news;
    Intent opened;

    /** Signs in, opens news item 1 and its comment bar. */
    ViewCommentsActivity open() {
        TestApp.signIn("sam@example.com", "password1");
        news = launch(NewsDetailActivity.class, new Intent().putExtra(NewsDetailActivity.ARG_NEWS_ID, 1));
        // The bar gets its click listener only after the news item loads, and a click before that
        // does nothing.
        waitFor(() -> news.findViewById(R.id.comment_bar).hasOnClickListeners());
        news.findViewById(R.id.comment_bar).performClick();
        opened = nextStarted(ViewCommentsActivity.class);
        ViewCommentsActivity comments = launch(ViewCommentsActivity.class, opened);
        // The first page holds five comments while the title counts six; the sixth arrives with a
        // pull up.
        waitFor(() -> list(comments).getCount() == 5);
        return comments;
    }

    static CommentsAdapter list(ViewCommentsActivity comments) {
        // The refreshable ListView wraps the adapter in a HeaderViewListAdapter, which is
        // unwrapped here to reach the CommentsAdapter.
        ListView list = ((PullToRefreshListView) comments.findViewById(android.R.id.list)).getRefreshableView();
        return (CommentsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static String title(Activity activity) {
        return activity.getActionBar().getTitle().toString();
    }

    JsonObject comment(int id) {
        // Comments are stored in id order starting at 1, so id n is at index n - 1. Added comments
        // keep this rule by taking size + 1 as their id.
        return server.api.data.getAsJsonArray("comments").get(id - 1).getAsJsonObject();
    }

    @Test
    public void listsNewestFirstThenOlderAndNewer() {
        ViewCommentsActivity comments = open();
        // Item 0 is the newest comment.
        assertEquals("Thanks!", list(comments).getItem(0).words);
        assertEquals("6 Comments", title(comments));

        // A pull up loads older comments, adding the sixth at the end.
        comments.pullToRefreshListener.onPullUpToRefresh(null);
        waitFor(() -> list(comments).getCount() == 6);
        assertEquals("Looks great!", list(comments).getItem(5).words);

        JsonObject added = comment(1).deepCopy();
        added.addProperty("comment_id", server.api.data.getAsJsonArray("comments").size() + 1);
        added.addProperty("created", "2026-12-12 10:00:00");
        added.addProperty("words", "See you there");
        server.api.data.getAsJsonArray("comments").add(added);
        // One comment is added and comment 3 is marked deleted. After a pull down the new one
        // leads, the count stays 6 and id 3 is gone.
        comment(3).addProperty("deleted", "2026-12-12 10:00:00");
        comments.pullToRefreshListener.onPullDownToRefresh(null);
        waitFor(() -> list(comments).getItem(0).words.equals("See you there"));
        assertEquals(6, list(comments).getCount());
        for (int i = 0; i < 6; i++) {
            assertTrue(list(comments).getItem(i).commentId != 3);
        }
        assertEquals("6 Comments", title(comments));
    }

    @Test
    public void textCommentIsPostedAndTheCountGoesBack() {
        // Registers MediaScan under the MediaStore authority, so a picked content Uri resolves to
        // a file path.
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        ViewCommentsActivity comments = open();
        compose(comments).setText("Great news");
        // A video from the gallery that is not mp4 is refused, and the comment stays a text one.
        comments.addMediaButtonPressed(null);
        // Item 3 of the add-media dialog picks a gallery video, and a .mov Uri comes back as its
        // result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        shadowOf(comments).receiveResult(shadowOf(comments).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/clip.mov")));
        assertEquals("Sorry we can only manage mp4 video at this time", ShadowToast.getTextOfLatestToast());
        // A cancelled pick attaches nothing either.
        comments.addMediaButtonPressed(null);
        // Item 1 answered with RESULT_CANCELED and no data must leave no attachment.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(comments).receiveResult(shadowOf(comments).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // Sends the comment with text only. It becomes item 0 and the title goes from 6 to 7.
        comments.okButtonPressed(null);
        waitFor(() -> list(comments).getCount() == 6);
        assertEquals("Great news", list(comments).getItem(0).words);
        assertEquals("7 Comments", title(comments));

        // Back finishes with RESULT_OK. That result, given to the news screen with the intent the
        // news screen started, brings its comment count to 7.
        comments.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(comments).getResultCode());
        shadowOf(news).receiveResult(opened, Activity.RESULT_OK, shadowOf(comments).getResultIntent());
        assertEquals("7 Comments", MediaTest.text(news, R.id.club_event_comments_count));
    }

    /** Taps the comment box, which takes the focus and opens the composer with its buttons. */
    static EditText compose(ViewCommentsActivity comments) {
        EditText box = (EditText) comments.findViewById(R.id.add_comment_edit_text);
        box.requestFocus();
        // Robolectric's activity reports only the focus a test gives it.
        shadowOf(comments).setCurrentFocus(box);
        box.performClick();
        return box;
    }

    /**
     * The device's media provider as far as a capture and a gallery pick need it: scanning a file
     * keeps its own Uri, and a picked item's file is its Uri's path.
     */
    public static class MediaScan extends ContentProvider {
        /**
         * The arg is a file path, and the Bundle returns it as a file Uri under EXTRA_STREAM.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor.addRow needs one value per column, so callers must ask for a one-column
            // projection. The Uri's path fills that column.
            MatrixCursor file = new MatrixCursor(projection);
            file.addRow(new Object[] {uri.getPath()});
            return file;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Picks a source in the add-media dialog; returns the capture intent's output file. */
    static File capture(ViewCommentsActivity comments, int source, byte[] content) throws Exception {
        compose(comments);
        comments.addMediaButtonPressed(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        Intent capture = shadowOf(comments).getNextStartedActivity();
        // The capture intent names its output file through EXTRA_OUTPUT. The test writes the
        // content there before reporting success, as a camera app would.
        File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(file.toPath(), content);
        // Source 2 is video capture. The retriever shadow gets a 32 by 24 frame for the thumbnail
        // and a duration of 12345 ms.
        if (source == 2) {
            ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "12345");
        }
        // The result intent is empty because the file was already named through EXTRA_OUTPUT.
        shadowOf(comments).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // Posting starts the upload, which runUpload then performs.
        comments.okButtonPressed(null);
        return file;
    }

    /** Runs the upload the app started, as the system would. */
    static void runUpload() {
        // The service is started asynchronously after posting, so the test waits until one is
        // queued.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(S3UploadService.class.getName(), upload.getComponent().getClassName());
        // Builds S3UploadService with the queued intent and delivers one start command with flags
        // 0 and start id 1.
        Robolectric.buildService(S3UploadService.class, upload).create().startCommand(0, 1);
    }

    @Test
    public void photoAndVideoAreUploadedThenPosted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        ViewCommentsActivity comments = open();
        byte[] png = Files.readAllBytes(Paths.get("stubs/com/telmerio/apiserver/files/photo.png"));
        File photo = capture(comments, 0, png);
        runUpload();
        waitFor(() -> list(comments).getCount() == 6);
        String storage = server.api.strings.get("TELMERIO_STORAGE_BASE_URL");
        // Images go to the telmerio-images bucket under the captured file's name. The comment's
        // URL is the storage base URL plus that key, and the server holds the exact bytes under
        // the same key.
        String key = "telmerio-images/" + photo.getName();
        assertEquals(storage + key, list(comments).getItem(0).images.get(0).imageUrl);
        assertArrayEquals(png, server.api.storage.get(key));

        File video = capture(comments, 2, new byte[] {1, 2, 3});
        // A video needs two uploads: the clip itself and its thumbnail, whose key swaps .mp4 for
        // .jpg in the file name.
        runUpload();
        runUpload();
        // Seven rows: the five first loaded plus both posts.
        waitFor(() -> list(comments).getCount() == 7);
        // Posted in the same second as the photo, so either may come first.
        Comment posted = list(comments).getItem(list(comments).getItem(0).APIVideos.isEmpty() ? 1 : 0);
        assertEquals(storage + "telmerio-videos/" + video.getName(), posted.APIVideos.get(0).videoUrl);
        assertEquals(storage + "telmerio-images/" + video.getName().replace(".mp4", ".jpg"), posted.APIVideos.get(0).imageUrl);
        // The newest server comment is the last one in the array. Its duration is expected as 12,
        // the 12345 ms set in capture in whole seconds.
        assertEquals(12, comment(server.api.data.getAsJsonArray("comments").size()).getAsJsonArray("videos").get(0).getAsJsonObject().get("duration").getAsInt());
        // Six comments plus the photo and the video make eight.
        assertEquals("8 Comments", title(comments));
    }

    @Test
    public void deletesOnlyYourOwnComments() {
        ViewCommentsActivity comments = open();
        ListView list = ((PullToRefreshListView) comments.findViewById(android.R.id.list)).getRefreshableView();
        // Item 1 belongs to another user, so a long press is refused with a toast.
        list(comments).getView(1, null, list).performLongClick();
        assertEquals("You don't have permission to edit this comment", ShadowToast.getTextOfLatestToast());

        // Item 0 is the signed-in user's own comment, id 6. Confirming the delete drops the list
        // from 5 rows to 4, marks it deleted on the server and lowers the title to 5.
        list(comments).getView(0, null, list).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list(comments).getCount() == 4);
        assertTrue(comment(6).has("deleted"));
        assertEquals("5 Comments", title(comments));
    }

    @Test
    public void subscribesAndUnsubscribes() {
        ViewCommentsActivity comments = open();
        comments.onOptionsItemSelected(new RoboMenuItem(R.id.main_menu_settings));
        // Item 0 of the settings dialog subscribes, and the user's record gains one subscription.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> sam().has("comment_subscriptions")
                && sam().getAsJsonArray("comment_subscriptions").size() == 1);

        comments.onOptionsItemSelected(new RoboMenuItem(R.id.main_menu_settings));
        // Reopened, the dialog shows item 0 checked. Clicking item 1 unsubscribes and empties the
        // list.
        assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> sam().getAsJsonArray("comment_subscriptions").size() == 0);
    }

    JsonObject sam() {
        // User 1 is the account that open signs in with.
        return server.api.find("users", "user_id", 1);
    }
}
