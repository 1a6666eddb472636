/*
 * Pan and tilt arrows that move the host activity's current video view. The arrow ids, the shared
 * listener setup and the id-to-move mapping are static, so MaRealSingleFragment drives its own
 * arrows with the same code. setPtzEnabled may be called before the view exists and is applied
 * when the view is created.
 */
package com.quarevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.activity.defense.MaBaseVideoActivity;
import com.quatalin.R;
import com.view.VideoBaseView;

/**
 * Pan and tilt arrows for the screen's video view; disabled when the camera cannot turn.
 */
public class MaPtzFragment extends Fragment {
    /**
     * Stored so that an enable state set before the view exists is applied in onViewCreated.
     */
    private boolean m_bIsEnabled = true;
    private View m_viewRoot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ma_ptz, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        m_viewRoot = view;
        setArrowListener(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video view is looked up on each click, so the move goes to whichever view
                // the activity has at that moment.
                move(((MaBaseVideoActivity) getActivity()).getVideoView(), v.getId());
            }
        });
        setPtzEnabled(m_bIsEnabled);
    }

    @Override
    public void onDestroyView() {
        m_viewRoot = null;
        super.onDestroyView();
    }

    /**
     * The four arrows, used both for attaching listeners and for enabling.
     */
    static final int[] ARROW_IDS = {R.id.btn_ptz_up, R.id.btn_ptz_down, R.id.btn_ptz_left, R.id.btn_ptz_right};

    static void setArrowListener(View viewRoot, View.OnClickListener listener) {
        // One listener serves all four arrows and tells them apart by view id.
        for (int s32Id : ARROW_IDS) {
            viewRoot.findViewById(s32Id).setOnClickListener(listener);
        }
    }

    /** The move of arrow s32Id on videoView (none without a view). */
    static void move(VideoBaseView videoView, int s32Id) {
        if (videoView == null) {
            return;
        }
        // Up and down map to setPtzTop and setPtzBottom; an id outside the four arrows moves
        // nothing.
        if (s32Id == R.id.btn_ptz_left) {
            videoView.setPtzLeft();
        } else if (s32Id == R.id.btn_ptz_right) {
            videoView.setPtzRight();
        } else if (s32Id == R.id.btn_ptz_up) {
            videoView.setPtzTop();
        } else if (s32Id == R.id.btn_ptz_down) {
            videoView.setPtzBottom();
        }
    }

    public void setPtzEnabled(boolean bIsEnabled) {
        m_bIsEnabled = bIsEnabled;
        // Without a view only the flag is kept.
        if (m_viewRoot != null) {
            for (int s32Id : ARROW_IDS) {
                m_viewRoot.findViewById(s32Id).setEnabled(bIsEnabled);
            }
        }
    }
}
