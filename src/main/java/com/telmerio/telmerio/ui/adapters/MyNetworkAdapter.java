/*
 * Lists clubs, one row each with the club name, a logo drawn from the club's primary and secondary
 * colours, and that club's roles text. The roles text comes from a caller-supplied map keyed by
 * club id. Rows reuse recycled views through a ViewHolder kept in the view's tag.
 */
package com.telmerio.telmerio.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerio.telmerio.R;
import com.telmerio.telmerio.database.models.DBClub;
import com.telmerio.telmerio.helpers.ClubLogo;

import java.util.HashMap;
import java.util.List;

public class MyNetworkAdapter extends ArrayAdapter<DBClub> {
    private LayoutInflater inflater;
    /**
     * Holds the role text for each club id. The reference is stored as given, and get returns null
     * for a club id that has no entry.
     */
    private HashMap<Integer,String> rolesAtClubs;

    class ViewHolder {
        TextView clubName, clubRoles;
        ImageView clubLogo;
    }

    public MyNetworkAdapter(Context context, List<DBClub> clubs, HashMap<Integer,String> roles) {
        super(context, R.layout.cell_my_network, clubs);
        inflater = LayoutInflater.from(context);
        rolesAtClubs = roles;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        DBClub club = getItem(position);
        ViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.cell_my_network, parent, false);

            holder = new ViewHolder();

            holder.clubName = (TextView) convertView.findViewById(R.id.my_network_club_name);
            holder.clubRoles = (TextView) convertView.findViewById(R.id.my_network_club_roles);
            holder.clubLogo = (ImageView) convertView.findViewById(R.id.my_network_club_logo);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        holder.clubName.setText(club.clubName);
        // A new ClubLogo and bitmap are made on every bind, including for recycled rows.
        holder.clubLogo.setImageBitmap(new ClubLogo(club.primaryColour, club.secondaryColour).getBitmap());
        holder.clubRoles.setText(rolesAtClubs.get(club.clubId));

        return convertView;
    }
}
