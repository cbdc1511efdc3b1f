/*
 * Shows the message conversations for one tab, either inbox or sent depending on the position
 * argument, and loads older pages as the user scrolls. Each resume reloads the first page through
 * APIService and replaces the adapter data. Reaching the footer requests conversations older than
 * the last one received, and those are appended. Ticking a row's checkbox opens a contextual
 * action mode whose items send a MessageUpdateModel for the ticked conversation ids and then
 * reload. currentPage holds the newest response and decides both the footer's end-of-list text and
 * whether paging continues.
 */
package com.telmerio.telmerio.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerio.telmerio.TelmerioApplication;
import com.telmerio.telmerio.R;
import com.telmerio.telmerio.activities.MessagesConversationActivity;
import com.telmerio.telmerio.helpers.StringHelpers;
import com.telmerio.telmerio.models.Conversation;
import com.telmerio.telmerio.service.APIService;
import com.telmerio.telmerio.service.ServiceResponseHandler;
import com.telmerio.telmerio.service.request.models.APIModel;
import com.telmerio.telmerio.service.request.models.GenericRequestModel;
import com.telmerio.telmerio.service.request.models.MessageUpdateModel;
import com.telmerio.telmerio.service.response.models.BaseModel;
import com.telmerio.telmerio.service.response.models.MessagesInboxResponse;
import com.telmerio.telmerio.ui.adapters.InboxAdapter;

import java.util.ArrayList;
import java.util.List;

public class MessageListFragment extends ListFragment  implements ActionMode.Callback, CompoundButton.OnCheckedChangeListener, AbsListView.OnScrollListener {
    /**
     * Argument key under which newInstance stores the tab index that onActivityCreated reads back
     * into position.
     */
    private static final String KEY_POSITION = "position";
    private static final String SENT_ACTION = "messages/sent.json";
    private static final String INBOX_ACTION = "messages/inbox.json";

    private ActionMode mActionMode;
    /**
     * Set while a loadMore request is in flight and cleared in its onFinished, so repeated
     * onScroll calls with the footer visible do not start overlapping page requests.
     */
    boolean loadingMore = false;
    /**
     * Number of ticked conversations, used only for the action mode title; refreshConversations
     * resets it to zero.
     */
    private int checkedCount;

    /**
     * Most recent response, from either the first page or an appended page; it stays null until a
     * request succeeds, which keeps onScroll from paging early.
     */
    private MessagesInboxResponse currentPage;
    private InboxAdapter inboxAdapter;
    /**
     * Tab index taken from the arguments; 1 selects the sent endpoint and any other value selects
     * the inbox.
     */
    private int position;
    private View listFooterView;

    /**
     * The position goes into the arguments Bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static MessageListFragment newInstance(int position) {
        MessageListFragment frag = new MessageListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Maps position to a relative endpoint path, e.g. position 1 gives the sent path while 0 or 2
     * give the inbox path.
     */
    public String getActionUrl() {
        String actionUrl;
        switch (position) {
            case 1:
                actionUrl = SENT_ACTION;
                break;
            default:
                actionUrl = INBOX_ACTION;
                break;
        }

        return actionUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((TelmerioApplication) getActivity().getApplication()).trackScreenView("Messages");

        // Read here and not in onCreate, so getActionUrl only gives the right path after this
        // point; onResume, and with it the first refresh, runs later in the lifecycle.
        position = getArguments().getInt(KEY_POSITION);

        System.out.println("DataListFragment.onActivityCreated");

        setEmptyText(getString(R.string.messages_no_messages));

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is added before setListAdapter below, because older platform versions reject
        // addFooterView once an adapter is set; passing false makes the footer row unselectable.
        listFooterView = inflater.inflate(R.layout.cell_messages_list_footer, null, false);
        getListView().addFooterView(listFooterView, null, false);

        inboxAdapter = new InboxAdapter(getActivity(), this);
        setListAdapter(inboxAdapter);

        getListView().setOnScrollListener(this);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // With a footer and no header, a list position equals the adapter index, and the
                // footer row cannot be clicked.
                Conversation conversation = inboxAdapter.getItem(position);
                int conversationId = conversation.id;

                Intent intent = new Intent(getActivity(), MessagesConversationActivity.class);
                intent.putExtra("conversation_id", conversationId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the list behind the progress indicator until updateFinished shows it again.
        setListShown(false);
        refreshConversations();
    }

    public void refreshConversations() {
        // The list is about to be refilled, so the selection count starts over.
        checkedCount = 0;
        GenericRequestModel model = new GenericRequestModel(getActionUrl());

        new APIService<MessagesInboxResponse>(getActivity(), MessagesInboxResponse.class, new ServiceResponseHandler<MessagesInboxResponse>(getActivity()) {
            @Override
            public void onSuccess(MessagesInboxResponse model) {
                // The first page replaces the adapter contents, whereas loadMore appends.
                inboxAdapter.setData(model.data.conversations);
                currentPage = model;

                super.onSuccess(model);
            }

            @Override
            public void onFinished() {
                updateFinished();
            }
        }).execute(model);
    }

    /**
     * Runs when either request ends; it shows the list with animation only while resumed, and once
     * the current page is the last one it changes the footer text.
     */
    public void updateFinished() {
        if (isResumed()) {
            setListShown(true);
        }
        else {
            setListShownNoAnimation(true);
        }

        if (currentPage != null && currentPage.data.isLastPage) {
            TextView footerText = (TextView) listFooterView.findViewById(R.id.message_list_footer_text);
            footerText.setText("no more messages to load");
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        mActionMode = actionMode;
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.message_list_contextual_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework the menu was left unchanged.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Unknown item ids return false so the click goes on to other handlers.
        boolean success = false;

        switch (menuItem.getItemId()) {
            case R.id.message_delete:
                updateSelected(MessageUpdateModel.Mode.DELETE);
                // Finishing the mode triggers onDestroyActionMode, which clears mActionMode; the
                // update request keeps running.
                actionMode.finish();
                success = true;
                break;

            case R.id.message_mark_as_read:
                updateSelected(MessageUpdateModel.Mode.MARK_READ);
                actionMode.finish();
                success = true;
                break;

            case R.id.message_mark_as_unread:
                updateSelected(MessageUpdateModel.Mode.MARK_UNREAD);
                actionMode.finish();
                success = true;
                break;
        }

        return success;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        mActionMode = null;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The first tick opens the action mode and later ticks reuse it.
        if (mActionMode == null) {
            mActionMode = getActivity().startActionMode(this);
        }
        // The checkbox tag is read as the adapter index of its row.
        int position = (Integer) compoundButton.getTag();
        Conversation conversation = inboxAdapter.getItem(position);
        // The flag is stored on the model so that getSelectedItems can later scan for it.
        conversation.selected = checked;

        if (checked) {
            checkedCount++;
        }
        else {
            checkedCount--;
        }

        // E.g. ticking three rows and then unticking one shows "2 selected".
        mActionMode.setTitle(String.format("%d selected", checkedCount));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // There is nothing to page before the first response arrives, or after the server has
        // marked the last page.
        if (currentPage == null || currentPage.data.isLastPage) {
            return;
        }

        // Load the next page once the last row comes into view
        int lastInScreen = firstVisibleItem + visibleItemCount;
        // totalItemCount includes the footer; e.g. first 5, visible 6 and total 11 (10
        // conversations plus the footer) gives 11 == 11, so the footer is on screen and a page is
        // requested.
        if((lastInScreen == totalItemCount) && !(loadingMore)) {
            Log.d(StringHelpers.getLogTag(this), "onScroll: last is in view, load more");

            List<Conversation> conversations = currentPage.data.conversations;
            // The older_than cursor is the created value of the last conversation in the latest
            // page, not in the whole adapter, and each page replaces currentPage, so each request
            // continues after the previous page.
            Conversation lastItem = conversations.get(conversations.size() - 1);
            loadMore(lastItem.created);
        }
    }

    public void loadMore(String olderThan) {
        GenericRequestModel model = new GenericRequestModel(getActionUrl());
        model.addGetData("older_than", olderThan);
        // Set before execute so that scroll events arriving during the request already see it.
        loadingMore = true;

        new APIService<MessagesInboxResponse>(getActivity(), MessagesInboxResponse.class, new ServiceResponseHandler<MessagesInboxResponse>(getActivity()) {
            @Override
            public void onFinished() {
                loadingMore = false;
                updateFinished();
            }

            @Override
            public void onSuccess(MessagesInboxResponse model) {
                // The rows are appended, and currentPage becomes this page so that isLastPage and
                // the next cursor come from it.
                inboxAdapter.addAll(model.data.conversations);
                currentPage = model;

                super.onSuccess(model);
            }
        }).execute(model);
    }

    /**
     * An empty selection only shows a toast. Otherwise a non-cancelable dialog covers the screen
     * until onFinished dismisses it, and on success the first page is reloaded, which also resets
     * checkedCount.
     */
    public void updateSelected(MessageUpdateModel.Mode mode) {
        List<Integer> selectedItems = getSelectedItems();
        if (selectedItems.size() == 0) {
            Toast.makeText(getActivity(), "No items selected", Toast.LENGTH_LONG).show();
            return;
        }

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle("Updating");
        dialog.setMessage("Please be patient");
        dialog.setCancelable(false);
        dialog.show();

        new APIService<BaseModel>(getActivity(), BaseModel.class, new ServiceResponseHandler<BaseModel>(getActivity()) {
            @Override
            public void onSuccess(BaseModel model) {
                Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                MessageListFragment.this.refreshConversations();
                super.onSuccess(model);
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
                super.onFinished();
            }
        }).execute(new MessageUpdateModel(selectedItems, mode));
    }

    /**
     * Scans every adapter row in order and collects the id of each flagged conversation; the
     * result is an empty list when none are flagged.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> selectedItems = new ArrayList<>();
        for (int i = 0; i < inboxAdapter.getCount(); i++) {
            Conversation conversation = inboxAdapter.getItem(i);
            if (conversation.selected) {
                selectedItems.add(conversation.id);
            }
        }

        return selectedItems;
    }
}
