/*
 * Stand-in for Google Maps' SupportMapFragment (see GoogleMap for why). An androidx Fragment, used
 * from layouts with <fragment android:name="com.google.android.gms.maps.SupportMapFragment">. Its
 * view is a plain FrameLayout; its GoogleMap reaches getMapAsync callbacks on the main looper once
 * that view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        map.attachView((FrameLayout) view);
    }

    @Override
    public void onDestroyView() {
        map.detachView();
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        map.getMapAsync(callback);
    }
}
