package com.quarevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.activity.defense.MaBaseVideoActivity;
import com.database.MaDataBase;
import com.quatalin.R;
import com.tech.util.ToastUtil;
import com.util.JurisdictionUtil;
import com.view.VideoBaseView;

/**
 * One channel's video at a time (the current page) with PTZ arrows over it. The host activity owns the
 * views; they are moved here from wherever they were shown. Once shown, the current channel plays
 * (not in privacy mode).
 */
public class MaRealSingleFragment extends Fragment {
    private VideoBaseView[] m_arrayVideoView;
    private MaChFragment m_chFragment;
    private FrameLayout m_flVideo;
    private View m_layoutPtz;
    private int m_s32Page;
    private boolean m_bIsPtzCtrlEn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ma_real_single, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        m_flVideo = view.findViewById(R.id.fl_video);
        m_layoutPtz = view.findViewById(R.id.layout_ptz);
        MaPtzFragment.setArrowListener(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaPtzFragment.move(getVideoView(m_s32Page), v.getId());
            }
        });
        setPtzCtrlEn(m_bIsPtzCtrlEn);
        showPage();
        if (!((MaBaseVideoActivity) getActivity()).isGSM()) {
            playRealView(m_s32Page);
        }
    }

    @Override
    public void onDestroyView() {
        m_flVideo.removeAllViews();
        m_flVideo = null;
        m_layoutPtz = null;
        super.onDestroyView();
    }

    public void setReal(VideoBaseView[] arrayVideoView) {
        m_arrayVideoView = arrayVideoView;
        showPage();
    }

    public void setChFragment(MaChFragment chFragment) {
        m_chFragment = chFragment;
    }

    /** Shows channel s32Page; the channel shown before stops. */
    public void setCurrentPage(int s32Page) {
        VideoBaseView videoOld = getVideoView(m_s32Page);
        if (s32Page != m_s32Page && videoOld != null && videoOld.isPlay()) {
            videoOld.stopPlayReal();
        }
        m_s32Page = s32Page;
        showPage();
        playRealView(s32Page);
    }

    /**
     * Plays channel s32Index (shown as the current page) unless it plays already. Before the fragment is
     * shown this only picks the page: it plays once shown.
     */
    public void playRealView(int s32Index) {
        if (m_flVideo == null) {
            m_s32Page = s32Index;
            return;
        }
        if (s32Index != m_s32Page) {
            setCurrentPage(s32Index);
            return;
        }
        VideoBaseView videoView = getVideoView(s32Index);
        if (videoView != null && !videoView.isPlay() && !isPrivacy((MaBaseVideoActivity) getActivity())) {
            videoView.startRealPlay();
        }
    }

    /** Privacy mode (right 74 and the device's privacy flag) shows no video: its toast instead. */
    static boolean isPrivacy(MaBaseVideoActivity activity) {
        if (JurisdictionUtil.checkJurisdictionCode(JurisdictionUtil.JURISDICTION_PrivateVideo) && new MaDataBase().isDevPrivacy(activity.getDevId())) {
            ToastUtil.showTips(R.string.setting_privacy_function_on);
            return true;
        }
        return false;
    }

    /** Swipe PTZ on the current channel; false while there is no channel view to apply it to. */
    public boolean setPtzCtrl(boolean bIsPtz) {
        VideoBaseView videoView = getVideoView(m_s32Page);
        if (m_flVideo == null || videoView == null) {
            return false;
        }
        videoView.setPtzCtrl(bIsPtz);
        return true;
    }

    /** The PTZ arrows over the video. */
    public void setPtzCtrlEn(boolean bIsEn) {
        m_bIsPtzCtrlEn = bIsEn;
        if (m_layoutPtz != null) {
            m_layoutPtz.setVisibility(bIsEn ? View.VISIBLE : View.GONE);
        }
    }

    private VideoBaseView getVideoView(int s32Index) {
        if (m_arrayVideoView == null || s32Index < 0 || s32Index >= m_arrayVideoView.length) {
            return null;
        }
        return m_arrayVideoView[s32Index];
    }

    private void showPage() {
        VideoBaseView videoView = getVideoView(m_s32Page);
        if (m_flVideo == null || videoView == null) {
            return;
        }
        if (videoView.getParent() != m_flVideo) {
            m_flVideo.removeAllViews();
            if (videoView.getParent() != null) {
                ((ViewGroup) videoView.getParent()).removeView(videoView);
            }
            m_flVideo.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        videoView.setShowBorder(false);
        ((MaBaseVideoActivity) getActivity()).setSelectCh(m_s32Page);
        if (m_chFragment != null) {
            m_chFragment.setSelectChView(m_s32Page);
        }
    }
}
