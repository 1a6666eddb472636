/*
 * Fetches the advert list on a new background thread, parses the JSON reply into AdverInfo
 * objects, then posts the result to the main thread. There the shared list is refilled and the
 * adapter is told to redraw. A fetch starts when the view is created while the tab is visible, or
 * later whenever the tab is shown again.
 */
package com.quarevex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.activity.defense.MaAdverWebActivity;
import com.adapter.SelectAdverAdapter;
import com.bean.AdverInfo;
import com.quatalin.R;
import com.tech.util.LogUtil;
import com.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Advert tab (hidden by the main screen): the adverts of the ad server (AppUtil.getAdverPath(), the
 * address AppServerManager saved), fetched whenever the tab is shown, in a SelectAdverAdapter list; a
 * tapped picture opens its link in MaAdverWebActivity.
 */
public class MaAdverFragment extends MaBaseFragment {

    /**
     * The adapter is built on this very list, so it is refilled in place (clear then addAll)
     * rather than replaced; it is only changed on the main thread.
     */
    private final List<AdverInfo> m_listAdverInfos = new ArrayList<>();
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private SelectAdverAdapter m_adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ma_adver, container, false);
        ListView lvAdver = (ListView) view.findViewById(R.id.lv_adver);
        m_adapter = new SelectAdverAdapter(getContext(), m_listAdverInfos);
        m_adapter.setImageClickListen(new SelectAdverAdapter.ImageClickListen() {
            @Override
            public void onImageClick(String strUrl) {
                Intent intent = new Intent(getContext(), MaAdverWebActivity.class);
                intent.putExtra("IT_ADVER_URL", strUrl);
                startActivity(intent);
            }
        });
        lvAdver.setAdapter(m_adapter);
        // A fragment created while hidden skips this; its first fetch comes from
        // onHiddenChanged(false) instead.
        if (!isHidden()) {
            reqAdverList();
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean bIsHidden) {
        super.onHiddenChanged(bIsHidden);
        // A null adapter means the view does not exist yet, and onCreateView will then fetch by
        // itself.
        if (!bIsHidden && m_adapter != null) {
            reqAdverList();
        }
    }

    /** GET of the advert list {result, data: [{modelType, title, pushTime, content, picUrl[], clickUrl[]}]}. */
    private void reqAdverList() {
        final String strUrl = AppUtil.getAdverPath();
        // Each call starts its own thread with no cancelling, so overlapping fetches each post a
        // result and the last one to finish wins.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AdverInfo> listAdver = new ArrayList<>();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(strUrl).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        // read returns -1 at the end of the stream, which ends the loop.
                        for (int s32Len; (s32Len = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, s32Len);
                        }
                    }
                    JSONObject json = new JSONObject(out.toString("UTF-8"));
                    // A non-zero result gives an empty array, so the shown list is cleared rather
                    // than kept. For example, result 1 posts an empty list.
                    JSONArray array = json.getInt("result") == 0 ? json.getJSONArray("data") : new JSONArray();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonAdver = array.getJSONObject(i);
                        // getInt throws when modelType is missing, which drops the whole fetch.
                        // The optString fields become "" instead.
                        listAdver.add(new AdverInfo(jsonAdver.getInt("modelType"), jsonAdver.optString("title"),
                                jsonAdver.optString("pushTime"), jsonAdver.optString("content"),
                                toList(jsonAdver.optJSONArray("picUrl")), toList(jsonAdver.optJSONArray("clickUrl"))));
                    }
                } catch (Exception e) {
                    LogUtil.d("advert list: " + e);
                    // On any failure nothing is posted, so the list on screen stays as it was.
                    return;
                }
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_listAdverInfos.clear();
                        m_listAdverInfos.addAll(listAdver);
                        m_adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private static List<String> toList(JSONArray array) throws Exception {
        List<String> list = new ArrayList<>();
        // A missing key gives a null array and an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
