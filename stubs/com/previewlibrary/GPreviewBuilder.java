// Stand-in for the image preview library (not served by any registry): the preview builder.
// from(activity) starts it; start() opens the preview activity the caller names in to(), handing
// it the caller's bundle, the image (Parcelable, extra "images"), the position ("position"), the
// page fragment class ("fragmentClass"), the indicator ("indicatorType") and the caller's flags
// o, k, c under those letters (their meaning can't be told from the callers).
package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;

public final class GPreviewBuilder {
    /** How the preview marks the current image. */
    public enum IndicatorType { Dot }

    private final Activity activity;
    private final Intent intent = new Intent();

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    public <T extends Activity> GPreviewBuilder to(Class<T> activityClass, Bundle bundle) {
        intent.setClass(activity, activityClass);
        if (bundle != null) intent.putExtras(bundle);
        return this;
    }

    public GPreviewBuilder setSingleData(Parcelable image) {
        ArrayList<Parcelable> images = new ArrayList<>();
        images.add(image);
        intent.putParcelableArrayListExtra("images", images);
        return this;
    }

    public GPreviewBuilder setUserFragment(Class<? extends Fragment> fragmentClass) {
        intent.putExtra("fragmentClass", fragmentClass);
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int position) {
        intent.putExtra("position", position);
        return this;
    }

    public GPreviewBuilder setType(IndicatorType indicatorType) {
        intent.putExtra("indicatorType", indicatorType);
        return this;
    }

    public GPreviewBuilder o(boolean value) {
        intent.putExtra("o", value);
        return this;
    }

    public GPreviewBuilder k(boolean value) {
        intent.putExtra("k", value);
        return this;
    }

    public GPreviewBuilder c(boolean value) {
        intent.putExtra("c", value);
        return this;
    }

    public void start() {
        activity.startActivity(intent);
    }
}
