/*
 * Shows one conversation, identified by an id passed in the intent, as a subject line, a
 * participants line and a list of messages. The conversation is reloaded on every resume, and
 * after each successful load a second request marks it as read. The menu starts a reply screen
 * with the same id or deletes the conversation and closes on success. A single progress dialog is
 * shared, and each operation sets its own title before showing it.
 */
package com.telmerio.telmerio.activities;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.telmerio.telmerio.TelmerioApplication;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.helpers.StringHelpers;
import com.telmerio.telmerio.helpers.ViewHelpers;
import com.telmerio.telmerio.models.Conversation;
import com.telmerio.telmerio.models.Message;
import com.telmerio.telmerio.service.APIService;
import com.telmerio.telmerio.service.ServiceResponseHandler;
import com.telmerio.telmerio.service.request.models.ConversationDetailModel;
import com.telmerio.telmerio.service.request.models.MessageUpdateModel;
import com.telmerio.telmerio.service.response.models.BaseModel;
import com.telmerio.telmerio.service.response.models.MessagesConversationDetail;
import com.telmerio.telmerio.ui.adapters.MessagesAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessagesConversationActivity extends ListActivity {
    public static final String CONVERSATIONID_PARAM = "conversation_id";

    /**
     * -1 when the intent has no id; every network action checks for this value and only logs if it
     * is found.
     */
    private int conversationId;
    private Conversation conversation;

    /**
     * Shared by loading and deleting; loadConversation and deleteConversation each retitle it
     * before showing it.
     */
    ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TelmerioApplication) getApplication()).trackScreenView("Messages - View Conversation");
        setContentView(R.layout.activity_messages_conversation);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        conversationId = getIntent().getIntExtra(CONVERSATIONID_PARAM, -1);
        Log.d(StringHelpers.getLogTag(this), String.format("Loading detail view for conversation: %d", conversationId));

        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate means returning from the reply screen refetches
        // the conversation and shows the new message.
        loadConversation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_conversation_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.message_reply:
                reply();
                break;
            case R.id.message_delete:
                deleteConversation();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * The dialog is shown before the id check, and for a valid id it is dismissed only in
     * onFinished.
     */
    public void loadConversation() {
        progress.setTitle("Loading");
        progress.setMessage("Please be patient");
        progress.show();

        if(conversationId == -1) {
            Log.d(StringHelpers.getLogTag(this), "Something has gone wrong, conversation id is invalid");
        } else {
            APIService<MessagesConversationDetail> conversations = new APIService<MessagesConversationDetail>(
                    this, MessagesConversationDetail.class,
                    new ServiceResponseHandler<MessagesConversationDetail>(this) {

                        @Override
                        public void onSuccess(MessagesConversationDetail m) {
                            // The screen is filled first, then markAsRead sends a separate
                            // request; it runs only after a successful load.
                            displayConversation(m.data.conversation, m.data.messages);
                            markAsRead();
                            super.onSuccess(m);
                        }

                        // The dialog is closed here instead of in onSuccess or onFailure;
                        // super.onFinished is not called.
                        @Override
                        public void onFinished() {
                            progress.dismiss();
                        }
                    }
            );
            conversations.execute(new ConversationDetailModel(conversationId));

        }
    }

    public void displayConversation(Conversation conversation, List<Message> messages) {
        TextView subject = (TextView)ViewHelpers.getView(this, R.id.conversation_subject);
        TextView between = (TextView)ViewHelpers.getView(this, R.id.conversation_between);
        subject.setText(conversation.subject);
        between.setText(conversation.between);
        // A new adapter is set on every load, replacing the previous list rather than appending to
        // it.
        setListAdapter(new MessagesAdapter(this, messages));
    }

    public void deleteConversation() {
        progress.setTitle("Deleting conversation");
        progress.setMessage("Please be patient");
        progress.show();

        if(conversationId == -1) {
            Log.d(StringHelpers.getLogTag(this), "Something has gone wrong, conversation id is invalid");
        } else {

            // The update model takes a list of ids, so the single conversation is wrapped in a
            // list.
            List<Integer> toDelete = new ArrayList<Integer>();
            toDelete.add(conversationId);
            APIService<BaseModel> delete = new APIService<BaseModel>(this, BaseModel.class,
                    new ServiceResponseHandler<BaseModel>(this) {
                        @Override
                        public void onSuccess(BaseModel m) {
                            progress.dismiss();
                            // Closes this screen once the server confirms the delete; on failure
                            // the screen stays open after the base handler runs.
                            finish();
                        }

                        @Override
                        public void onFailure() {
                            progress.dismiss();
                            super.onFailure();
                        }
                    }
            );
            delete.execute(new MessageUpdateModel(toDelete, MessageUpdateModel.Mode.DELETE));
        }
    }

    public void markAsRead() {
        if(conversationId == -1) {
            Log.d(StringHelpers.getLogTag(this), "Something has gone wrong, conversation id is invalid");
        } else {

            // Arrays.asList gives a fixed-size list holding just this id.
            List<Integer> read = Arrays.asList(conversationId);
            APIService<BaseModel> markAsRead = new APIService<BaseModel>(this, BaseModel.class,
                    new ServiceResponseHandler<BaseModel>(this) {
                        // Only success is overridden, with a log line; failure falls to the base
                        // handler, and no dialog is shown for this request.
                        @Override
                        public void onSuccess(BaseModel m) {
                            Log.d(StringHelpers.getLogTag(MessagesConversationActivity.this),
                                "Marked as read");
                        }
                    }
            );
            markAsRead.execute(new MessageUpdateModel(read, MessageUpdateModel.Mode.MARK_READ));
        }
    }

    public void reply() {
        if(conversationId == -1) {
            Log.d(StringHelpers.getLogTag(this), "Something has gone wrong, conversation id is invalid");
        } else {
            Intent i = new Intent(this, MessagesReplyActivity.class);
            // Uses the same extra key that MessagesReplyActivity reads, so the id is passed
            // through unchanged.
            i.putExtra(CONVERSATIONID_PARAM, conversationId);
            startActivity(i);
        }
    }
}
