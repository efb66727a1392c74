// Stand-in for a DLNA/UPnP media renderer (a TV or box on the network), for tests and manual runs.
// It answers SSDP searches as unicast UDP on 127.0.0.1 (port of the system property
// cloudplayer.ssdp.port, default 1900; the loopback interface here has no MULTICAST flag), serves its
// description over HTTP on 127.0.0.1, and keeps real transport state from the SOAP actions it gets.
// It plays nothing: the position is a clock that runs while PLAYING.
package renderer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaRenderer {

    public static final String TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RC = "urn:schemas-upnp-org:service:RenderingControl:1";

    private final String friendlyName;
    private final int ssdpPort;
    private final String udn;
    private HttpServer http;
    private DatagramSocket ssdp;

    private String uri = "";
    private String metadata = "";
    private String state = "NO_MEDIA_PRESENT";
    private long positionMs;
    private long playingSince;
    private long durationMs;
    private boolean mute;
    private int volume = 50;
    private final List<String> actions = new ArrayList<>();

    public MediaRenderer(String friendlyName) {
        this(friendlyName, Integer.getInteger("cloudplayer.ssdp.port", 1900));
    }

    public MediaRenderer(String friendlyName, int ssdpPort) {
        this.friendlyName = friendlyName;
        this.ssdpPort = ssdpPort;
        this.udn = "uuid:" + UUID.nameUUIDFromBytes(friendlyName.getBytes(StandardCharsets.UTF_8));
    }

    /** java renderer.MediaRenderer [friendly name]: runs until killed. */
    public static void main(String[] args) throws Exception {
        MediaRenderer r = new MediaRenderer(args.length > 0 ? args[0] : "Test Renderer");
        r.start();
        System.out.println("renderer \"" + r.friendlyName + "\" at " + r.getLocation()
                + ", SSDP on 127.0.0.1:" + r.ssdpPort);
        Thread.currentThread().join();
    }

    public synchronized void start() throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        ssdp = new DatagramSocket(new InetSocketAddress(lo, ssdpPort));
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/", this::handle);
        http.start();
        final DatagramSocket socket = ssdp;
        Thread t = new Thread(() -> answerSearches(socket), "renderer-ssdp");
        t.setDaemon(true);
        t.start();
    }

    public synchronized void stop() {
        if (ssdp != null) {
            ssdp.close();
            http.stop(0);
            ssdp = null;
        }
    }

    public synchronized String getLocation() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/description.xml";
    }

    public synchronized String getUri() {
        return uri;
    }

    /** NO_MEDIA_PRESENT, STOPPED, PLAYING or PAUSED_PLAYBACK. */
    public synchronized String getTransportState() {
        update();
        return state;
    }

    public synchronized long getPositionMs() {
        update();
        return "PLAYING".equals(state) ? positionMs + System.currentTimeMillis() - playingSince : positionMs;
    }

    /** Names of the actions received so far, in order (e.g. "SetAVTransportURI", "Play"). */
    public synchronized List<String> getActions() {
        return new ArrayList<>(actions);
    }

    /** Length of the media; playing stops at its end. 0 (the default) = unknown, plays on. */
    public synchronized void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    private void update() {
        if ("PLAYING".equals(state) && durationMs > 0
                && positionMs + System.currentTimeMillis() - playingSince >= durationMs) {
            state = "STOPPED";
            positionMs = 0;
        }
    }

    private void answerSearches(DatagramSocket socket) {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                String req = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                Matcher st = Pattern.compile("(?im)^ST:\\s*(\\S+)").matcher(req);
                if (!req.startsWith("M-SEARCH") || !st.find() || !p.getAddress().isLoopbackAddress()) {
                    continue;
                }
                String target = st.group(1);
                if (!target.equals(TYPE) && !target.equals("ssdp:all") && !target.equals("upnp:rootdevice")) {
                    continue;
                }
                byte[] res = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + getLocation()
                        + "\r\nSERVER: Linux UPnP/1.0 renderer-stand-in/1.0\r\nST: " + target + "\r\nUSN: " + udn
                        + "::" + target + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                // The reply goes out as soon as the search arrives, and the MX header is never
                // read. A UPnP device waits a random delay of up to MX seconds before answering an
                // M-SEARCH.
                socket.send(new DatagramPacket(res, res.length, p.getSocketAddress()));
            } catch (IOException e) {
                // Closed by stop(), or one bad packet.
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        String body;
        if ("GET".equals(ex.getRequestMethod()) && path.equals("/description.xml")) {
            body = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major>"
                    + "<minor>0</minor></specVersion><device><deviceType>" + TYPE + "</deviceType><friendlyName>"
                    + esc(friendlyName) + "</friendlyName><manufacturer>stand-in</manufacturer><modelName>renderer"
                    + "</modelName><UDN>" + udn + "</UDN><serviceList>" + service(AVT, "AVTransport")
                    + service(RC, "RenderingControl") + "</serviceList></device></root>";
        } else if ("POST".equals(ex.getRequestMethod()) && path.endsWith("/control")) {
            String soapAction = String.valueOf(ex.getRequestHeaders().getFirst("SOAPACTION")).replace("\"", "");
            String action = soapAction.substring(soapAction.indexOf('#') + 1);
            String req = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String service = path.startsWith("/AVTransport") ? AVT : RC;
            try {
                body = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                        + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action
                        + "Response xmlns:u=\"" + service + "\">" + act(service, action, req) + "</u:" + action
                        + "Response></s:Body></s:Envelope>";
            } catch (Fault f) {
                code = 500;
                body = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                        + "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                        + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + f.code + "</errorCode>"
                        + "<errorDescription>" + esc(f.getMessage()) + "</errorDescription></UPnPError></detail>"
                        + "</s:Fault></s:Body></s:Envelope>";
            }
        } else {
            // The SCPDURL and eventSubURL paths that service() advertises in the description also
            // end here as 404. A UPnP device serves each service description at its SCPDURL and
            // accepts SUBSCRIBE requests at its eventSubURL.
            code = 404;
            body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String service(String type, String name) {
        return "<service><serviceType>" + type + "</serviceType><serviceId>urn:upnp-org:serviceId:" + name
                + "</serviceId><SCPDURL>/" + name + "/scpd.xml</SCPDURL><controlURL>/" + name
                + "/control</controlURL><eventSubURL>/" + name + "/event</eventSubURL></service>";
    }

    /** Applies one action and returns its output arguments as XML. */
    private synchronized String act(String service, String action, String req) throws Fault {
        actions.add(action);
        update();
        boolean avt = service.equals(AVT);
        if (avt && action.equals("SetAVTransportURI")) {
            uri = arg(req, "CurrentURI");
            metadata = arg(req, "CurrentURIMetaData");
            state = "STOPPED";
            positionMs = 0;
            return "";
        }
        if (avt && action.equals("GetTransportInfo")) {
            return out("CurrentTransportState", state) + out("CurrentTransportStatus", "OK") + out("CurrentSpeed", "1");
        }
        if (avt && action.equals("GetPositionInfo")) {
            String rel = time(getPositionMs());
            return out("Track", uri.isEmpty() ? "0" : "1") + out("TrackDuration", time(durationMs))
                    + out("TrackMetaData", metadata) + out("TrackURI", uri) + out("RelTime", rel) + out("AbsTime", rel)
                    + out("RelCount", "2147483647") + out("AbsCount", "2147483647");
        }
        if (avt && (action.equals("Play") || action.equals("Pause") || action.equals("Stop") || action.equals("Seek"))) {
            if (uri.isEmpty() && action.equals("Stop")) {
                // nothing loaded, nothing to stop: a renderer newly picked for a recast is told to stop first
                return "";
            }
            if (uri.isEmpty()) {
                throw new Fault(701, "Transition not available");
            }
            long now = System.currentTimeMillis();
            long pos = getPositionMs();
            if (action.equals("Play")) {
                if (!state.equals("PLAYING")) {
                    positionMs = pos;
                    playingSince = now;
                    state = "PLAYING";
                }
            } else if (action.equals("Pause")) {
                if (!state.equals("PLAYING")) {
                    throw new Fault(701, "Transition not available");
                }
                positionMs = pos;
                state = "PAUSED_PLAYBACK";
            } else if (action.equals("Stop")) {
                positionMs = 0;
                state = "STOPPED";
            } else {
                Matcher m = Pattern.compile("^(\\d+):([0-5]\\d):([0-5]\\d)(\\.\\d+)?$").matcher(arg(req, "Target").trim());
                String unit = arg(req, "Unit");
                if (!unit.equals("REL_TIME") && !unit.equals("ABS_TIME") || !m.find()) {
                    throw new Fault(711, "Illegal seek target");
                }
                positionMs = (Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                        + Long.parseLong(m.group(3))) * 1000;
                playingSince = now;
            }
            return "";
        }
        if (!avt && action.equals("SetMute")) {
            String m = arg(req, "DesiredMute").trim();
            mute = m.equals("1") || m.equalsIgnoreCase("true");
            return "";
        }
        if (!avt && action.equals("GetMute")) {
            return out("CurrentMute", mute ? "1" : "0");
        }
        if (!avt && action.equals("SetVolume")) {
            try {
                int v = Integer.parseInt(arg(req, "DesiredVolume").trim());
                if (v < 0 || v > 100) {
                    throw new NumberFormatException();
                }
                volume = v;
            } catch (NumberFormatException e) {
                throw new Fault(402, "Invalid Args");
            }
            return "";
        }
        if (!avt && action.equals("GetVolume")) {
            return out("CurrentVolume", String.valueOf(volume));
        }
        throw new Fault(401, "Invalid Action");
    }

    private static String arg(String req, String name) {
        Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>([^<]*)</" + name + ">").matcher(req);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&") : "";
    }

    private static String out(String name, String value) {
        return "<" + name + ">" + esc(value) + "</" + name + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String time(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static class Fault extends Exception {
        final int code;

        Fault(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
