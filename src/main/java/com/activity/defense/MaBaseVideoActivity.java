package com.activity.defense;

import com.tech.struct.StructAlarmInfo;
import com.view.VideoBaseView;

import java.util.ArrayList;

/**
 * Base of the video screens. The control fragments (arm, function, talk, channel, PTZ, alarm list) reach
 * their screen through these members with (MaBaseVideoActivity) getActivity().
 */
public abstract class MaBaseVideoActivity extends MaBaseFragmentActivity {

    /** isOpenNow is the present sound state: true closes the sound, false opens it. */
    public abstract void ctrlAudio(boolean isOpenNow);

    public abstract boolean isOpenAudio();

    public abstract void setDevPrivacy(boolean bIsPrivacy);

    public abstract long getDevType();

    public abstract String getDevName();

    public abstract String getDevId();

    public boolean isShareDev() {
        return false;
    }

    public void setSelectCh(int s32Ch) {
    }

    public boolean isGSM() {
        return false;
    }

    public int getVideoChs() {
        return 1;
    }

    public VideoBaseView getVideoView() {
        return null;
    }

    public ArrayList<StructAlarmInfo> getAlarmInfos() {
        return null;
    }

    public void videoShotScreen() {
    }

    public void videoRecord() {
    }
}
