/*
 * Wraps a Context to build database open helpers and to answer package-manager queries. create
 * checks that the configuration carries a callback, that a context is present and that a database
 * name is set. It then returns a DatabaseOpenHelper that uses the no-backup directory.
 * isCallerInstantApp decides based on the Binder calling UID and reuses the cached check in
 * AppUtils for the app's own UID. The context is fixed at construction and read by every method.
 */
package app;

import app.json.HelperConfiguration;

import android.app.Service;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;
import android.text.TextUtils;

import com.google.android.gms.internal.ads.ObjectPair;

import checks.NullChecks;
import database.OpenHelper;
import database.OpenHelperFactory;
import database.impl.DatabaseOpenHelper;
import version.SdkLevel;

public final class PackageAccess implements OpenHelperFactory {

    public final Context context;

    /**
     * Stores the context as given; create later rejects a null one with IllegalArgumentException.
     */
    public PackageAccess(Context context) {
        this.context = context;
    }

    /**
     * Uses the application context of the given service.
     */
    public PackageAccess(Service service) {
        // Fails fast if the service or its application context is null, so instances built here
        // always hold a non-null context.
        NullChecks.checkNotNull(service);
        Context applicationContext = service.getApplicationContext();
        NullChecks.checkNotNull(applicationContext);
        this.context = applicationContext;
    }

    @Override
    public OpenHelper create(HelperConfiguration configuration) {
        // The callback must be an ObjectPair; another type throws ClassCastException and null throws
        // IllegalArgumentException.
        ObjectPair xl = (ObjectPair) configuration.callback;
        if (xl == null) {
            throw new IllegalArgumentException("Must set a callback to create the configuration.");
        }
        Context context = this.context;
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // An empty name is rejected the same way as null.
        String name = (String) configuration.name;
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.");
        }
        // The no-backup flag is set to true here whatever the incoming configuration held.
        HelperConfiguration noBackupConfiguration = new HelperConfiguration(context, name, xl, true);
        return new DatabaseOpenHelper((Context) noBackupConfiguration.context, (String) noBackupConfiguration.name,
                (ObjectPair) noBackupConfiguration.callback, noBackupConfiguration.noBackupDirectory);
    }

    public ApplicationInfo getApplicationInfoFor(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public PackageInfo getPackageInfoFor(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(packageName, flags);
    }

    public boolean isCallerInstantApp() {
        // Outside a binder transaction this is the app's own UID, which takes the first branch.
        int callingUid = Binder.getCallingUid();
        Context context = this.context;
        if (callingUid == Process.myUid()) {
            return AppUtils.isInstantApp(context);
        } else if (!SdkLevel.isAtLeastO()) {
            return false;
        } else {
            String callingPackage = context.getPackageManager().getNameForUid(Binder.getCallingUid());
            // getNameForUid returns null for an unknown UID, which is treated as not instant.
            if (callingPackage != null) {
                return context.getPackageManager().isInstantApp(callingPackage);
            }
            return false;
        }
    }
}
