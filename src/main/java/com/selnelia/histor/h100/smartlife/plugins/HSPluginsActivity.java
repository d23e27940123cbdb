/*
 * Hosts the plugin list screen. onCreate inflates the layout, binds views, builds the screen and
 * then shows an offline toast. initView reuses the fragment already in contentFrame or adds a new
 * one, then builds a repository over remote and local sources, a loader over it, and a presenter
 * that gets the activity, loader, repository, loader manager and fragment. The presenter is not
 * kept in a field here. Of the top-bar callbacks, only the left one acts; it closes the screen.
 */
package com.selnelia.histor.h100.smartlife.plugins;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.selnelia.histor.R;
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsLoader;
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.selnelia.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.selnelia.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;
import com.selnelia.histor.presenter.HSPluginsPresenter;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.ActivityUtils;
import com.selnelia.histor.utils.HSH100Util;

public class HSPluginsActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugins);
        ButterKnife.bind(this);
        // Runs after ButterKnife.bind, so any bound views are set before initView uses them.
        initView();
        HSH100Util.offlineToast(this);
    }

    private void initView() {
        initBaseActivity();
        setCenterTitle(getString(R.string.smart_life));

        // Looking the fragment up first means a fragment the manager has already restored, for
        // example after recreation, is reused instead of a second copy being added to
        // contentFrame.
        HSPluginsFragment pluginsFragment = (HSPluginsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);

        if (pluginsFragment == null) {
            pluginsFragment = HSPluginsFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), pluginsFragment, R.id.contentFrame);
        }

        // The remote source and the loader get the application context rather than the activity.
        HSPluginsRepository pluginsRepository = HSPluginsRepository.getInstance(
                HSPluginsRemoteDataSource.getInstance(getApplicationContext()),
                HSPluginsLocalDataSource.getInstance());

        // The loader and the presenter share this one repository instance, so both work on the
        // same data.
        HSPluginsLoader taskLoader = new HSPluginsLoader(getApplicationContext(), pluginsRepository);

        // Create the presenter
        new HSPluginsPresenter(this, taskLoader, pluginsRepository,
                getSupportLoaderManager(), pluginsFragment);
    }


    @Override
    public void onTopBarClickLeft() {
        // Finishing the activity is the only top-bar action; the center, right and second-right
        // callbacks below are empty.
        finish();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
