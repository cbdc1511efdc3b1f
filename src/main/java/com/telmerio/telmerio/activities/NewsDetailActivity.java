/*
 * Shows one news item of the current club: the item id arrives in the launching intent, the club
 * id comes from the stored preferences, and loadData fetches the item while a non-cancellable
 * progress dialog blocks the screen. onLoadComplete fills the views and, when the item carries
 * comment data, shows a comment bar that opens ViewCommentsActivity; the count that activity
 * returns replaces the bar's text.
 */
package com.telmerio.telmerio.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmerio.telmerio.TelmerioApplication;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.helpers.Preferences;
import com.telmerio.telmerio.models.ActivityNews;
import com.telmerio.telmerio.service.APIService;
import com.telmerio.telmerio.service.ServiceResponseHandler;
import com.telmerio.telmerio.service.request.models.GenericRequestModel;
import com.telmerio.telmerio.service.response.models.NewsItemResponse;

public class NewsDetailActivity extends Activity
{
	public static final String ARG_NEWS_ID = "ARG_NEWS_ID";
	public ProgressDialog progress;

	public int newsId;
	public int clubId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TelmerioApplication app = (TelmerioApplication) getApplication();
		app.trackScreenView("News Detail");

		setContentView(R.layout.activity_news_detail);

		// enable ActionBar app icon to behave as action to go back
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Preferences p = new Preferences(this);

		// Defaults to -1 when the intent carries no id, and the value goes into the request path
		// as is.
		newsId = getIntent().getIntExtra(ARG_NEWS_ID, -1);
		clubId = p.getCurrentClubId();

		progress = new ProgressDialog(this);
		progress.setTitle("Loading news item");
		progress.setMessage("Please be patient");
		// Not cancellable, so the screen stays blocked until onFinished dismisses it.
		progress.setCancelable(false);

		loadData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void loadData()
	{
		progress.show();

		// Requests the relative path built from both ids; for club 7 and item 42 it is
		// clubs/7/news/42.json.
		new APIService<NewsItemResponse>(this, NewsItemResponse.class, new ServiceResponseHandler<NewsItemResponse>(this)
		{
			@Override
			public void onSuccess(NewsItemResponse model)
			{
				onLoadComplete(model.news);
				super.onSuccess(model);
			}

			@Override
			public void onFinished()
			{
				super.onFinished();
				progress.dismiss();
			}
		}).execute(new GenericRequestModel(String.format("clubs/%d/news/%d.json", clubId, newsId)));
	}

	public void onLoadComplete(final ActivityNews news)
	{

		((TextView) findViewById(R.id.news_detail_title)).setText(news.title);
		((TextView) findViewById(R.id.news_detail_subtitle)).setText(news.getSubtitle());
		((TextView) findViewById(R.id.news_detail_tagline)).setText(news.tagline);
		((TextView) findViewById(R.id.news_detail_body)).setText(news.bodyStripped);

		// The image holder is made visible only when the item has an image; otherwise it keeps its
		// layout visibility.
		if (news.getImage() != null)
		{
			findViewById(R.id.news_detail_image_holder).setVisibility(View.VISIBLE);
			ImageView imageView = (ImageView) findViewById(R.id.news_detail_image);
			ImageLoader.getInstance().displayImage(news.getImage().imageUrl, imageView);
		}
		// The comment bar appears only when the item carries comment data, which is passed whole
		// to ViewCommentsActivity.
		if (news.comments != null)
		{
			View view = findViewById(R.id.comment_bar);
			view.setVisibility(View.VISIBLE);

			TextView commentView = (TextView) findViewById(R.id.club_event_comments_count);
			// Singular only for exactly one: 1 gives "1 Comment", while 0 and 3 give "0 Comments"
			// and "3 Comments".
			commentView.setText(String.format("%d %s", news.comments.total, (news.comments.total == 1 ? "Comment" : "Comments")));

			view.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(NewsDetailActivity.this, ViewCommentsActivity.class);
					intent.putExtra("serialized_comment_eligibility", news.comments);
					startActivityForResult(intent, ViewCommentsActivity.ADD_COMMENT_RESULT);
				}

			});
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_OK leaves the shown count as it was.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == ViewCommentsActivity.ADD_COMMENT_RESULT)
			{
				// Reads the new total sent back by ViewCommentsActivity, 0 if the extra is absent.
				int newCommentCount = data.getIntExtra("NEW_COMMENT_COUNT", 0);
				TextView commentView = (TextView) findViewById(R.id.club_event_comments_count);
				commentView.setText(String.format("%d %s", newCommentCount, (newCommentCount == 1 ? "Comment" : "Comments")));
			}
		}
	}
}
