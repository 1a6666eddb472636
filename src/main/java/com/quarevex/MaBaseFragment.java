package com.quarevex;

import androidx.fragment.app.Fragment;

/**
 * Base of the main screen's tab fragments. The tab that is shown registers its own reply
 * handler with NetManage (NetManage keeps one handler at a time).
 */
public class MaBaseFragment extends Fragment {

    public void registerHandler() {
    }
}
