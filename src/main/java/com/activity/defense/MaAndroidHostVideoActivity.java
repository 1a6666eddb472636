/*
 * Shows the cameras remembered for an Android host. They are stored on the phone as a JSON array
 * of {Ip, Path} objects in a private SharedPreferences file, keyed by host id. The static helpers
 * load, list and append to that array, so the settings screen uses the same storage. The list is
 * reloaded on each resume.
 */
package com.activity.defense;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bean.AndroidHostVideoInfo;
import com.quatalin.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * "Multimedia" tab of an Android host (IT_HMDATA DevId): the cameras added to it in its video
 * settings (MaAndroidHostVideoSettingActivity), kept on the phone per host.
 */
public class MaAndroidHostVideoActivity extends Activity {
    private static final String SP_NAME = "android_host_video";
    private String m_strDevId;
    private ArrayAdapter<String> m_adapter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_android_host_tab);
        HashMap<String, Object> hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        if (hmData == null) {
            finish();
            return;
        }
        m_strDevId = (String) hmData.get("DevId");
        m_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.lv_list)).setAdapter(m_adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showVideo(this, m_strDevId, m_adapter);
    }

    /** Fills the adapter with one "Ip  Path" row per camera of the host. */
    static void showVideo(Context context, String strDevId, ArrayAdapter<String> adapter) {
        adapter.clear();
        for (AndroidHostVideoInfo videoInfo : loadVideo(context, strDevId)) {
            adapter.add(videoInfo.getIp() + "  " + videoInfo.getPath());
        }
    }

    /**
     * A host with no saved key gets an empty array. Invalid JSON, or an entry missing Ip or Path,
     * stops the read; the entries parsed before that point are still returned.
     */
    static List<AndroidHostVideoInfo> loadVideo(Context context, String strDevId) {
        List<AndroidHostVideoInfo> listVideo = new ArrayList<AndroidHostVideoInfo>();
        try {
            JSONArray jsonArray = new JSONArray(context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(strDevId, "[]"));
            for (int i = 0; i < jsonArray.length(); i++) {
                AndroidHostVideoInfo videoInfo = new AndroidHostVideoInfo();
                videoInfo.setIp(jsonArray.getJSONObject(i).getString("Ip"));
                videoInfo.setPath(jsonArray.getJSONObject(i).getString("Path"));
                listVideo.add(videoInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listVideo;
    }

    /** Adds the camera to the host's list unless its Ip is there already. */
    static void addVideo(Context context, String strDevId, String strIp, String strPath) {
        // The whole array is rebuilt from the loaded list and written back, so the new camera goes
        // at the end. Example: with [A, B] stored, adding C gives [A, B, C], while adding a camera
        // with B's Ip leaves the store as it is.
        JSONArray jsonArray = new JSONArray();
        try {
            for (AndroidHostVideoInfo videoInfo : loadVideo(context, strDevId)) {
                // Duplicates are checked by Ip only, so a new Path for an Ip that is already
                // stored is not saved.
                if (videoInfo.getIp().equals(strIp)) {
                    return;
                }
                jsonArray.put(new JSONObject().put("Ip", videoInfo.getIp()).put("Path", videoInfo.getPath()));
            }
            jsonArray.put(new JSONObject().put("Ip", strIp).put("Path", strPath));
        } catch (Exception e) {
            e.printStackTrace();
            // On a JSON error nothing is written, and the stored list stays as it was.
            return;
        }
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so a loadVideo right after this already sees the new entry.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(strDevId, jsonArray.toString()).apply();
    }
}
