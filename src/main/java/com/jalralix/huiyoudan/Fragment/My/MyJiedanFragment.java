/*
 * Inflates the fragment_my_jiedan layout and returns it as it is, with no data loading and no
 * listeners.
 */
package com.jalralix.huiyoudan.Fragment.My;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalralix.huiyoudan.R;

public class MyJiedanFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_jiedan, container, false);
    }
}
