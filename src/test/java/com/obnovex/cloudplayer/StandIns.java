package com.obnovex.cloudplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnovex.cloudplayer.corelibrary.TKVd;
import com.obnovex.cloudplayer.corelibrary.activity.TKCheckParamsActivity;
import com.obnovex.cloudplayer.corelibrary.activity.TKCloudPlayerActivity;
import com.obnovex.cloudplayer.corelibrary.entity.PlayerConfigEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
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

    /** The launcher's extras for screen; the id check passes them on to the player it opens. */
    private static Intent launch(Class<?> screen, String playerId, String key, String id, String userId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("companyId", "YOUR_COMPANY_ID")
                .putExtra("playerId", playerId).putExtra(key, id).putExtra("userId", userId).putExtra("nickName", "Tester");
    }

    /** Runs the real id check with the launcher's extras and returns the intent of the screen it opens. */
    public static Intent idCheck(String playerId, String key, String id, String userId) {
        TKCheckParamsActivity checker = Robolectric.buildActivity(TKCheckParamsActivity.class,
                launch(TKCheckParamsActivity.class, playerId, key, id, userId)).setup().get();
        waitFor(checker::isFinishing);
        return shadowOf(checker).getNextStartedActivity();
    }

    /** Runs the real id check for package 28 and starts the playlist screen it opens, until its first video prepares. */
    public static ActivityController<TKCloudPlayerActivity> playlist(String playerId, String userId) {
        ActivityController<TKCloudPlayerActivity> controller =
                Robolectric.buildActivity(TKCloudPlayerActivity.class, idCheck(playerId, "packageId", "28", userId)).setup();
        waitFor(() -> controller.get().tkvdStd.state == TKVd.STATE_PREPARING);
        return controller;
    }

    /** The intent the id check sends to screen: the launcher's extras and the player's settings from the stand-in's data. */
    public static Intent checked(Class<?> screen, String playerId, String key, String id, String userId) {
        try {
            String companies = Files.readString(Paths.get("stubs/vodserver/data/companies.json")).replace("{base}", server().baseUrl());
            JsonElement config = JsonParser.parseString(companies).getAsJsonObject().getAsJsonObject("YOUR_COMPANY_ID")
                    .getAsJsonObject("players").get(playerId);
            return launch(screen, playerId, key, id, userId)
                    .putExtra("playerConfig", new Gson().fromJson(config, PlayerConfigEntity.PlayerConfig.class));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends the form to the server stand-in as a POST (a GET when form is null) and returns the answer's text. */
    public static String http(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
            if (form != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What an earlier session left on the stand-in (reportEnd): the user's position (s) in the asset, of the package unless "". */
    public static void saveProgress(String userId, String assetId, String packageId, long endTime) {
        http("/vod/clientapi/playLog/reportEnd", "userId=" + userId + "&assestId=" + assetId + "&packageId=" + packageId + "&endTime=" + endTime);
    }

    /** The user's reports the stand-in kept: "playlogs" (play log) or "progress" (reportEnd). */
    public static List<JsonObject> reports(String kind, String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(http("/stub/" + kind, null)).getAsJsonArray()) {
            if (userId.equals(e.getAsJsonObject().get("userId").getAsString())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }
}
