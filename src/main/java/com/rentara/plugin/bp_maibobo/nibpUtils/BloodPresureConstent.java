package com.rentara.plugin.bp_maibobo.nibpUtils;

/**
 * 血压计常量: the monitor's GATT UUIDs and hex formatting of its frames.
 */
public class BloodPresureConstent {

    /** The monitor's service. */
    public static final String MBB_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";

    /** The characteristic the monitor notifies its frames on. */
    public static final String MBB_NOTIFY_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";

    /** The characteristic commands are written to. */
    public static final String MBB_WRITE_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";

    /** Client characteristic configuration descriptor (0x2902). */
    public static final String YME_CONFIGURATION_UUID = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Upper-case hex pairs separated by spaces, e.g. {0xAA, 0x80} gives "AA 80".
     */
    public static String BinaryToHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            if (hex.length() > 0) {
                hex.append(' ');
            }
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }
}
