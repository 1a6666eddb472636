package com.quarevex;

/**
 * Arm tab for a SIA panel; MaArmBaseFragment does the work.
 */
public class MaArmMaxFragment extends MaArmBaseFragment {
}
