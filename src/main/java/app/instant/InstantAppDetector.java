/*
 * Reports whether the app runs as an instant app and caches the answer per application context.
 * Below Android O it probes the class loader for an instant-apps runtime class; from O onward it
 * asks the package manager.
 */
package app.instant;

import android.content.Context;

import androidx.core.os.BuildCompat;

public abstract class InstantAppDetector
{
    private static Context cachedContext;
    private static Boolean isInstantApp;


    /**
     * synchronized keeps the two cached statics consistent across threads.
     */
    public static synchronized boolean isInstantApp(Context context)
    {
        Context applicationContext = context.getApplicationContext();

        // Recomputes when nothing is cached or when a different application context is passed.
        if (cachedContext == null || isInstantApp == null || cachedContext != applicationContext)
        {
            isInstantApp = null;
            if (!BuildCompat.isAtLeastO())
            {
                try
                {
                    // A loadable class means true; ClassNotFoundException means false.
                    context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                    isInstantApp = true;
                }

                catch (ClassNotFoundException e) {
                    isInstantApp = false;
                }
            }
            else
                isInstantApp = applicationContext.getPackageManager().isInstantApp();

            cachedContext = applicationContext;
        }
        return isInstantApp;
    }

}
