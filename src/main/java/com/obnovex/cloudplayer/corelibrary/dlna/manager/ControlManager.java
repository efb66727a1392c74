/*
 * Controls the chosen media renderer through a singleton. Each command is a list of string arrays
 * naming a service, an action and its arguments. The commands run in order on a single daemon
 * worker thread, and the result goes to the callback on the main thread. A polling loop started by
 * initScreenCastCallback queues four status queries on the same worker. The main thread then posts
 * a ControlEvent holding only the parts that changed, and schedules the next poll a second later.
 * A round counter ends older loops. The cast state and the mute flag are only stored here, for
 * callers to set and read.
 */
package com.obnovex.cloudplayer.corelibrary.dlna.manager;

import android.os.Handler;
import android.os.Looper;

import com.obnovex.cloudplayer.corelibrary.dlna.callback.ControlCallback;
import com.obnovex.cloudplayer.corelibrary.dlna.entity.AVTransportInfo;
import com.obnovex.cloudplayer.corelibrary.dlna.entity.RenderingControlInfo;
import com.obnovex.cloudplayer.corelibrary.dlna.event.ControlEvent;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.item.Item;
import org.greenrobot.eventbus.EventBus;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends AVTransport / RenderingControl actions to the chosen renderer, one at a time on a worker
 * thread, and reports each result on the main thread. State and mute flag are kept for the player.
 */
public class ControlManager {

    public enum CastState {
        TRANSITIONING, PLAYING, PAUSED, STOPED
    }

    /**
     * UPnP service types; every action array starts with one of them.
     */
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
    /**
     * Delay in milliseconds between reporting one poll result and starting the next poll.
     */
    private static final long POLL_PERIOD = 1000;

    private static ControlManager INSTANCE;

    /**
     * A single thread runs commands and poll queries strictly one after another, so a queued Play
     * never overtakes its SetAVTransportURI. Daemon, so it does not keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "dlna-control");
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * This class never changes it itself; callers update it through setState.
     */
    private CastState state = CastState.STOPED;
    private boolean isMute = false;
    // Changed by init/unInitScreenCastCallback, so a poll of an earlier round stops itself.
    private int pollRound;
    /**
     * The values posted most recently; report compares new answers with these. They are null until
     * the first answer after initScreenCastCallback.
     */
    private String lastState;
    private String lastPosition;
    private RenderingControlInfo lastRc;

    public static synchronized ControlManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ControlManager();
        }
        return INSTANCE;
    }

    public CastState getState() {
        return state;
    }

    public void setState(CastState state) {
        this.state = state;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    /** Sets the URI with its DIDL-Lite metadata, then plays. A RemoteItem is such an item too. */
    public void newPlayCast(Item item, ControlCallback callback) {
        String title = item.getTitle();
        String url = item.getUrl();
        // The title and URL are escaped before going into the XML. String.valueOf turns a null
        // title into the text "null".
        String metadata = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"1\" parentID=\"0\" restricted=\"1\"><dc:title>" + ControlPoint.escape(String.valueOf(title))
                + "</dc:title><upnp:class>object.item.videoItem</upnp:class><res protocolInfo=\"http-get:*:video/*:*\">"
                + ControlPoint.escape(url) + "</res></item></DIDL-Lite>";
        // Two actions in one send. Play runs only if SetAVTransportURI did not throw
        // ActionException, and the callback fires once for the pair.
        send(callback, new String[]{AV_TRANSPORT, "SetAVTransportURI", "InstanceID", "0", "CurrentURI", url,
                "CurrentURIMetaData", metadata}, new String[]{AV_TRANSPORT, "Play", "InstanceID", "0", "Speed", "1"});
    }

    public void playCast(ControlCallback callback) {
        send(callback, new String[]{AV_TRANSPORT, "Play", "InstanceID", "0", "Speed", "1"});
    }

    public void pauseCast(ControlCallback callback) {
        send(callback, new String[]{AV_TRANSPORT, "Pause", "InstanceID", "0"});
    }

    public void stopCast(ControlCallback callback) {
        send(callback, new String[]{AV_TRANSPORT, "Stop", "InstanceID", "0"});
    }

    /** timeStr is the target as "H+:MM:SS". */
    public void seekCast(String timeStr, ControlCallback callback) {
        // REL_TIME is a position within the current track: for example, "0:01:30" targets 90
        // seconds.
        send(callback, new String[]{AV_TRANSPORT, "Seek", "InstanceID", "0", "Unit", "REL_TIME", "Target", timeStr});
    }

    public void muteCast(boolean mute, ControlCallback callback) {
        send(callback, new String[]{RENDERING_CONTROL, "SetMute", "InstanceID", "0", "Channel", "Master",
                "DesiredMute", mute ? "1" : "0"});
    }

    public void setVolumeCast(int volume, ControlCallback callback) {
        send(callback, new String[]{RENDERING_CONTROL, "SetVolume", "InstanceID", "0", "Channel", "Master",
                "DesiredVolume", String.valueOf(volume)});
    }

    /**
     * Starts posting ControlEvent with the renderer's state, position, mute and volume whenever they
     * change. The renderer is asked once a second (in place of Cling's GENA event subscription).
     */
    public void initScreenCastCallback() {
        // Incrementing the round makes any loop still running stop at its next check. Clearing the
        // last values means the first answer of this round is compared with nothing.
        final int round = ++pollRound;
        lastState = null;
        lastPosition = null;
        lastRc = null;
        poll(round);
    }

    public void unInitScreenCastCallback() {
        // Only increments the round. A query already running still finishes, but its main-thread
        // step sees the newer round, posts nothing and schedules no further poll.
        pollRound++;
    }

    /** Each action is {service type, action name, argument name, value, ...}; they run in order. */
    private void send(final ControlCallback callback, final String[]... actions) {
        // The control point and device are read on the caller's thread when the call is made, so
        // changing the device later does not redirect an action that is already queued.
        final ControlPoint controlPoint = ClingManager.getInstance().getControlPoint();
        final Device device = DeviceManager.getInstance().getCurrClingDevice().getDevice();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first ActionException skips the remaining actions and reports onError
                    // instead of onSuccess.
                    for (String[] action : actions) {
                        execute(controlPoint, device, action);
                    }
                    handler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } catch (final ActionException e) {
                    handler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.getErrorCode(), e.getMessage());
                        }
                    });
                }
            }
        });
    }

    private static Map<String, String> execute(ControlPoint controlPoint, Device device, String... action)
            throws ActionException {
        // Drops the service type and the action name. For example, {AV_TRANSPORT, "Pause",
        // "InstanceID", "0"} leaves the name/value pairs {"InstanceID", "0"}.
        String[] args = new String[action.length - 2];
        System.arraycopy(action, 2, args, 0, args.length);
        return controlPoint.execute(device, action[0], action[1], args);
    }

    private void poll(final int round) {
        final ControlPoint controlPoint = ClingManager.getInstance().getControlPoint();
        // Stopped with the player (stopClingService): the polling ends.
        if (round != pollRound || controlPoint == null) {
            return;
        }
        final Device device = DeviceManager.getInstance().getCurrClingDevice().getDevice();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AVTransportInfo avt = null;
                RenderingControlInfo rc = null;
                try {
                    // A failure in either transport query leaves both results null. A later
                    // failure in a RenderingControl query keeps the already built avt, and only rc
                    // stays null.
                    Map<String, String> transport = execute(controlPoint, device, AV_TRANSPORT, "GetTransportInfo",
                            "InstanceID", "0");
                    Map<String, String> position = execute(controlPoint, device, AV_TRANSPORT, "GetPositionInfo",
                            "InstanceID", "0");
                    avt = new AVTransportInfo(transport.get("CurrentTransportState"), position.get("RelTime"));
                    Map<String, String> mute = execute(controlPoint, device, RENDERING_CONTROL, "GetMute",
                            "InstanceID", "0", "Channel", "Master");
                    Map<String, String> volume = execute(controlPoint, device, RENDERING_CONTROL, "GetVolume",
                            "InstanceID", "0", "Channel", "Master");
                    String m = mute.get("CurrentMute");
                    // Mute counts as on for "1" or for "true" in any letter case. The volume text
                    // is trimmed; a missing volume becomes "null", fails the parse, and the catch
                    // below handles it.
                    rc = new RenderingControlInfo("1".equals(m) || "true".equalsIgnoreCase(m),
                            Integer.parseInt(String.valueOf(volume.get("CurrentVolume")).trim()));
                } catch (ActionException | NumberFormatException e) {
                    // Not answered this time; asked again next round.
                }
                final AVTransportInfo avtInfo = avt;
                final RenderingControlInfo rcInfo = rc;
                handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, because the round may have changed
                        // while the queries ran.
                        if (round != pollRound) {
                            return;
                        }
                        report(avtInfo, rcInfo);
                        // The next poll is scheduled only after this one is reported, so polls
                        // never overlap, and a failed poll still keeps the loop going. The real
                        // period is one second plus the query time.
                        handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                poll(round);
                            }
                        }, POLL_PERIOD);
                    }
                });
            }
        });
    }

    private static Handler handler() {
        return new Handler(Looper.getMainLooper());
    }

    private void report(AVTransportInfo avt, RenderingControlInfo rc) {
        // The transport part is dropped when both its state and its position equal the last ones.
        // For example, PLAYING at 00:00:05 followed by PLAYING at 00:00:06 posts, and a second
        // 00:00:06 does not.
        if (avt != null && Objects.equals(avt.getState(), lastState) && Objects.equals(avt.getTimePosition(), lastPosition)) {
            avt = null;
        } else if (avt != null) {
            lastState = avt.getState();
            lastPosition = avt.getTimePosition();
        }
        // The rendering part is dropped only when both mute and volume match; the first sample
        // after lastRc was cleared always passes.
        if (rc != null && lastRc != null && rc.isMute() == lastRc.isMute() && rc.getVolume() == lastRc.getVolume()) {
            rc = null;
        } else if (rc != null) {
            lastRc = rc;
        }
        // An event goes out only if at least one part changed, and the unchanged part is null in
        // it.
        if (avt != null || rc != null) {
            EventBus.getDefault().post(new ControlEvent(avt, rc));
        }
    }
}
