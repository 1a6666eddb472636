package com.activity.ahost;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.activity.defense.MaAddPeripheralDevEnterActivity;
import com.activity.defense.MaAndroidHostSmartHomeActivity;
import com.activity.defense.MaAddPeripheralDevActivity;
import com.quatalin.R;
import com.quatalin.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShotTest {
    static void shot(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/ahost-gen/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test
    public void shots() throws Exception {
        android.content.Intent host = Ahost.open();
        MaAndroidHostSmartHomeActivity smart = Robolectric.buildActivity(MaAndroidHostSmartHomeActivity.class, Ahost.tab(host)).setup().get();
        TestApp.waitFor(() -> false, 1500);
        ((com.view.HorizontalListView) smart.findViewById(R.id.hls_area)).performItemClick(null, 0, 0);
        TestApp.waitFor(() -> false, 300);
        shot(smart, "smart");
        MaAddPeripheralDevEnterActivity enter = Robolectric.buildActivity(MaAddPeripheralDevEnterActivity.class, Ahost.dev()).setup().get();
        TestApp.waitFor(() -> false, 300);
        shot(enter, "enter");
        MaAddPeripheralDevActivity add = Robolectric.buildActivity(MaAddPeripheralDevActivity.class, Ahost.dev()).setup().get();
        add.findViewById(R.id.layout_config).performClick();
        TestApp.waitFor(() -> false, 1500);
        shot(add, "add");
    }
}
