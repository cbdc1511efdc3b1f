/*
 * Shows one album as a grid of medium-size thumbnails with its name, its subtitle and, when the
 * album carries comment data, a comment bar. The album comes from a serialized extra or, failing
 * that, is fetched by id in loadData. Both paths set the grid adapter and then call
 * onLoadComplete, which relies on album being set. Tapping a thumbnail opens PhotoDetailActivity
 * with the whole album and the tapped position, so the detail screen needs no album request.
 * Comments open in ViewCommentsActivity, and the count it returns rewrites the label.
 */
package com.telmerio.telmerio.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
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

import java.util.List;

public class PhotoGalleryActivity extends Activity {

    /**
     * Set from the extra or from loadData's reply; onLoadComplete and every thumbnail click read
     * it.
     */
    public ActivityAlbum album;
    private int albumId;

    /**
     * Holds the same text as PhotoDetailActivity.ARG_ALBUM, so an album put under either constant
     * is read back under the other.
     */
    public static final String ARG_ALBUM = "ARG_ALBUM";
    public static final String ARG_ALBUM_ID = "ARG_ALBUM_ID";

    GridView gv;
    ProgressDialog progress;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Track page view
        ((TelmerioApplication) getApplication()).trackScreenView("Photo Gallery");

        // Setup view
        setContentView(R.layout.activity_photo_gallery);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Intent i = getIntent();

        album = (ActivityAlbum) i.getSerializableExtra(ARG_ALBUM);
        // -1 when the extra is missing; it is only used when no album was passed.
        albumId = i.getIntExtra(ARG_ALBUM_ID, -1);

        gv = (GridView) findViewById(R.id.gridview);


        progress = new ProgressDialog(this);
        progress.setTitle("Loading album");
        progress.setMessage("Please be patient");
        progress.setCancelable(false);


        if (album != null) {
            gv.setAdapter(new ImageAdapter(album.images));
            onLoadComplete();
        } else {
            loadData();
        }
    }

    /**
     * Fills the header from album. The comment bar is made visible and clickable only when
     * album.comments is non-null; otherwise the layout's own visibility is left unchanged.
     */
    public void onLoadComplete() {
        ((TextView) this.findViewById(R.id.photo_gallery_title)).setText(album.name);
        ((TextView) this.findViewById(R.id.photo_gallery_subtitle)).setText(album.getSubtitle());

        if (album.comments != null) {
            View commentsBar = this.findViewById(R.id.comment_bar);

            commentsBar.setVisibility(View.VISIBLE);

            TextView comments = (TextView) this.findViewById(R.id.club_event_comments_count);
            // A total of 1 reads "1 Comment" and a total of 5 reads "5 Comments".
            comments.setText(String.format("%d %s", album.comments.total, (album.comments.total == 1 ? "Comment" : "Comments")));

            commentsBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(PhotoGalleryActivity.this, ViewCommentsActivity.class);
                    i.putExtra("serialized_comment_eligibility", album.comments);
                    PhotoGalleryActivity.this.startActivityForResult(i, ViewCommentsActivity.ADD_COMMENT_RESULT);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == ViewCommentsActivity.ADD_COMMENT_RESULT) {
            // Same update as the photo detail screen: a missing extra reads as 0 and the label is
            // singular only for 1.
            int newCommentCount = data.getIntExtra("NEW_COMMENT_COUNT", 0);

            TextView comments = (TextView) this.findViewById(R.id.club_event_comments_count);
            comments.setText(String.format("%d %s", newCommentCount, (newCommentCount == 1 ? "Comment" : "Comments")));
        }
    }

    /**
     * Requests clubs/{club}/albums/{albumId}.json. An album whose image list is null or empty is
     * treated as restricted: a toast is shown and the screen closes.
     */
    public void loadData() {
        progress.show();

        final Preferences prefs = new Preferences(this);
        new APIService<>(this, AlbumResponse.class, new ServiceResponseHandler<AlbumResponse>(this) {
            @Override
            public void onSuccess(AlbumResponse model) {
                if (model.album.images != null && model.album.images.size() >= 1) {
                    // album is assigned before the adapter and onLoadComplete, which both read it.
                    album = model.album;
                    gv.setAdapter(new ImageAdapter(album.images));

                    onLoadComplete();

                    super.onSuccess(model);
                } else {
                    Toast.makeText(PhotoGalleryActivity.this, "This album is restricted to authorised club members only", Toast.LENGTH_SHORT).show();
                    progress.dismiss();
                    finish();
                }

            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The dialog is closed here for the success path as well, since that branch does
                // not dismiss it.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like the default back action, because this class does not override
                // onBackPressed.
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Grid adapter over the album's images; getItemId uses the position itself as the id.
     */
    public class ImageAdapter extends BaseAdapter {

        public List<APIImage> items;

        public ImageAdapter(List<APIImage> items) {
            this.items = items;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder = null;

            // Rows are recycled. A new row gets a ViewHolder stored in its tag, and a reused row
            // reads it back, which avoids repeating the view lookups on every bind.
            if(row == null)
            {
                LayoutInflater inflater = PhotoGalleryActivity.this.getLayoutInflater();
                row = inflater.inflate(R.layout.cell_gallery_image, parent, false);

                holder = new ViewHolder();
                holder.imageView = (ImageView) row.findViewById(R.id.image);
                holder.progressBar = (ProgressBar) row.findViewById(R.id.progress);

                row.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)row.getTag();
            }

            // The listener is replaced on every bind because a recycled row now shows a different
            // position; keeping the old listener would open the wrong photo.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(PhotoGalleryActivity.this, PhotoDetailActivity.class);
                    i.putExtra(PhotoGalleryActivity.ARG_ALBUM, album);
                    i.putExtra(PhotoDetailActivity.ARG_PHOTO_INDEX, position);
                    startActivity(i);
                }
            });

            // A final copy is needed because holder is reassigned above, and the anonymous
            // listener can only capture final or effectively final locals.
            final ViewHolder finalHolder = holder;

            // Thumbnails load imageUrlMedium. The progress bar resets to 0 and shows when a load
            // starts, then hides on either completion or failure.
            ImageLoader.getInstance().displayImage(items.get(position).imageUrlMedium, holder.imageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    finalHolder.progressBar.setProgress(0);
                    finalHolder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    finalHolder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    finalHolder.progressBar.setVisibility(View.GONE);
                }
            });

            return row;
        }

        class ViewHolder {
            ImageView imageView;
            ProgressBar progressBar;
        }
    }
}
