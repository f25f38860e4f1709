/*
 * Application.onCreate runs before any activity, service or receiver of the process is created, so
 * SkinManager is ready for them.
 */
package ralvitra.constructor;

import android.app.Application;

/**
 * Starts the pack manager once per process, before any activity asks for it.
 */
public class SkinApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SkinManager.init(this);
    }
}
