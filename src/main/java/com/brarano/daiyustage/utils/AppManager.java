/*
 * Tracks open activities so whole groups of screens can be closed at once: every registered
 * screen, or only those registered for the phone-number change flow. One instance, created on the
 * first getAppManager() call, holds both lists for the life of the process. Screens enter through
 * addActivity or addActivityPhone and leave through removeActivity. The finish methods close each
 * listed screen that is not already finishing, then empty the list.
 */
package com.brarano.daiyustage.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 界面管理: 记录打开的界面, 用于退出登录、退出程序与更换手机号流程
 */
public class AppManager {

    private static AppManager instance;

    /** 所有打开的界面(BaseCompatActivity 登记) */
    private final Stack<Activity> activityStack = new Stack<>();
    /** 更换手机号流程的界面 */
    private final List<Activity> phoneActivities = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** 界面销毁时移除 */
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
        phoneActivities.remove(activity);
    }

    public void addActivityPhone(Activity activity) {
        phoneActivities.add(activity);
    }

    /** 关闭更换手机号流程的界面 */
    public void finishAllActivityforPhone() {
        finishAll(phoneActivities);
    }

    /** 关闭所有界面 */
    public void finishAllActivity() {
        finishAll(activityStack);
    }

    /** 关闭所有界面, 跳转到 target(如登录界面) */
    public void logout(Class<?> target, Context context) {
        // startActivity is asynchronous, so the target's onCreate runs after this method returns
        // and the new screen is not among those finished here. The start comes first, while
        // context is still usable.
        context.startActivity(new Intent(context, target));
        finishAllActivity();
    }

    private static void finishAll(List<Activity> activities) {
        // Iterating over a copy means removeActivity changing the original list while finish()
        // runs cannot break the loop. clear() then drops every entry, including screens that were
        // already finishing.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
