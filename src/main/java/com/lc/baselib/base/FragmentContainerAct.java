/*
 * Shows one fragment, whose class name comes in the intent. createContentView puts a FrameLayout
 * with a fixed id in place of a layout. onCreate creates the fragment through the fragment
 * factory, copies the JSON arguments over and adds it to that frame. Activity results are passed
 * on to that fragment.
 */
package com.lc.baselib.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lc.baselib.net.bean.BundleParamsBean;

/**
 * Hosts one fragment page filling the screen. Started with the String extras "fragment" (the
 * Fragment class name) and "json_params" (the page's BundleParamsBean JSON, handed on as the
 * fragment's argument of the same key).
 */
public class FragmentContainerAct extends BaseFragAct {

    /** The extra with the Fragment class name. */
    public static final String EXTRA_FRAGMENT = "fragment";

    // A fixed id, so a restored fragment finds its container again.
    private static final int CONTAINER_ID = 0x00f0f0f0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore the fragment manager has brought the fragment back itself.
        if (savedInstanceState != null) {
            return;
        }
        // instantiate throws when the named class cannot be loaded or created.
        String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), name);
        Bundle args = new Bundle();
        // A missing extra puts null under the key.
        args.putString(BundleParamsBean.KEY, getIntent().getStringExtra(BundleParamsBean.KEY));
        fragment.setArguments(args);
        // A plain commit is enough here, since onCreate runs before any state is saved.
        getSupportFragmentManager().beginTransaction().add(CONTAINER_ID, fragment).commit();
    }

    /**
     * Results of what the page started through this activity (the camera) are the page's.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fragment in the container gets the result; page is null if nothing was added.
        Fragment page = getSupportFragmentManager().findFragmentById(CONTAINER_ID);
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        return container;
    }

    @Override
    public int getLayoutId() {
        // Never inflated, because createContentView is overridden.
        return 0;
    }
}
