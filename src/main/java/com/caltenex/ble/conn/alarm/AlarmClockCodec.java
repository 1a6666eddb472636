/*
 * Converts between alarm-clock settings and the device's 8-byte alarm records. decodeAlarms splits
 * a notification payload into records and builds a CRPAlarmClockInfo from each one. encodeAlarm
 * packs one alarm into a record and wraps it with CommandBuilder, and buildQueryCommand wraps an
 * empty request the same way.
 */
package com.caltenex.ble.conn.alarm;

import com.caltenex.ble.conn.bean.CRPAlarmClockInfo;
import com.caltenex.ble.util.BleLog;
import com.caltenex.ble.util.ByteUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmClockCodec {
    private AlarmClockCodec() {
    }

    // Each alarm is an 8-byte record: id, enabled, mode, hour, minute, date (2 bytes), repeat mask.
    public static List<CRPAlarmClockInfo> decodeAlarms(byte[] data) {
        // Null or empty input yields null rather than an empty list.
        if (data != null && data.length > 0) {
            byte[] record = new byte[8];
            // Integer division drops a trailing partial record; for example, 17 bytes give 2
            // alarms and the last byte is ignored.
            int count = data.length / 8;
            List<CRPAlarmClockInfo> alarms = new ArrayList<>();

            // The alarm id comes from the record's position, not from record[0], and the date
            // bytes 5 and 6 are not read.
            for (int index = 0; index < count; ++index) {
                System.arraycopy(data, index * 8, record, 0, 8);
                BleLog.log("alarm data: " + ByteUtil.toHexString(record));
                boolean enabled = record[1] == 1;
                byte mode = record[2];
                byte hour = record[3];
                byte minute = record[4];
                byte repeatMode = record[7];
                // Mode 1 (every day) forces the repeat mask to 127, all seven day bits set; mode 0
                // (one time) forces it to 0; any other mode keeps the stored mask.
                if (mode == 1) {
                    repeatMode = 127;
                } else if (mode == 0) {
                    repeatMode = 0;
                }

                alarms.add(new CRPAlarmClockInfo(index, hour, minute, repeatMode, enabled));
            }

            return alarms;
        } else {
            return null;
        }
    }

    public static byte[] buildQueryCommand() {
        return CommandBuilder.build(33, null);
    }

    public static byte[] encodeAlarm(CRPAlarmClockInfo info) {
        byte[] record = new byte[8];
        record[0] = (byte) info.getId();
        record[1] = (byte) (info.isEnable() ? 1 : 0);
        int repeatMode = info.getRepeatMode();
        Calendar calendar = Calendar.getInstance();
        byte mode;
        int year;
        int month;
        byte day;
        // One-time alarms carry today's date (years since 2015, month, day); repeating ones carry none.
        if (repeatMode == 0) {
            // Calendar.MONTH is zero-based, hence the +1 on the month.
            year = calendar.get(Calendar.YEAR) - 2015;
            month = calendar.get(Calendar.MONTH) + 1;
            day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
            mode = 0;
        } else if (repeatMode == 127) {
            mode = 1;
            year = 0;
            day = 0;
            month = 0;
        } else {
            day = 0;
            year = 0;
            month = 0;
            mode = 2;
        }

        record[2] = mode;
        record[3] = (byte) info.getHour();
        record[4] = (byte) info.getMinute();
        // The day sits in the low 8 bits, the month in bits 8 to 11 and the year offset from bit
        // 12 up; for example, offset 9, month 3 and day 15 give 36864 + 768 + 15 = 37647. Only the
        // first two bytes returned by intToBytes are copied.
        byte[] date = ByteUtil.intToBytes(day + (year << 12) + (month << 8));
        System.arraycopy(date, 0, record, 5, 2);
        record[7] = (byte) repeatMode;
        return CommandBuilder.build(17, record);
    }
}
