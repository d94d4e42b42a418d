package com.torteren.datacenter.service;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static int icon=0x7f020000;
        public static int share=0x7f020001;
    }
    public static final class id {
        public static int btn_login=0x7f050007;
        public static int dialog_content=0x7f050004;
        public static int et_password=0x7f050006;
        public static int et_userid=0x7f050005;
        public static int gridview=0x7f050002;
        public static int gridview_btn=0x7f050003;
        public static int iv=0x7f050001;
        public static int tv_content=0x7f050000;
    }
    public static final class layout {
        public static int activity_main=0x7f030000;
        public static int gridview_item=0x7f030001;
        public static int param_item=0x7f030002;
        public static int testconnect=0x7f030003;
    }
    public static final class string {
        public static int app_name=0x7f040001;
        public static int hello=0x7f040000;
    }
}
