/*
 * One timed match event for a player, whose event type id is mapped to an icon resource for
 * display.
 */
package com.telmerio.telmerio.models;

import com.google.gson.annotations.SerializedName;
import com.telmerio.telmerio.R;

public class MatchEvent {

    public class EventType {

        @SerializedName("name")
        public String name;

        @SerializedName("event_type_id")
        public int type;

        /**
         * Kept as the int flag sent in the JSON, not as a boolean.
         */
        @SerializedName("show_in_stats_summary")
        public int showInSummary;
    }

    @SerializedName("event_type")
    public EventType eventType;

    @SerializedName("minute")
    public int minute;

    @SerializedName("player")
    public Player player;

    /**
     * Reads eventType.type, so eventType must be set. Several ids share one icon: for example, 4,
     * 32, 34, 36 and 38 all give the goal icon, and 5, 13, 21, 33, 35 and 37 all give the penalty
     * icon. Any id not listed, such as 1 or 9, falls through to the default icon, so a new id
     * shows a generic icon rather than failing.
     */
    public int getEventImageId() {
        switch (eventType.type) {
            case 2:
                return R.drawable.ic_event_sub_off;

            case 3:
                return R.drawable.ic_event_sub_on;

            case 4:
            case 32:
            case 34:
            case 36:
            case 38:
                return R.drawable.ic_event_goal;

            case 5:
            case 13:
            case 21:
            case 33:
            case 35:
            case 37:
                return R.drawable.ic_event_penalty;

            case 6:
            case 15:
            case 22:
            case 44:
                return R.drawable.ic_event_yellow_card;

            case 7:
            case 16:
            case 23:
            case 45:
                return R.drawable.ic_event_red_card;

            case 8:
            case 29:
            case 42:
            case 52:
                return R.drawable.ic_event_assist;

            case 10:
            case 17:
                return R.drawable.ic_event_try;

            case 11:
            case 18:
                return R.drawable.ic_event_penalty_try;

            case 12:
            case 19:
                return R.drawable.ic_event_conversion;

            case 14:
            case 20:
                return R.drawable.ic_event_drop_goal;

            case 24:
            case 25:
            case 26:
            case 41:
            case 49:
            case 51:
                return R.drawable.ic_event_player_of_match;

            case 30:
                return R.drawable.ic_event_own_goal;

            case 39:
                return R.drawable.ic_event_behind;

            case 40:
                return R.drawable.ic_event_rushed_behind;

            case 46:
                return R.drawable.ic_event_green_card;

            case 48:
                return R.drawable.ic_event_penalty_save;

            default:
                return R.drawable.ic_event_default;
        }
    }

}
