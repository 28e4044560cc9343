package com.evrenia;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import host.CatalogueServer;
import host.MediaStoreStub;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowView;

/**
 * The application Robolectric creates for tests and the start command (it picks the Test-prefixed
 * class of the manifest's application). It sets up what a device has before the app starts: the
 * replacement servers, the device's media store, and the content providers of the manifest, which
 * Android creates before Application.onCreate (Robolectric does not). View animations run as on a
 * device (Robolectric's own runner spins on Home's endlessly repeating animation).
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        ShadowView.setUseRealViewAnimations(true);
        CatalogueServer.ensureStarted();
        MediaStoreStub.install();
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class), provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
