/*
 * Gives support-library Fragment and ListFragment subclasses a DatabaseHelper. It is fetched from
 * OpenHelperManager on the first getHelper call and released in onDestroy. The two nested classes
 * hold the same code, one for each base class.
 */
package com.telmerio.telmerio.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.telmerio.telmerio.database.DatabaseHelper;

/**
 * Support-library fragments that hold the DatabaseHelper the way OrmLiteBaseActivity does: taken
 * from OpenHelperManager on first use and released when the fragment is destroyed.
 */
public class OrmliteExtensions {

    public static class OrmLiteFragment extends Fragment {
        private DatabaseHelper databaseHelper = null;

        /**
         * Nothing is acquired until a subclass asks for it. getActivity must be non-null here, so
         * call this only while the fragment is attached.
         */
        protected DatabaseHelper getHelper() {
            if (databaseHelper == null) {
                databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
            }
            return databaseHelper;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The helper is released only if one was taken, so each acquisition is matched by one
            // releaseHelper. Clearing the field means a later getHelper acquires again instead of
            // returning a released helper.
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
                databaseHelper = null;
            }
        }
    }

    public static class OrmLiteListFragment extends ListFragment {
        private DatabaseHelper databaseHelper = null;

        protected DatabaseHelper getHelper() {
            if (databaseHelper == null) {
                databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
            }
            return databaseHelper;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
                databaseHelper = null;
            }
        }
    }
}
