package com.priralio.tanshu.bean.response;

/**
 * Price configuration. Only the VIP plan types are used.
 */
public class PriceConfigRes {

    /**
     * One VIP plan. The value is the total price in yuan.
     */
    public static class VipBean {

        private boolean selected;
        private double value;
        private String title;
        private ExtraBean extra;

        public boolean isSelected() {
            return selected;
        }

        public double getValue() {
            return value;
        }

        public String getTitle() {
            return title;
        }

        public ExtraBean getExtra() {
            return extra;
        }
    }

    /**
     * Extra plan details: paid months, bonus months and the promotion tag text.
     */
    public static class ExtraBean {

        private String promotionText;
        private int expiredIn;
        private int promotion;

        public String getPromotionText() {
            return promotionText;
        }

        public int getExpiredIn() {
            return expiredIn;
        }

        public int getPromotion() {
            return promotion;
        }
    }
}
