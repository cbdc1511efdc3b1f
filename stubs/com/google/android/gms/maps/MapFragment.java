// Stand-in for the Maps SDK's MapFragment, which no registry serves: a framework Fragment with a
// plain grey view and a GoogleMap that keeps markers and the camera but draws nothing.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setBackgroundColor(0xFFCCCCCC);
        return view;
    }

    public GoogleMap getMap() {
        return map;
    }
}
