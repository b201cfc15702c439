package com.talvonex.holdinglibrary;

public final class R {
    public static final class attr {
        public static final int hbl_animate_holding_view = 2130772318;
        public static final int hbl_cancel_color = 2130772314;
        public static final int hbl_cancel_icon = 2130772309;
        public static final int hbl_cancel_offset = 2130772317;
        public static final int hbl_color = 2130772313;
        public static final int hbl_direction = 2130772319;
        public static final int hbl_enabled = 2130772306;
        public static final int hbl_holding_view = 2130772312;
        public static final int hbl_icon = 2130772308;
        public static final int hbl_offset_x = 2130772310;
        public static final int hbl_offset_y = 2130772311;
        public static final int hbl_radius = 2130772307;
        public static final int hbl_second_alpha = 2130772316;
        public static final int hbl_second_radius = 2130772315;
    }

    public static final class id {
        public static final int end = 2131820594;
        public static final int start = 2131820598;
    }

    public static final class styleable {
        public static final int[] HoldingButtonLayout;
        public static final int HoldingButtonLayout_hbl_animate_holding_view = 12;
        public static final int HoldingButtonLayout_hbl_cancel_color = 8;
        public static final int HoldingButtonLayout_hbl_cancel_icon = 3;
        public static final int HoldingButtonLayout_hbl_cancel_offset = 11;
        public static final int HoldingButtonLayout_hbl_color = 7;
        public static final int HoldingButtonLayout_hbl_direction = 13;
        public static final int HoldingButtonLayout_hbl_enabled = 0;
        public static final int HoldingButtonLayout_hbl_holding_view = 6;
        public static final int HoldingButtonLayout_hbl_icon = 2;
        public static final int HoldingButtonLayout_hbl_offset_x = 4;
        public static final int HoldingButtonLayout_hbl_offset_y = 5;
        public static final int HoldingButtonLayout_hbl_radius = 1;
        public static final int HoldingButtonLayout_hbl_second_alpha = 10;
        public static final int HoldingButtonLayout_hbl_second_radius = 9;

        static {
            HoldingButtonLayout = new int[]{2130772306, 2130772307, 2130772308, 2130772309, 2130772310, 2130772311, 2130772312, 2130772313, 2130772314, 2130772315, 2130772316, 2130772317, 2130772318, 2130772319};
        }
    }
}
