/*
 * Tests the local snapshot screen end to end. Media logs in, takes snapshots on the IPC screen,
 * then opens MaLocalShotScreenActivity from the settings tab. The grid is compared against the
 * files in FileUtil's ZoomPicture and picture folders. The helpers read grid cells, redraw them to
 * read their selection marks, and tap cells by position. Deletion is checked both in the adapter
 * and on disk, and refused storage access under Android 10 must close the screen with a toast.
 */
package com.activity.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.activity.defense.MaLocalShotScreenActivity;
import com.activity.defense.MaMainActivity;
import com.activity.defense.MaViewBigImageActivity;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** Snapshots taken on the IPC screen, browsed, viewed large and deleted from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class MaLocalShotScreenActivityTest {

    private static GridView grid(MaLocalShotScreenActivity shots) {
        return (GridView) shots.findViewById(R.id.gv_image);
    }

    /**
     * Takes s32Shots snapshots and no recordings before opening the screen, so the grid holds only
     * pictures made here.
     */
    private static MaLocalShotScreenActivity open(int s32Shots) throws Exception {
        MaMainActivity main = Media.login();
        Media.shotAndRecord(main, s32Shots, 0);
        return Media.openFromSettings(main, R.id.rl_local_shot_screen, MaLocalShotScreenActivity.class).get();
    }

    /** The check marks of the grid's cells, drawn again from the adapter. */
    private static int[] marks(GridView gv) {
        // The cells are redrawn and the looper idled so each view shows the adapter's current
        // selection. Without this, the marks could lag behind the taps.
        gv.invalidateViews();
        shadowOf(Looper.getMainLooper()).idle();
        // One entry per visible child: 1 where the selected-state icon is image_selected,
        // otherwise 0. For example, three marked cells give [1, 1, 1].
        int[] as32Marks = new int[gv.getChildCount()];
        for (int i = 0; i < as32Marks.length; i++) {
            as32Marks[i] = Media.icon(gv.getChildAt(i), R.id.iv_image_selected_state) == R.drawable.image_selected ? 1 : 0;
        }
        return as32Marks;
    }

    private static void tap(GridView gv, int s32Position) {
        // The position doubles as the row id; performItemClick fires the grid's item-click
        // listener as a user tap would.
        gv.performItemClick(gv.getChildAt(s32Position), s32Position, s32Position);
    }

    /** One cell per ZoomPicture/ thumbnail, each showing its picture. */
    @Test
    public void browseSnapshots() throws Exception {
        GridView gv = grid(open(2));
        String[] astrZoom = new File(FileUtil.getZoomPicture()).list();
        // Two snapshots must leave two thumbnail files and two cells. Adapter items are thumbnail
        // file names, so item 0 must be one of them.
        assertEquals(2, astrZoom.length);
        assertEquals(2, gv.getAdapter().getCount());
        assertTrue(Arrays.asList(astrZoom).contains(gv.getAdapter().getItem(0)));
        assertNotNull(((ImageView) gv.getChildAt(1).findViewById(R.id.iv_local_shot_screen)).getDrawable());
    }

    /** A tap opens MaViewBigImage with the thumbnail's path, which shows that picture. */
    @Test
    public void viewSnapshotLarge() throws Exception {
        MaLocalShotScreenActivity shots = open(1);
        tap(grid(shots), 0);
        Intent intent = TestApp.nextStarted(shots, 1000);
        assertEquals(MaViewBigImageActivity.class.getName(), intent.getComponent().getClassName());
        String strPath = intent.getStringExtra("IT_DATA_KEY");
        // With one snapshot, list()[0] names its file, so the extra must equal the ZoomPicture
        // folder string followed by that name.
        assertEquals(FileUtil.getZoomPicture() + new File(FileUtil.getZoomPicture()).list()[0], strPath);
        MaViewBigImageActivity big = TestApp.open(MaViewBigImageActivity.class, intent);
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) big.findViewById(R.id.iv_big_image)).getDrawable();
        assertNotNull(drawable.getBitmap());
    }

    /** Select all / none, marks that follow the taps, delete from ZoomPicture/ and Picture/. */
    @Test
    public void deleteSnapshots() throws Exception {
        MaLocalShotScreenActivity shots = open(3);
        GridView gv = grid(shots);
        Button btnAll = (Button) shots.findViewById(R.id.btn_right);

        // A long press enters delete mode and shows layout_delete. Deleting with nothing marked
        // must only toast video_select_hint.
        gv.getOnItemLongClickListener().onItemLongClick(gv, gv.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, shots.findViewById(R.id.layout_delete).getVisibility());
        shots.findViewById(R.id.iv_delete).performClick();
        assertEquals(Media.text(R.string.video_select_hint), Media.toast());

        // btn_right toggles select-all: its label flips to all_not_select_all and every cell is
        // marked. A tap on cell 1 then unmarks just that cell, and a second press clears all the
        // marks.
        btnAll.performClick();
        assertEquals(Media.text(R.string.all_not_select_all), btnAll.getText().toString());
        assertEquals("[1, 1, 1]", Arrays.toString(marks(gv)));
        tap(gv, 1);
        assertEquals("[1, 0, 1]", Arrays.toString(marks(gv)));
        btnAll.performClick();
        assertEquals(Media.text(R.string.all_select_all), btnAll.getText().toString());
        assertEquals("[0, 0, 0]", Arrays.toString(marks(gv)));

        // Marking cells 0 and 2 leaves item 1 as the survivor. Its name is read before the delete
        // because the adapter shrinks afterwards.
        tap(gv, 0);
        tap(gv, 2);
        String strKept = (String) gv.getAdapter().getItem(1);
        shots.findViewById(R.id.iv_delete).performClick();
        // Idling the looper runs any work the delete posted before the folders are listed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(strKept), Arrays.asList(new File(FileUtil.getZoomPicture()).list()));
        // The same single name must remain in both ZoomPicture and the picture path, so each
        // marked picture loses its thumbnail and its full-size file. Delete mode then hides
        // layout_delete.
        assertEquals(Arrays.asList(strKept), Arrays.asList(new File(FileUtil.getPicPath()).list()));
        assertEquals(1, gv.getAdapter().getCount());
        assertEquals(View.GONE, shots.findViewById(R.id.layout_delete).getVisibility());
    }

    /** No snapshots: an empty grid. Storage refused (Android 10): the screen says so and closes. */
    @Test
    public void noFilesAndNoPermission() throws Exception {
        MaMainActivity main = Media.login();
        MaLocalShotScreenActivity shots = Media.openFromSettings(main, R.id.rl_local_shot_screen, MaLocalShotScreenActivity.class).get();
        assertEquals(0, grid(shots).getAdapter().getCount());

        // openRefused denies storage under SDK Q; the screen must toast
        // video_all_permissions_prompt_content and be finishing.
        MaLocalShotScreenActivity refused = Media.openRefused(main, R.id.rl_local_shot_screen, MaLocalShotScreenActivity.class);
        assertEquals(Media.text(R.string.video_all_permissions_prompt_content), Media.toast());
        assertTrue(refused.isFinishing());
    }
}
