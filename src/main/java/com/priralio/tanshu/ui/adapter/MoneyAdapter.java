/*
 * Binds each VIP price option to an item_mony row, showing its total price, optional promotion
 * label, title with an average monthly price, and a checkbox. The item's selected flag is copied
 * onto the row container, every text view and the checkbox, so one flag drives the row's whole
 * selected look.
 */
package com.priralio.tanshu.ui.adapter;

import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.priralio.tanshu.R;
import com.priralio.tanshu.bean.response.PriceConfigRes;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class MoneyAdapter extends BaseQuickAdapter<PriceConfigRes.VipBean, BaseViewHolder> {

    public MoneyAdapter(List<PriceConfigRes.VipBean> data) {
        super(R.layout.item_mony, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PriceConfigRes.VipBean item) {
        ConstraintLayout cl_item = helper.findView(R.id.cl_item);
        TextView tv_money = helper.findView(R.id.tv_money);
        TextView tv_promotion = helper.findView(R.id.tv_promotion);
        TextView tv_des = helper.findView(R.id.tv_des);
        CheckBox cb_choose = helper.findView(R.id.cb_choose);

        // setSelected on the container and on each text lets state-based styling follow the item's
        // selected flag.
        cl_item.setSelected(item.isSelected());

        // The pattern always prints two decimals, so a value of 98.5 shows as "98.50".
        tv_money.setText(new DecimalFormat("####.00").format(item.getValue()));
        tv_money.setSelected(item.isSelected());

        tv_promotion.setText(item.getExtra().getPromotionText());
        // TextUtils.isEmpty covers both null and "", so the label shows only when there is real
        // promotion text.
        helper.setVisible(R.id.tv_promotion, !TextUtils.isEmpty(item.getExtra().getPromotionText()));
        tv_promotion.setSelected(item.isSelected());

        // Monthly price: total value spread over the paid and bonus months
        String des = String.format(Locale.getDefault(),
                "%s · %s元/月", item.getTitle(), new DecimalFormat("####")
                        .format(item.getValue() / (item.getExtra().getExpiredIn() + item.getExtra().getPromotion())));
        // For example, a value of 120 over 11 paid plus 1 bonus month shows as "title · 10元/月".
        tv_des.setText(des);
        tv_des.setSelected(item.isSelected());
        cb_choose.setChecked(item.isSelected());
    }
}
