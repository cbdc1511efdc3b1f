/*
 * Implements the reply screen for an existing conversation. The conversation id comes from the
 * intent under the key defined by MessagesConversationActivity. The send menu action checks that
 * the id is valid and the body is non-empty, then posts the reply behind a non-cancellable
 * progress dialog. On success it shows a toast and closes, returning to the conversation screen,
 * which reloads on resume.
 */
package com.telmerio.telmerio.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.telmerio.telmerio.TelmerioApplication;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.helpers.StringHelpers;
import com.telmerio.telmerio.helpers.ViewHelpers;
import com.telmerio.telmerio.service.APIService;
import com.telmerio.telmerio.service.ServiceResponseHandler;
import com.telmerio.telmerio.service.request.models.MessageReplyModel;
import com.telmerio.telmerio.service.response.models.BaseModel;

public class MessagesReplyActivity extends Activity {
    private int conversationId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TelmerioApplication) getApplication()).trackScreenView("Messages - Reply");
        setContentView(R.layout.activity_messages_reply);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Reply");

        // Defaults to -1 when the extra is missing; sendReply refuses to send for any negative id.
        conversationId = getIntent().getIntExtra(
            MessagesConversationActivity.CONVERSATIONID_PARAM,
            -1
        );
        Log.d(StringHelpers.getLogTag(this),
            String.format("Loading detail view for conversation: %d", conversationId));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the compose menu, so its send item id is the one handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.message_compose_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.send_message:
                sendReply();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    public void sendReply() {
        // Any negative id, including the -1 default, only logs and sends nothing.
        if(conversationId < 0) {
            Log.d(StringHelpers.getLogTag(this), "Conversation id is invalid, should never happen");
        } else {
            String message = ViewHelpers.getEditTextValue(this, R.id.reply_message_edit_text);
            if(TextUtils.isEmpty(message)) {
                Toast.makeText(
                    this,
                    getString(R.string.compose_message_validation_no_message),
                    Toast.LENGTH_LONG
                ).show();
            } else {
                // A new dialog is created for each send attempt and captured by the anonymous
                // handler below, which dismisses it on both outcomes.
                ProgressDialog progress = new ProgressDialog(this);
                progress.setTitle("Sending message");
                progress.setMessage("Please be patient");
                progress.setCancelable(false);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.show();

                // The diamond infers BaseModel from the class argument and the handler type.
                new APIService<>(
                    this,
                    BaseModel.class,
                    new ServiceResponseHandler<BaseModel>(this) {
                        @Override
                        public void onFailure() {
                            progress.dismiss();
                            // The dialog is closed before the base failure handling runs, and the
                            // typed message stays in place so it can be sent again.
                            super.onFailure();
                        }

                        @Override
                        public void onSuccess(BaseModel r) {
                            progress.dismiss();
                            Toast.makeText(
                                MessagesReplyActivity.this,
                                "Your message was successfully sent",
                                Toast.LENGTH_LONG
                            ).show();
                            // Finishing returns to the conversation screen, whose onResume reload
                            // shows the reply just sent.
                            finish();
                        }
                    }
                ).execute(new MessageReplyModel(conversationId, message));
            }
        }
    }
}
