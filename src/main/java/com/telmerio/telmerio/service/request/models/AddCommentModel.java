/*
 * Builds a non-cacheable POST that adds a comment to a club media item, addressed by type and id
 * in the path. Build it through the factory methods: each one sets mode, and getPostData uses mode
 * to choose which media fields to send. Comment text is optional for image and video comments.
 */
package com.telmerio.telmerio.service.request.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddCommentModel implements APIModel {

  /**
   * Selects which extra fields getPostData sends; Text sends none.
   */
  public enum Mode {
    Text,
    Image,
    Video
  }

  /**
   * Identify the commented item; mediaType and mediaId form the "type-id" path segment.
   */
  public int clubId;
  public String mediaType;
  public int mediaId;
  public String commentText;

  /**
   * Left null by the plain constructor, and then only the words field can be posted.
   */
  public Mode mode;
  public String image;
  public String videoThumb;
  public String video;
  /**
   * Shared by image and video mode; duration is sent only for video.
   */
  public int duration;
  public int width;
  public int height;

  public AddCommentModel(int clubId, int mediaId, String mediaType) {
    this.clubId = clubId;
    this.mediaId = mediaId;
    this.mediaType = mediaType;
  }

  /**
   * Text-only comment; if commentText is empty, the post list stays empty.
   */
  public static AddCommentModel createTextComment(int clubId, int mediaId, String mediaType, String commentText) {

    AddCommentModel model = new AddCommentModel(clubId, mediaId, mediaType);
    model.commentText = commentText;
    model.mode = Mode.Text;

    return model;
  }

  /**
   * The image and its pixel size are posted as image, image_width and image_height.
   */
  public static AddCommentModel createImageComment(int clubId, int mediaId, String mediaType, String commentText, String imageBucketFile, int width, int height) {

    AddCommentModel model = new AddCommentModel(clubId, mediaId, mediaType);
    model.commentText = commentText;
    model.image = imageBucketFile;
    model.width = width;
    model.height = height;
    model.mode = Mode.Image;

    return model;
  }

  /**
   * Video, thumbnail, size and duration are posted under video_* keys and video_image.
   */
  public static AddCommentModel createVideoComment(int clubId, int mediaId, String mediaType, String commentText, String videoBucketFile, String videoThumbBucketFile, int width, int height, int duration) {

    AddCommentModel model = new AddCommentModel(clubId, mediaId, mediaType);
    model.commentText = commentText;
    model.video = videoBucketFile;
    model.videoThumb = videoThumbBucketFile;
    model.width = width;
    model.height = height;
    model.duration = duration;
    model.mode = Mode.Video;

    return model;
  }

  @Override
  public String getActionUrl() {
    // Club 4 with media "photo" id 9 gives clubs/4/comments/photo-9/add.json.
    return String.format("clubs/%d/comments/%s-%d/add.json", this.clubId, this.mediaType, this.mediaId);
  }

  @Override
  public List<NameValuePair> getQueryStringData() {
    return null;
  }

  @Override
  public List<NameValuePair> getPostData() {

    List<NameValuePair> postData = new ArrayList<>();

    // The words field is omitted when the text is null or empty.
    if (!TextUtils.isEmpty(this.commentText)) {
      postData.add(new BasicNameValuePair("words", this.commentText));
    }

    // For a null mode or Text, neither branch runs and only words can be posted.
    if (this.mode == Mode.Image) {

      postData.add(new BasicNameValuePair("image", this.image));
      postData.add(new BasicNameValuePair("image_width", String.valueOf(this.width)));
      postData.add(new BasicNameValuePair("image_height", String.valueOf(this.height)));

    } else if (this.mode == Mode.Video) {

      postData.add(new BasicNameValuePair("video", this.video));
      postData.add(new BasicNameValuePair("video_image", this.videoThumb));
      postData.add(new BasicNameValuePair("video_width", String.valueOf(this.width)));
      postData.add(new BasicNameValuePair("video_height", String.valueOf(this.height)));
      postData.add(new BasicNameValuePair("video_duration", String.valueOf(this.duration)));

    }

    return postData;
  }

  @Override
  public boolean isCachable() {
    return false;
  }
}
