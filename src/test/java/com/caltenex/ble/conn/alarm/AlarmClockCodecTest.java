/*
 * Checks the byte frames that AlarmClockCodec builds and reads for alarm clocks. Each frame starts
 * with 0xFE and a command byte and ends with a checksum byte, which is the sum of every earlier
 * byte cut to 8 bits. The eight-byte records the codec decodes and encodes hold the id, an enable
 * flag, a mode, the hour, the minute, two date bytes and a repeat mask.
 */
package com.caltenex.ble.conn.alarm;

import com.caltenex.ble.conn.bean.CRPAlarmClockInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlarmClockCodecTest {

    // Query frame, then two 8-byte records (trailing 3 bytes ignored).
    @Test
    public void readAlarms() {
        // Checksum: 0xFE + 33 = 287, whose low byte is 31.
        assertArrayEquals(new byte[]{(byte) 0xFE, 33, 0, 0, (byte) (0xFE + 33)}, AlarmClockCodec.buildQueryCommand());

        // The ids come out as 0 and 1 from the record order; the leading byte is 9 in both
        // records. The second byte (1, then 0) gives the enable flag.
        byte[] reply = {9, 1, 2, 7, 30, 0, 0, 0x15, 9, 0, 2, 22, 5, 0, 0, 0x41, 1, 2, 3};
        List<CRPAlarmClockInfo> alarms = AlarmClockCodec.decodeAlarms(reply);
        assertEquals(2, alarms.size());
        CRPAlarmClockInfo first = alarms.get(0);
        assertEquals(0, first.getId());
        assertEquals(7, first.getHour());
        assertEquals(30, first.getMinute());
        assertEquals(0x15, first.getRepeatMode());
        assertTrue(first.isEnable());
        assertEquals(1, alarms.get(1).getId());
        assertFalse(alarms.get(1).isEnable());
    }

    @Test
    public void emptyReplyGivesNull() {
        // An empty reply yields null, not an empty list.
        assertNull(AlarmClockCodec.decodeAlarms(new byte[0]));
    }

    @Test
    public void decodeMapsModeToRepeatMask() {
        // Mode 1 gives 127, all seven day bits, even with a mask byte of 0. Mode 0 gives 0 even
        // with a mask byte of 0x15, so for these two modes the mode overrides the stored mask.
        byte[] reply = {0, 1, 1, 6, 0, 0, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0x15};
        List<CRPAlarmClockInfo> alarms = AlarmClockCodec.decodeAlarms(reply);
        assertEquals(127, alarms.get(0).getRepeatMode());
        assertEquals(0, alarms.get(1).getRepeatMode());
    }

    // A weekly alarm (mode 2, no date) in a set frame.
    @Test
    public void setAlarm() {
        byte[] frame = AlarmClockCodec.encodeAlarm(new CRPAlarmClockInfo(3, 6, 45, 0x15, true));
        // 254 + 17 + 8 + 3 + 1 + 2 + 6 + 45 + 21 = 357, whose low byte is 101; the zero bytes add
        // nothing.
        int s32Sum = 0xFE + 17 + 8 + 3 + 1 + 2 + 6 + 45 + 0x15;
        assertArrayEquals(new byte[]{(byte) 0xFE, 17, 8, 0, 3, 1, 2, 6, 45, 0, 0, 0x15, (byte) s32Sum}, frame);
    }

    @Test
    public void encodeOneTimeCarriesTodaysDate() {
        Calendar today = Calendar.getInstance();
        // The day of the month fits in the low byte, which goes to frame[9]. The high byte, in
        // frame[10], holds the year offset in its top four bits and the month in its bottom four.
        int s32Date = ((today.get(Calendar.YEAR) - 2015) << 12) + ((today.get(Calendar.MONTH) + 1) << 8)
                + today.get(Calendar.DAY_OF_MONTH);
        byte[] frame = AlarmClockCodec.encodeAlarm(new CRPAlarmClockInfo(0, 8, 0, 0, true));
        // A repeat mask of 0 selects mode 0, the one-time alarm.
        assertEquals(0, frame[6]);
        assertEquals((byte) s32Date, frame[9]);
        assertEquals((byte) (s32Date >> 8), frame[10]);
    }

    @Test
    public void encodeEveryDayIsModeOne() {
        byte[] frame = AlarmClockCodec.encodeAlarm(new CRPAlarmClockInfo(0, 8, 0, 127, true));
        assertEquals(1, frame[6]);
        // Only the one-time mode carries a date; the every-day frame leaves both date bytes at 0.
        assertEquals(0, frame[9]);
        assertEquals(0, frame[10]);
        assertEquals(127, frame[11]);
    }
}
