/*
 * Shows a static information layout, titles the action bar "Information" and reports a screen view
 * to the application's tracker once the activity exists.
 */
package com.telmerio.telmerio.fragments;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmerio.telmerio.TelmerioApplication;
import com.telmerio.telmerio.R;

public class InformationFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated with no parent, so the root layout's own layout parameters are not applied
		// against a container.
		View result = inflater.inflate(R.layout.activity_information, null);
		
		ActionBar actionBar = this.getActivity().getActionBar();
		actionBar.setTitle("Information");
		
		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TelmerioApplication)getActivity().getApplication()).trackScreenView("Informations");
	}
	

}
