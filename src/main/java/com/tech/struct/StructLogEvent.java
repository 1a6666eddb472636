/*
 * Collects log rows of one reply with its paging values. addLog builds a LogEvent from its
 * arguments and appends it, and getList returns the same list object, so rows added later show up
 * in a list the caller already holds. The counts stay 0 until their setters run.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * Log rows of a device (Client/GetLog) with the Total, Offset and log Type of the reply.
 */
public class StructLogEvent {
    /**
     * Created with the object, so getList never returns null; it is empty until addLog runs.
     */
    private List<LogEvent> m_listLog = new ArrayList<LogEvent>();
    /**
     * Total and Offset are stored as given, with no check against the number of rows in the list.
     */
    private int m_s32Total;
    private int m_s32Offset;
    private int m_s32LogType;

    public void addLog(String strTime, String strCid, int s32Num, int s32OptCode, int s32OptType,
                       String strOperator, int s32Event, String strArea, String strZone) {
        // Arguments pass straight through in the constructor's order, so adding a field means
        // changing both signatures in step.
        m_listLog.add(new LogEvent(strTime, strCid, s32Num, s32OptCode, s32OptType, strOperator,
                s32Event, strArea, strZone));
    }

    public List<LogEvent> getList() {
        return m_listLog;
    }

    public int getTotal() {
        return m_s32Total;
    }

    public void setTotal(int s32Total) {
        m_s32Total = s32Total;
    }

    public int getOffset() {
        return m_s32Offset;
    }

    public void setOffset(int s32Offset) {
        m_s32Offset = s32Offset;
    }

    public void setLogType(int s32LogType) {
        m_s32LogType = s32LogType;
    }

    /** One log row: time "yyyy.MM.dd.HH.mm.ss", CID code, number, operation code/type, operator, event. */
    public static class LogEvent {
        /**
         * Every field is assigned only in the constructor and there are no setters, so a row does
         * not change once built.
         */
        private String m_strTime;
        private String m_strCid;
        private int m_s32Num;
        private int m_s32OptCode;
        private int m_s32OptType;
        private String m_strOperator;
        private int m_s32Event;
        /**
         * Area and zone are kept as text, unlike the numeric fields above.
         */
        private String m_strArea;
        private String m_strZone;

        public LogEvent(String strTime, String strCid, int s32Num, int s32OptCode, int s32OptType,
                        String strOperator, int s32Event, String strArea, String strZone) {
            m_strTime = strTime;
            m_strCid = strCid;
            m_s32Num = s32Num;
            m_s32OptCode = s32OptCode;
            m_s32OptType = s32OptType;
            m_strOperator = strOperator;
            m_s32Event = s32Event;
            m_strArea = strArea;
            m_strZone = strZone;
        }

        public String getTime() {
            return m_strTime;
        }

        public String getCid() {
            return m_strCid;
        }

        public int getNum() {
            return m_s32Num;
        }

        public int getOptCode() {
            return m_s32OptCode;
        }

        public int getOptType() {
            return m_s32OptType;
        }

        public String getOperator() {
            return m_strOperator;
        }

        public int getEvent() {
            return m_s32Event;
        }

        public String getArea() {
            return m_strArea;
        }

        public String getZone() {
            return m_strZone;
        }
    }
}
