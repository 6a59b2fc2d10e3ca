/*
 * Lists stay points in a RecyclerView and reports a tapped point to the host TraceActivity after
 * marking it as the only selected one. The list arrives as a Parcelable argument, or later through
 * updateAdapter, which either refills the existing adapter or builds a new one.
 */
package com.priralio.tanshu.ui.fragment.trace;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priralio.tanshu.R;
import com.priralio.tanshu.bean.response.StayPointRes;
import com.priralio.tanshu.ui.activity.TraceActivity;
import com.priralio.tanshu.ui.adapter.StayPointAdapter;

import java.util.ArrayList;
import java.util.List;

public class TraceFragment extends Fragment {

    /**
     * Key for the Parcelable stay-point list in the arguments bundle.
     */
    private static final String ARG_STAY_POINTS = "param1";

    /**
     * Stays null when no arguments were set; initAdapter hands it to the adapter.
     */
    ArrayList<StayPointRes.PositionsBean> stayPoints;
    StayPointAdapter mAdapter;
    private RecyclerView rv_stay_point;

    public TraceFragment() {
        // Required empty public constructor
    }

    public static TraceFragment newInstance(ArrayList<StayPointRes.PositionsBean> stayPoints) {
        TraceFragment fragment = new TraceFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_STAY_POINTS, stayPoints);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            stayPoints = getArguments().getParcelableArrayList(ARG_STAY_POINTS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trace, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rv_stay_point = view.findViewById(R.id.rv_stay_point);

        initAdapter();
    }

    private void initAdapter() {

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // Together these reverse the item order, so position 0 is drawn at the bottom.
        manager.setStackFromEnd(true);
        manager.setReverseLayout(true);
        rv_stay_point.setLayoutManager(manager);
        mAdapter = new StayPointAdapter(stayPoints);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {

            List<StayPointRes.PositionsBean> data = mAdapter.getData();
            StayPointRes.PositionsBean positionsBean = data.get(position);

            // Selection only changes when the host is a TraceActivity; elsewhere taps do nothing.
            // All flags are cleared before the tapped one is set, so exactly one item is selected,
            // and a full refresh redraws both the old and the new selected rows.
            if (getActivity() instanceof TraceActivity) {

                for (StayPointRes.PositionsBean bean : data) {
                    bean.setSelected(false);
                }

                positionsBean.setSelected(true);
                mAdapter.notifyDataSetChanged();
                ((TraceActivity) getActivity()).setPositionsBean(positionsBean);

            }

        });


        rv_stay_point.setAdapter(mAdapter);
    }

    /**
     * Keeps the list for later initAdapter calls. An existing adapter gets it through
     * setNewInstance; otherwise a new adapter is built around it.
     */
    public void updateAdapter(ArrayList<StayPointRes.PositionsBean> stayPoints) {

        this.stayPoints = stayPoints;
        if (mAdapter != null) {
            mAdapter.setNewInstance(stayPoints);
        } else {
            initAdapter();
        }
    }
}
