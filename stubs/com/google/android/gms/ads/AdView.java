// Stand-in for the ad SDK's AdView: a plain view of the ad size's width and height that never
// reaches a network and serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        // No ad is requested, so the unit is not kept.
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** Serves no ad: the request is dropped. */
    public void loadAd(AdRequest adRequest) {
    }

    /**
     * Pause, resume and destroy do nothing here, whereas the SDK's AdView pauses, resumes and
     * frees its ad.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
    }
}
