/*
 * Shows every channel's video view at once in a grid and plays the selected one. setReal hands
 * over the views and builds the grid if the view exists; otherwise onViewCreated builds it.
 * setSelect moves the border, starts the chosen channel and mirrors the choice onto the channel
 * buttons. The views are taken from any parent they had and are detached again in onDestroyView,
 * so they can be shown elsewhere.
 */
package com.quarevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.activity.defense.MaBaseVideoActivity;
import com.quatalin.R;
import com.view.VideoBaseView;

/**
 * All channels at once in a grid; the selected one has a border and plays (not in privacy mode).
 */
public class MaRealMultiFragment extends Fragment {
    private VideoBaseView[] m_arrayVideoView;
    private MaChFragment m_chFragment;
    private LinearLayout m_llGrid;
    /**
     * The selected channel, kept so that a rebuilt grid draws the border on it.
     */
    private int m_s32Select;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ma_real_multi, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        m_llGrid = view.findViewById(R.id.ll_grid);
        buildGrid();
    }

    @Override
    public void onDestroyView() {
        // Detaching the rows frees the video views so they can be added to another parent.
        m_llGrid.removeAllViews();
        m_llGrid = null;
        super.onDestroyView();
    }

    public void setReal(VideoBaseView[] arrayVideoView) {
        m_arrayVideoView = arrayVideoView;
        buildGrid();
    }

    public void setChFragment(MaChFragment chFragment) {
        m_chFragment = chFragment;
    }

    /** Selects channel s32Index: it gets the border and plays. */
    public void setSelect(int s32Index) {
        m_s32Select = s32Index;
        if (m_arrayVideoView == null) {
            return;
        }
        // Only the selected index gets a border; an out-of-range index clears them all.
        for (int i = 0; i < m_arrayVideoView.length; i++) {
            if (m_arrayVideoView[i] != null) {
                m_arrayVideoView[i].setShowBorder(i == s32Index);
            }
        }
        // Plays only an in-range, existing, stopped channel while attached. isPrivacy shows its
        // toast and blocks playback in privacy mode.
        if (s32Index >= 0 && s32Index < m_arrayVideoView.length && m_arrayVideoView[s32Index] != null
                && !m_arrayVideoView[s32Index].isPlay() && getActivity() != null
                && !MaRealSingleFragment.isPrivacy((MaBaseVideoActivity) getActivity())) {
            m_arrayVideoView[s32Index].startRealPlay();
        }
        if (m_chFragment != null) {
            m_chFragment.setSelectChView(s32Index);
        }
    }

    /** Stops every channel. */
    public void setStop() {
        if (m_arrayVideoView == null) {
            return;
        }
        for (VideoBaseView videoView : m_arrayVideoView) {
            if (videoView != null && videoView.isPlay()) {
                videoView.stopPlayReal();
            }
        }
    }

    /** Rows of up to cols views (2 columns for up to 4 channels, then 3, then 4). */
    private void buildGrid() {
        if (m_llGrid == null || m_arrayVideoView == null) {
            return;
        }
        m_llGrid.removeAllViews();
        int s32Count = m_arrayVideoView.length;
        // For example, 1 channel gives 1 column, 4 give 2, 6 give 3 and 16 give 4.
        int s32Cols = s32Count <= 1 ? 1 : s32Count <= 4 ? 2 : s32Count <= 9 ? 3 : 4;
        LinearLayout llRow = null;
        for (int i = 0; i < s32Count; i++) {
            // A new row starts every s32Cols cells; with 6 channels and 3 columns that is at 0 and
            // 3. Height 0 with weight 1 makes the rows share the height equally.
            if (i % s32Cols == 0) {
                llRow = new LinearLayout(getContext());
                m_llGrid.addView(llRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            }
            FrameLayout flCell = new FrameLayout(getContext());
            flCell.setPadding(1, 1, 1, 1);
            llRow.addView(flCell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            VideoBaseView videoView = m_arrayVideoView[i];
            // A missing view leaves its cell empty, so the other channels keep their positions.
            if (videoView == null) {
                continue;
            }
            // A view can have only one parent, so it is removed from its old one first.
            if (videoView.getParent() != null) {
                ((ViewGroup) videoView.getParent()).removeView(videoView);
            }
            flCell.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            videoView.setShowBorder(i == m_s32Select);
        }
        // Fills a short last row with empty cells so its cells keep the same width. With 5
        // channels in 3 columns, 5 % 3 = 2, so one filler is added; a full last row gives 0 and
        // adds none.
        for (int i = s32Count % s32Cols; i > 0 && i < s32Cols; i++) {
            llRow.addView(new View(getContext()), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }
}
