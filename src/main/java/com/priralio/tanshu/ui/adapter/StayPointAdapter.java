/*
 * Binds trace entries to item_trace_stop timeline rows, showing each entry's arrival time as
 * HH:mm, its position, and a second line of duration or speed. convert first fills these defaults,
 * then a switch on the entry type may overwrite the position and second line and picks the row
 * icon. Movement types get their label and a "time/distance" line from showSpeed. getTimeString
 * turns seconds into the hour, minute or second text used by both paths.
 */
package com.priralio.tanshu.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.priralio.tanshu.R;
import com.priralio.tanshu.bean.response.StayPointRes;
import com.priralio.tanshu.datepicker.DateFormatUtils;

import java.text.DecimalFormat;
import java.util.List;

public class StayPointAdapter extends BaseQuickAdapter<StayPointRes.PositionsBean, BaseViewHolder> {

    public StayPointAdapter(List<StayPointRes.PositionsBean> data) {
        super(R.layout.item_trace_stop, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StayPointRes.PositionsBean item) {
        helper.setText(R.id.tv_time, DateFormatUtils.long2Str(item.getArrivTime(), "HH:mm"));
        helper.setText(R.id.tv_stay_point, item.getPosition());
        // The dot is removed only on the first row.
        helper.setGone(R.id.iv_dot, helper.getAdapterPosition() == 0);

        // Duration arrives in milliseconds and is divided by 1000 to give the seconds that
        // getTimeString expects; a zero or negative duration shows the raw speed instead.
        if (item.getDuration() > 0) {
            helper.setText(R.id.tv_speed, getTimeString(item.getDuration() / 1000));
        } else {
            helper.setText(R.id.tv_speed, String.valueOf(item.getSpeed()));
        }

        // Movement types swap the position text for their own label and show move time and
        // distance. Any other type keeps the position, and only the first and last rows show an
        // icon; a recycled middle row's icon is cleared.
        switch (item.getType()) {
            // Types 2 to 7 each differ only in their icon; for all of them, showSpeed overwrites
            // the tv_speed text set above.
            case 2:
                helper.setImageResource(R.id.iv_stop, R.mipmap.ic_trajectory_walk);
                helper.setText(R.id.tv_stay_point, item.getTypeText());
                showSpeed(helper, item);
                break;
            case 3:
                helper.setImageResource(R.id.iv_stop, R.mipmap.ic_trajectory_run);
                helper.setText(R.id.tv_stay_point, item.getTypeText());
                showSpeed(helper, item);
                break;
            case 4:
                helper.setImageResource(R.id.iv_stop, R.mipmap.ic_trajectory_riding);
                helper.setText(R.id.tv_stay_point, item.getTypeText());
                showSpeed(helper, item);
                break;
            case 5:
                helper.setImageResource(R.id.iv_stop, R.mipmap.ic_trajectory_ride);
                helper.setText(R.id.tv_stay_point, item.getTypeText());
                showSpeed(helper, item);
                break;
            case 6:
                helper.setImageResource(R.id.iv_stop, R.mipmap.ic_trajectory_flight);
                helper.setText(R.id.tv_stay_point, item.getTypeText());
                showSpeed(helper, item);
                break;
            case 7:
                helper.setImageResource(R.id.iv_stop, R.mipmap.ic_trajectory_train);
                helper.setText(R.id.tv_stay_point, item.getTypeText());
                showSpeed(helper, item);
                break;
            default:
                // With a single row, position 0 is also the last, so the first check wins and it
                // gets the place icon.
                if (helper.getAdapterPosition() == 0) {
                    helper.setImageResource(R.id.iv_stop, R.mipmap.ic_trajectory_place);
                } else if (helper.getAdapterPosition() == getItemCount() -1) {
                    helper.setImageResource(R.id.iv_stop, R.mipmap.ic_trajectory_final);
                } else {
                    helper.setImageDrawable(R.id.iv_stop, null);
                }
                break;
        }
    }

    private void showSpeed(BaseViewHolder helper, StayPointRes.PositionsBean item) {
        // Move time and distance arrive in milliseconds and metres; for example, 5400000 ms and
        // 2500 m give "1小时30分钟/2.5公里".
        String text = getTimeString(item.getMoveTime() / 1000) + "/" +
                new DecimalFormat("####.##").format(((double) item.getMoveDistance() / 1000)) + "公里";
        helper.setText(R.id.tv_speed, text);
    }

    // Formats a duration in seconds using its largest non-zero units
    private String getTimeString(long time) {
        // For example, 3725 s gives h=1, m=2, s=5, so the result is "1小时2分钟" with the seconds
        // dropped; 3605 s gives "1小时".
        long h = time / 3600;
        long m = time % 3600 / 60;
        long s = time % 3600 % 60;
        if (h > 0 && m > 0) {
            return h + "小时" + m + "分钟";
        } else if (h > 0) {
            return h + "小时";
        } else if (m > 0) {
            return m + "分钟";
        } else {
            // Seconds show only when the whole duration is under a minute, so 0 gives "0秒".
            return s + "秒";
        }
    }
}
