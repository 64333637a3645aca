package com.drabenix.android.indexablelistview;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f02000c;
    }
    public static final class id {
        public static final int listview=0x7f090022;
    }
    public static final class layout {
        public static final int main=0x7f030008;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
