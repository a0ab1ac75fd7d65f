// Stand-in for the unserved Tencent push SDK: com.tencent.android.tpush.stat.ServiceStat.
package com.tencent.android.tpush.stat;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Usage reports to the push service. There is no statistics server here, so a report is only logged.
 */
public class ServiceStat {
    public static void appReportNotificationClicked(Context context, Intent clickIntent) {
        Log.i("ServiceStat", "notification clicked: " + clickIntent.getStringExtra("title"));
    }
}
