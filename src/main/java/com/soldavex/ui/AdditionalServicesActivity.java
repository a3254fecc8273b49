/*
 * Picks one fragment from the intent and places it in the container on first creation. Facebook
 * results that arrive here are forwarded to FacebookManager.
 */
package com.soldavex.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.soldavex.common.Constants;
import com.soldavex.facebook.FacebookManager;
import com.soldavex.ui.Fragments.FriendListFragment;
import com.soldavex.ui.Fragments.GameFragment;
import com.soldavex.util.SdkUtils;

/**
 * Hosts the screens opened where the current activity has no fragment container: the games page
 * for "ingame_service_id" SERVICE_GAMES, the Facebook friend list otherwise.
 */
public class AdditionalServicesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkUtils.getResourceId(this, "layout_ingame_activity_layout"));
        // On restore the FragmentManager brings back its fragment, so replacing again is skipped.
        if (savedInstanceState == null) {
            // Without the extra the default SERVICE_ADDITIONAL applies, which selects the friend
            // list. For example, callShowMoreGame sends SERVICE_GAMES and gets GameFragment.
            int serviceId = getIntent().getIntExtra("ingame_service_id", Constants.SERVICE_ADDITIONAL);
            Fragment fragment = serviceId == Constants.SERVICE_GAMES ? GameFragment.getInstance() : new FriendListFragment();
            getFragmentManager().beginTransaction()
                    .replace(SdkUtils.getResourceId(this, "id_fragment_container"), fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first so fragments still receive the result, and FacebookManager then gets
        // every result as well.
        FacebookManager.getInstance().onActivityResult2(requestCode, resultCode, data);
    }
}
