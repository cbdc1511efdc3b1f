/*
 * Implements the screen for writing a new message to one or more users. Recipients are picked as
 * tokens in an autocomplete field. Typing is debounced through a Handler, so a recipient search
 * runs only after 500 ms without typing and only for queries of at least 3 characters. Added and
 * removed tokens keep a map keyed by user id, and its values form both the exclusion list for
 * searches and the recipient list for sending. The send action checks recipients, subject and body
 * in that order, then posts the message behind a non-cancellable progress dialog and closes the
 * screen on success.
 */
package com.telmerio.telmerio.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.telmerio.telmerio.TelmerioApplication;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.models.User;
import com.telmerio.telmerio.service.APIService;
import com.telmerio.telmerio.service.ServiceResponseHandler;
import com.telmerio.telmerio.service.request.models.MessageComposeModel;
import com.telmerio.telmerio.service.request.models.SearchRecipientsModel;
import com.telmerio.telmerio.service.response.models.BaseModel;
import com.telmerio.telmerio.service.response.models.MessagesSearchRecipientsResponse;
import com.telmerio.telmerio.ui.adapters.RecipientAdapater;
import com.telmerio.telmerio.views.RecipientsCompletionView;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessagesComposeActivity extends Activity
        implements TokenCompleteTextView.TokenListener {
    public static final String ARG_USER = "ARG_USER";
    public static final String ARG_SUBJECT = "ARG_SUBJECT";
    /**
     * Handler message code for a pending recipient lookup; removeMessages uses it to cancel the
     * previous lookup whenever the text changes again.
     */
    private static final int MESSAGE_TEXT_CHANGED = 0;
    /**
     * Backs the recipient dropdown; the lookup handler clears and refills it for every query.
     */
    RecipientAdapater adapter;
    class ViewHolder {
        RecipientsCompletionView recipients;
        EditText subject;
        EditText message;

    }
    private ViewHolder viewHolder;
    /**
     * Keyed by userId, so adding a token for a user already present keeps one entry, and removing
     * a token drops the entry for that id.
     */
    private HashMap<Integer, User> recipients;
    private ProgressDialog progress;

    /**
     * Created with no Looper argument, so it runs on the thread that builds the activity; every
     * lookup, and the adapter changes it makes, happens there.
     */
    private Handler recipientLookupHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MESSAGE_TEXT_CHANGED) {

                // Placeholder entry with id -1, added while a search is in flight; both callbacks
                // clear the adapter, which removes it again.
                User user = new User();
                user.userId = -1;

                final String query = (String)msg.obj;

                // Clearing first means a query shorter than 3 characters leaves the dropdown
                // empty, e.g. "an" shows nothing while "ann" starts a search.
                adapter.clear();
                if(query.length() >= 3) {
                    adapter.add(user);

                    APIService<MessagesSearchRecipientsResponse> search
                            = new APIService<MessagesSearchRecipientsResponse>(
                            MessagesComposeActivity.this, MessagesSearchRecipientsResponse.class,
                            new ServiceResponseHandler<MessagesSearchRecipientsResponse>(MessagesComposeActivity.this) {

                                @Override
                                public void onSuccess(MessagesSearchRecipientsResponse m) {
                                    adapter.clear();
                                    adapter.addAll(m.users);
                                    //need to manually trigger the filter logic
                                    adapter.getFilter().filter(query);

                                    // The text watcher dismisses the dropdown on every keystroke,
                                    // so it has to be reopened once results arrive.
                                    viewHolder.recipients.showDropDown();

                                    super.onSuccess(m);
                                }

                                @Override
                                public void onFailure() {
                                    super.onFailure();
                                    adapter.clear();
                                }
                            }
                    );
                    // getSelectedUsers copies the current recipients, so tokens added after this
                    // call do not change the request.
                    search.execute(new SearchRecipientsModel(query, getSelectedUsers()));
                }
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TelmerioApplication) getApplication()).trackScreenView("Messages - Compose");
        setContentView(R.layout.activity_messages_compose);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        viewHolder = new ViewHolder();
        viewHolder.recipients = (RecipientsCompletionView)findViewById(R.id.compose_recipients_autocomplete_edit_text);
        viewHolder.subject = (EditText)findViewById(R.id.compose_subject_edit_text);
        viewHolder.message = (EditText)findViewById(R.id.compose_message_edit_text);

        // Starts empty; it is filled only through the token callbacks, including the preset
        // recipient below.
        recipients = new HashMap<Integer, User>();
        adapter = new RecipientAdapater(this, android.R.layout.simple_list_item_1);
        viewHolder.recipients.setAdapter(adapter);
        // Registers onTokenAdded and onTokenRemoved, which keep the recipients map in step with
        // the visible tokens.
        viewHolder.recipients.setTokenListener(this);

        progress = new ProgressDialog(this);
        progress.setTitle("Sending message");
        progress.setMessage("Please be patient");
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        User u = (User)getIntent().getSerializableExtra(ARG_USER);
        String subject = getIntent().getStringExtra(ARG_SUBJECT);
        // When a user is passed in, the subject is also prefilled and focus jumps to the body;
        // without a user, any subject extra is ignored.
        if(u != null) {
            viewHolder.recipients.addObject(u);
            viewHolder.subject.setText(subject);
            viewHolder.message.requestFocus();
        }

        viewHolder.recipients.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Debounce: each change cancels the queued lookup and queues a new one for 500 ms
                // later. Typing "ann" in quick bursts therefore sends a single search for "ann",
                // 500 ms after the last key.
                viewHolder.recipients.dismissDropDown();
                recipientLookupHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                // The completion text is captured now, so the delayed lookup searches exactly what
                // was typed at this keystroke.
                Message m = Message.obtain(recipientLookupHandler, MESSAGE_TEXT_CHANGED, viewHolder.recipients.getCompletionText());
                recipientLookupHandler.sendMessageDelayed(m, 500);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_compose_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the two items handled here; any other item is passed to the superclass.
        boolean handled = true;
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.send_message:
                sendMessage();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onTokenAdded(Object o) {
        // The cast requires every token object in the field to be a User.
        User u = (User)o;
        recipients.put(u.userId, u);
    }

    @Override
    public void onTokenRemoved(Object o) {
        User u = (User)o;
        recipients.remove(u.userId);
    }

    /**
     * Returns a new list on each call, in HashMap iteration order rather than the order the tokens
     * were added.
     */
    public List<User> getSelectedUsers() {
        return new ArrayList<User>(recipients.values());
    }

    public void sendMessage() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // getCurrentFocus can be null when no view holds focus; in that case null is passed
        // instead of a window token.
        inputManager.hideSoftInputFromWindow((null == getCurrentFocus()) ? null :
                        getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        List<User> users = getSelectedUsers();
        // Only the first failed check shows a toast, e.g. with no recipients the subject and body
        // are not examined.
        if(users.size() == 0) {
            Toast.makeText(this, getString(R.string.compose_message_validation_no_users), Toast.LENGTH_LONG).show();

        } else {
            String subject = viewHolder.subject.getText().toString();
            if(TextUtils.isEmpty(subject)) {
                Toast.makeText(this, getString(R.string.compose_message_validation_no_subject), Toast.LENGTH_LONG).show();
            } else {
                String message = viewHolder.message.getText().toString();

                if(TextUtils.isEmpty(message)) {
                    Toast.makeText(this, getString(R.string.compose_message_validation_no_message), Toast.LENGTH_LONG).show();
                } else {
                    // The dialog is not cancellable; it is dismissed on success and on failure.
                    progress.show();
                    MessageComposeModel model = new MessageComposeModel(users, subject, message);
                    APIService<BaseModel> send = new APIService<BaseModel>(this, BaseModel.class,
                            new ServiceResponseHandler<BaseModel>(this) {
                                @Override
                                public void onSuccess(BaseModel r) {
                                    // Dismisses the dialog, confirms the send and closes the
                                    // screen; super.onSuccess is not called here.
                                    progress.dismiss();
                                    Toast.makeText(MessagesComposeActivity.this, getString(R.string.compose_message_success_message), Toast.LENGTH_LONG).show();
                                    finish();
                                }

                                @Override
                                public void onFailure() {
                                    progress.dismiss();
                                    // The dialog is dismissed before the base handler runs its
                                    // failure behaviour, and the screen stays open so the user can
                                    // retry.
                                    super.onFailure();
                                }
                            }
                    );

                    send.execute(model);
                }
            }
        }
    }
}
