/*
 * Application subclass that makes GameActivity the main entry screen. When its engine flag allows,
 * it starts MobEngine each time an activity becomes invisible, unless the configs are in audit
 * mode. The flag is hard-coded to false here, so onActivityVisibility always returns at its first
 * check.
 */
package net.fenrelix.awdttn6;

import android.app.Activity;
import android.content.Intent;

import com.umeng.MobEngine;

import net.fenrelix.answer.BaseApplication;
import net.fenrelix.answer.ui.GameActivity;
import net.fenrelix.luckycalendar.data.DataHelper;

public class AnswerApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public Intent getMainIntent() {
        Intent intent = new Intent(this, GameActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this intent be started from the application context, which
        // has no activity task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    @Override
    public void onActivityVisibility(Activity activity, boolean visible) {
        if (!isMobEngineEnabled()) {
            return;
        }
        if (!visible) {
            // Audit mode comes from the cached or saved configs held by DataHelper.
            if (!DataHelper.getConfigs().isAudit()) {
                MobEngine.start(activity);
            }
        }
    }

    @Override
    public boolean isMobEngineEnabled() {
        return false;
    }
}
