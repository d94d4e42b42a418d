package com.gardavel.ftp4j;

public final class R {
    public static final class layout {
        public static final int main=0x7f03007e;
    }
    public static final class id {
        public static final int button1=0x7f0b0237;
        public static final int button2=0x7f0b0238;
        public static final int button3=0x7f0b023a;
        public static final int button4=0x7f0b023b;
        public static final int button5=0x7f0b023c;
        public static final int button6=0x7f0b0239;
        public static final int button7=0x7f0b023d;
        public static final int textView1=0x7f0b023e;
        public static final int textView2=0x7f0b023f;
    }
}
