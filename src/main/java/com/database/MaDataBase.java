/*
 * Keeps the app's fetched lists and handled alarm ids in one SQLite file through a single static
 * DbHelper shared by every MaDataBase instance. insert* replaces a whole list table in one
 * transaction, and fetch* reads it back in insertion order as HashMaps. The device queries and
 * updates look in both device tables by DevId. isInsertAlarmId uses the AlarmId primary key to
 * report whether an alarm id is new.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.MaApplication;
import com.tech.xml.XmlDevice;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Local SQLite store of the lists fetched at login (devices, sub-devices, areas, sub-areas) and
 * of the alarm ids already handled. One database file serves the UI process and the push
 * process; SQLite's file locking keeps the two apart.
 *
 * Each list row is a HashMap of Strings. The keys the app reads have their own column; any
 * other key of a row is kept in the ExtraData column (a JSON object), so a fetched row holds
 * the same keys as the inserted one. A key missing from the inserted row stays NULL and is left
 * out of the fetched row (a shared device is one whose row has a "FromAccount" key).
 */
public class MaDataBase {
    private static final String DB_NAME = "MaDataBase.db";
    /**
     * onCreate runs only for a new file, so a new column or table needs this raised; onUpgrade
     * then drops every table and all stored data.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE_DEVICE = "DeviceInfo";
    private static final String TABLE_SUB_DEVICE = "SubDeviceInfo";
    private static final String TABLE_AREA = "AreaInfo";
    private static final String TABLE_SUB_AREA = "SubAreaInfo";
    private static final String TABLE_ALARM_ID = "AlarmIdInfo";

    private static final String COLUMN_ROW_ID = "_id";
    private static final String COLUMN_EXTRA = "ExtraData";
    private static final String COLUMN_ALARM_ID = "AlarmId";
    private static final String COLUMN_INSERT_TIME = "InsertTime";

    private static final String DEV_ID = "DevId";
    private static final String DEV_ALIAS = "DevAlias";
    private static final String DEV_TYPE = "DevType";
    private static final String DEV_STATE = "DevState";
    private static final String ALARM_STATE = "AlarmState";
    private static final String SOURCE_TYPE = "SourceType";
    private static final String PRIVACY = "Privacy";
    private static final String P2P_ID = "P2pId";
    private static final String P2P_USER_PWD = "P2pUserPwd";
    private static final String FROM_ACCOUNT = "FromAccount";

    /**
     * Any row key named here gets its own TEXT column that can be queried; every other key goes
     * into ExtraData and cannot be searched.
     */
    private static final String[] DEVICE_COLUMNS = {
            DEV_ID, DEV_ALIAS, DEV_TYPE, DEV_STATE, ALARM_STATE, SOURCE_TYPE, PRIVACY,
            "Channels", P2P_ID, P2P_USER_PWD, "AreaId", FROM_ACCOUNT
    };
    private static final String[] AREA_COLUMNS = { "AreaId", "AreaName" };

    /**
     * The order sets lookup priority: the device list is searched before the sub-device list.
     */
    private static final String[] DEVICE_TABLES = { TABLE_DEVICE, TABLE_SUB_DEVICE };

    /**
     * One helper per process, so every MaDataBase in that process shares the same open database
     * connection.
     */
    private static DbHelper s_dbHelper;

    private final DbHelper m_dbHelper;

    public MaDataBase() {
        m_dbHelper = getHelper(MaApplication.getContext());
    }

    /**
     * Synchronized so two threads creating the first MaDataBase at once still end up with one
     * helper.
     */
    private static synchronized DbHelper getHelper(Context context) {
        if (s_dbHelper == null) {
            // The application context is stored, so the helper holds no Activity.
            s_dbHelper = new DbHelper(context.getApplicationContext());
        }
        return s_dbHelper;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createListTable(db, TABLE_DEVICE, DEVICE_COLUMNS);
            createListTable(db, TABLE_SUB_DEVICE, DEVICE_COLUMNS);
            createListTable(db, TABLE_AREA, AREA_COLUMNS);
            createListTable(db, TABLE_SUB_AREA, AREA_COLUMNS);
            // AlarmId is the primary key, which is what lets isInsertAlarmId detect a repeated id.
            db.execSQL("CREATE TABLE " + TABLE_ALARM_ID + " (" + COLUMN_ALARM_ID + " TEXT PRIMARY KEY, "
                    + COLUMN_INSERT_TIME + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int s32OldVersion, int s32NewVersion) {
            // A version change drops every table, including all handled alarm ids, and onCreate
            // recreates them empty.
            for (String strTable : new String[]{TABLE_DEVICE, TABLE_SUB_DEVICE, TABLE_AREA, TABLE_SUB_AREA, TABLE_ALARM_ID}) {
                db.execSQL("DROP TABLE IF EXISTS " + strTable);
            }
            onCreate(db);
        }

        /**
         * With the area columns, this builds "CREATE TABLE AreaInfo (_id INTEGER PRIMARY KEY
         * AUTOINCREMENT, AreaId TEXT, AreaName TEXT, ExtraData TEXT)".
         */
        private static void createListTable(SQLiteDatabase db, String strTable, String[] astrColumns) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(strTable).append(" (")
                    .append(COLUMN_ROW_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (String strColumn : astrColumns) {
                sb.append(", ").append(strColumn).append(" TEXT");
            }
            sb.append(", ").append(COLUMN_EXTRA).append(" TEXT)");
            db.execSQL(sb.toString());
        }
    }

    /* ---------------- lists ---------------- */

    public void insertDeviceInfo(List<HashMap<String, Object>> listMap) {
        // The whole device list is replaced: any device missing from listMap is gone afterwards.
        replaceTable(TABLE_DEVICE, DEVICE_COLUMNS, listMap);
    }

    public void insertSubDeviceInfo(List<HashMap<String, Object>> listMap) {
        replaceTable(TABLE_SUB_DEVICE, DEVICE_COLUMNS, listMap);
    }

    public void insertAreaInfo(List<HashMap<String, Object>> listMap) {
        replaceTable(TABLE_AREA, AREA_COLUMNS, listMap);
    }

    public void insertSubAreaInfo(List<HashMap<String, Object>> listMap) {
        replaceTable(TABLE_SUB_AREA, AREA_COLUMNS, listMap);
    }

    public List<HashMap<String, Object>> fetchDeviceAllData() {
        return fetchTable(TABLE_DEVICE, DEVICE_COLUMNS);
    }

    public List<HashMap<String, Object>> fetchSubDeviceAllData() {
        return fetchTable(TABLE_SUB_DEVICE, DEVICE_COLUMNS);
    }

    public List<HashMap<String, Object>> fetchAreaAllData() {
        return fetchTable(TABLE_AREA, AREA_COLUMNS);
    }

    public List<HashMap<String, Object>> fetchSubAreaAllData() {
        return fetchTable(TABLE_SUB_AREA, AREA_COLUMNS);
    }

    /** Empties the table and writes the rows in list order, in one transaction. */
    private void replaceTable(String strTable, String[] astrColumns, List<HashMap<String, Object>> listMap) {
        List<String> listColumns = Arrays.asList(astrColumns);
        SQLiteDatabase db = m_dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete and the inserts share one transaction, so readers never see a
            // half-written list.
            db.delete(strTable, null, null);
            // A null or empty list leaves the table empty.
            if (listMap != null) {
                for (HashMap<String, Object> hashMap : listMap) {
                    if (hashMap == null) {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    JSONObject joExtra = new JSONObject();
                    for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
                        // Null keys and null values are dropped, so such a key is simply absent
                        // from the fetched row.
                        if (entry.getKey() == null || entry.getValue() == null) {
                            continue;
                        }
                        // Every value is stored as text: an Integer DevType of 5 is stored as "5"
                        // and comes back as the String "5".
                        String strValue = String.valueOf(entry.getValue());
                        if (listColumns.contains(entry.getKey())) {
                            values.put(entry.getKey(), strValue);
                        } else {
                            // For example, {DevId:"A1", Foo:"x"} stores DevId in its column and
                            // Foo as ExtraData {"Foo":"x"}.
                            joExtra.put(entry.getKey(), strValue);
                        }
                    }
                    // A row with no extra keys leaves ExtraData NULL rather than storing "{}".
                    if (joExtra.length() > 0) {
                        values.put(COLUMN_EXTRA, joExtra.toString());
                    }
                    db.insert(strTable, null, values);
                }
            }
            // Reached only when no insert threw; on an exception the transaction rolls back and
            // the previous rows stay.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    private List<HashMap<String, Object>> fetchTable(String strTable, String[] astrColumns) {
        List<HashMap<String, Object>> listMap = new ArrayList<>();
        SQLiteDatabase db = m_dbHelper.getReadableDatabase();
        // Sorting by _id returns the rows in the order replaceTable wrote them.
        Cursor cursor = db.query(strTable, null, null, null, null, null, COLUMN_ROW_ID + " ASC");
        try {
            while (cursor.moveToNext()) {
                HashMap<String, Object> hashMap = new HashMap<>();
                String strExtra = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_EXTRA));
                // A malformed ExtraData value is logged and skipped; the row still keeps its
                // column values.
                if (!TextUtils.isEmpty(strExtra)) {
                    try {
                        JSONObject joExtra = new JSONObject(strExtra);
                        Iterator<String> iterator = joExtra.keys();
                        while (iterator.hasNext()) {
                            String strKey = iterator.next();
                            hashMap.put(strKey, joExtra.optString(strKey));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Columns are copied after ExtraData, so a column value wins over an extra key of
                // the same name.
                for (String strColumn : astrColumns) {
                    int s32Index = cursor.getColumnIndexOrThrow(strColumn);
                    // NULL columns are left out, so a key that was absent at insert, such as
                    // FromAccount, is absent again here.
                    if (!cursor.isNull(s32Index)) {
                        hashMap.put(strColumn, cursor.getString(s32Index));
                    }
                }
                listMap.add(hashMap);
            }
        } finally {
            cursor.close();
        }
        return listMap;
    }

    /* ---------------- device queries ---------------- */

    /** True when an own device (no "FromAccount") with this id is stored in either device list. */
    public boolean isExistDevId(String strDevId) {
        // The condition is a fixed constant; only the id is bound as an argument.
        return existDevice(strDevId, FROM_ACCOUNT + " IS NULL");
    }

    /** True when a shared device (one with "FromAccount") with this id is stored. */
    public boolean isExistShareDevId(String strDevId) {
        return existDevice(strDevId, FROM_ACCOUNT + " IS NOT NULL");
    }

    private boolean existDevice(String strDevId, String strCondition) {
        // An empty or null id matches nothing without touching the database.
        if (TextUtils.isEmpty(strDevId)) {
            return false;
        }
        SQLiteDatabase db = m_dbHelper.getReadableDatabase();
        for (String strTable : DEVICE_TABLES) {
            Cursor cursor = db.query(strTable, new String[]{COLUMN_ROW_ID},
                    DEV_ID + "=? AND " + strCondition, new String[]{strDevId}, null, null, null, "1");
            try {
                if (cursor.moveToFirst()) {
                    return true;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Value of one device column, first from the device list, then from the sub-device list;
     * null when the device is not stored or has no such value.
     */
    private String queryDevValue(String strDevId, String strColumn) {
        if (TextUtils.isEmpty(strDevId)) {
            return null;
        }
        SQLiteDatabase db = m_dbHelper.getReadableDatabase();
        for (String strTable : DEVICE_TABLES) {
            Cursor cursor = db.query(strTable, new String[]{strColumn}, DEV_ID + "=?",
                    new String[]{strDevId}, null, null, COLUMN_ROW_ID + " ASC", "1");
            try {
                // A row whose column is NULL does not end the search, so the sub-device list can
                // still supply the value.
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /** Stored arm state of the device, -1 when the device or its state is not stored. */
    public int getDevAlarmStatus(String strDevId) {
        String strValue = queryDevValue(strDevId, ALARM_STATE);
        if (strValue == null) {
            // -1 separates "not stored" from any stored state value.
            return -1;
        }
        return XmlDevice.changeStrToS32(strValue);
    }

    public String getDevAlias(String strDevId) {
        String strValue = queryDevValue(strDevId, DEV_ALIAS);
        // An unknown device or alias reads as "", never null.
        return (strValue == null) ? "" : strValue;
    }

    /** Stored device type, 0 when unknown. */
    public long getDevType(String strDevId) {
        String strValue = queryDevValue(strDevId, DEV_TYPE);
        if (strValue == null) {
            return 0;
        }
        return XmlDevice.changeStrToS64(strValue);
    }

    public boolean isDevPrivacy(String strDevId) {
        String strValue = queryDevValue(strDevId, PRIVACY);
        // Only a stored value equal to 1 counts as private; a missing one reads as not private.
        return strValue != null && XmlDevice.changeStrToS32(strValue) == 1;
    }

    public String getDevP2pId(String strDevId) {
        String strValue = queryDevValue(strDevId, P2P_ID);
        return (strValue == null) ? "" : strValue;
    }

    public String getDevP2pPsw(String strDevId) {
        String strValue = queryDevValue(strDevId, P2P_USER_PWD);
        return (strValue == null) ? "" : strValue;
    }

    /* ---------------- device updates (both device lists) ---------------- */

    /** Online state and arm state; a type of 0 leaves the stored type as it is. */
    public void updateDevState(String strDevId, int s32AlarmState, int s32State, long s64DevType) {
        ContentValues values = new ContentValues();
        // Numbers are stored as strings to match the TEXT columns and what fetchTable returns.
        values.put(ALARM_STATE, String.valueOf(s32AlarmState));
        values.put(DEV_STATE, String.valueOf(s32State));
        // 0 stands for an unknown type, matching getDevType's 0, so it never overwrites a known
        // type.
        if (s64DevType != 0) {
            values.put(DEV_TYPE, String.valueOf(s64DevType));
        }
        updateDevice(strDevId, values);
    }

    /** Device type and network (source) type. */
    public void updateDevState(String strDevId, long s64DevType, int s32NetType) {
        ContentValues values = new ContentValues();
        values.put(DEV_TYPE, String.valueOf(s64DevType));
        values.put(SOURCE_TYPE, String.valueOf(s32NetType));
        updateDevice(strDevId, values);
    }

    public void updateDevAlarmState(String strDevId, int s32AlarmState) {
        ContentValues values = new ContentValues();
        values.put(ALARM_STATE, String.valueOf(s32AlarmState));
        updateDevice(strDevId, values);
    }

    public void updateDevAlias(String strDevId, String strAlias) {
        ContentValues values = new ContentValues();
        values.put(DEV_ALIAS, strAlias);
        updateDevice(strDevId, values);
    }

    public void updateDevPrivacy(String strDevId, String strPrivacy) {
        ContentValues values = new ContentValues();
        values.put(PRIVACY, strPrivacy);
        updateDevice(strDevId, values);
    }

    private void updateDevice(String strDevId, ContentValues values) {
        // An empty id updates nothing, so a blank id can never match rows.
        if (TextUtils.isEmpty(strDevId)) {
            return;
        }
        SQLiteDatabase db = m_dbHelper.getWritableDatabase();
        for (String strTable : DEVICE_TABLES) {
            // Both tables are updated, so a device stored in either list, or in both, stays
            // consistent; an unknown id changes no row.
            db.update(strTable, values, DEV_ID + "=?", new String[]{strDevId});
        }
    }

    /* ---------------- alarm id dedupe ---------------- */

    /**
     * Stores the alarm id. True when the id was new (and is now stored), false when it was
     * already there, so each alarm is handled once across both processes.
     */
    public boolean isInsertAlarmId(String strAlarmId) {
        if (TextUtils.isEmpty(strAlarmId)) {
            // An empty id is never stored and reads as not new.
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_ALARM_ID, strAlarmId);
        // The time is in milliseconds and records when the id was first handled.
        values.put(COLUMN_INSERT_TIME, System.currentTimeMillis());
        SQLiteDatabase db = m_dbHelper.getWritableDatabase();
        // On a repeated id, CONFLICT_IGNORE makes the insert return -1 instead of throwing, and
        // the stored row stays as it was.
        long s64RowId = db.insertWithOnConflict(TABLE_ALARM_ID, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        return s64RowId != -1;
    }
}
