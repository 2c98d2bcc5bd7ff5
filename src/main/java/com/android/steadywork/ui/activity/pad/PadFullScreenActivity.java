/*
 * Hosts a full-screen pad fragment and tells it which page to show. The fragment is committed
 * first. The target navId and the whole extras bundle are then read from the launching intent and
 * posted as a FragmentBean through the app-wide event view model. A missing or negative navId
 * closes the activity instead, after the fragment commit has already been issued.
 */
package com.android.steadywork.ui.activity.pad;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.android.steadywork.R;
import com.android.steadywork.app.AppKt;
import com.android.steadywork.app.base.BaseActivity;
import com.android.steadywork.data.model.bean.FragmentBean;
import com.android.steadywork.databinding.ActivityPadFullScreenBinding;

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel;

public final class PadFullScreenActivity extends BaseActivity<BaseViewModel, ActivityPadFullScreenBinding> {

    private int navId = -1;

    @Nullable
    private Bundle bundle;

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        // Added before the intent is checked, so the transaction is committed even on the path
        // that finishes the activity.
        PadMainFullScreenFragment fragment = new PadMainFullScreenFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_full_screen, fragment)
                .setPrimaryNavigationFragment(fragment)
                .commit();
        Intent intent = getIntent();
        if (intent != null) {
            navId = intent.getIntExtra("navId", -1);
            // The bundle is the full extras set, so it also carries the navId entry itself.
            bundle = intent.getExtras();
        }
        // -1 is both the field default and the getIntExtra fallback, so a missing intent or extra
        // ends up here.
        if (navId < 0) {
            this.finish();
            return;
        }
        AppKt.getEventViewModel().getSelectPadMainFullScreen().postValue(new FragmentBean(navId, bundle));
    }

}
