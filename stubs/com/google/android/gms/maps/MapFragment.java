/*
 * Stand-in for the Google maps SDK's MapFragment: an empty view of the map's size (it draws no
 * map), the map engine made with it, and the map-ready plumbing in q (see K1.MapReadyHolder).
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Binder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import delegates.GoogleMapDelegate;

import K1.MapReadyHolder;

public class MapFragment extends Fragment {

    public final MapReadyHolder q = new MapReadyHolder();
    private GoogleMapDelegate map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved_state) {
        map = new GoogleMapDelegate(new Binder(), GoogleMapDelegate.DESCRIPTOR, 0);
        map.density = inflater.getContext().getResources().getDisplayMetrics().density;
        View view = new FrameLayout(inflater.getContext());
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                int old_left, int old_top, int old_right, int old_bottom) {
                map.width = right - left;
                map.height = bottom - top;
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        q.deliver(map);
    }
}
