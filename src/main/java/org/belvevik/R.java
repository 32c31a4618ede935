package org.belvevik;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int compass=0x7f020000;
        public static final int hand=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int loc=0x7f020003;
        public static final int mute=0x7f020004;
        public static final int pulsar=0x7f020005;
        public static final int sound=0x7f020006;
        public static final int starmap=0x7f020007;
        public static final int starmaphuge=0x7f020008;
        public static final int worldmap=0x7f020009;
    }
    public static final class id {
        public static final int canvasContainer=0x7f060001;
        public static final int infoLayout=0x7f06000c;
        public static final int latLon=0x7f060005;
        public static final int locationContainer=0x7f060002;
        public static final int locationImage=0x7f060003;
        public static final int locationPointer=0x7f060004;
        public static final int mainLayout=0x7f060000;
        public static final int options=0x7f060008;
        public static final int optionsMenuButton=0x7f060009;
        public static final int optionsMenuContainer=0x7f060006;
        public static final int optionsScrollView=0x7f060007;
        public static final int soundLayout=0x7f06000b;
        public static final int volumeButton=0x7f06000a;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int options_item=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int ecliptic=0x7f040004;
        public static final int equatorial=0x7f040005;
        public static final int generic_ok=0x7f040002;
        public static final int horizon=0x7f040003;
        public static final int image_courtesy=0x7f040007;
        public static final int location_selection=0x7f040001;
        public static final int pulsar_description=0x7f040006;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
}
