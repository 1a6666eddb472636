package com.quarevex;

import androidx.fragment.app.Fragment;

/**
 * Smoke switch tab of the fish-eye screen. MaFishEyeExActivity only declares a field of this type
 * and never builds it, so it holds nothing.
 */
public class MaSmokeSwitchFragment extends Fragment {
}
