package com.quarevex;

/**
 * Arm tab for a SIA panel with 3536 decoding; MaArmBaseFragment does the work.
 */
public class MaArm3536dFragment extends MaArmBaseFragment {
}
