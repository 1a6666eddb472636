/*
 * Builds one selectable button per channel and reports a pick to the single registered Handler as
 * an empty message whose what is the channel index. setChs and setSelectCh only store values. The
 * grid is built from them in onViewCreated, so setChs must be called before the view is created to
 * take effect.
 */
package com.quarevex;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;

import androidx.fragment.app.Fragment;

import com.quatalin.R;

/**
 * A button per channel. A pick marks the button and is sent to the registered handler as
 * sendEmptyMessage(channel).
 */
public class MaChFragment extends Fragment {
    private int m_s32Chs;
    private int m_s32Select;
    private Handler m_handler;
    private GridLayout m_glCh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ma_ch, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        m_glCh = view.findViewById(R.id.gl_ch);
        // Buttons are added in channel order, so child i of the grid is channel i; setSelectChView
        // relies on that.
        for (int i = 0; i < m_s32Chs; i++) {
            final int s32Ch = i;
            Button btnCh = new Button(getContext());
            // Labels count from 1, so channel 0 reads as channel number 1.
            btnCh.setText(getString(R.string.video_channel_num, i + 1));
            btnCh.setBackgroundResource(R.drawable.video_ch_bg);
            btnCh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectChView(s32Ch);
                    if (m_handler != null) {
                        // The what field carries the channel index; for example, the third button
                        // sends 2.
                        m_handler.sendEmptyMessage(s32Ch);
                    }
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.setMargins(8, 8, 8, 8);
            m_glCh.addView(btnCh, params);
        }
        setSelectChView(m_s32Select);
    }

    @Override
    public void onDestroyView() {
        m_glCh = null;
        super.onDestroyView();
    }

    public void setChs(int s32Chs) {
        m_s32Chs = s32Chs;
    }

    public void setSelectCh(int s32Ch) {
        m_s32Select = s32Ch;
    }

    public void registerHandler(Handler handler) {
        m_handler = handler;
    }

    /** Marks channel s32Ch as the one shown. */
    public void setSelectChView(int s32Ch) {
        m_s32Select = s32Ch;
        // Without a grid only the selection is kept, and it is applied when the view is next
        // built.
        if (m_glCh == null) {
            return;
        }
        for (int i = 0; i < m_glCh.getChildCount(); i++) {
            // An index outside the button range, such as -1, leaves no button selected.
            m_glCh.getChildAt(i).setSelected(i == s32Ch);
        }
    }
}
