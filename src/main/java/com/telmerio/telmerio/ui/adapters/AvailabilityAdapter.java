/*
 * Turns a list of match days into a flat list-view model that puts a month heading before the
 * first day of each new month and year, and draws both kinds of row with their own recycled
 * layouts. Tapping a day's top section moves its status on through four values at once on screen,
 * then sends it to the server after a 1.5-second pause; another tap on the same row in that pause
 * cancels the pending send, so only the last status goes out. The custom-status button opens a
 * dialog whose text becomes the day's comment and is sent at once. Row positions are stored as
 * view tags, and the shared click listeners use them to find the match day.
 */
package com.telmerio.telmerio.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerio.telmerio.R;
import com.telmerio.telmerio.activities.MatchCentreDetailActivity;
import com.telmerio.telmerio.helpers.Preferences;
import com.telmerio.telmerio.helpers.StringHelpers;
import com.telmerio.telmerio.models.Fixture;
import com.telmerio.telmerio.models.MatchDay;
import com.telmerio.telmerio.service.APIService;
import com.telmerio.telmerio.service.ServiceResponseHandler;
import com.telmerio.telmerio.service.request.models.UpdateAvailabilityStatusRequest;
import com.telmerio.telmerio.service.response.models.BaseModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 Convert matchdays into ItemContainers
 ........Two types of ItemContainer
 ...............1. MatchDay
 ...............2. String for separators
 */
public class AvailabilityAdapter extends BaseAdapter {

    /**
     * These values are also what getItemViewType returns, so they must stay within 0 to
     * getViewTypeCount() - 1.
     */
    private final int CELL_TYPE_SEPARATOR = 0;
    private final int CELL_TYPE_MATCH_DAY = 1;

    private Context context;
    private LayoutInflater inflater;


    /**
     * A flat list of headings and match days, rebuilt by setItems; its indexes are the positions
     * passed to getView and stored as click tags.
     */
    private List<ItemContainer> items;

    /**
     * Month and year of the last heading added. They only matter inside setItems, which resets
     * them to -1 so the first day always gets a heading.
     */
    private int currentMonth;
    private int currentYear;

    /**
     * Fixed at construction and sent with every status update.
     */
    private int clubId;
    private int playerId;

    public AvailabilityAdapter(Context context, int clubId, int playerId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<ItemContainer>();
        this.clubId = clubId;
        this.playerId = playerId;
    }

    /**
     * Sends the day's current status, date and comment. A success is only logged. It is called
     * both from the dialog's OK button and from the Timer thread in toggleStatus.
     */
    public void updateStatus(MatchDay matchDay){
        APIService<BaseModel> service = new APIService<BaseModel>(context, BaseModel.class,
                new ServiceResponseHandler<BaseModel>(context) {

                    @Override
                    public void onSuccess(BaseModel model) {
                        super.onSuccess(model);
                        Log.d("Telmerio Availability Adapter", "Successfully updated status");

                    }
                });
        service.execute(new UpdateAvailabilityStatusRequest(clubId, playerId, matchDay.status, matchDay.getDate(), matchDay.comment));
    }

    /**
     * Adds a heading only when a day's month or year differs from the previous day's, so input is
     * expected in date order. For example, two days in one month and one in the next give heading,
     * day, day, heading, day: five items. Unsorted input repeats headings.
     */
    public void setItems(List<MatchDay> matchDays) {
        currentMonth = -1;
        currentYear = -1;
        items.clear();

        for (MatchDay matchDay : matchDays) {

            // Year is compared as well, so the same month in two different years gets its own
            // heading.
            if (currentMonth != matchDay.getMonth() || currentYear != matchDay.getYear()) {

                currentMonth = matchDay.getMonth();
                currentYear = matchDay.getYear();

                // Full month name plus four-digit year, formatted in the default locale.
                SimpleDateFormat df = new SimpleDateFormat("MMMM yyyy");

                String separatorText = df.format(matchDay.getDate().getTime());

                items.add(new ItemContainer(separatorText));
            }
            items.add(new ItemContainer(matchDay));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemContainer getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids change whenever setItems rebuilds the list.
        return i;
    }

    /**
     * Pending upload timers, keyed by row position. Each tap replaces the entry for its row.
     */
    HashMap<Integer, Timer> timerHolder = new HashMap<Integer,Timer>();

    /**
     * Shared by every match-day row; it reads the row position from the tapped view's tag, which
     * getView sets on topSection.
     */
    public View.OnClickListener toggleStatus = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            final int position = (Integer) view.getTag();
            final MatchDay md = getItem(position).getMatchDay();
            // Status cycles 0, 1, 2, 3, 0. For example, status 3 becomes 4, and 4 % 4 = 0
            // (Unknown). Clearing the comment makes the label show the status text again.
            md.status++;
            md.status%=4;
            md.comment = "";
            AvailabilityAdapter.this.notifyDataSetChanged();
            // Cancels any send still pending for this row. Three taps within 1.5 seconds therefore
            // produce one request, carrying the status advanced by three.
            if (timerHolder.containsKey(position)) {
                Timer timer = timerHolder.get(position);
                timer.cancel();
                timerHolder.remove(position);
            }
            // A new Timer for each tap runs its task on its own thread after 1500 ms, then cancels
            // itself to end that thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d("testing", "update the api");
                    updateStatus(md);
                    // The timer has done its one task; cancelling ends its thread.
                    timer.cancel();
                }
            }, 1500);
            // Kept so that a later tap on the same position can cancel this one before it fires.
            timerHolder.put(position, timer);
        }
    };

    /**
     * The dialog's OK sets only the comment, keeps the status, and sends immediately with no
     * delay. Cancel only hides the keyboard.
     */
    public View.OnClickListener customStatus = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            final int position = (Integer) view.getTag();
            final MatchDay md = getItem(position).getMatchDay();
            final EditText input = new EditText(context);
            AlertDialog.Builder ad = new AlertDialog.Builder(context);
            ad.setTitle("Set custom status message");
            ad.setView(input);
            final InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            ad.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    md.comment = input.getText().toString();
                    AvailabilityAdapter.this.notifyDataSetChanged();
                    updateStatus(md);
                    im.hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
            });
            ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    im.hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
            });
            ad.show();
            // Posted from the UI thread's click handler, so focus and the forced keyboard are
            // requested on a later looper pass, after show() has started displaying the dialog.
            Handler delayedRun = new Handler();
            delayedRun.post(new Runnable() {
                @Override
                public void run() {
                    input.requestFocus();
                    im.showSoftInput(input, InputMethodManager.SHOW_FORCED);
                }
            });
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view;
        final ItemContainer item = getItem(position);
        switch (item.type) {
            case CELL_TYPE_SEPARATOR:
                TextView label;
                if (convertView == null) {
                    view = inflater.inflate(R.layout.cell_separator, viewGroup, false);
                } else {
                    view = convertView;
                }
                // The label is set on every bind because a recycled heading view may still show
                // another month.
                label = (TextView)view.findViewById(R.id.seperator_label);
                label.setText((String) item.data);
                break;
            case CELL_TYPE_MATCH_DAY:
                // The holder caches view lookups. Reuse depends on getItemViewType, so a recycled
                // convertView here is always a match-day cell with a holder tag.
                final ViewHolder viewHolder;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    view = inflater.inflate(R.layout.cell_availability, viewGroup, false);

                    //assign element groups the viewHolder
                    viewHolder.statusIcon = (ImageView) view.findViewById(R.id.cell_availability_status_icon);
                    viewHolder.dateLabel = (TextView) view.findViewById(R.id.cell_availability_date_label);
                    viewHolder.statusLabel = (TextView) view.findViewById(R.id.cell_availability_status_label);
                    viewHolder.fixtureHolder = (LinearLayout) view.findViewById(R.id.cell_availability_fixtures_holder);

                    viewHolder.topSection = view.findViewById(R.id.cell_availability_top_section);
                    viewHolder.customStatusButton = (ImageView) view.findViewById(R.id.cell_availability_custom_status_btn);

                    //attach holder to view
                    view.setTag(viewHolder);
                } else {
                    //recycled view
                    view = convertView;
                    viewHolder = (ViewHolder) view.getTag();
                }

                final MatchDay matchDay = item.getMatchDay();

                //prepare and set status label
                if (!TextUtils.isEmpty(matchDay.comment)){
                    viewHolder.statusLabel.setText(matchDay.comment);
                } else {
                    viewHolder.statusLabel.setText(getStatusText(matchDay.status));
                }

                //determine appropriate ordinal suffix and make the datestamp string
                String suffix = StringHelpers.getDayOrdinalSuffix(matchDay.getDate().get(Calendar.DAY_OF_MONTH));
                // The suffix is wrapped in single quotes so SimpleDateFormat prints it as literal
                // text, not as pattern letters. The day uses two-digit "dd".
                SimpleDateFormat df = new SimpleDateFormat("EEEE dd'"+suffix+"' MMMM");
                String matchDate = df.format(matchDay.getDate().getTime());
                viewHolder.dateLabel.setText(matchDate);

                // Only status 0 gets the highlight background. Statuses 0 and 2 share one icon,
                // while 1 and 3 each have their own.
                viewHolder.topSection.setBackgroundResource(getStatusBackground(matchDay.status));
                viewHolder.statusIcon.setBackgroundResource(getStatusImage(matchDay.status));

                // The tags must be reset on every bind, because a recycled row may have belonged
                // to another position; the click listeners read them to find the match day.
                viewHolder.topSection.setTag(position);
                viewHolder.customStatusButton.setTag(position);

                //clear old views and insert new ones
                viewHolder.fixtureHolder.removeAllViewsInLayout();

                // Fixture sub-rows are cleared and inflated again on every bind. The club id is
                // read from Preferences at click time, not at bind time.
                final Preferences p = new Preferences(context);
                for (final Fixture f : matchDay.fixtures){
                    // Inflated with attachToRoot false, so the sub-row is added exactly once, by
                    // the explicit addView below.
                    View v = inflater.inflate(R.layout.cell_availability_fixture, viewHolder.fixtureHolder, false);
                    TextView displayText = (TextView)v.findViewById(R.id.cell_availability_fixture_display_label);
                    displayText.setText(f.getDisplayString());

                    TextView homeOrAway = (TextView) v.findViewById(R.id.cell_availability_fixture_home_away);
                    homeOrAway.setText(f.homeOrAway.toUpperCase());

                    viewHolder.fixtureHolder.addView(v);

                    // Each fixture opens the match-centre screen, passing its fixture id, official
                    // flag and team id as extras.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, MatchCentreDetailActivity.class);
                            intent.putExtra("ARGS_CLUB_ID", p.getCurrentClubId());
                            intent.putExtra("ARGS_FIXTURE_ID", f.fixtureId);
                            intent.putExtra("ARGS_OFFICIAL", f.official);
                            intent.putExtra("ARGS_TEAM_ID", f.teamId);
                            context.startActivity(intent);
                        }
                    });
                }

                // Every row shares the same two listener instances; they tell rows apart only by
                // the position tags.
                viewHolder.topSection.setOnClickListener(toggleStatus);
                viewHolder.customStatusButton.setOnClickListener(customStatus);

                break;
            default:
                // Unreachable while ItemContainer's two constructors are the only places that set
                // type.
                throw new RuntimeException("bad cell type, IMPOSSIBLE!!");
        }
        return view;
    }

    /**
     * Any value outside 0 to 2 reads "Unavailable", status 3 included.
     */
    public String getStatusText(int status) {
        String statusText;
        switch (status) {
            case 1:
                statusText = "Available";
                break;
            case 2:
                statusText = "Maybe";
                break;
            case 0:
                statusText = "Unknown";
                break;
            default:
                statusText = "Unavailable";
                break;
        }
        return statusText;
    }

    public int getStatusBackground(int status) {
        int statusBackground;
        switch (status) {
            case 0:
                statusBackground = R.color.HighlightLight;
                break;
            default:
                statusBackground = R.color.std_white;
                break;
        }
        return statusBackground;
    }

    public int getStatusImage(int status) {
        int statusImage;
        switch (status) {
            case 1:
                statusImage = R.drawable.ic_availability_available;
                break;
            case 3:
                statusImage = R.drawable.ic_availability_unavailable;
                break;
            default:
                statusImage = R.drawable.ic_availability_unknown_maybe;
                break;
        }
        return statusImage;
    }

    /**
     * Important- recycle views efficiently
     * RecyclingController the different views by knowing how many there and which type they are
     *
     * @return anything one greater than your highest "cell type", primarily for fast scrolling
     */
    @Override
    public int getViewTypeCount() {
        // Two types: separator 0 and match day 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    /**
     * Tags either a heading string or a MatchDay with its cell type, so getView can choose the
     * layout and cast data.
     */
    public class ItemContainer {
        int type;
        Object data;

        public ItemContainer(MatchDay matchDay) {
            this.type = CELL_TYPE_MATCH_DAY;
            this.data = matchDay;
        }

        public ItemContainer(String seperatorDate) {
            this.type = CELL_TYPE_SEPARATOR;
            this.data = seperatorDate;
        }

        public MatchDay getMatchDay() {
            // Returns null for heading items.
            return (type != CELL_TYPE_MATCH_DAY) ? null : (MatchDay) data;
        }

    }

    /**
     * Use viewholder pattern to increase performance.
     */

    public class ViewHolder {
        /**
         * These view references are filled once per inflated cell and reused whenever that cell is
         * recycled.
         */
        ImageView statusIcon;
        TextView dateLabel;
        TextView statusLabel;
        LinearLayout fixtureHolder;

        View topSection;
        ImageView customStatusButton;
    }

}
