package com.x.widgets;

public final class R {
    public static final class anim {
        public static final int deselect = 2131034136;
        public static final int select = 2131034178;
    }
    public static final class attr {
        public static final int bn_badgeBackground = 2130772202;
        public static final int bn_badgeTextColor = 2130772203;
        public static final int bn_menu = 2130772205;
        public static final int bn_textColor = 2130772204;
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
    public static final class drawable {
        public static final int bg_badge = 2130837599;
        public static final int button_settings = 2130837630;
        public static final int button_settings_disabled = 2130837631;
        public static final int button_settings_normal = 2130837632;
        public static final int button_settings_pressed = 2130837633;
        public static final int ic_camera = 2130837734;
    }
    public static final class id {
        public static final int end = 2131820594;
        public static final int imgIconBN = 2131821177;
        public static final int start = 2131820598;
        public static final int tvBadge = 2131821178;
        public static final int tvTitleBN = 2131821179;
    }
    public static final class layout {
        public static final int item_bottom_navigation = 2130968789;
    }
    public static final class string {
        public static final int app_name = 2131361888;
    }
    public static final class styleable {
        public static final int[] BottomNavigationLayout = { 2130772202, 2130772203, 2130772204, 2130772205 };
        public static final int BottomNavigationLayout_bn_badgeBackground = 0;
        public static final int BottomNavigationLayout_bn_badgeTextColor = 1;
        public static final int BottomNavigationLayout_bn_menu = 3;
        public static final int BottomNavigationLayout_bn_textColor = 2;
        public static final int[] HoldingButtonLayout = { 2130772306, 2130772307, 2130772308, 2130772309, 2130772310, 2130772311, 2130772312, 2130772313, 2130772314, 2130772315, 2130772316, 2130772317, 2130772318, 2130772319 };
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
    }
}
