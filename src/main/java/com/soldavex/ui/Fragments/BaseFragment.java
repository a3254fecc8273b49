/*
 * Gives every SDK screen its host activity in onAttach and one fixed order of setup hooks, all
 * empty here, which subclasses override as needed. Nothing here clears activity or context, so
 * they keep the last host.
 */
package com.soldavex.ui.Fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the SDK screens. A screen is shown embedded in an activity's
 * fragment container or as a dialog. Subclasses inflate rootView in onCreateView; once the view
 * exists, the data hook runs first and then the view hook, both before onStart.
 */
public class BaseFragment extends DialogFragment {

    protected View rootView;
    protected Context context;
    protected Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // activity and context are the same object.
        this.activity = activity;
        this.context = activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Data hooks run before initViews and setupViews, so views can be filled from data already
        // prepared, and all hooks run after rootView exists.
        initData();
        onPrepare();
        loadData();
        createData();
        onSetup();
        initViews();
        setupViews();
    }

    protected void initData() {
    }

    protected void onPrepare() {
    }

    protected void loadData() {
    }

    protected void createData() {
    }

    protected void onSetup() {
    }

    protected void initViews() {
    }

    protected void setupViews() {
    }
}
