/*
 * Flattens fixtures into list rows, adding a full-date heading before each fixture whose day,
 * month or year differs from the previous fixture's. Headings and fixture rows use two recycled
 * layouts. A fixture row shows team, home or away, opposition, an optional coloured outcome badge,
 * and either the score or the kick-off time. Input order is kept, so unsorted fixtures repeat
 * headings.
 */
package com.telmerio.telmerio.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmerio.telmerio.R;
import com.telmerio.telmerio.helpers.StringHelpers;
import com.telmerio.telmerio.models.Fixture;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FixturesAndResultsAdapter extends BaseAdapter {

    /**
     * These public values are what getItemViewType returns.
     */
    public static final int CELL_TYPE_SEPARATOR = 0;
    public static final  int CELL_TYPE_FIXTURE = 1;


    private Context context;
    private LayoutInflater inflater;


    private List<ItemContainer> items;

    /**
     * Date of the last heading added, reset to -1 in setItems so the first fixture always gets
     * one.
     */
    private int currentMonth;
    private int currentYear;
    private int currentDay;

    public FixturesAndResultsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<ItemContainer>();
    }

    public void setItems(List<Fixture> fixtures) {
        currentMonth = -1;
        currentYear = -1;
        currentDay = -1;

        items.clear();

        for (Fixture fixture : fixtures) {

            // For example, two fixtures on one day and one on the next give heading, fixture,
            // fixture, heading, fixture.
            if (currentMonth != fixture.getMonth() ||
                    currentYear != fixture.getYear() || currentDay != fixture.getDay() ) {

                currentMonth = fixture.getMonth();
                currentYear = fixture.getYear();
                currentDay = fixture.getDay();

                //determine appropriate ordinal suffix
                String suffix = StringHelpers.getDayOrdinalSuffix(fixture.getDay());
                // Unpadded "d" is used, with the suffix quoted as literal text, and the year is
                // included.
                SimpleDateFormat df = new SimpleDateFormat("EEEE d'"+suffix+"' MMMM yyyy");
                String separatorText = df.format(fixture.getDate().getTime());

                items.add(new ItemContainer(separatorText));
            }
            items.add(new ItemContainer(fixture));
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
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view;
        ItemContainer item = getItem(position);
        switch (item.type) {
            case CELL_TYPE_SEPARATOR:

                TextView label;
                if (convertView == null) {
                    view = inflater.inflate(R.layout.cell_separator, viewGroup, false);
                } else {
                    view = convertView;
                }
                // Set on every bind because a recycled heading may show another date.
                label = (TextView)view.findViewById(R.id.seperator_label);
                label.setText((String) item.data);
                break;
            case CELL_TYPE_FIXTURE:

                ViewHolder viewHolder;
                if(convertView == null){
                    viewHolder = new ViewHolder();
                    view = inflater.inflate(R.layout.cell_fixture, viewGroup, false);

                    //assign element groups the viewHolder
                    viewHolder.clubTeam = (TextView) view.findViewById(R.id.cell_fixture_club_team);
                    viewHolder.homeAway = (TextView) view.findViewById(R.id.cell_fixture_home_away);
                    viewHolder.opponentClub = (TextView) view.findViewById(R.id.cell_fixture_opponent_club);
                    viewHolder.outcome = (TextView) view.findViewById(R.id.cell_fixture_outcome);
                    viewHolder.scoreOrKickoff = (TextView) view.findViewById(R.id.cell_fixture_score_or_kickoff);

                    //attach holder to view
                    view.setTag(viewHolder);
                } else {
                    view = convertView;
                    viewHolder = (ViewHolder) view.getTag();
                }


                // Never null here, since this branch runs only for CELL_TYPE_FIXTURE items.
                Fixture fixture = item.getFixture();

                viewHolder.clubTeam.setText(fixture.getClubTeamLabel());
                viewHolder.homeAway.setText(fixture.homeOrAway.toUpperCase());
                viewHolder.opponentClub.setText(fixture.opposition);

                viewHolder.scoreOrKickoff.setText("");

                // The badge is hidden when there is no outcome, so a recycled row does not keep an
                // earlier badge.
                if(fixture.hasOutcome){
                    viewHolder.outcome.setVisibility(View.VISIBLE);

                    viewHolder.outcome.setBackgroundResource(getOutcomeColour(fixture.teamOutcome));
                    viewHolder.outcome.setText(fixture.teamOutcome.toUpperCase());
                } else {
                    viewHolder.outcome.setVisibility(View.GONE);
                }

                // The text colour is set in both branches: a score is dark grey and a kick-off
                // time medium grey, whatever the recycled row last showed.
                if(fixture.hasScore){
                    viewHolder.scoreOrKickoff.setText(fixture.getScoreString());
                    viewHolder.scoreOrKickoff.setTextColor(context.getResources().getColor(R.color.DarkGrey));
                } else {
                    viewHolder.scoreOrKickoff.setText(fixture.kickOff);
                    viewHolder.scoreOrKickoff.setTextColor(context.getResources().getColor(R.color.MediumGrey));
                }

                break;
            default:
                throw new RuntimeException("bad cell type, IMPOSSIBLE!!");
        }
        return view;
    }

    /**
     * get the outcome colour according to winners/ losers theme
     * @param outcome the outcome string, its first letter picks the colour
     * @return resource id of colour from switch- OtherGrey default
     */

    public int getOutcomeColour(String outcome){
        int colourResource;
        // Only the lower-cased first character matters: "W..." is green, "L..." is red, and
        // anything else, such as "D", is grey. An empty string makes charAt(0) throw
        // StringIndexOutOfBoundsException.
        switch (outcome.toLowerCase().charAt(0)){
            case 'w':
                colourResource = R.color.winners_green;
                break;
            case 'l':
                colourResource = R.color.losers_red;
                break;
            default:
                colourResource = R.color.OtherGrey;
                break;
        }

        return colourResource;
    }

    /**
     * Important- recycle views efficiently
     * RecyclingController the different views by knowing how many there and which type they are
     *
     * @return anything one greater than your highest "cell type", primarily for fast scrolling
     */
    @Override
    public int getViewTypeCount() {
        // Two types: separator 0 and fixture 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    public class ItemContainer {
        public int type;
        Object data;

        public ItemContainer(Fixture fixture) {
            this.type = CELL_TYPE_FIXTURE;
            this.data = fixture;
        }

        public ItemContainer(String seperatorDate) {
            this.type = CELL_TYPE_SEPARATOR;
            this.data = seperatorDate;
        }

        public Fixture getFixture() {
            // Returns null for heading items.
            return (type != CELL_TYPE_FIXTURE) ? null : (Fixture) data;
        }

    }

    /**
     * Use viewholder pattern to increase performance.
     */

    public class ViewHolder {
        /**
         * Looked up once per inflated fixture cell and reused on recycling.
         */
        TextView clubTeam;
        TextView homeAway;
        TextView opponentClub;
        TextView outcome;
        TextView scoreOrKickoff;
    }

}
