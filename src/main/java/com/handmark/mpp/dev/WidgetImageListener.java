/*
 * Re-renders one widget through UpdateService.updateAppWidget, with direction 0 and no forced
 * refresh, when an enclosure image it waited for has loaded; image errors are ignored and leave
 * the widget as it is.
 */
package com.handmark.mpp.dev;

import android.content.Context;
import android.graphics.Rect;

import com.handmark.mpp.data.Enclosure;

/*
 * The image listener for the widget updates.
 */
public class WidgetImageListener implements Enclosure.ImageReadyListener {

    Context mContext;
    int mWidgetId;

    public WidgetImageListener(Context context, int widget_id) {
        mContext = context;
        mWidgetId = widget_id;
    }

    @Override
    public void onImageReady(Enclosure item, Rect rc) {
        UpdateService.updateAppWidget(mContext, mWidgetId, 0, false);
    }

    @Override
    public void onImageError(Enclosure item, int errorcode) {

    }
}
