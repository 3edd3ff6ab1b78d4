/*
 * Activity whose only added behaviour is to pass every activity result on to the active Facebook
 * session after the superclass has handled it.
 */
package com.ralvatro.ingame.auth.activities;

import android.content.Intent;

import com.ralvatro.ingame.core.BaseActivity;
import com.facebook.Session;

public class FacebookActivity extends BaseActivity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }
}
