/*
 * Holds a process-wide list of activities, reached through getInstance, so that finishAll can call
 * finish on every activity that was added and not yet removed.
 */
package com.branelix.ReviewPro.uitl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ExitApplication extends Application {
    private List<Activity> activities = new ArrayList<Activity>();
    private static ExitApplication instance;

    private ExitApplication() {

    }

    public static ExitApplication getInstance() {
        if (null == instance) {
            instance = new ExitApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity){
        activities.remove(activity);
    }

    public void finishAll(Context context) { //遍历所有Activity并finish
        for (Activity activity : activities) {
            // The list is not emptied here; entries stay until removeActivity is called for them.
            activity.finish();
        }
    }
}
