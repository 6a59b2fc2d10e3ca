// Stand-in written for this project, because the library that has this class is not served.
package me.relex.recyclerpager;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports page scrolls and page selections of a RecyclerView with a LinearLayoutManager that
 * snaps one item per page. Other layout managers are ignored.
 */
public abstract class SnapPageScrollListener extends RecyclerView.OnScrollListener {

    /**
     * The page reported last to onPageSelected, or -1 before the first report.
     */
    private int mLastSelectedPage = RecyclerView.NO_POSITION;

    /**
     * @param pageIndex     the first visible page
     * @param offsetPercent how much of that page is scrolled off, from 0 to 1
     * @param offsetPx      the same in pixels
     */
    public abstract void onPageScrolled(int pageIndex, float offsetPercent, int offsetPx);

    public abstract void onPageSelected(int pageIndex);

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        int position = manager.findFirstVisibleItemPosition();
        if (position < 0) {
            return;
        }
        View view = manager.findViewByPosition(position);
        if (view == null) {
            return;
        }
        OrientationHelper helper = OrientationHelper.createOrientationHelper(manager, manager.getOrientation());
        int pageSize = helper.getDecoratedMeasurement(view);
        if (pageSize <= 0) {
            return;
        }
        int offsetPx = helper.getStartAfterPadding() - helper.getDecoratedStart(view);
        onPageScrolled(position, offsetPx / (float) pageSize, offsetPx);
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        int page = manager.findFirstCompletelyVisibleItemPosition();
        if (page < 0) {
            page = manager.findFirstVisibleItemPosition();
        }
        if (page >= 0 && page != mLastSelectedPage) {
            mLastSelectedPage = page;
            onPageSelected(page);
        }
    }
}
