/*
 * Stand-in for LitePal's org.litepal.LitePalApplication (LitePal is not served by Maven Central):
 * only getContext(), the context LitePal.initialize was given.
 */
package org.litepal;

import android.content.Context;

public class LitePalApplication {
    public static Context getContext() {
        return ModelTable.context();
    }
}
