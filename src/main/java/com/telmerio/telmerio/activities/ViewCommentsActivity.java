/*
 * Shows the comment thread for one media item and lets the user post text, photo or video
 * comments, delete their own comments and switch notifications on or off. The CommentsEligibility
 * from the launch intent is replaced by each server reply through setCommentEligibility. It holds
 * the item's ids, comment total, character limit, media permission and subscription state, which
 * the requests and much of the UI read. Comments load once on create; a timer and pull-down then
 * fetch changes, and pull-up fetches older comments, all through APIService, with the adapter
 * holding the shown list. A media post picks a file through a camera or gallery activity and hands
 * it to S3UploadService. Video, thumbnail and post are chained through uploadCompleteListener as
 * each upload-done broadcast arrives, all named by one random upload key made before the pick.
 */
package com.telmerio.telmerio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telmerio.telmerio.TelmerioApplication;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.helpers.Preferences;
import com.telmerio.telmerio.helpers.ViewHelpers;
import com.telmerio.telmerio.models.Comment;
import com.telmerio.telmerio.models.CommentsChanges;
import com.telmerio.telmerio.models.CommentsEligibility;
import com.telmerio.telmerio.service.APIService;
import com.telmerio.telmerio.service.S3UploadService;
import com.telmerio.telmerio.service.ServiceResponseHandler;
import com.telmerio.telmerio.service.request.models.APIModel;
import com.telmerio.telmerio.service.request.models.AddCommentModel;
import com.telmerio.telmerio.service.request.models.AddCommentModel.Mode;
import com.telmerio.telmerio.service.request.models.CommentsChangesRequest;
import com.telmerio.telmerio.service.request.models.CommentsRequest;
import com.telmerio.telmerio.service.request.models.CommentsSubscription;
import com.telmerio.telmerio.service.request.models.DeleteComment;
import com.telmerio.telmerio.service.response.models.AddCommentsResponse;
import com.telmerio.telmerio.service.response.models.BaseModel;
import com.telmerio.telmerio.service.response.models.CommentsResponse;
import com.telmerio.telmerio.ui.adapters.CommentsAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Keeps the composer state in fields because pick, upload and post each run in a separate
 * callback: currentCommentMode chooses the branch, currentUploadKey names the files, and the media
 * fields feed the final AddCommentModel.
 */
public class ViewCommentsActivity extends Activity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell which
     * picker returned; each value must stay distinct.
     */
    private static final int PICKER_NEW_PHOTO = 1;
    private static final int PICKER_GALLERY_PHOTO = 2;
    private static final int PICKER_NEW_VIDEO = 3;
    private static final int PICKER_GALLERY_VIDEO = 4;

    /**
     * Text, Image or Video. Set when a picker is launched, read by okButtonPressed, uploadImage
     * and postComment to choose the flow and titles, and set back to Text by resetAddMediaButton
     * and the upload Cancel button.
     */
    private AddCommentModel.Mode currentCommentMode;
    /**
     * 32 hex characters from generateNewUploadKey. With .jpg or .mp4 appended, it is both the
     * local file name on external storage and the key sent to S3UploadService and in the posted
     * comment.
     */
    private String currentUploadKey;
    /**
     * Replaced by each uploadVideo and uploadImage call and run by uploadStateReceiver when that
     * upload finishes, so only the latest step's follow-up runs.
     */
    private OnUploadCompleteListener uploadCompleteListener;
    private ProgressDialog progress;
    private ProgressDialog uploadProgress;
    private CommentsAdapter adapter;
    private CommentsEligibility ce;
    private int clubId;
    /**
     * Local file uploaded as the image; for a video comment this is the thumbnail JPEG extracted
     * from the video.
     */
    private String uploadImagePath;
    private String uploadVideoPath;
    private Bitmap mediaThumbnail;
    /**
     * Width and height are read from mediaThumbnail, so for photos they are the size of the
     * 1/8-scale decode; they are sent with image and video comments.
     */
    private int mediaWidth;
    private int mediaHeight;
    /**
     * Whole seconds: the video's millisecond duration divided by 1000.
     */
    private int mediaDuration;

    private boolean currentlyUploading = false;
    /**
     * True while the composer is expanded; decides whether a tap on the text field expands or
     * contracts it.
     */
    private boolean commentsExpanded = false;

    /**
     * Invisible view laid over the comment list while the composer is expanded, so a tap anywhere
     * above the composer contracts it.
     */
    View contractButton;

    RelativeLayout viewCommentsContainer;
    View newCommentSection;
    TextView newCommentText;
    TextView newCommentCharactersRemaining;
    View okButton;
    View addMediaButton;
    TextView addMediaLabel;
    ImageView addMediaImage;
    PullToRefreshListView listView;
    /**
     * Recreated in each onResume and cancelled in onPause, since a cancelled java.util.Timer
     * accepts no new tasks.
     */
    Timer refreshTimer;

    private BroadcastReceiver uploadStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            Bundle b = intent.getExtras();

            // getInt returns 0 for a missing key, so a broadcast without these extras reads as 0
            // percent and state 0.
            int p = b.getInt("percent");
            int state = b.getInt("UPLOAD_STATE");

            // STATE_DONE means the current upload finished and any other state is a progress report.
            // Finishing runs whichever listener the last uploadVideo or uploadImage call
            // installed, which is how video, thumbnail and post run in order.
            if (state == S3UploadService.STATE_DONE) {
                // Dismisses first because the listener may start the next upload step, which shows
                // the same dialog again with a new title.
                uploadProgress.dismiss();
                uploadCompleteListener.onUploadComplete();
            }

            else {
                Log.d("uploadStateReciever", String.format("%s %d%%", b.getString("msg"), p));
                // The value is a percentage against the maximum of 100 set when each upload
                // starts.
                uploadProgress.setProgress(p);
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The mode is stored by its ordinal and read back through Mode.values(), so reordering the
        // enum constants would restore a different mode.
        outState.putString(BUNDLE_CURRENT_UPLOAD_KEY, currentUploadKey);
        outState.putInt(BUNDLE_CURRENT_COMMENT_MODE, currentCommentMode.ordinal());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentUploadKey = savedInstanceState.getString(BUNDLE_CURRENT_UPLOAD_KEY);
        currentCommentMode = Mode.values()[savedInstanceState.getInt(BUNDLE_CURRENT_COMMENT_MODE)];
    }

    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter();
        filter.addAction("UPLOAD_STATE_CHANGED_ACTION");
        // Registered in onStart and unregistered in onStop, so upload progress and completion are
        // handled only while the activity is started.
        registerReceiver(uploadStateReceiver, filter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(uploadStateReceiver);
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation, restores the upload key so that onActivityResult can rebuild the camera
        // output path named after it.
        if (savedInstanceState != null) {
            currentUploadKey = savedInstanceState.getString(BUNDLE_CURRENT_UPLOAD_KEY);
            currentCommentMode = Mode.values()[savedInstanceState.getInt(BUNDLE_CURRENT_COMMENT_MODE)];
        }

        ((TelmerioApplication) getApplication()).trackScreenView("Comments");
        setContentView(R.layout.activity_view_comments);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        viewCommentsContainer = (RelativeLayout) findViewById(R.id.view_comments_container);
        newCommentSection = findViewById(R.id.new_comment_section);
        newCommentText = (TextView) findViewById(R.id.add_comment_edit_text);
        okButton = findViewById(R.id.add_comment_ok_button);
        addMediaButton = findViewById(R.id.add_comment_add_media_button);
        addMediaLabel = (TextView) findViewById(R.id.add_comment_media_label);
        addMediaImage = (ImageView) findViewById(R.id.add_comment_media_img);
        newCommentCharactersRemaining = (TextView) findViewById(R.id.add_comment_characters_remaining);

        // The same field toggles the composer: the first tap expands it and the next one contracts
        // it.
        newCommentText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!commentsExpanded) {
                    expandCommentSection();
                } else {
                    contractCommentSection(contractButton);
                }
            }
        });

        // The intent must carry a CommentsEligibility under COMMENT_ELIGIBILITY_PARAM.
        // setCommentEligibility stores this local in the field ce, and must run after the views
        // above are found because it sets the filter and counter on them.
        CommentsEligibility ce = (CommentsEligibility) this.getIntent().getSerializableExtra(COMMENT_ELIGIBILITY_PARAM);

        setCommentEligibility(ce);

        currentCommentMode = Mode.Text;

        // One spinner dialog serves both the initial load and postComment, and each sets its own
        // title before showing it.
        progress = new ProgressDialog(this);
        progress.setMessage("Please be patient");
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // setup the upload progress bar

        uploadProgress = new ProgressDialog(this);
        uploadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadProgress.setCancelable(false);
        // Cancel broadcasts UPLOAD_CANCELLED_ACTION for the upload service and returns the
        // composer to Text mode, so a later OK press posts plain text.
        uploadProgress.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentlyUploading = false;

                Intent intent = new Intent("UPLOAD_CANCELLED_ACTION");
                sendBroadcast(intent);

                currentCommentMode = Mode.Text;
            }
        });

        adapter = new CommentsAdapter(this);

        listView = (PullToRefreshListView) findViewById(android.R.id.list);
        // BOTH lets a pull from the top fetch new comments and a pull from the bottom fetch older
        // ones, through pullToRefreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(pullToRefreshListener);
        listView.setAdapter(adapter);

        Preferences p = new Preferences(this);
        // clubId is read once here and used by every request except loadOlderItems, which reads it
        // again from Preferences.
        clubId = p.getCurrentClubId();

        contractButton = new View(this);
        // Fills the container from its top down to the top of the new comment section, so it
        // covers the list but not the composer.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ABOVE, newCommentSection.getId());
        contractButton.setLayoutParams(params);
        contractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contractCommentSection(v);
            }
        });

        loadInitialComments();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Auto-refresh the items every 15 seconds
        refreshTimer = new Timer();
        // The first run waits 20000 ms after resume, and later runs follow every 15000 ms.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread; the list and the request belong to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshItems();
                    }
                });
            }
        }, 20000, 15000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the periodic refresh while the activity is paused; onResume makes a new Timer.
        refreshTimer.cancel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            // The action bar up arrow takes the same path as the back key, so both return the
            // comment count.
            case android.R.id.home:
                handleBackNavigation();
                break;

            case R.id.main_menu_settings:
                showSettingsMenu();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_with_settings_icon, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            // Photo decodes use inSampleSize 8, so a 4000x3000 picture becomes a 500x375 bitmap,
            // and that smaller size is what mediaWidth and mediaHeight keep.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;

            switch (requestCode) {
                /*
                 * NEW PHOTO
                 */
                case PICKER_NEW_PHOTO:
                    // addMediaButtonPressed told the camera to write to this same key-named path,
                    // so the path is rebuilt here rather than read from the result intent.
                    uploadImagePath = Environment.getExternalStorageDirectory() + File.separator + currentUploadKey + ".jpg";
                    mediaThumbnail = BitmapFactory.decodeFile(uploadImagePath, options);
                    mediaWidth = mediaThumbnail.getWidth();
                    mediaHeight = mediaThumbnail.getHeight();
                    break;

                /*
                 * PHOTO GALLERY
                 */
                case PICKER_GALLERY_PHOTO:
                    // A gallery pick returns a content URI, which getImagePath resolves to a file
                    // path through the media store.
                    uploadImagePath = getImagePath(intent.getData());
                    mediaThumbnail = BitmapFactory.decodeFile(uploadImagePath, options);
                    mediaWidth = mediaThumbnail.getWidth();
                    mediaHeight = mediaThumbnail.getHeight();
                    break;

                /*
                 * NEW VIDEO
                 */
                case PICKER_NEW_VIDEO:
                    // Video capture wrote to the key-named .mp4. The .jpg path is where the
                    // extracted thumbnail is written for the second upload.
                    uploadVideoPath = Environment.getExternalStorageDirectory() + File.separator + currentUploadKey + ".mp4";
                    uploadImagePath = Environment.getExternalStorageDirectory() + File.separator + currentUploadKey + ".jpg";

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(uploadVideoPath);
                    // getFrameAtTime with no time argument returns a representative frame chosen
                    // by the retriever; it is kept at full size, unlike photo decodes.
                    mediaThumbnail = retriever.getFrameAtTime();
                    mediaWidth = mediaThumbnail.getWidth();
                    mediaHeight = mediaThumbnail.getHeight();
                    // The cast applies before the division: a duration string of 12345 ms parses
                    // to 12345, then integer division gives 12.
                    mediaDuration = (int) Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;

                    try {
                        retriever.release();
                        // The frame is written as a JPEG at quality 99, so uploadImage can send it
                        // as the video's thumbnail.
                        FileOutputStream fOut = new FileOutputStream(uploadImagePath);
                        mediaThumbnail.compress(Bitmap.CompressFormat.JPEG, 99, fOut);
                        fOut.close();
                    } catch (Exception e) {
                        Toast.makeText(this, "An error has occured", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;

                /*
                 * VIDEO GALLERY
                 */
                case PICKER_GALLERY_VIDEO:
                    uploadVideoPath = getVideoPath(intent.getData());

                    uploadImagePath = Environment.getExternalStorageDirectory() + File.separator + currentUploadKey + ".jpg";

                    // Takes everything after the last dot: "clip.MP4" gives "MP4", which passes
                    // once lowercased. A path with no dot gives lastIndexOf -1, so the whole path
                    // is compared and rejected.
                    String extension = uploadVideoPath.substring(uploadVideoPath.lastIndexOf('.') + 1, uploadVideoPath.length());

                    if (!extension.toLowerCase().equals("mp4")) {
                        Toast.makeText(this, "Sorry we can only manage mp4 video at this time", Toast.LENGTH_SHORT).show();
                        // The composer goes back to text, as after Remove. Returning here skips
                        // the thumbnail and the "Remove" label below.
                        resetAddMediaButton();
                        return;
                    }

                    MediaMetadataRetriever retriever2 = new MediaMetadataRetriever();
                    retriever2.setDataSource(uploadVideoPath);
                    mediaThumbnail = retriever2.getFrameAtTime();
                    mediaWidth = mediaThumbnail.getWidth();
                    mediaHeight = mediaThumbnail.getHeight();
                    mediaDuration = (int) Long.parseLong(retriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;

                    try {
                        retriever2.release();
                        FileOutputStream fOut = new FileOutputStream(uploadImagePath);
                        mediaThumbnail.compress(Bitmap.CompressFormat.JPEG, 99, fOut);
                        fOut.close();
                    } catch (Exception e) {
                        Toast.makeText(this, "An error has occured", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
            }

            // Each accepted pick ends here: the preview shows the media, and the label turns to
            // Remove to match the mode set when the picker was launched.
            addMediaImage.setImageBitmap(mediaThumbnail);
            addMediaLabel.setText("Remove");
        } else {
            // A cancelled pick attaches nothing, so the composer goes back to text.
            resetAddMediaButton();
        }
    }

    /**
     * Fetches the first page for the media item in ce behind the blocking spinner. On success the
     * adapter's items are replaced and ce is refreshed from the reply; onFinished closes the
     * spinner.
     */
    public void loadInitialComments() {
        progress.setTitle("Loading comments");
        progress.show();

        CommentsRequest model = new CommentsRequest(clubId, ce.mediaType, ce.mediaId);

        new APIService<CommentsResponse>(this, CommentsResponse.class, new ServiceResponseHandler<CommentsResponse>(this) {
            @Override
            public void onSuccess(CommentsResponse model) {
                adapter.setItems(model.comments);
                setCommentEligibility(model.commentsEligibility);
                super.onSuccess(model);
            }

            @Override
            public void onFinished() {
                progress.dismiss();
            }
        }).execute(model);
    }

    public void okButtonPressed(View v) {
        // Only text comments require text; an image or video comment is sent even when the text
        // field is empty.
        if (currentCommentMode == Mode.Text && TextUtils.isEmpty(newCommentText.getText())) {
            Toast.makeText(this, "Cannot post an empty comment.", Toast.LENGTH_SHORT).show();
        } else {
            switch (currentCommentMode) {
                case Text:
                    postComment();
                    break;

                case Image:
                    uploadImage();
                    break;

                case Video:
                    uploadVideo();
                    break;
            }
        }
    }

    public void addMediaButtonPressed(View v) {
        // While media is attached, the same button acts as Remove: it drops the attachment and
        // returns to text.
        if (currentCommentMode != Mode.Text) {
            resetAddMediaButton();
        } else {
            // A fresh key is made before any source is chosen, so the camera output path and each
            // later upload and post use the same name.
            generateNewUploadKey();

            final PackageManager pm = getPackageManager();
            // Either a back or a front camera counts. Without one, the two capture choices show a
            // toast and leave the mode unchanged.
            final boolean hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Pick source");

            // The index of the chosen row selects the switch case below: 0 and 2 capture with the
            // camera, and 1 and 3 pick from the gallery.
            CharSequence[] actions = new CharSequence[]{"New Photo", "Photo Gallery", "New Video", "Video Gallery"};

            dialog.setItems(actions, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int item) {
                    switch (item) {
                        case 0:
                            if (!hasCamera) {
                                Toast.makeText(ViewCommentsActivity.this, "No camera was found", Toast.LENGTH_SHORT).show();
                                break;
                            }

                            // The mode is set before launching so that onActivityResult and the
                            // later OK press know which flow applies; a cancelled pick resets it
                            // to Text there.
                            currentCommentMode = Mode.Image;

                            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            String imgPath = Environment.getExternalStorageDirectory() + File.separator + currentUploadKey + ".jpg";
                            // EXTRA_OUTPUT makes the camera write the full-size photo to this
                            // key-named path, which onActivityResult reads back.
                            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPath)));
                            startActivityForResult(takePhotoIntent, PICKER_NEW_PHOTO);
                            break;

                        case 1:
                            currentCommentMode = Mode.Image;
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, PICKER_GALLERY_PHOTO);
                            break;

                        case 2:
                            if (!hasCamera) {
                                Toast.makeText(ViewCommentsActivity.this, "No camera was found", Toast.LENGTH_SHORT).show();
                                break;
                            }

                            currentCommentMode = Mode.Video;

                            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            String videoPath = Environment.getExternalStorageDirectory() + File.separator + currentUploadKey + ".mp4";
                            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(videoPath)));
                            startActivityForResult(takeVideoIntent, PICKER_NEW_VIDEO);
                            break;

                        case 3:
                            currentCommentMode = Mode.Video;
                            Intent videoGallery = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(videoGallery, PICKER_GALLERY_VIDEO);
                            break;
                    }
                }
            });

            dialog.show();
        }
    }

    /**
     * Undoes expandCommentSection: v is the overlay, which is removed from the container, the text
     * field shrinks back, and the buttons and counter are hidden.
     */
    public void contractCommentSection(View v) {
        // the user has clicked away from the new comment section

        commentsExpanded = false;

        viewCommentsContainer.removeView(v);

        float scale = getResources().getDisplayMetrics().density;
        // The height constant is in dp and is scaled by screen density: 40 at density 2.0 gives a
        // minimum of 80 pixels.
        newCommentText.setMinHeight((int) (COMMENT_TEXT_REGULAR_HEIGHT * scale));
        okButton.setVisibility(View.GONE);
        addMediaButton.setVisibility(View.GONE);
        newCommentCharactersRemaining.setVisibility(View.GONE);
        hideKeyboard();
    }

    // One watcher for the text field, so each eligibility update adds or removes the same one.
    private final TextWatcher charactersRemainingWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // Counts down from the current limit: with a limit of 200 and 150 characters typed,
            // the counter shows 50.
            int remaining = getCharacterLimit() - s.length();
            String remainingStr = String.valueOf(remaining);
            newCommentCharactersRemaining.setText(remainingStr);
        }
    };

    /**
     * Takes the newest eligibility, from the launch intent or any server reply, updates the title,
     * and applies or lifts the character limit; it reads newCommentText, so the views must already
     * be set up.
     */
    public void setCommentEligibility(CommentsEligibility ce) {
        this.ce = ce;

        // Singular only for exactly one: a total of 1 gives "1 Comment", while 0 and 2 give "0
        // Comments" and "2 Comments".
        String actionBarText = String.format("%d %s", ce.total, ce.total == 1 ? "Comment" : "Comments");
        getActionBar().setTitle(actionBarText);

        // A limit of 0 or less means no limit, so the else branch lifts the length filter and
        // detaches the counter watcher.
        if (getCharacterLimit() > 0) {
            newCommentText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ce.characterLimit)});

            newCommentText.removeTextChangedListener(charactersRemainingWatcher);
            newCommentText.addTextChangedListener(charactersRemainingWatcher);

            // Also sets the counter here because the watcher fires only on text changes: with a
            // limit of 140 and 20 characters already typed, it shows 120.
            int remaining = ce.characterLimit - newCommentText.getText().length();
            newCommentCharactersRemaining.setText(String.valueOf(remaining));
        } else {
            // Integer.MAX_VALUE as the maximum leaves the field effectively unlimited and replaces
            // any earlier limit filter.
            newCommentText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});

            newCommentText.removeTextChangedListener(charactersRemainingWatcher);
        }
    }

    public int getCharacterLimit() {
        return ce.characterLimit;
    }

    /**
     * Resolves a gallery content URI to a file path by querying its DATA column and reading the
     * first row.
     */
    public String getImagePath(Uri uri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);

        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String filePath = cursor.getString(columnIndex);
        cursor.close();

        return filePath;

    }

    /**
     * Same lookup for videos; with a single projected column, index 0 is the DATA column.
     */
    public String getVideoPath(Uri uri) {
        String[] filePathColumn = {MediaStore.Video.Media.DATA};

        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
        cursor.moveToFirst();

        String filePath = cursor.getString(0);
        cursor.close();

        return filePath;
    }

    public void handleBackNavigation() {
        // back navigation is ignored while an upload is in progress
        if (!currentlyUploading) {
            // return the comment count to the calling activity
            Intent i = new Intent();
            // NEW_COMMENT_COUNT carries the latest total, which reflects posts and deletions made
            // on this screen.
            i.putExtra(NEW_COMMENT_COUNT, ce.total);
            setResult(Activity.RESULT_OK, i);

            finish();
        }
    }

    public void generateNewUploadKey() {
        // A random UUID string is 36 characters; removing its four hyphens leaves 32 hex
        // characters.
        currentUploadKey = UUID.randomUUID().toString().replace("-", "");
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing may have focus, e.g. after a post clears it from the text field.
        if (this.getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Pull-down asks for changes since the newest comment shown, and pull-up asks for comments
     * older than the oldest one shown.
     */
    public PullToRefreshBase.OnRefreshListener2<ListView> pullToRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshItems();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadOlderItems();
        }
    };

    /**
     * Asks for comments added or deleted after the newest comment's created time and merges them
     * into the adapter; both pull-down and the timer call it.
     */
    public void refreshItems() {
        Comment mostRecent = adapter.getMostRecentComment();

        String afterDateStr = null;

        if (mostRecent != null) {
            afterDateStr = mostRecent.created;
        } else {
            // When the list is empty, a fixed early timestamp is sent as the lower bound, so any
            // comment's time falls after it.
            afterDateStr = "1753-01-01 00:00";
        }

        CommentsChangesRequest changesRequest = new CommentsChangesRequest(clubId, ce.mediaId, ce.mediaType, afterDateStr);

        new APIService<CommentsChanges>(this, CommentsChanges.class, new ServiceResponseHandler<CommentsChanges>(this) {
            @Override
            public void onSuccess(CommentsChanges model) {
                // add items to the list view
                if (model.changes.added != null) {
                    adapter.addItems(model.changes.added);
                }

                // remove items from the list view
                if (model.changes.deleted != null) {
                    // wrap the deleted ids in Comment objects for the adapter

                    List<Comment> toRemove = new ArrayList<Comment>();

                    for (Integer c : model.changes.deleted) {
                        // Each deleted id becomes a Comment built from only that id, which is the
                        // form removeItems is given.
                        toRemove.add(new Comment(c));
                    }

                    adapter.removeItems(toRemove);
                }
                // Each reply's eligibility replaces ce, so the title count, limit and subscription
                // state follow the server.
                setCommentEligibility(model.commentsEligibility);
                super.onSuccess(model);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Ends the pull-to-refresh animation; this also runs after timer-driven refreshes,
                // when no pull is in progress.
                listView.onRefreshComplete();
            }
        }).execute(changesRequest);
    }

    /**
     * Asks for comments created before the oldest one shown and adds them through the adapter.
     */
    public void loadOlderItems() {
        Preferences p = new Preferences(this);

        Comment oldestComment = adapter.getOldestComment();

        String beforeDateStr = null;

        if (oldestComment != null) {
            beforeDateStr = oldestComment.created;
        } else {
            // With nothing shown, the bound is the current GMT time in yyyy-MM-dd HH:mm form, the
            // same minute-precision shape as the created strings used above.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            dateFormat.setTimeZone(cal.getTimeZone());
            beforeDateStr = dateFormat.format(cal.getTime());
        }

        CommentsRequest request = CommentsRequest.olderThan(p.getCurrentClubId(), ce.mediaType, ce.mediaId, beforeDateStr);

        new APIService<CommentsResponse>(this, CommentsResponse.class, new ServiceResponseHandler<CommentsResponse>(this) {
            @Override
            public void onSuccess(CommentsResponse model) {
                if (model.comments != null) {
                    adapter.addItems(model.comments);
                }

                setCommentEligibility(model.commentsEligibility);
                super.onSuccess(model);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                listView.onRefreshComplete();
            }
        }).execute(request);
    }

    /**
     * Only comments marked canDelete can be removed; confirming the dialog calls deleteComment.
     */
    public void onCommentLongClick(final Comment comment) {
        if (!comment.canDelete) {
            Toast.makeText(this, "You don't have permission to edit this comment", Toast.LENGTH_SHORT).show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Delete Comment")
                    .setMessage("Are you sure you want to remove this comment?")
                    .setPositiveButton("Delete",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteComment(comment);
                                }
                            })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }

    public void showSettingsMenu() {

        // if the user is subscribed we select 0
        // otherwise unsubscribe is selected
        int selectedChoice = ce.subscribed ? 0 : 1;
        CharSequence[] choices = {"Receive notifications", "Do not receive notifications"};

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Comments Settings");
        // Choosing a row sends the change at once through subscribe or unsubscribe; Done only
        // closes the dialog.
        dialog.setSingleChoiceItems(choices, selectedChoice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        subscribe();
                        break;

                    case 1:
                        unsubscribe();
                        break;
                }
            }
        });

        dialog.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialog.show();
    }

    /**
     * Raises the text field to the expanded height (100 dp, 200 pixels at density 2.0) and shows
     * OK. The media button shows only when ce allows media, and the counter only when the limit is
     * positive.
     */
    public void expandCommentSection() {
        commentsExpanded = true;
        float scale = getResources().getDisplayMetrics().density;
        newCommentText.setMinHeight((int) (COMMENT_TEXT_EXPANDED_HEIGHT * scale));
        okButton.setVisibility(View.VISIBLE);

        if (ce.mediaAllowed) {
            addMediaButton.setVisibility(View.VISIBLE);
        }

        if (ce.characterLimit > 0) {
            newCommentCharactersRemaining.setVisibility(View.VISIBLE);
        }

        // to track when the user has clicked away from the new
        // comment section, so its state can be reset

        viewCommentsContainer.addView(contractButton);
    }

    /**
     * Returns the composer to text mode and restores the camera icon and label. The upload key and
     * media fields keep their values but are not read while the mode is Text.
     */
    public void resetAddMediaButton() {
        currentCommentMode = Mode.Text;
        addMediaImage.setImageResource(R.drawable.ic_action_camera);
        addMediaLabel.setText("Add video or photo");
    }

    /**
     * Sends a request only when not already subscribed. ce.subscribed flips only in onSuccess, so
     * a failed call leaves the dialog's preselected choice as it was.
     */
    public void subscribe() {
        if (!ce.subscribed) {
            CommentsSubscription model = new CommentsSubscription(clubId, ce.mediaId, ce.mediaType, CommentsSubscription.Mode.SUBSCRIBE);

            new APIService<BaseModel>(this, BaseModel.class, new ServiceResponseHandler<BaseModel>(this) {
                @Override
                public void onSuccess(BaseModel model) {
                    ce.subscribed = true;
                    super.onSuccess(model);
                }
            }).execute(model);
        }
    }

    /**
     * Mirror of subscribe: sends only when currently subscribed and clears the flag only on
     * success.
     */
    public void unsubscribe() {
        if (ce.subscribed) {
            CommentsSubscription model = new CommentsSubscription(clubId, ce.mediaId, ce.mediaType, CommentsSubscription.Mode.UNSUBSCRIBE);

            new APIService<BaseModel>(this, BaseModel.class, new ServiceResponseHandler<BaseModel>(this) {
                @Override
                public void onSuccess(BaseModel model) {
                    ce.subscribed = false;
                    super.onSuccess(model);
                }
            }).execute(model);
        }
    }

    /**
     * On success, removes the comment locally, lowers the total by one, and re-runs
     * setCommentEligibility so the title follows, e.g. 3 Comments becomes 2 Comments.
     */
    public void deleteComment(final Comment comment) {
        DeleteComment model = new DeleteComment(clubId, ce.mediaId, ce.mediaType, comment.commentId);

        new APIService<BaseModel>(this, BaseModel.class, new ServiceResponseHandler<BaseModel>(this) {
            @Override
            public void onSuccess(BaseModel model) {
                adapter.removeItem(comment);
                ce.total--;
                setCommentEligibility(ce);
                super.onSuccess(model);
            }
        }).execute(model);
    }

    /**
     * First of three steps for a video comment: uploads the .mp4 under the key and sets the
     * listener so its completion starts uploadImage for the thumbnail, whose completion then posts
     * the comment.
     */
    public void uploadVideo() {
        uploadCompleteListener = new OnUploadCompleteListener() {
            @Override
            public void onUploadComplete() {
                uploadImage();
            }
        };

        // The service takes the local path, the remote key and the mode as extras; progress and
        // completion come back as the broadcasts uploadStateReceiver handles.
        Intent intent = new Intent(this, S3UploadService.class);
        intent.putExtra("ARG_FILE_PATH", uploadVideoPath);
        intent.putExtra("ARG_FILE_S3_KEY", currentUploadKey + ".mp4");
        intent.putExtra("ARG_MODE", S3UploadService.MODE_VIDEO);

        startService(intent);

        uploadProgress.setTitle("Step 1 of 3: Uploading Video");
        uploadProgress.setMax(100);
        uploadProgress.setProgress(0);
        uploadProgress.show();
    }

    /**
     * Uploads the file at uploadImagePath as key.jpg and posts the comment when done; it is the
     * first step of an image comment and the second step of a video comment.
     */
    public void uploadImage() {
        uploadCompleteListener = new OnUploadCompleteListener() {
            @Override
            public void onUploadComplete() {
                postComment();
            }
        };

        Intent intent = new Intent(this, S3UploadService.class);
        intent.putExtra("ARG_FILE_PATH", uploadImagePath);
        intent.putExtra("ARG_FILE_S3_KEY", currentUploadKey + ".jpg");
        intent.putExtra("ARG_MODE", S3UploadService.MODE_IMAGE);

        startService(intent);

        // The mode tells the two flows apart: Image gives step 1 of 2, and Video gives step 2 of
        // 3.
        String stepTitle = currentCommentMode == Mode.Image ? "Step 1 of 2: Uploading Image" : "Step 2 of 3: Uploading Thumbnail";

        uploadProgress.setTitle(stepTitle);
        uploadProgress.setMax(100);
        uploadProgress.setProgress(0);
        uploadProgress.show();
    }

    /**
     * Final step for every mode: builds the add request from the text field plus, for media, the
     * uploaded key names and size, and on success clears and collapses the composer.
     */
    public void postComment() {
        String title = null;

        switch (currentCommentMode) {
            case Text:
                title = "Posting Comment";
                break;
            case Image:
                title = "Step 2 of 2: Posting Comment";
                break;
            case Video:
                title = "Step 3 of 3: Posting Comment";
                break;
        }

        progress.setTitle(title);
        progress.show();

        String commentText = ViewHelpers.getEditTextValue(this, R.id.add_comment_edit_text);

        AddCommentModel model;

        // Image comments send key.jpg with width and height; video comments send key.mp4, the
        // key.jpg thumbnail, size and duration in seconds.
        switch (currentCommentMode) {
            case Text:
                model = AddCommentModel.createTextComment(clubId, ce.mediaId, ce.mediaType, commentText);
                break;

            case Image:
                model = AddCommentModel.createImageComment(clubId, ce.mediaId, ce.mediaType, commentText,
                        currentUploadKey + ".jpg", mediaWidth, mediaHeight);
                break;

            case Video:
                model = AddCommentModel.createVideoComment(clubId, ce.mediaId, ce.mediaType, commentText,
                        currentUploadKey + ".mp4", currentUploadKey + ".jpg", mediaWidth, mediaHeight, mediaDuration);
                break;

            default:
                // A mode without a case here stops the post with a RuntimeException after the
                // spinner is shown but before any request is made.
                throw new RuntimeException("INVALID COMMENT TYPE");
        }

        new APIService<AddCommentsResponse>(this, AddCommentsResponse.class, new ServiceResponseHandler<AddCommentsResponse>(this) {
            @Override
            public void onSuccess(AddCommentsResponse model) {
                // The field is cleared and unfocused before contractCommentSection, so
                // hideKeyboard may then find no focused view.
                newCommentText.setText("");
                newCommentText.clearFocus();
                adapter.addItem(model.comment);
                setCommentEligibility(model.commentsEligibility);

                contractCommentSection(contractButton);
                resetAddMediaButton();

                super.onSuccess(model);
            }

            @Override
            public void onFailure() {
                super.onFailure();
            }

            @Override
            public void onFinished() {
                progress.dismiss();
            }
        }).execute(model);
    }

    /**
     * Callback that chains upload steps: each uploadVideo or uploadImage call installs one, and
     * uploadStateReceiver runs it on completion.
     */
    public interface OnUploadCompleteListener {
        void onUploadComplete();
    }

    public static final String COMMENT_ELIGIBILITY_PARAM = "serialized_comment_eligibility";
    public static final int ADD_COMMENT_RESULT = 0;
    public static final String BUNDLE_CURRENT_UPLOAD_KEY = "BUNDLE_CURRENT_UPLOAD_KEY";
    public static final String BUNDLE_CURRENT_COMMENT_MODE = "BUNDLE_CURRENT_COMMENT_MODE";
    public static final String NEW_COMMENT_COUNT = "NEW_COMMENT_COUNT";
    /**
     * Minimum heights for the text field in dp, multiplied by display density when applied.
     */
    public static final int COMMENT_TEXT_REGULAR_HEIGHT = 40;
    public static final int COMMENT_TEXT_EXPANDED_HEIGHT = 100;
}
