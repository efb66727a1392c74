package com.obnovex.cloudplayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import vodserver.VodServer;

/** What the tests do as the host: the server stand-in, media info for the player, and waiting on the main looper. */
public final class StandIns {

    public static final long VIDEO_MS = 60000;

    private static VodServer server;

    private StandIns() {
    }

    /** Starts the server stand-in once per test JVM and points the app at it. */
    public static synchronized VodServer server() {
        if (server == null) {
            try {
                server = new VodServer();
                server.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("cloudplayer.server", server.baseUrl());
        return server;
    }

    /** Every media URL plays for VIDEO_MS and prepares after 100 ms. */
    public static void registerMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo((int) VIDEO_MS, 100);
            }
        });
    }

    /** Runs the main looper, with short real pauses for the HTTP threads, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    /** Advances the main looper's clock (playback position, timers). */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }
}
