// Stand-in for ActiveAndroid's Application (not served by any registry here): opens the database
// when the app starts, as the manifest's application.
package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }
}
