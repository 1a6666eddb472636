package com.activity.defense;

import com.quatalin.R;

/**
 * Reset a forgotten password by e-mail: the register-by-e-mail request with the reset mode; the new
 * password is kept for the login screen once the server takes it.
 */
public class MaForgetEmailActivity extends MaRegisterEmailActivity {

    /** Mode of Pat/GetSecurityCode: 3 sets a new password for an existing e-mail account. */
    @Override
    protected int getMode() {
        return 3;
    }

    @Override
    protected int getTitleId() {
        return R.string.login_forget;
    }

    @Override
    protected int getSucceedId() {
        return R.string.forget_succeed;
    }
}
