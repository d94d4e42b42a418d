/*
 * Converts between Java integers and byte arrays; most routines put the lowest byte at the lowest
 * index, while long2Byte and getLong use the reverse order, so a value must be read back with the
 * routine matching the one that wrote it.
 */
package com.gardavel.udp.utill;

public class DataConverter {

    public static int getInt(byte[] ary, int pos) {

        // Each byte is masked after shifting so sign extension of negative bytes cannot spill into
        // other bits; e.g. {0x01,0x02,0x00,0x00} yields 0x0201 = 513.
        return (ary[pos] & 0xff) | ((ary[pos + 1] << 8) & 0xff00)
                | ((ary[pos + 2] << 16) & 0xff0000)
                | ((ary[pos + 3] << 24) & 0xff000000);
    }

    public static short getShort(byte[] ary, int pos) {

        return (short) ((ary[pos] & 0xff) | ((ary[pos + 1] << 8) & 0xff00));
    }

    public static byte[] intTo4Bytes(int src) {
        byte[] b = new byte[4];

        // The shift may sign-extend the masked top byte, but the byte cast keeps only the low
        // eight bits, so the result is still correct.
        b[3] = (byte) ((src & 0xff000000) >> 24);
        b[2] = (byte) ((src & 0xff0000) >> 16);
        b[1] = (byte) ((src & 0xff00) >> 8);
        b[0] = (byte) (src & 0xff);
        return b;
    }

    public static byte[] intTo2Bytes(int src) {
        byte[] b = new byte[2];
        b[0] = (byte) (src & 0xff);
        b[1] = (byte) ((src & 0xff00) >> 8);

        return b;
    }

    public static byte[] longToBytes(long x) {
        byte[] data = new byte[8];
        for (int i = 0; i < 8; i++) {
            data[i] = (byte) (x & 0xffL);
            x >>= 8;
        }
        return data;
    }

    public static long bytes2long(byte[] b) {
        long res = 0;
        for (int i = 0; i < 8; i++) {
            long temp = b[i] & 0xff;
            temp <<= 8 * i;
            res |= temp;
        }
        return res;
    }

    /**
     * bb must already hold at least eight bytes; it is filled in place with the most significant
     * byte first.
     */
    public static void long2Byte(byte[] bb, long x) {
        bb[0] = (byte) (x >> 56);
        bb[1] = (byte) (x >> 48);
        bb[2] = (byte) (x >> 40);
        bb[3] = (byte) (x >> 32);
        bb[4] = (byte) (x >> 24);
        bb[5] = (byte) (x >> 16);
        bb[6] = (byte) (x >> 8);
        bb[7] = (byte) (x >> 0);
    }

    public static long getLong(byte[] buf, int offset) {

        long l = 0;

        l = (buf[offset + 0] & 0xFFL) << 56 | (buf[offset + 1] & 0xFFL) << 48 | (buf[offset + 2] & 0xFFL) << 40
                | (buf[offset + 3] & 0xFFL) << 32 | (buf[offset + 4] & 0xFFL) << 24
                | (buf[offset + 5] & 0xFFL) << 16 | (buf[offset + 6] & 0xFFL) << 8 | (buf[offset + 7] & 0xFFL) << 0;
        return l;

    }
}
