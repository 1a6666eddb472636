package com.activity.defense;

/** Register (opened from the login screen's register choice dialog): the e-mail registration. */
public class MaRegisterActivity extends MaRegisterEmailActivity {
}
