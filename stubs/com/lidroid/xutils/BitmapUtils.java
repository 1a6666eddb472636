package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for xUtils 2's BitmapUtils (not on a registry): shows a local file or an HTTP image in an ImageView,
 * with the default loading image until it has arrived.
 */
public class BitmapUtils {
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private int m_s32DefaultImage;

    public BitmapUtils(Context context) {
    }

    public void configDefaultLoadingImage(int s32ResId) {
        m_s32DefaultImage = s32ResId;
    }

    /**
     * Unlike xUtils 2's BitmapUtils, which keeps loaded bitmaps in memory and disk caches, this
     * stub keeps no cache: each display call starts a new thread that downloads or reads and
     * decodes the whole image again.
     */
    public void display(final ImageView imageView, final String strUri) {
        if (m_s32DefaultImage != 0) {
            imageView.setImageResource(m_s32DefaultImage);
        }
        imageView.setTag(strUri);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(strUri);
                if (bitmap != null) {
                    m_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (strUri.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private static Bitmap load(String strUri) {
        try {
            InputStream in;
            if (strUri.startsWith("http://") || strUri.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(strUri).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                in = connection.getInputStream();
            } else {
                in = new FileInputStream(strUri.startsWith("file://") ? strUri.substring(7) : strUri);
            }
            try (InputStream stream = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                int s32Len;
                while ((s32Len = stream.read(buffer)) > 0) {
                    out.write(buffer, 0, s32Len);
                }
                byte[] data = out.toByteArray();
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
