package com.activity.defense;

/** Forgotten password (opened from the login screen's reset choice dialog): the reset by e-mail. */
public class MaForgetActivity extends MaForgetEmailActivity {
}
