// Stand-in for the platform's app metadata cache: an app is known when the state gives it
// parameters, and its id is its number.
package kd.bos.entity;

import kd.bos.standin.HostState;

public class AppMetadataCache {

    public static AppInfo getAppInfo(String appNumber) {
        return HostState.hasApp(appNumber) ? new AppInfo(appNumber) : null;
    }
}
