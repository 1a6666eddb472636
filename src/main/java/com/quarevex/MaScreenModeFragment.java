package com.quarevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.quatalin.R;
import com.view.FishViewEx;
import com.view.VideoBaseView;

/**
 * View mode tab of the fish-eye screen: one button per FishViewEx mode (round, panorama, four
 * views), in that order; the checked one is the mode of the current fish view.
 */
public class MaScreenModeFragment extends Fragment {
    private FishViewEx m_fishView;
    private RadioGroup m_rgMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ma_screen_mode, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        m_rgMode = view.findViewById(R.id.rg_screen_mode);
        showMode();
        m_rgMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int s32Mode = group.indexOfChild(group.findViewById(checkedId));
                if (m_fishView != null && s32Mode >= 0 && s32Mode != m_fishView.getFishMode()) {
                    m_fishView.setFishMode(s32Mode);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        m_rgMode = null;
        super.onDestroyView();
    }

    /** The screen hands over each fish view it builds (a new one starts in the round mode). */
    public void setFishView(VideoBaseView view) {
        m_fishView = (view instanceof FishViewEx) ? (FishViewEx) view : null;
        showMode();
    }

    private void showMode() {
        if (m_rgMode != null && m_fishView != null) {
            ((RadioButton) m_rgMode.getChildAt(m_fishView.getFishMode())).setChecked(true);
        }
    }
}
