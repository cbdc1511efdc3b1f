package com.telmerio.telmerio.fragments;

import android.support.v4.app.Fragment;

import java.lang.reflect.Field;

/**
 * A drawer screen whose tabs live on its child fragment manager. The drawer's Back adds the same
 * instance again, but a removed support-v4 fragment keeps its dead child fragment manager, which
 * throws "No activity" when used again. It is dropped on detach, so the next attach makes a new
 * one.
 */
public abstract class PagerFragment extends Fragment {

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
