/*
 * Stand-in for the talkback part of the native SDK behind com.ndk.api.NetCore (the TB* calls): one talk
 * session per handle with its state (noise suppression, VAD, silent = the phone's microphone is sending,
 * full duplex, playing). It reports to the object given to TBSetCallBack through TBCallBack(type, arg) from
 * a worker thread: 10 when talk to the device comes on, 11 when it goes off. Only a loopback address
 * (StructNetInfo bytes) reaches the device, so elsewhere talk never comes on.
 */
package com.ndk.api;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

final class TalkStandIn {
    private static final AtomicLong s_s64Next = new AtomicLong(1);
    private static final Map<Long, Talk> s_mapTalks = new ConcurrentHashMap<Long, Talk>();
    private static final ExecutorService s_events = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "TalkStandIn-events");
        t.setDaemon(true);
        return t;
    });

    static final class Talk {
        final int m_s32Kind;
        volatile Object m_objCallBack;
        String m_strDomain = "", m_strId = "";
        long m_s64NetManage;
        boolean m_bNsx, m_bVad, m_bSilent, m_bFullDuplex, m_bPlay, m_bOn;

        Talk(int s32Kind) {
            m_s32Kind = s32Kind;
        }
    }

    private TalkStandIn() {
    }

    static long open(int s32Kind) {
        long s64Handle = s_s64Next.getAndIncrement();
        s_mapTalks.put(s64Handle, new Talk(s32Kind));
        return s64Handle;
    }

    static void close(long h) {
        Talk t = s_mapTalks.remove(h);
        if (t != null) {
            stop(t);
        }
    }

    private static Talk get(long h) {
        return s_mapTalks.get(h);
    }

    /** Changes one handle's state under its lock; an unknown handle is ignored. */
    private static void set(long h, Consumer<Talk> change) {
        Talk t = get(h);
        if (t != null) {
            synchronized (t) {
                change.accept(t);
            }
        }
    }

    static void setCallBack(long h, Object objCallBack) {
        set(h, t -> t.m_objCallBack = objCallBack);
    }

    static void setNsx(long h, boolean b) {
        set(h, t -> t.m_bNsx = b);
    }

    static void setVad(long h, boolean b) {
        set(h, t -> t.m_bVad = b);
    }

    static void setSilent(long h, boolean b) {
        set(h, t -> t.m_bSilent = b);
    }

    static void setFullDuplex(long h, boolean b) {
        set(h, t -> t.m_bFullDuplex = b);
    }

    static void setNetManage(long h, long s64Manage) {
        set(h, t -> t.m_s64NetManage = s64Manage);
    }

    /** StructNetInfo bytes: domain, port, id, name, pwd, type, did, ch. */
    static void setNetInfo(long h, byte[] byInfo, int s32Len) {
        Talk t = get(h);
        if (t == null || byInfo == null) {
            return;
        }
        synchronized (t) {
            try {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(byInfo, 0, s32Len));
                t.m_strDomain = dis.readUTF();
                dis.readInt();
                t.m_strId = dis.readUTF();
            } catch (IOException e) {
                t.m_strDomain = "";
            }
        }
    }

    static boolean isPlay(long h) {
        Talk t = get(h);
        if (t == null) {
            return false;
        }
        synchronized (t) {
            return t.m_bPlay;
        }
    }

    static void startPlay(long h) {
        final Talk t = get(h);
        if (t == null) {
            return;
        }
        synchronized (t) {
            if (t.m_bPlay) {
                return;
            }
            t.m_bPlay = true;
            if (!VideoStandIn.isLoopback(t.m_strDomain)) {
                return; // the device is never reached
            }
            t.m_bOn = true;
        }
        event(t, 10);
    }

    static void stopPlay(long h) {
        Talk t = get(h);
        if (t != null) {
            stop(t);
        }
    }

    private static void stop(Talk t) {
        synchronized (t) {
            boolean bWasOn = t.m_bOn;
            t.m_bPlay = false;
            t.m_bOn = false;
            if (!bWasOn) {
                return;
            }
        }
        event(t, 11);
    }

    private static void event(final Talk t, final int s32Type) {
        s_events.execute(() -> {
            Object objCallBack = t.m_objCallBack;
            if (objCallBack == null) {
                return;
            }
            try {
                Method method = objCallBack.getClass().getMethod("TBCallBack", int.class, int.class);
                method.invoke(objCallBack, s32Type, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
