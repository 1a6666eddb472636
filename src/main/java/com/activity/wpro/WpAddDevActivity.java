package com.activity.wpro;

import com.activity.defense.MaCaptureActivity;

/** The WPRO main screen's add-device screen: MaCaptureActivity's add flow (ACTIVITY_CLASS 1). */
public class WpAddDevActivity extends MaCaptureActivity {
}
