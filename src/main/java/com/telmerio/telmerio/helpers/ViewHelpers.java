/*
 * Typed shortcuts for finding an activity's views and reading the text of an input field.
 */
package com.telmerio.telmerio.helpers;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

public class ViewHelpers {
    @SuppressWarnings("unchecked")
    public static <T extends View> T getView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    public static String getEditTextValue(Activity activity, int id) {
        // The id must name an EditText; any other view type throws ClassCastException on this
        // assignment.
        EditText field = getView(activity, id);
        return field.getText().toString();
    }
}
