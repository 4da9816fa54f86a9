// Stand-in for Google Maps' SupportMapFragment, written for this project (Robolectric, no renderer).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A fragment holding one GoogleMap; its view is a FrameLayout coloured by map type. */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(backgroundColor(map.getMapType()));
        return view;
    }

    /** Hands this fragment's map to the callback on the main thread, from a posted message. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    void onMapTypeChanged(int mapType) {
        View view = getView();
        if (view != null) {
            view.setBackgroundColor(backgroundColor(mapType));
        }
    }

    private static int backgroundColor(int mapType) {
        switch (mapType) {
            case GoogleMap.MAP_TYPE_NONE:
                return 0xfff0f0f0;
            case GoogleMap.MAP_TYPE_SATELLITE:
                return 0xff2e3b2a;
            case GoogleMap.MAP_TYPE_TERRAIN:
                return 0xffdde5c8;
            case GoogleMap.MAP_TYPE_HYBRID:
                return 0xff3c4a36;
            default:
                return 0xfff2efe9;
        }
    }
}
