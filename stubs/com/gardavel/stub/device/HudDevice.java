/*
 * Stand-in for the head-up display (HUD) device that the phone reaches over the HUD's Wi-Fi
 * (the device itself can't be had). A UDP responder on 127.0.0.1:2422 speaking the project's own
 * frame format (UdpCmdFactory), and an FTP server on 127.0.0.1:2121 (Apache FtpServer) over a
 * folder that plays the device's storage.
 */
package com.gardavel.stub.device;

import com.gardavel.udp.UdpCmdFactory;
import com.gardavel.udp.utill.DataConverter;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerConfigurationException;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * What the device does: it ACKs every command (cmd 1001, isComplete 0) a little after it arrives,
 * as the phone registers its callback only after sending; a music (3) or update package (4)
 * message is ACKed with 0 only when it reports success and the file is in its folder. The
 * dash-camera commands 8, 9, 12, 14 and 16 are answered, after a short delay, with 10, 11, 13, 15
 * and 17. The FTP user is ftp_user with the password string the phone sends; files leave the
 * device at 2 MB a second, as over its Wi-Fi. The storage holds
 * sdcard/gardavel/music, sdcard/gardavel/updateZip and udisk/CARDV/MOVIE (clips named
 * yyyy_MMdd_HHmmss_N.MOV) with its locked clips in RO.
 */
public class HudDevice {

    public static final String HOST = "127.0.0.1";
    public static final int UDP_PORT = 2422;
    public static final int FTP_PORT = 2121;
    public static final String MUSIC = "sdcard/gardavel/music";
    public static final String UPDATE_ZIP = "sdcard/gardavel/updateZip";
    public static final String MOVIE = "udisk/CARDV/MOVIE";
    static final long ACK_DELAY = 100;
    static final long REPLY_DELAY = 1000;
    public static final int DOWNLOAD_RATE = 2 << 20;

    private final File root;
    private final DatagramSocket socket;
    private final FtpServer ftp;
    private final ScheduledExecutorService sender = Executors.newSingleThreadScheduledExecutor();
    private final Map<SocketAddress, Integer> lastSeq = new HashMap<SocketAddress, Integer>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private int seq;
    private boolean connected;
    private boolean recording;
    private int segmentMinutes = 3;

    /** Starts the device over root (made and filled with its folders when missing). */
    public static HudDevice start(File root) throws IOException {
        return new HudDevice(root);
    }

    private HudDevice(File root) throws IOException {
        this.root = root;
        new File(root, MUSIC).mkdirs();
        new File(root, UPDATE_ZIP).mkdirs();
        File ro = new File(root, MOVIE + "/RO");
        if (ro.mkdirs()) {
            long now = System.currentTimeMillis();
            for (int i = 1; i <= 3; i++) {
                writeClip(new File(root, MOVIE), now - i * 180000L, i);
            }
            writeClip(ro, now - 3600000L, 1);
        }
        socket = new DatagramSocket(new InetSocketAddress(HOST, UDP_PORT));
        try {
            ftp = ftpServer(root);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        Thread receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                receive();
            }
        }, "HudDevice-udp");
        receiver.start();
    }

    /** Each command received so far, as "cmd data". */
    public List<String> received() {
        return received;
    }

    public void stop() {
        socket.close();
        sender.shutdownNow();
        ftp.stop();
    }

    private static FtpServer ftpServer(File root) throws IOException {
        try {
            FtpServerFactory factory = new FtpServerFactory();
            ListenerFactory listener = new ListenerFactory();
            listener.setServerAddress(HOST);
            listener.setPort(FTP_PORT);
            factory.addListener("default", listener.createListener());
            UserManager users = new PropertiesUserManagerFactory().createUserManager();
            BaseUser user = new BaseUser();
            user.setName("ftp_user");
            user.setPassword("<FTP_PASSWORD>");
            user.setHomeDirectory(root.getAbsolutePath());
            // files come from the HUD at the pace of its Wi-Fi (DOWNLOAD_RATE bytes a second)
            user.setAuthorities(Arrays.<Authority>asList(new WritePermission(), new TransferRatePermission(DOWNLOAD_RATE, 0)));
            users.save(user);
            factory.setUserManager(users);
            FtpServer server = factory.createServer();
            server.start();
            return server;
        } catch (FtpException | FtpServerConfigurationException e) {
            throw new IOException(e);
        }
    }

    private static void writeClip(File dir, long time, int n) throws IOException {
        String name = new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date(time)) + "_" + n + ".MOV";
        OutputStream out = new FileOutputStream(new File(dir, name));
        try {
            out.write(new byte[64 * 1024]);
        } finally {
            out.close();
        }
    }

    private void receive() {
        byte[] buf = new byte[64 * 1024];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                byte[] data = UdpCmdFactory.parseMessage(buf, packet.getLength());
                int phoneSeq = DataConverter.getInt(buf, UdpCmdFactory.SEQ_POS);
                SocketAddress phone = packet.getSocketAddress();
                // the phone sends each frame three times with one seq
                if (data == null || Integer.valueOf(phoneSeq).equals(lastSeq.put(phone, phoneSeq))) {
                    continue;
                }
                JSONObject o = new JSONArray(new String(data, StandardCharsets.UTF_8)).getJSONObject(0);
                handle(phone, phoneSeq, o.getInt("cmd"), o.getString("data"));
            } catch (IOException e) {
                // closed by stop()
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handle(SocketAddress phone, int phoneSeq, int cmd, String data) throws JSONException {
        if (cmd == 1001) {
            return;
        }
        received.add(cmd + " " + data);
        System.out.println("HUD device: cmd " + cmd + " " + data);
        JSONObject ack = new JSONObject();
        ack.put("seq", String.valueOf(phoneSeq));
        ack.put("isComplete", cmd == 3 || cmd == 4 ? stored(cmd, new JSONObject(data)) : 0);
        send(phone, 1001, ack.toString(), ACK_DELAY);
        String reply = dvrReply(cmd, data);
        if (reply != null) {
            // 8 and 9 are answered with 10 and 11, 12, 14 and 16 with the next value
            send(phone, cmd < 12 ? cmd + 2 : cmd + 1, reply, REPLY_DELAY);
        }
    }

    /** 0 when a music or update package message tells of a file that is in its folder. */
    private int stored(int cmd, JSONObject file) throws JSONException {
        File stored = new File(root, (cmd == 3 ? MUSIC : UPDATE_ZIP) + "/" + file.getString("name"));
        return file.getInt("status") == 0 && stored.isFile() ? 0 : 1;
    }

    private String dvrReply(int cmd, String data) throws JSONException {
        switch (cmd) {
        case 8:
            connected = true;
            JSONObject state = new JSONObject();
            state.put("retCode", "0");
            state.put("isVideoTap", recording);
            state.put("videoTapTime", segmentMinutes);
            return state.toString();
        case 9:
            connected = false;
            return "0";
        case 12:
            recording = "1".equals(data);
            return recording ? "2" : "4";
        case 14:
            if (connected) {
                return "6";
            }
            for (File dir : new File[] { new File(root, MOVIE), new File(root, MOVIE + "/RO") }) {
                for (File clip : dir.listFiles()) {
                    if (clip.isFile()) {
                        clip.delete();
                    }
                }
            }
            return "0";
        case 16:
            segmentMinutes = Integer.parseInt(data);
            return "0";
        default:
            return null;
        }
    }

    private void send(final SocketAddress phone, int cmd, String data, long delay) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("cmd", cmd);
        o.put("data", data);
        final byte[] frame = UdpCmdFactory.makdMessage((byte) 1, seq++, new byte[16],
                new JSONArray().put(o).toString().getBytes(StandardCharsets.UTF_8));
        sender.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    socket.send(new DatagramPacket(frame, frame.length, phone));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    /** Runs the device over the folder named by the first argument (default ./hud-device) until killed. */
    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : "hud-device");
        start(root);
        System.out.println("HUD device: UDP " + HOST + ":" + UDP_PORT + ", FTP " + HOST + ":" + FTP_PORT
                + " over " + root.getAbsolutePath());
    }
}
