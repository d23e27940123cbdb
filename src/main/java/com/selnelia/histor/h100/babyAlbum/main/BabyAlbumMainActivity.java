package com.selnelia.histor.h100.babyAlbum.main;

import android.os.Bundle;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.core.base.BaseActivity;

/**
 * Baby album plugin (plugin 4 on the home page): shows BabyAlbumFragment.
 */
public class BabyAlbumMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_album_main);
        initBaseActivity();
        setCenterTitle(R.string.baby_album);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new BabyAlbumFragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
