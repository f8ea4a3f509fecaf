// Stand-in for the city picker library: a support DialogFragment listing the located city, a locate entry and the
// hot cities; a pick calls onPick and closes, the locate entry calls onLocate, locateComplete updates the located city.
package com.zaaach.citypicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;

public class CityPicker {
    private static final CityPicker INSTANCE = new CityPicker();

    private FragmentManager fragmentManager;
    private boolean animation;
    private List<HotCity> hotCities = new ArrayList<>();
    private LocatedCity locatedCity;
    private OnPickListener listener;
    private boolean locating;
    private PickerDialog dialog;

    public static CityPicker getInstance() {
        return INSTANCE;
    }

    public CityPicker setFragmentManager(FragmentManager fm) {
        fragmentManager = fm;
        return this;
    }

    public CityPicker enableAnimation(boolean enable) {
        animation = enable;
        return this;
    }

    public CityPicker setHotCities(List<HotCity> cities) {
        hotCities = cities;
        return this;
    }

    public CityPicker setLocatedCity(LocatedCity city) {
        locatedCity = city;
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener l) {
        listener = l;
        return this;
    }

    public void show() {
        locating = false;
        new PickerDialog().show(fragmentManager, "CityPicker");
    }

    /** Shows the given city as the located one; the state code is the caller's and is not read. */
    public void locateComplete(LocatedCity city, int state) {
        locatedCity = city;
        locating = false;
        if (dialog != null) {
            dialog.refresh();
        }
    }

    /** Rows: 0 the located city, 1 the locate entry, then the hot cities. */
    public static class PickerDialog extends DialogFragment {
        private ArrayAdapter<String> adapter;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final CityPicker picker = getInstance();
            picker.dialog = this;
            ListView list = new ListView(getActivity());
            adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
            list.setAdapter(adapter);
            refresh();
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 1) {
                        picker.locating = true;
                        refresh();
                        picker.listener.onLocate();
                        return;
                    }
                    City city = position == 0 ? picker.locatedCity : picker.hotCities.get(position - 2);
                    picker.listener.onPick(position, city);
                    dismiss();
                }
            });
            // An AlertDialog holding one short list, unlike the library's full-screen picker with
            // its letter index and search box over all cities.
            Dialog d = new AlertDialog.Builder(getActivity()).setTitle("选择城市").setView(list).create();
            if (picker.animation) {
                // The platform's input-method window animation is used, not an animation style of
                // the city picker library.
                d.getWindow().setWindowAnimations(android.R.style.Animation_InputMethod);
            }
            return d;
        }

        void refresh() {
            CityPicker picker = getInstance();
            adapter.clear();
            String located = picker.locatedCity == null ? "未知" : picker.locatedCity.getName();
            adapter.add(picker.locating ? "正在定位..." : "当前定位：" + located);
            adapter.add("重新定位");
            for (HotCity city : picker.hotCities) {
                adapter.add(city.getName());
            }
        }
    }
}
