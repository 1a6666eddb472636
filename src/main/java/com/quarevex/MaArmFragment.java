package com.quarevex;

/**
 * Arm tab of a video screen's device; MaArmBaseFragment does the work.
 */
public class MaArmFragment extends MaArmBaseFragment {
}
