package com.wt.calendar_card;

public final class R {
    public static final class color {
        public static final int grid_bg = 2131165217;
        public static final int grid_border = 2131165218;
        public static final int red = 2131165219;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131427364;
        public static final int activity_vertical_margin = 2131427365;
    }
    public static final class drawable {
        public static final int card_grid_bg = 2130837691;
        public static final int card_item_bg = 2130837692;
        public static final int circle_solid_red = 2130837717;
        public static final int no = 2130837856;
        public static final int now = 2130837871;
        public static final int ok = 2130837873;
        public static final int dot_blue = 2130837743;
        public static final int dot_blue_bgw = 2130837744;
        public static final int dot_red = 2130837745;
        public static final int dot_red_bgw = 2130837746;
        public static final int ic_launcher = 2130837768;
    }
    public static final class id {
        public static final int cardDay1 = 2131230811;
        public static final int cardDay2 = 2131230812;
        public static final int cardDay3 = 2131230813;
        public static final int cardDay4 = 2131230814;
        public static final int cardDay5 = 2131230815;
        public static final int cardDay6 = 2131230816;
        public static final int cardDay7 = 2131230817;
        public static final int cardDays = 2131230810;
        public static final int cardGrid = 2131230818;
        public static final int cardTitle = 2131230808;
        public static final int titlegap = 2131230809;
    }
    public static final class layout {
        public static final int card_cell = 2130903065;
        public static final int card_item_simple = 2130903066;
        public static final int card_row = 2130903067;
        public static final int card_view = 2130903068;
    }
    public static final class string {
        public static final int app_name = 2131296274;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131361803;
        public static final int AppTheme = 2131361909;
        public static final int CalendarCard = 2131361910;
        public static final int CalendarCard_Cell = 2131361916;
        public static final int CalendarCard_Day = 2131361913;
        public static final int CalendarCard_Days = 2131361914;
        public static final int CalendarCard_Grid = 2131361915;
        public static final int CalendarCard_Root = 2131361911;
        public static final int CalendarCard_Title = 2131361912;
    }
}
