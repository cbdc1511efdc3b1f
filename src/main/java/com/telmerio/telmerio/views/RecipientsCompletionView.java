/*
 * Token-based text field for choosing message recipients, where each chosen User appears as an
 * inflated token showing its full name and a trailing comma. When typed text is committed,
 * defaultObject takes the adapter's first suggestion, or a placeholder User with id -1 if there
 * are none.
 */
package com.telmerio.telmerio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerio.telmerio.R;
import com.telmerio.telmerio.models.User;
import com.tokenautocomplete.TokenCompleteTextView;

public class RecipientsCompletionView extends TokenCompleteTextView {
  public RecipientsCompletionView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public String getCompletionText() {
    return currentCompletionText();
  }

  @Override
  protected View getViewForObject(Object object) {
    // Assumes every token object is a User; any other type throws ClassCastException.
    User u = (User) object;
    LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The parent only supplies layout parameters; attachToRoot is false, so the library places the
    // view itself.
    LinearLayout view = (LinearLayout)l.inflate(R.layout.widget_recipient_token, (ViewGroup) RecipientsCompletionView.this.getParent(), false);
    TextView name = (TextView) view.findViewById(R.id.name);
    name.setText(u.fullName + ",");
    return view;
  }

  @Override
  protected Object defaultObject(String completionText) {
    User u;
    // For example, typing "ann" with suggestions [Anna, Annie] yields Anna, whether or not the
    // text matches exactly.
    if (getAdapter().getCount() > 0) {
      u = (User) getAdapter().getItem(0);
    } else {
      // With no suggestions, the -1 id and fixed label set this placeholder apart from real users.
      u = new User();
      u.fullName = "Invalid recipient";
      u.userId = -1;
    }
    return u;
  }
}
