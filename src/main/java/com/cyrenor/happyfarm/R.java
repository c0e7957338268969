package com.cyrenor.happyfarm;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int facebook_icon=0x7f020000;
        public static final int icon=0x7f020001;
    }
    public static final class id {
        public static final int main_Layout=0x7f060000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int background=0x7f040000;
        public static final int chinese_text=0x7f040001;
        public static final int en_farm_ui_text=0x7f040002;
        public static final int en_item_text=0x7f040003;
        public static final int items=0x7f040004;
        public static final int ja_farm_ui_text=0x7f040005;
        public static final int ja_item_text=0x7f040006;
        public static final int out_text=0x7f040007;
        public static final int res_2x=0x7f040008;
        public static final int sound1=0x7f040009;
        public static final int sound10=0x7f04000a;
        public static final int sound11=0x7f04000b;
        public static final int sound12=0x7f04000c;
        public static final int sound3=0x7f04000d;
        public static final int sound4=0x7f04000e;
        public static final int sound5=0x7f04000f;
        public static final int sound6=0x7f040010;
        public static final int sound7=0x7f040011;
        public static final int sound8=0x7f040012;
        public static final int sound9=0x7f040013;
        public static final int tw_farm=0x7f040014;
        public static final int zh_hans_farm_ui_text=0x7f040015;
        public static final int zh_hans_item_text=0x7f040016;
        public static final int zh_hant_farm_ui_text=0x7f040017;
        public static final int zh_hant_item_text=0x7f040018;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int cancel=0x7f050005;
        public static final int confirm=0x7f050004;
        public static final int hello=0x7f050000;
        public static final int prompt=0x7f050002;
        public static final int quit_desc=0x7f050003;
    }
}
