/*
 * Checks the advert tab and the advert web page. advertList logs in with MainLoggedIn's helpers
 * and opens the advert tab. It polls the list adapter until the server's adverts arrive, then
 * picks the row whose model type is 2 and waits for that row's second picture to decode. It then
 * checks that clicking each picture starts MaAdverWebActivity with the matching click link.
 * advertPage builds the web screen directly with a link that has no scheme and reads the URL its
 * web view last loaded.
 */
package com.activity.wpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaAdverWebActivity;
import com.activity.defense.MaMainActivity;
import com.activity.defense.MainLoggedIn;
import com.bean.AdverInfo;
import com.quatalin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The advert tab's list from the ad server and the advert web page. */
@RunWith(RobolectricTestRunner.class)
public class MaAdverTest extends MainLoggedIn {

    /** The (hidden) advert tab, once shown, lists the ad server's adverts; each picture opens its own link. */
    @Test
    public void advertList() throws Exception {
        MaMainActivity main = logIn("demo", "demo123");
        click(main, R.id.rb_adver);
        ListView lv = (ListView) main.findViewById(R.id.lv_adver);
        // The test expects exactly four adverts, and the loop below reads indexes 0 to 3 on that
        // basis.
        assertTrue(runUntil(() -> lv.getAdapter().getCount() == 4));
        // If no row has model type 2, s32Two stays -1 and getItem below throws; if several rows
        // do, the last one found is used.
        int s32Two = -1;
        for (int i = 0; i < 4; i++) {
            if (((AdverInfo) lv.getAdapter().getItem(i)).getModelType() == 2) {
                s32Two = i;
            }
        }
        AdverInfo adver = (AdverInfo) lv.getAdapter().getItem(s32Two);
        View row = lv.getAdapter().getView(s32Two, null, lv);
        ImageView iv2 = (ImageView) row.findViewById(R.id.iv_image2);
        // The picture is clicked only after it has arrived as a decoded bitmap.
        assertTrue(runUntil(() -> iv2.getDrawable() instanceof BitmapDrawable));
        iv2.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MaAdverWebActivity.class.getName(), intent.getComponent().getClassName());
        // Picture 2 maps to index 1 of the click links and picture 1 to index 0, so the two checks
        // together fix the order.
        assertEquals(adver.getAlClickPicUrl().get(1), intent.getStringExtra("IT_ADVER_URL"));
        row.findViewById(R.id.iv_image1).performClick();
        assertEquals(adver.getAlClickPicUrl().get(0), shadowOf(main).getNextStartedActivity().getStringExtra("IT_ADVER_URL"));
    }

    /** The page loads in the web view, with http:// added when the link has no scheme. */
    @Test
    public void advertPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaAdverWebActivity.class);
        intent.putExtra("IT_ADVER_URL", "127.0.0.1:8/ad/page/1-0");
        MaAdverWebActivity web = Robolectric.buildActivity(MaAdverWebActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1:8/ad/page/1-0",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
