package com.evrenia;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.evrenia.music.MusicService;

import host.CatalogueServer;
import host.MediaStoreStub;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowView;

/**
 * The application Robolectric creates for tests and the start command (it picks the Test-prefixed
 * class of the manifest's application). It sets up what a device has and Robolectric lacks: the
 * replacement servers, the device's media store, the manifest's content providers created before
 * Application.onCreate, the player service answering the app's binding, and view animations run
 * as on a device (Robolectric's own runner spins on Home's endlessly repeating animation).
 */
public class TestMainApplication extends MainApplication {
    public MusicService musicService;

    @Override
    public void onCreate() {
        ShadowView.setUseRealViewAnimations(true);
        CatalogueServer.ensureStarted();
        MediaStoreStub.install();
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        musicService = Robolectric.setupService(MusicService.class);
        ComponentName name = new ComponentName(this, MusicService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(name, musicService.onBind(new Intent().setComponent(name)));
        shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false);
    }
}
