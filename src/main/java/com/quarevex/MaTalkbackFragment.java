/*
 * Talk tab of a video screen that keeps the sound icon in step with the activity's sound state and
 * starts a TalkBack handed in by the screen. The screen passes the TalkBack in with setTalkBack
 * and drops it with destroyTalkBack, and the talk button uses whatever is set at click time. Sound
 * state pushed in through videoCtrlAudio is cached, so it still reaches the icon when it arrives
 * before the view exists or while the view is gone.
 */
package com.quarevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.activity.defense.MaBaseVideoActivity;
import com.quatalin.R;
import com.view.TalkBack;

/**
 * Talk tab: the talk button opens the screen's talk panel (fl_talkback) and starts the talkback; the
 * sound button switches the video's sound.
 */
public class MaTalkbackFragment extends Fragment {
    private TalkBack m_talkBack;
    /**
     * Last sound state passed to videoCtrlAudio; it is applied to the icon again once the view is
     * created.
     */
    private boolean m_bIsAudio;
    private ImageView m_ivAudio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ma_talkback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        m_ivAudio = view.findViewById(R.id.iv_audio);
        m_ivAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must be a MaBaseVideoActivity, or this cast throws
                // ClassCastException.
                MaBaseVideoActivity activity = (MaBaseVideoActivity) getActivity();
                activity.ctrlAudio(activity.isOpenAudio());
                // isOpenAudio is read again after ctrlAudio, so the icon shows the state the
                // switch left behind.
                videoCtrlAudio(activity.isOpenAudio());
            }
        });
        view.findViewById(R.id.iv_talk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().findViewById(R.id.fl_talkback).setVisibility(View.VISIBLE);
                // Without a TalkBack the tap only shows the talk panel.
                if (m_talkBack != null) {
                    m_talkBack.play();
                }
            }
        });
        // Applies a state that was set before this view existed.
        videoCtrlAudio(m_bIsAudio);
    }

    @Override
    public void onDestroyView() {
        // Cleared so that later videoCtrlAudio calls only store the state instead of touching a
        // destroyed view.
        m_ivAudio = null;
        super.onDestroyView();
    }

    public void setTalkBack(TalkBack talkBack) {
        m_talkBack = talkBack;
    }

    public void destroyTalkBack() {
        m_talkBack = null;
    }

    /** bIsAudio: the video's sound is on now. */
    public void videoCtrlAudio(boolean bIsAudio) {
        m_bIsAudio = bIsAudio;
        if (m_ivAudio != null) {
            m_ivAudio.setImageResource(bIsAudio ? R.drawable.video_ctrl_open_audio : R.drawable.video_ctrl_close_audio);
        }
    }

    public void setFullDuplex(boolean bIsFullDuplex) {
        // Without a TalkBack the duplex setting is dropped, not kept for one set later.
        if (m_talkBack != null) {
            m_talkBack.setFullDuplex(bIsFullDuplex);
        }
    }
}
