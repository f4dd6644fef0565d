/*
 * Stand-in for Google Maps' MapFragment (see GoogleMap for why): the framework android.app.Fragment
 * form, found with Activity.getFragmentManager(). Its view is a plain FrameLayout; its GoogleMap
 * reaches getMapAsync callbacks on the main looper once that view exists.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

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
