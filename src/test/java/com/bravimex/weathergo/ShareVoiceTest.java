/*
 * Checks the share and voice buttons on DetailActivityMain's city cards. Share opens a chooser
 * around a SEND intent carrying the shown city's weather as text. The voice button toggles a
 * stored preference and plays a sound chosen by the weather condition through the activity's
 * AudioPlayer. The voice tests read the private audioPlayer field and its resId through
 * ReflectionHelpers, and drive pause, resume and destroy with ActivityController to see when
 * playback stops, starts again and ends with the player released.
 */
package com.bravimex.weathergo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bravimex.weathergo.prefs.TemperatureFormatter;
import com.bravimex.weathergo.ui.audio.AudioPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Share and voice buttons of the main screen's card. */
@RunWith(RobolectricTestRunner.class)
public class ShareVoiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String shared(DetailActivityMain main) {
        // currentPosition selects the card on screen, so the text is that city's. Each call
        // removes one started activity from the queue.
        main.cityViewHolders.get(main.currentPosition).shareButton.performClick();
        Intent chooser = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The SEND intent travels inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareOffersWeatherTextOfShownCity() {
        StandIn.useWeatherServer();
        StandIn.addCity("tokyo");
        StandIn.addCity("berlin");
        DetailActivityMain main = Robolectric.buildActivity(DetailActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // With two cities the screen opens on Berlin, whose condition and temperature are not
        // fixed, so only the shape is matched: "Berlin: ", a condition without commas, ", ", an
        // optional minus, digits and "°C".
        assertTrue(shared(main), shared(main).matches("Berlin: [^,]+, -?\\d+°C"));

        main.viewPager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Tokyo's weather is fixed, so its text is matched whole.
        assertEquals("Tokyo: Sunny, 11°C", shared(main));
    }

    @Test
    public void voiceButtonPlaysConditionSoundAndKeepsItsState() {
        // The host's MediaPlayer plays any sound for a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        StandIn.useWeatherServer();
        StandIn.addCity("tokyo");
        ActivityController<DetailActivityMain> controller = Robolectric.buildActivity(DetailActivityMain.class).setup();
        DetailActivityMain main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        WeatherCardHolder card = main.cityViewHolders.get(main.currentPosition);
        AudioPlayer player = ReflectionHelpers.getField(main, "audioPlayer");

        // One tap selects the button, stores voice as enabled and starts the sunny sound for
        // Tokyo's condition.
        card.voiceButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(card.voiceButton.isSelected());
        assertTrue(TemperatureFormatter.isVoiceEnabled(app));
        assertTrue(player.isPlaying());
        assertEquals(R.raw.weather_sound_sunny, (int) ReflectionHelpers.getField(player, "resId"));
        // Pausing the activity stops playback.
        controller.pause();
        assertFalse(player.isPlaying());
        controller.resume();

        DetailActivityMain reopened = Robolectric.buildActivity(DetailActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A second screen reads the stored setting and opens with its voice button selected.
        assertTrue(reopened.cityViewHolders.get(reopened.currentPosition).voiceButton.isSelected());

        card.voiceButton.performClick();
        assertFalse(card.voiceButton.isSelected());
        assertFalse(TemperatureFormatter.isVoiceEnabled(app));
        controller.pause().stop().destroy();
        // Destroying the activity releases the player.
        assertTrue(player.isReleased());
    }

    @Test
    public void withVoiceOnTheShownPageSpeaksUntilPaused() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        StandIn.useWeatherServer();
        StandIn.addCity("tokyo");
        StandIn.addCity("hangzhou");
        // Voice is on before launch, so playback starts without a tap. The screen opens on
        // Hangzhou, the last added, with the rain sound.
        TemperatureFormatter.setVoiceEnabled(app, true);

        ActivityController<DetailActivityMain> controller = Robolectric.buildActivity(DetailActivityMain.class).setup();
        DetailActivityMain main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        AudioPlayer player = ReflectionHelpers.getField(main, "audioPlayer");
        assertTrue(player.isPlaying());
        assertEquals(R.raw.weather_sound_rain, (int) ReflectionHelpers.getField(player, "resId"));
        controller.pause();
        assertFalse(player.isPlaying());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());

        // Moving to Tokyo's page switches to the sunny sound and keeps playing.
        main.viewPager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertEquals(R.raw.weather_sound_sunny, (int) ReflectionHelpers.getField(player, "resId"));

        TemperatureFormatter.setVoiceEnabled(app, false);
        // With voice turned off in the preference, resume does not start playback again.
        controller.pause().resume();
        assertFalse(player.isPlaying());
    }
}
