package com.priralio.tanshu.ui.fragment.trace;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.priralio.tanshu.R;

/**
 * The height tab of the trace sheets. No height data is given to it yet.
 */
public class HeightFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_height, container, false);
    }
}
