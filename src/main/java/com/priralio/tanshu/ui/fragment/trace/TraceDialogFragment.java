/*
 * Shows a bottom sheet dialog that is two thirds of the screen tall, with a peek height of a
 * quarter screen, and hosts two child tabs switched by a radio group. onViewCreated reuses tab
 * fragments that the child fragment manager restored by tag, or lets the listener create and add
 * them the first time each is selected, and then selects the trace tab. Each switch hides
 * whichever tabs exist and shows or adds the chosen one in a single transaction. The sheet's
 * height and behavior are set in onStart, once the dialog window exists.
 */
package com.priralio.tanshu.ui.fragment.trace;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.priralio.tanshu.R;
import com.priralio.tanshu.util.StatusBarUtil;
import com.blankj.utilcode.util.ScreenUtils;

public class TraceDialogFragment extends BottomSheetDialogFragment {

    /**
     * Bundle keys for the two optional string arguments; newInstance writes them and onCreate
     * reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private TraceFragment mTraceFragment;
    /**
     * Taken from the sheet container's CoordinatorLayout params in onStart's posted task, so it
     * stays null until that task has run.
     */
    private BottomSheetBehavior mBottomSheetBehavior;
    private HeightFragment mHeightFragment;

    public TraceDialogFragment() {
        // Required empty public constructor
    }

    public static TraceDialogFragment newInstance(String param1, String param2) {
        TraceDialogFragment fragment = new TraceDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 无参
     */
    public static TraceDialogFragment newInstance() {
        TraceDialogFragment fragment = new TraceDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is built in a later lifecycle step, or the
        // dim-enabled bottom sheet theme would not apply.
        setStyle(STYLE_NORMAL, R.style.CustomDimEnabledBottomSheetDialogTheme);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trace_dialog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        StatusBarUtil.setStatusBarCompat(getActivity(), true);
        //拿到dialog
        Dialog dialog = getDialog();
        // Resizes the view the material dialog keeps under design_bottom_sheet. The multiplication
        // runs before the division, so a 1920-pixel screen gives 3840 / 3 = 1280 pixels.
        if (dialog != null) {
            //拿到view
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            // 底部弹窗高度为屏幕的2/3
            bottomSheet.getLayoutParams().height = ScreenUtils.getScreenHeight() * 2/3;
        }
        View content = getView();
        // Posting defers the work until the view is attached and laid out, when its parent is the
        // sheet container. A 1920-pixel screen gets a peek height of 1920 / 4 = 480 pixels, and
        // clearing the container's background lets the layout's own background show.
        content.post(() -> {
            View parent = (View) content.getParent();
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (parent.getLayoutParams());
            mBottomSheetBehavior = (BottomSheetBehavior) params.getBehavior();
            int peekHeight = ScreenUtils.getScreenHeight() / 4;
            mBottomSheetBehavior.setPeekHeight(peekHeight);
            // 背景透明
            parent.setBackgroundColor(Color.TRANSPARENT);
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RadioGroup radioGroup = view.findViewById(R.id.radio_group);
        // After a recreation the child fragment manager has restored the tabs; reuse them.
        mTraceFragment = (TraceFragment) getChildFragmentManager().findFragmentByTag("TraceFragment");
        mHeightFragment = (HeightFragment) getChildFragmentManager().findFragmentByTag("HeightFragment");
        // The tag strings used to look up restored tabs must match those passed to add below, or
        // restored tabs would be missed and duplicates added on top of them.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            // Hiding every existing tab first leaves only the one shown or added below visible.
            hideFragments(transaction);
            switch (group.getCheckedRadioButtonId()) {
                case R.id.rb_trace:
                    if (mTraceFragment != null) {
                        transaction.show(mTraceFragment);
                    } else {
                        mTraceFragment = new TraceFragment();
                        transaction.add(R.id.fl_container, mTraceFragment, "TraceFragment");
                    }
                    transaction.commit();
                    break;
                case R.id.rb_height:
                    if (mHeightFragment != null) {
                        transaction.show(mHeightFragment);
                    } else {
                        mHeightFragment = new HeightFragment();
                        transaction.add(R.id.fl_container, mHeightFragment, "HeightFragment");
                    }
                    transaction.commit();
                    break;
            }
        });
        // Clicking the trace button checks it, which fires the listener above when the checked
        // button changes, so the dialog opens on the trace tab.
        view.findViewById(R.id.rb_trace).performClick();
    }

    /**
     * Adds a hide to the transaction for each tab fragment already created; null ones were never
     * added, so they are skipped.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mTraceFragment != null) {
            transaction.hide(mTraceFragment);
        }

        if (mHeightFragment != null) {
            transaction.hide(mHeightFragment);
        }
    }
}
