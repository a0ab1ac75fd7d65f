/*
 * Maps a border type name to a shared PathEffect used to stroke cell borders. The whole table of
 * dash patterns is built on the first call and reused after that, with every length converted from
 * dp to pixels at that point.
 */
package com.torverex.report.module.utils;

import android.graphics.DashPathEffect;
import android.graphics.PathEffect;

import com.facebook.react.uimanager.PixelUtil;

import java.util.HashMap;

public class BorderDashEffects {
    private static HashMap<String, PathEffect> effectCache;

    public static PathEffect getPathEffect(String type) {
        // The map is filled only on the first call. Later calls go straight to the lookup.
        if (null == effectCache) {
            effectCache = new HashMap<String, PathEffect>();
            float dashLen = PixelUtil.toPixelFromDIP(4);
            float dashSpace = PixelUtil.toPixelFromDIP(8);
            float dotSpace = PixelUtil.toPixelFromDIP(2);
            float dotLen = PixelUtil.toPixelFromDIP(2);
            float dotRadius = PixelUtil.toPixelFromDIP(1);
            // Solid maps to null, meaning no effect. A name that is not in the map also returns
            // null, the same as solid.
            effectCache.put("solid", null);
            // Each array alternates on and off lengths, starting at phase 0. For example, dashed
            // is 4 dp on and 2 dp off.
            effectCache.put("dashed", new DashPathEffect(new float[]{dashLen, dotSpace}, 0));
            effectCache.put("tightDash", new DashPathEffect(new float[]{dotLen, dotLen}, 0));
            effectCache.put("looseDash", new DashPathEffect(new float[]{dashSpace, dotSpace}, 0));
            effectCache.put("dotted", new DashPathEffect(new float[]{dotRadius, dotRadius}, 0));
            effectCache.put("longDash", new DashPathEffect(new float[]{dashSpace, dotSpace}, 0));
            // The pattern is 8 dp on, 4 off, 2 on, 4 off, repeated. dashDoubleDot adds one more
            // 2-on, 4-off pair.
            effectCache.put("dashDot", new DashPathEffect(new float[]{dashSpace, dashLen, dotSpace, dashLen}, 0));
            effectCache.put("dashDoubleDot", new DashPathEffect(new float[]{dashSpace, dashLen, dotSpace, dashLen, dotSpace, dashLen}, 0));
        }
        return effectCache.get(type);
    }
}
