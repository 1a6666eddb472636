/*
 * Stand-in for the video player of the native SDK behind com.ndk.api.NetCore (the VS* calls): one player
 * per handle with its play, audio, record and PTZ state. It reports to the object given to VSSetCallBack
 * through VPCallBack(type, arg) from worker threads: 0 connected, 1 frame tick, 3 stream mode, 4 audio on/off,
 * 5 clip end, 6 clip progress (percent). Only a loopback address (StructNetInfo bytes)
 * connects, and a camera whose privacy flag is on in the cloud stand-in sends no live stream. A snapshot is a
 * real JPEG of the current test card; a recording is a real file of frame records that VSStartPlayLocalFile
 * plays back.
 */
package com.ndk.api;

import android.opengl.GLES20;

import com.ndk.api.cloud.Cloud;
import com.ndk.api.cloud.CloudDevice;
import com.ndk.api.cloud.CloudXml;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Simulates each player handle in memory rather than through a network or a decoder. The setters
 * fill a Player under its own lock. Each start call stops the old session and then begin starts a
 * daemon thread. For a loopback domain, or a local file, that thread waits one 200 ms tick,
 * reports 0 and 3, and then ticks frames until the frame count or a stop. begin and stop both bump
 * the session number, so a stale thread sees the mismatch and quits. Pictures are drawn test
 * cards. Recordings hold only frame numbers, PTZ offsets and times, never video.
 */
final class VideoStandIn {
    static final int TICK_MS = 200;            // one frame every 200 ms
    static final int CLIP_FRAMES = 50;         // a device clip without a time range (alarm video): 10 s
    static final String REC_MAGIC = "QVSREC1";  // first field of a recording file

    private static final int MODE_REAL = 1, MODE_CLIP = 2, MODE_LOCAL = 3;
    private static final AtomicLong s_s64Next = new AtomicLong(1);
    private static final Map<Long, Player> s_mapPlayers = new ConcurrentHashMap<Long, Player>();
    private static final ExecutorService s_events = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "VideoStandIn-events");
        t.setDaemon(true);
        return t;
    });

    static final class Player {
        final long m_s64Handle;
        volatile Object m_objCallBack;
        String m_strDomain = "", m_strId = "", m_strDid = "";
        int m_s32Port, m_s32Type, m_s32Ch;
        boolean m_bNsx, m_bHardDecode;
        long m_s64NetManage, m_s64NetManageAll;
        boolean m_bConnected, m_bAudio, m_bPaused;
        int m_s32Mode, m_s32Stream, m_s32Frame, m_s32Frames, m_s32Session;
        int m_s32Pan, m_s32Tilt;
        int m_s32FishMode; // fish-eye view: 0 round, 1 panorama strip, 2 four views
        DataOutputStream m_dosRecord;

        Player(long s64Handle) {
            m_s64Handle = s64Handle;
        }
    }

    private VideoStandIn() {
    }

    static long open() {
        long s64Handle = s_s64Next.getAndIncrement();
        s_mapPlayers.put(s64Handle, new Player(s64Handle));
        return s64Handle;
    }

    static void close(long h) {
        Player p = s_mapPlayers.remove(h);
        if (p != null) {
            synchronized (p) {
                stop(p);
            }
        }
    }

    private static Player get(long h) {
        return s_mapPlayers.get(h);
    }

    static void setCallBack(long h, Object objCallBack) {
        Player p = get(h);
        if (p != null) {
            p.m_objCallBack = objCallBack;
        }
    }

    static void setNsx(long h, boolean b) {
        Player p = get(h);
        if (p != null) {
            synchronized (p) {
                p.m_bNsx = b;
            }
        }
    }

    static void setHardDecode(long h, boolean b) {
        Player p = get(h);
        if (p != null) {
            synchronized (p) {
                p.m_bHardDecode = b;
            }
        }
    }

    static void setNetManage(long h, long s64Manage, boolean bIsAll) {
        Player p = get(h);
        if (p != null) {
            synchronized (p) {
                if (bIsAll) {
                    p.m_s64NetManageAll = s64Manage;
                } else {
                    p.m_s64NetManage = s64Manage;
                }
            }
        }
    }

    /** StructNetInfo bytes: domain, port, id, name, pwd, type, did, ch. */
    static void setNetInfo(long h, byte[] byInfo, int s32Len) {
        Player p = get(h);
        if (p == null || byInfo == null) {
            return;
        }
        synchronized (p) {
            try {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(byInfo, 0, s32Len));
                p.m_strDomain = dis.readUTF();
                p.m_s32Port = dis.readInt();
                p.m_strId = dis.readUTF();
                dis.readUTF(); // name
                dis.readUTF(); // pwd
                p.m_s32Type = dis.readInt();
                p.m_strDid = dis.readUTF();
                p.m_s32Ch = dis.readInt();
            } catch (IOException e) {
                p.m_strDomain = "";
            }
        }
    }

    static boolean isLoopback(String strDomain) {
        return "127.0.0.1".equals(strDomain) || "localhost".equalsIgnoreCase(strDomain);
    }

    /** Playing = the stream has connected (frames come); false while it connects or never reaches a server. */
    static boolean isPlay(long h) {
        Player p = get(h);
        if (p == null) {
            return false;
        }
        synchronized (p) {
            return p.m_bConnected;
        }
    }

    static boolean isAudio(long h) {
        Player p = get(h);
        if (p == null) {
            return false;
        }
        synchronized (p) {
            return p.m_bAudio;
        }
    }

    static boolean isRecord(long h) {
        Player p = get(h);
        if (p == null) {
            return false;
        }
        synchronized (p) {
            return p.m_dosRecord != null;
        }
    }

    /** Live stream of the device channel; s32Stream 0 = sub (smooth), 1 = main (HD). */
    static void startReal(long h, int s32Stream) {
        Player p = get(h);
        if (p == null) {
            return;
        }
        synchronized (p) {
            stop(p);
            p.m_s32Stream = s32Stream;
            begin(p, MODE_REAL, 0);
        }
    }

    /** Any stop call ends whatever the handle plays (one stream per handle). */
    static void stopPlay(long h) {
        Player p = get(h);
        if (p != null) {
            synchronized (p) {
                stop(p);
            }
        }
    }

    static void startAudio(long h) {
        Player p = get(h);
        if (p == null) {
            return;
        }
        synchronized (p) {
            if (!p.m_bConnected || p.m_bAudio) {
                return;
            }
            p.m_bAudio = true;
        }
        event(p, 4, 1);
    }

    static void stopAudio(long h) {
        Player p = get(h);
        if (p == null) {
            return;
        }
        synchronized (p) {
            if (!p.m_bAudio) {
                return;
            }
            p.m_bAudio = false;
        }
        event(p, 4, 0);
    }

    /** Writes the current frame as a JPEG into dir; 0 when written, -1 while nothing plays. */
    static int shotScreenJpeg(long h, String strDir) {
        Player p = get(h);
        if (p == null || strDir == null) {
            return -1;
        }
        BufferedImage image;
        synchronized (p) {
            if (!p.m_bConnected) {
                return -1;
            }
            image = testCard(p);
        }
        File dir = new File(strDir);
        dir.mkdirs();
        File file = new File(dir, stamp() + "_" + h + ".jpg");
        try {
            return ImageIO.write(image, "jpg", file) ? 0 : -1;
        } catch (IOException e) {
            file.delete();
            return -1;
        }
    }

    /** Starts writing the live frames into a new file in dir; 0 when started. */
    static int startRecord(long h, String strDir) {
        Player p = get(h);
        if (p == null || strDir == null) {
            return -1;
        }
        synchronized (p) {
            if (!p.m_bConnected || p.m_s32Mode != MODE_REAL || p.m_dosRecord != null) {
                return -1;
            }
            File dir = new File(strDir);
            dir.mkdirs();
            File file = new File(dir, stamp() + "_" + h + ".rec");
            try {
                DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                dos.writeUTF(REC_MAGIC);
                dos.writeUTF(p.m_strId);
                dos.writeInt(p.m_s32Ch);
                dos.writeInt(p.m_s32Stream);
                p.m_dosRecord = dos;
                return 0;
            } catch (IOException e) {
                return -1;
            }
        }
    }

    static void stopRecord(long h) {
        Player p = get(h);
        if (p != null) {
            synchronized (p) {
                closeRecord(p);
            }
        }
    }

    /** Plays a file written by startRecord: one tick per frame record, then 5 (end). */
    static int startPlayLocalFile(long h, String strPath) {
        Player p = get(h);
        if (p == null || strPath == null) {
            return -1;
        }
        int s32Frames = 0;
        // Playback only counts the frame records after the header; their contents are skipped and
        // never shown, so the file sets nothing but the clip length.
        try (DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(strPath)))) {
            if (!REC_MAGIC.equals(dis.readUTF())) {
                return -1;
            }
            dis.readUTF();
            dis.readInt();
            dis.readInt();
            while (true) {
                try {
                    dis.readInt();
                } catch (EOFException e) {
                    break;
                }
                dis.readInt();
                dis.readInt();
                dis.readLong();
                s32Frames++;
            }
        } catch (IOException e) {
            return -1;
        }
        synchronized (p) {
            stop(p);
            begin(p, MODE_LOCAL, Math.max(1, s32Frames));
        }
        return 0;
    }

    /** Device recordings: Start/End (seconds) in the request give the clip length; without them it is an alarm clip. */
    static int startPlayback(long h, byte[] byXml, int s32Len) {
        Player p = get(h);
        if (p == null || byXml == null) {
            return -1;
        }
        String strXml = new String(byXml, 0, Math.min(s32Len, byXml.length), StandardCharsets.UTF_8);
        int s32Start = xmlInt(strXml, "Start"), s32End = xmlInt(strXml, "End");
        // No recording is fetched; a clip is just a number of ticks. For example, Start 100 and
        // End 160 give 60 s * 1000 / 200 = 300 frames, or 60 s of playback. A missing field reads
        // as 0, so End not after Start gives the fixed 50 frames.
        int s32Frames = (s32End > s32Start) ? (int) Math.min(Integer.MAX_VALUE, (s32End - s32Start) * 1000L / TICK_MS) : CLIP_FRAMES;
        synchronized (p) {
            stop(p);
            begin(p, MODE_CLIP, s32Frames);
        }
        return 0;
    }

    static void pausePlayback(long h) {
        Player p = get(h);
        if (p != null) {
            synchronized (p) {
                if (p.m_s32Mode == MODE_CLIP) {
                    p.m_bPaused = !p.m_bPaused;
                }
            }
        }
    }

    /** 1 up, 2 down, 3 left, 4 right; 0 stops a move. */
    static void setPtz(long h, int s32Action, int s32Step) {
        Player p = get(h);
        if (p == null) {
            return;
        }
        synchronized (p) {
            switch (s32Action) {
                case 1: p.m_s32Tilt += s32Step; break;
                case 2: p.m_s32Tilt -= s32Step; break;
                case 3: p.m_s32Pan -= s32Step; break;
                case 4: p.m_s32Pan += s32Step; break;
                default: break;
            }
        }
    }

    static void setFishEyeMode(long h, int s32Mode) {
        Player p = get(h);
        if (p != null) {
            synchronized (p) {
                p.m_s32FishMode = s32Mode;
            }
        }
    }

    static void onSurfaceCreated(long h) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    static void onSurfaceChanged(long h, int s32Width, int s32Height) {
        GLES20.glViewport(0, 0, s32Width, s32Height);
    }

    /** Clears the surface to the test card's colour (black while nothing plays). */
    static void onDrawFrame(long h) {
        Player p = get(h);
        float fShade = 0f;
        if (p != null) {
            synchronized (p) {
                fShade = p.m_bConnected ? ((p.m_s32Frame % 20) / 20f) : 0f;
            }
        }
        // No video is drawn. Only the clear colour changes while connected: green runs from 0 to
        // 0.95 in steps of 0.05 and wraps every 20 frames, which is 4 s at 200 ms per frame.
        GLES20.glClearColor(0.1f, fShade, 0.4f * fShade, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    // ------------------------------------------------------------------------------------

    /** Called with the lock held: starts a new session whose worker connects and then ticks. */
    private static void begin(final Player p, int s32Mode, int s32Frames) {
        p.m_bPaused = false;
        p.m_s32Mode = s32Mode;
        p.m_s32Frame = 0;
        p.m_s32Frames = s32Frames;
        final int s32Session = ++p.m_s32Session;
        Thread thread = new Thread(() -> run(p, s32Session), "VideoStandIn-" + p.m_s64Handle);
        thread.setDaemon(true);
        thread.start();
    }

    /** Called with the lock held. */
    private static void stop(Player p) {
        p.m_s32Session++;
        p.m_bConnected = false;
        p.m_bAudio = false;
        p.m_bPaused = false;
        p.m_s32Mode = 0;
        closeRecord(p);
    }

    private static void closeRecord(Player p) {
        if (p.m_dosRecord != null) {
            try {
                p.m_dosRecord.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            p.m_dosRecord = null;
        }
    }

    private static void run(Player p, int s32Session) {
        int s32Stream;
        String strId;
        synchronized (p) {
            if (p.m_s32Session != s32Session) {
                return;
            }
            if (p.m_s32Mode != MODE_LOCAL && !isLoopback(p.m_strDomain)) {
                return; // no server answers: the stream never connects
            }
            strId = (p.m_s32Mode == MODE_REAL) ? p.m_strId : null;
        }
        CloudDevice device = (strId == null) ? null : Cloud.get().device(strId);
        if (device != null && "1".equals(CloudXml.value(device.getParam(null, "Privacy")))) {
            return; // a camera in privacy mode sends no live picture
        }
        if (!sleep()) {
            return;
        }
        synchronized (p) {
            if (p.m_s32Session != s32Session) {
                return;
            }
            p.m_bConnected = true;
            s32Stream = p.m_s32Stream;
        }
        callBack(p, 0, 0);
        callBack(p, 3, s32Stream);
        while (sleep()) {
            int s32Frame, s32Frames;
            synchronized (p) {
                if (p.m_s32Session != s32Session) {
                    return;
                }
                if (p.m_bPaused) {
                    continue;
                }
                s32Frame = ++p.m_s32Frame;
                s32Frames = p.m_s32Frames;
                writeRecord(p);
                if (s32Frames > 0 && s32Frame >= s32Frames) {
                    stop(p);
                }
            }
            callBack(p, 1, s32Frame);
            if (s32Frames > 0) {
                callBack(p, 6, (int) (s32Frame * 100L / s32Frames));
                if (s32Frame >= s32Frames) {
                    callBack(p, 5, 0);
                    return;
                }
            }
        }
    }

    private static void writeRecord(Player p) {
        if (p.m_dosRecord == null) {
            return;
        }
        try {
            p.m_dosRecord.writeInt(p.m_s32Frame);
            p.m_dosRecord.writeInt(p.m_s32Pan);
            p.m_dosRecord.writeInt(p.m_s32Tilt);
            p.m_dosRecord.writeLong(System.currentTimeMillis());
        } catch (IOException e) {
            closeRecord(p);
        }
    }

    private static boolean sleep() {
        try {
            Thread.sleep(TICK_MS);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    private static void event(final Player p, final int s32Type, final int s32Arg) {
        s_events.execute(() -> callBack(p, s32Type, s32Arg));
    }

    private static void callBack(Player p, int s32Type, int s32Arg) {
        Object objCallBack = p.m_objCallBack;
        if (objCallBack == null) {
            return;
        }
        try {
            Method method = objCallBack.getClass().getMethod("VPCallBack", int.class, int.class);
            method.invoke(objCallBack, s32Type, s32Arg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colour bars for the channel, a block that moves with the frame count, a cross at the PTZ position. A fish-eye
     * panorama is a wide strip; four views are split by a black cross.
     */
    private static BufferedImage testCard(Player p) {
        // A snapshot is a synthetic card, not a decoded frame. It is 1280 wide for stream 1 and
        // 640 otherwise. The height is 16:9 (640 gives 360), or a third of the width for the
        // panorama mode (640 gives 213).
        int s32Width = (p.m_s32Stream == 1) ? 1280 : 640, s32Height = (p.m_s32FishMode == 1) ? s32Width / 3 : s32Width * 9 / 16;
        BufferedImage image = new BufferedImage(s32Width, s32Height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color[] colors = {Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.BLUE};
        int s32Bar = s32Width / colors.length;
        for (int i = 0; i < colors.length; i++) {
            g.setColor(colors[(i + p.m_s32Ch) % colors.length]);
            g.fillRect(i * s32Bar, 0, s32Bar, s32Height);
        }
        g.setColor(Color.BLACK);
        g.fillRect((p.m_s32Frame * 16) % s32Width, s32Height * 3 / 4, s32Height / 8, s32Height / 8);
        int x = s32Width / 2 + p.m_s32Pan * 8, y = s32Height / 2 - p.m_s32Tilt * 8;
        g.fillRect(x - 20, y - 2, 40, 4);
        g.fillRect(x - 2, y - 20, 4, 40);
        if (p.m_s32FishMode == 2) {
            g.fillRect(s32Width / 2 - 2, 0, 4, s32Height);
            g.fillRect(0, s32Height / 2 - 2, s32Width, 4);
        }
        g.dispose();
        return image;
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    private static int xmlInt(String strXml, String strLabel) {
        Matcher m = Pattern.compile("<" + strLabel + ">(?:[^<|]*\\|)?(-?\\d+)</" + strLabel + ">").matcher(strXml);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }
}
