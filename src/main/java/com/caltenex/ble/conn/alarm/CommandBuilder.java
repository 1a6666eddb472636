package com.caltenex.ble.conn.alarm;

/**
 * Builds a command frame for the wristband:
 * <pre>
 * [0]      header 0xFE
 * [1]      command
 * [2..3]   payload length, little-endian
 * [4..]    payload (none for a null payload)
 * [last]   checksum: sum of all bytes before it, low 8 bits
 * </pre>
 */
public class CommandBuilder {
    private static final int FRAME_HEADER = 0xFE;

    public static byte[] build(int s32Cmd, byte[] payload) {
        int s32Len = payload == null ? 0 : payload.length;
        byte[] frame = new byte[s32Len + 5];
        frame[0] = (byte) FRAME_HEADER;
        frame[1] = (byte) s32Cmd;
        frame[2] = (byte) s32Len;
        frame[3] = (byte) (s32Len >> 8);
        if (s32Len > 0) {
            System.arraycopy(payload, 0, frame, 4, s32Len);
        }
        int s32Sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            s32Sum += frame[i] & 0xFF;
        }
        frame[frame.length - 1] = (byte) s32Sum;
        return frame;
    }
}
