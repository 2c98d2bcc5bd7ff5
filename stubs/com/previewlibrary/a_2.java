// Stand-in for the image preview library (not served by any registry), under the obfuscated name
// the code calls: the preview builder. a(activity) starts it; r() opens the preview activity the
// caller names in t(), handing it the caller's bundle, the images (Parcelable, extra "images"),
// the position ("position"), the page fragment class ("fragmentClass"), the indicator
// ("indicatorType") and the caller's flags o, k, c under those letters.
package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;

public final class a_2 {
    /** How the preview marks the current image. */
    public enum a_3 { Dot }

    private final Activity activity;
    private final Intent intent = new Intent();

    private a_2(Activity activity) {
        this.activity = activity;
    }

    public static a_2 a(Activity activity) {
        return new a_2(activity);
    }

    public <T extends Activity> a_2 t(Class<T> activityClass, Bundle bundle) {
        intent.setClass(activity, activityClass);
        if (bundle != null) intent.putExtras(bundle);
        return this;
    }

    public a_2 m(Parcelable image) {
        ArrayList<Parcelable> images = new ArrayList<>();
        images.add(image);
        intent.putParcelableArrayListExtra("images", images);
        return this;
    }

    public a_2 q(Class<? extends Fragment> fragmentClass) {
        intent.putExtra("fragmentClass", fragmentClass);
        return this;
    }

    public a_2 e(int position) {
        intent.putExtra("position", position);
        return this;
    }

    public a_2 p(a_3 indicatorType) {
        intent.putExtra("indicatorType", indicatorType);
        return this;
    }

    public a_2 o(boolean value) {
        intent.putExtra("o", value);
        return this;
    }

    public a_2 k(boolean value) {
        intent.putExtra("k", value);
        return this;
    }

    public a_2 c(boolean value) {
        intent.putExtra("c", value);
        return this;
    }

    public void r() {
        activity.startActivity(intent);
    }
}
