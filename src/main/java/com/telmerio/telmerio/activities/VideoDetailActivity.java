/*
 * Shows one club video. It reads the video id from the launching intent and the current club id
 * from preferences, then fetches that video's details from the API behind a progress dialog the
 * user cannot cancel. It fills in the title, author, thumbnail and comment bar from the result.
 * Tapping the thumbnail hands the video URL to another app as mp4, and tapping the comment bar
 * opens the comments screen, whose returned count replaces the shown one.
 */
package com.telmerio.telmerio.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmerio.telmerio.TelmerioApplication;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.helpers.Preferences;
import com.telmerio.telmerio.models.APIVideo;
import com.telmerio.telmerio.service.APIService;
import com.telmerio.telmerio.service.ServiceResponseHandler;
import com.telmerio.telmerio.service.request.models.GenericRequestModel;
import com.telmerio.telmerio.service.response.models.VideoDetailResponse;

public class VideoDetailActivity extends Activity {

	/**
	 * Intent extra key for the video id; when the extra is absent videoId becomes -1 and that
	 * value still goes into the request path.
	 */
	public static final String ARG_VIDEO_ID = "ARG_VIDEO_ID";

	public int videoId;
	public int clubId;

    ProgressDialog progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ((TelmerioApplication)getApplication()).trackScreenView("Video - Detail");
		setContentView(R.layout.activity_video_detail);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		Preferences p = new Preferences(this);

		videoId = getIntent().getIntExtra(ARG_VIDEO_ID, -1);
		clubId = p.getCurrentClubId();

        // The dialog must exist before loadData runs, because loadData shows it straight away.
        progress = new ProgressDialog(this);
        progress.setTitle("Loading video data");
        progress.setMessage("Please be patient");
        progress.setCancelable(false);
		
		loadData();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	public void loadData() {
        progress.show();
		// onSuccess fills the views before calling super, a failure closes the screen, and
		// onFinished dismisses the dialog shown above.
		APIService<VideoDetailResponse> req = new APIService<VideoDetailResponse>(this, VideoDetailResponse.class, new ServiceResponseHandler<VideoDetailResponse>(this) {

			@Override
			public void onSuccess(VideoDetailResponse model) {
				onLoadComplete(model.video);
				super.onSuccess(model);
			}
			
			@Override
			public void onFailure() {
				super.onFailure();
				finish();
			}
			
			@Override
			public void onFinished() {
				super.onFinished();
                progress.dismiss();
			}
			
		});
		
		// For example, club 3 and video 17 give the relative path "clubs/3/videos/17.json".
		req.execute(new GenericRequestModel(String.format("clubs/%d/videos/%d.json", clubId, videoId)));
	}
	
	public void onLoadComplete(final APIVideo video) {
        ((TextView)findViewById(R.id.video_detail_title)).setText(video.title);
        ((TextView)findViewById(R.id.video_detail_subtitle)).setText(String.format("By %s", video.author.fullName));
        ((TextView)findViewById(R.id.video_detail_body)).setText("");

		ImageView imageView = ((ImageView)findViewById(R.id.video_thumbnail));
		
		ImageLoader.getInstance().displayImage(video.imageUrl, imageView);
		
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri videoUri = Uri.parse(video.videoUrl);
				Intent i = new Intent(Intent.ACTION_VIEW, videoUri);
				// setDataAndType sets the data again together with the mp4 MIME type, so the view
				// intent is resolved by type as well as URI.
				i.setDataAndType(videoUri, "video/mp4");
				startActivity(i);
			}
		});
		
		// The comment bar is made visible and clickable only when the response carries comments;
		// otherwise it keeps its layout state.
		if (video.comments != null) {
			final View commentsBar = findViewById(R.id.comment_bar);
            commentsBar.setVisibility(View.VISIBLE);
			TextView commentCount = (TextView)findViewById(R.id.club_event_comments_count);
            // For example, a total of 1 shows "1 Comment" and a total of 0 shows "0 Comments".
            commentCount.setText(String.format("%d %s", video.comments.total, (video.comments.total == 1 ? "Comment" : "Comments"))); 
			
			commentsBar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(VideoDetailActivity.this, ViewCommentsActivity.class);
					i.putExtra("serialized_comment_eligibility", video.comments);
					// The same constant serves as the request code that onActivityResult checks
					// before updating the count.
					startActivityForResult(i, ViewCommentsActivity.ADD_COMMENT_RESULT);					
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK && requestCode == ViewCommentsActivity.ADD_COMMENT_RESULT) {
			// Without a NEW_COMMENT_COUNT extra the count falls back to 0.
			int newCount = data.getIntExtra("NEW_COMMENT_COUNT", 0);
			TextView commentCount = (TextView)findViewById(R.id.club_event_comments_count);
            commentCount.setText(String.format("%d %s", newCount, (newCount == 1 ? "Comment" : "Comments"))); 
		}
	}
}
