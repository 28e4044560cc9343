/*
 * Checks three server calls against the replacement server. The /infos answer sets Config.iso and
 * moves the messaging subscription from the country topic to the language topic. An unknown track
 * id leaves a Song unchanged, byte for byte. The artist search returns each artist's medium
 * picture URL. The blocking call runs on its own thread while the test idles the main looper.
 */
package com.evrenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.preference.PreferenceManager;

import com.evrenia.objects.ObjectSingleton;
import com.evrenia.objects.Song;
import com.evrenia.server.BeatServer;
import com.evrenia.utility.Config;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Set;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class BeatServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void infoSetsTheCountryAndMovesToTheLanguageTopic() throws Exception {
        String country = Catalogue.data().getString("country_iso");
        Screens.languageCheckEnded();
        // With the language set to "de", the expected topic is German.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Locale.Helper.Selected.Language", "de").commit();
        // The starting state is the reverse of the expected one: subscribed to the country and not
        // to German. Config.iso is also emptied, so any value found afterwards must come from the
        // answer.
        FirebaseMessaging.getInstance().subscribeToTopic(country);
        FirebaseMessaging.getInstance().unsubscribeFromTopic("German");
        Config.iso = "";
        MainApplication.getInfo();
        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        Screens.idleUntil("the /infos answer", () -> topics.contains("German"));
        assertEquals(country, Config.iso);
        assertFalse(topics.contains(country));
    }

    @Test
    public void unknownTrackLeavesTheSongAsItWas() throws Exception {
        Song song = new Song();
        song.deezer.trackid = "0";
        song.songName = "Not in the catalogue";
        byte[] before = bytes(song);
        BeatServer.getTrack(song.deezer.trackid, song, true, app);
        // The song being placed in ObjectSingleton is the sign that the answer was handled.
        Screens.idleUntil("the /track answer", () -> ObjectSingleton.getInstance().getSong() == song);
        // Comparing serialized bytes catches a change to any serializable field, without relying
        // on Song having an equals method.
        assertArrayEquals(before, bytes(song));
    }

    @Test
    public void artistCoverAnswersWithEachNamedArtistsPicture() throws Exception {
        for (JSONObject artist : Catalogue.all("artists").subList(0, 2)) {
            // getArtistCover blocks until its answer arrives, so it runs in a FutureTask on a
            // separate thread while idleUntil keeps the main looper moving.
            FutureTask<String> cover = new FutureTask<>(() -> BeatServer.getArtistCover(app, artist.getString("name")));
            new Thread(cover).start();
            Screens.idleUntil("the artist search answer", cover::isDone);
            assertEquals("https://api.deezer.com/image/artist/" + artist.getString("id") + "/medium.png", cover.get());
        }
    }

    /**
     * Writes the song with Java serialization so that two states can be compared as byte arrays.
     */
    private static byte[] bytes(Song song) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ObjectOutputStream objects = new ObjectOutputStream(out)) {
            objects.writeObject(song);
        }
        return out.toByteArray();
    }
}
