// Replacement for the Cling UPnP library (org.fourthline.cling): the control point. It searches for
// media renderers with SSDP, reads each one's description into the Registry, and sends SOAP actions.
// It talks to this machine only: the search goes as unicast UDP to 127.0.0.1 on the port of the system
// property cloudplayer.ssdp.port (default 1900), because the loopback interface here has no MULTICAST
// flag, and descriptions and control URLs that are not on a loopback address are ignored.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.registry.Registry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cling's ControlPoint is an interface whose execute takes an ActionCallback and returns at once,
 * with the outcome delivered to the callback; this stub is a class whose execute blocks and
 * returns the output arguments as a map.
 */
public class ControlPoint {

    public static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final long SEARCH_PERIOD = 5000;
    private static final long SEARCH_WINDOW = 1000;
    // A device missing from this many searches in a row has gone (Cling lets its max-age expire).
    private static final int MAX_MISSES = 2;

    private final Registry registry;
    private final Map<String, Integer> misses = new HashMap<>();
    private volatile boolean running;
    // search() asked while a round was under way: the next round starts at once.
    private boolean searchAgain;
    private DatagramSocket socket;
    private Thread thread;

    public ControlPoint(Registry registry) {
        this.registry = registry;
    }

    /** Searches now, then again every few seconds until shutdown(). */
    public synchronized void search() {
        if (thread == null) {
            running = true;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    searchLoop();
                }
            }, "ssdp-search");
            thread.setDaemon(true);
            thread.start();
        } else {
            searchAgain = true;
            notifyAll();
        }
    }

    public synchronized void shutdown() {
        running = false;
        notifyAll();
        if (socket != null) {
            socket.close();
        }
    }

    private void searchLoop() {
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            synchronized (this) {
                if (!running) {
                    return;
                }
                socket = s;
            }
            s.setSoTimeout(200);
            while (running) {
                // Cling's search() with no argument looks for every device type; this stub only
                // ever asks for media renderers, so other devices are never found.
                byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: 127.0.0.1\r\nMAN: \"ssdp:discover\"\r\n"
                        + "MX: 1\r\nST: " + MEDIA_RENDERER + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                try {
                    s.send(new DatagramPacket(request, request.length, InetAddress.getLoopbackAddress(),
                            Integer.getInteger("cloudplayer.ssdp.port", 1900)));
                } catch (IOException e) {
                    // Nothing listens; try again next round.
                }
                Set<String> seen = new HashSet<>();
                long end = System.currentTimeMillis() + SEARCH_WINDOW;
                while (running && System.currentTimeMillis() < end) {
                    DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
                    try {
                        s.receive(packet);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    onResponse(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8), seen);
                }
                for (Device device : registry.getDevices()) {
                    String udn = device.getUdn();
                    int n = seen.contains(udn) ? 0 : misses.getOrDefault(udn, 0) + 1;
                    misses.put(udn, n);
                    if (n >= MAX_MISSES) {
                        registry.removeDevice(device);
                    }
                }
                synchronized (this) {
                    if (running && !searchAgain) {
                        wait(SEARCH_PERIOD);
                    }
                    searchAgain = false;
                }
            }
        } catch (IOException | InterruptedException e) {
            // Closed by shutdown().
        }
    }

    private void onResponse(String response, Set<String> seen) {
        if (!response.startsWith("HTTP/1.1 200")) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        for (String line : response.split("\r\n")) {
            int i = line.indexOf(':');
            if (i > 0) {
                headers.put(line.substring(0, i).trim().toUpperCase(), line.substring(i + 1).trim());
            }
        }
        String usn = headers.get("USN");
        String location = headers.get("LOCATION");
        if (usn == null || location == null || !MEDIA_RENDERER.equals(headers.get("ST"))) {
            return;
        }
        String udn = usn.split("::")[0];
        seen.add(udn);
        if (registry.getDevice(udn) == null) {
            try {
                Device device = readDescription(udn, new URL(location));
                if (device != null) {
                    registry.addDevice(device);
                }
            } catch (IOException e) {
                // Unreadable description: tried again on the next answer.
            }
        }
    }

    private Device readDescription(String udn, URL location) throws IOException {
        if (!isLocal(location)) {
            return null;
        }
        HttpURLConnection c = (HttpURLConnection) location.openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(3000);
        String xml = read(c.getInputStream());
        String base = text(xml, "URLBase");
        URL baseUrl = base != null ? new URL(base.trim()) : location;
        Map<String, URL> controlUrls = new HashMap<>();
        Matcher m = Pattern.compile("<service>(.*?)</service>", Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            String type = text(m.group(1), "serviceType");
            String control = text(m.group(1), "controlURL");
            if (type != null && control != null) {
                URL url = new URL(baseUrl, control.trim());
                if (isLocal(url)) {
                    controlUrls.put(type.trim(), url);
                }
            }
        }
        String name = text(xml, "friendlyName");
        if (name == null || controlUrls.isEmpty()) {
            return null;
        }
        return new Device(udn, new DeviceDetails(name.trim()), controlUrls);
    }

    /**
     * Sends one SOAP action to the device and returns its output arguments. Blocks: call it off the
     * main thread. args are name/value pairs in the order the action declares them.
     */
    public Map<String, String> execute(Device device, String serviceType, String action, String... args)
            throws ActionException {
        URL url = device.getControlURL(serviceType);
        if (url == null) {
            throw new ActionException(401, "No service " + serviceType);
        }
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:")
                .append(action).append(" xmlns:u=\"").append(serviceType).append("\">");
        for (int i = 0; i + 1 < args.length; i += 2) {
            body.append('<').append(args[i]).append('>').append(escape(args[i + 1]))
                    .append("</").append(args[i]).append('>');
        }
        body.append("</u:").append(action).append("></s:Body></s:Envelope>");
        try {
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(5000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            c.setRequestProperty("SOAPACTION", "\"" + serviceType + "#" + action + "\"");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            String xml = in == null ? "" : read(in);
            if (code != 200) {
                String error = tag(xml, "errorCode");
                String desc = text(xml, "errorDescription");
                throw new ActionException(error != null ? Integer.parseInt(error.trim()) : code,
                        action + ": " + (desc != null ? desc : "HTTP " + code));
            }
            Map<String, String> result = new LinkedHashMap<>();
            String response = tag(xml, action + "Response");
            if (response != null) {
                Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(response);
                while (m.find()) {
                    result.put(m.group(1), unescape(m.group(2)));
                }
            }
            return result;
        } catch (IOException | NumberFormatException e) {
            throw new ActionException(-1, action + ": " + e);
        }
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    /** The content of the first element with this name (any namespace prefix), or null. */
    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<(?:[\\w-]+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:[\\w-]+:)?" + name + ">",
                Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static String text(String xml, String name) {
        String s = tag(xml, name);
        return s == null ? null : unescape(s);
    }

    private static boolean isLocal(URL url) throws IOException {
        return InetAddress.getByName(url.getHost()).isLoopbackAddress();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try (InputStream stream = in) {
            while ((n = stream.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return out.toString("UTF-8");
    }
}
