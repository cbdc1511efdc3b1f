/*
 * Shows an album's photos as a swipeable, zoomable full-screen pager, with a page counter, a title
 * and a comment bar drawn over an overlay action bar. The album either arrives as a serialized
 * extra and is used directly, or is fetched by id in loadData, which builds the PhotoPager only
 * when the reply holds at least one image. Every page change goes through updateTextViews, which
 * stores the shown image in current and requests that image's comment data. A reply only fills and
 * reveals the comment bar if it still matches current. Taps on the pager or a photo flip the whole
 * overlay through toggleTextViews, and back or up returns to the gallery, carrying the album with
 * it.
 */
package com.telmerio.telmerio.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.telmerio.telmerio.TelmerioApplication;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.helpers.Preferences;
import com.telmerio.telmerio.models.APIImage;
import com.telmerio.telmerio.models.ActivityAlbum;
import com.telmerio.telmerio.service.APIService;
import com.telmerio.telmerio.service.ServiceResponseHandler;
import com.telmerio.telmerio.service.request.models.GenericRequestModel;
import com.telmerio.telmerio.service.response.models.AlbumResponse;
import com.telmerio.telmerio.service.response.models.ImageResponse;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoDetailActivity extends Activity {
    private int albumId;
    /**
     * Position of the photo to open first, 0 when the extra is missing; it sets both the initial
     * page and the first updateTextViews call.
     */
    private int photoIndex;
    /**
     * Whether the overlay is visible: page number, title, action bar and, once loaded, the comment
     * bar. It starts true and is flipped on every tap.
     */
    private boolean showTextViews = true;

    public static final String ARG_PHOTO_INDEX = "ARG_PHOTO_INDEX";
    public static final String ARG_ALBUM = "ARG_ALBUM";
    public static final String ARG_ALBUM_ID = "ARG_ALBUM_ID";

    TextView pageNumber, imageText;
    ActivityAlbum album;
    PhotoPager adapter;

    /**
     * Image on the selected page, set by updateTextViews before it sends its comment request;
     * replies for any other image are ignored by comparing against it.
     */
    APIImage current;
    ViewPager pager;
    View commentBar;
    ProgressDialog progress;
    /**
     * True only after a comment reply for current has arrived with comment data. It is reset on
     * every page change, so toggling the overlay cannot bring back the previous photo's comment
     * bar.
     */
    boolean commentsLoaded;

    /**
     * Club id used in the per-image comment URLs; loadData reads the preference again for the
     * album URL.
     */
    int clubId;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Track page view
        ((TelmerioApplication) getApplication()).trackScreenView("Photo Gallery - Detail");

        // Overlay the action bar on the photos
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        // Load layout
        setContentView(R.layout.activity_photo_detail_pager);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        pageNumber = (TextView) findViewById(R.id.photo_detail_page_number);
        imageText = (TextView) findViewById(R.id.photo_detail_title);
        commentBar = findViewById(R.id.comment_bar);


        Preferences prefs = new Preferences(this);
        this.clubId = prefs.getCurrentClubId();

        Intent i = getIntent();

        this.album = (ActivityAlbum) i.getSerializableExtra(ARG_ALBUM);
        // -1 when the extra is absent; it is only read by loadData, which runs when no album was
        // passed.
        this.albumId = i.getIntExtra(ARG_ALBUM_ID, -1);

        photoIndex = i.getIntExtra(ARG_PHOTO_INDEX, 0);

        progress = new ProgressDialog(this);
        progress.setTitle("Loading album");
        progress.setMessage("Please be patient");
        progress.setCancelable(false);

        pager = (ViewPager) findViewById(R.id.pager);
        // Clicks on the pager and photo taps from PhotoPager.instantiateItem both end in
        // toggleTextViews.
        pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleTextViews(view);
            }
        });
        // Each newly selected page refreshes the counter and title and starts a new comment
        // request for that page's image.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateTextViews(position);
            }
        });

        // With no serialized album the pager stays empty until loadData's reply builds the
        // adapter. With one, the adapter is built at once and no album request is made.
        if (album == null) {
            loadData();
        } else {
            // The adapter must exist before updateTextViews, which reads its count and items.
            adapter = new PhotoPager(album.images);

            pager.setAdapter(adapter);
            pager.setCurrentItem(photoIndex);
            updateTextViews(photoIndex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Each call inverts the state, so two taps restore it. For example, while comments are still
     * loading, hiding and then showing brings back the counter and title but leaves the comment
     * bar gone.
     */
    public void toggleTextViews(View v) {
        showTextViews = !showTextViews;

        int visibility = showTextViews ? View.VISIBLE : View.GONE;

        pageNumber.setVisibility(visibility);
        imageText.setVisibility(visibility);
        // The bar shows only once the current photo's comment data has arrived.
        commentBar.setVisibility(commentsLoaded ? visibility : View.GONE);


        if (showTextViews)
            getActionBar().show();
        else
            getActionBar().hide();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A missing count extra reads as 0.
        if (resultCode == RESULT_OK && requestCode == ViewCommentsActivity.ADD_COMMENT_RESULT) {
            // Runs when ViewCommentsActivity, started from the comment bar, returns OK. The label
            // is singular only for exactly 1, so 0 reads "0 Comments" and 1 reads "1 Comment".
            int newCommentCount = data.getIntExtra("NEW_COMMENT_COUNT", 0);

            TextView comments = (TextView) this.findViewById(R.id.club_event_comments_count);
            comments.setText(String.format("%d %s", newCommentCount, (newCommentCount == 1 ? "Comment" : "Comments")));
        }
    }

    /**
     * The counter is 1-based, so position 2 of 10 reads "3 / 10". The comment URL is built from
     * album.albumId and current.fileId, so album and adapter must both be set before this is
     * called.
     */
    public void updateTextViews(int position) {
        pageNumber.setText(String.format("%d / %d", position + 1, adapter.getCount()));
        imageText.setText(adapter.getItem(position).title);
        this.current = adapter.getItem(position);

        // Update comments
        commentBar.setVisibility(View.GONE);
        // The bar is hidden and the flag cleared before the request, so the previous image's count
        // is not shown while the new reply is pending.
        commentsLoaded = false;
        new APIService<>(PhotoDetailActivity.this, ImageResponse.class, new ServiceResponseHandler<ImageResponse>(this) {
            @Override
            public void onSuccess(final ImageResponse model) {
                super.onSuccess(model);

                // If the current image is the same as the one requested, and the comment eligibility is set
                if (model.image.equals(current) && model.image.comments != null) {
                    // Ensure that all data on page is up to date
                    TextView comments = (TextView) PhotoDetailActivity.this.findViewById(R.id.club_event_comments_count);
                    comments.setText(String.format("%d %s", model.image.comments.total, (model.image.comments.total == 1 ? "Comment" : "Comments")));

                    // Add onClick to comment bar
                    commentBar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(PhotoDetailActivity.this, ViewCommentsActivity.class);
                            // Hands the image's comment data to ViewCommentsActivity under the
                            // same extra key the gallery uses for album comments.
                            i.putExtra("serialized_comment_eligibility", model.image.comments);
                            // The returned count is applied in onActivityResult, which rewrites
                            // the label.
                            PhotoDetailActivity.this.startActivityForResult(i, ViewCommentsActivity.ADD_COMMENT_RESULT);
                        }
                    });

                    // If the overlay is currently hidden, the bar stays gone now; because the flag
                    // is set, the next toggleTextViews reveals it.
                    commentsLoaded = true;
                    if (showTextViews)
                        commentBar.setVisibility(View.VISIBLE);
                }
            }

            public void onFinished() {
                super.onFinished();
            }
        }).execute(
                new GenericRequestModel(
                        String.format(
                                "clubs/%d/albums/%d/images/%d.json",
                                clubId,
                                this.album.albumId,
                                current.fileId
                        )
                )
        );
    }

    @Override
    public void onBackPressed() {
        // Passes the current album so the gallery builds its grid from the extra without fetching.
        // A new gallery is started and this activity is finished.
        Intent i = new Intent(this, PhotoGalleryActivity.class);
        i.putExtra(PhotoGalleryActivity.ARG_ALBUM, this.album);
        startActivity(i);

        finish();
    }

    /**
     * Requests clubs/{club}/albums/{albumId}.json. A reply whose image list is null or empty is
     * treated as no access: a toast is shown and the screen closes.
     */
    public void loadData() {
        progress.show();

        final Preferences prefs = new Preferences(this);
        new APIService<>(this, AlbumResponse.class, new ServiceResponseHandler<AlbumResponse>(this) {
            @Override
            public void onSuccess(AlbumResponse model) {
                if (model.album.images != null && model.album.images.size() >= 1) {
                    adapter = new PhotoPager(model.album.images);

                    pager.setAdapter(adapter);
                    // album is assigned before updateTextViews because that method builds its
                    // request URL from album.albumId.
                    album = model.album;

                    updateTextViews(photoIndex);
                    pager.setCurrentItem(photoIndex);

                    super.onSuccess(model);
                } else {
                    Toast.makeText(PhotoDetailActivity.this, "This album is restricted to authorised club members only", Toast.LENGTH_SHORT).show();
                    // The dialog is dismissed here too before finishing, so it is not left showing
                    // over a closing activity.
                    progress.dismiss();
                    finish();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Dismissal happens here for the success path as well, since that branch of
                // onSuccess does not dismiss the dialog itself.
                progress.dismiss();
            }
        }).execute(
                new GenericRequestModel(
                        String.format(
                                "clubs/%d/albums/%d.json",
                                prefs.getCurrentClubId(),
                                albumId
                        )
                )
        );
    }

    /**
     * Wrapper of images from a list of URI
     * {@link com.nostra13.universalimageloader.core.ImageLoader} is used for image loading.
     */
    public class PhotoPager extends PagerAdapter {
        public List<APIImage> items;
        public LayoutInflater inflater;

        /**
         * Holds the caller's list itself, so getItem and getCount read straight from it.
         */
        public PhotoPager(List<APIImage> items) {
            this.items = items;

            inflater = getLayoutInflater();
        }

        public APIImage getItem(int position){
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key is the layout that instantiateItem returned, so a view matches only
            // its own key.
            return view.equals(o);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = inflater.inflate(R.layout.activity_photo_detail, container, false);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.photo_detail_image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

            // PhotoViewAttacher gives the image pinch-zoom. Its photo-tap callback is wired to
            // toggleTextViews so taps on a photo still toggle the overlay.
            PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
            attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    toggleTextViews(view);
                }
            });

            // Pages load the full-size imageUrl, while the gallery grid uses imageUrlMedium. The
            // spinner shows when loading starts and hides on either success or failure.
            ImageLoader.getInstance().displayImage(items.get(position).imageUrl, imageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    Toast.makeText(PhotoDetailActivity.this, "failed to load image", Toast.LENGTH_SHORT).show();
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                }
            });

            // The layout is added to the container and also returned as the page key, which
            // destroyItem later removes.
            container.addView(imageLayout, 0);

            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }
}
