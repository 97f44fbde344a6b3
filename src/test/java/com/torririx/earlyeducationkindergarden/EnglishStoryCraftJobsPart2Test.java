package com.torririx.earlyeducationkindergarden;

import static com.torririx.earlyeducationkindergarden.AppTestSupport.openMoreItem;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.string;
import static com.torririx.earlyeducationkindergarden.EnglishStoryCraftJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.torririx.earlyeducationkindergarden.activity.craft.CraftColoringActivity;
import com.torririx.earlyeducationkindergarden.activity.craft.CraftWorksActivity;
import com.torririx.earlyeducationkindergarden.customerview.ColoringCanvasView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Colouring and my works, reached from the home screen through More, then
 * the rules and error paths they rest on. Native graphics: the canvas' hit regions and pixels are real.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnglishStoryCraftJobsPart2Test {

    private static final int[] CARDS = {R.id.card_template_butterfly, R.id.card_template_apple,
            R.id.card_template_fish, R.id.card_template_house, R.id.card_template_heart,
            R.id.card_template_balloon, R.id.card_template_sun, R.id.card_template_snail,
            R.id.card_template_star, R.id.card_template_car};
    private static final int[] TIPS = {R.string.craft_tip_butterfly, R.string.craft_tip_apple,
            R.string.craft_tip_fish, R.string.craft_tip_house, R.string.craft_tip_heart,
            R.string.craft_tip_balloon, R.string.craft_tip_sun, R.string.craft_tip_snail,
            R.string.craft_tip_star, R.string.craft_tip_car};

    // ---- colouring ----

    @Test
    public void colouringFillsTheTappedShapeUndoesResetsAndSaves() {
        CraftColoringActivity cc = openColouring();
        TextView tip = cc.findViewById(R.id.tv_template_tip);
        for (int i = 0; i < CARDS.length; i++) {
            cc.findViewById(CARDS[i]).performClick();
            assertEquals(string(TIPS[i]), tip.getText().toString());
            assertEquals(Color.parseColor("#FFF3D8"),
                    ((CardView) cc.findViewById(CARDS[i])).getCardBackgroundColor().getDefaultColor());
        }
        cc.findViewById(R.id.card_template_apple).performClick();
        cc.findViewById(R.id.swatch_blue).performClick();

        ColoringCanvasView canvas = cc.findViewById(R.id.coloring_canvas);
        tapCanvas(canvas, 0.5f, 0.5f);
        assertEquals(Color.parseColor("#59A8FF"), pixel(canvas, 0.5f, 0.5f));
        cc.findViewById(R.id.swatch_black).performClick();
        tapCanvas(canvas, 0.5f, 0.5f);
        assertEquals(Color.parseColor("#2F3443"), pixel(canvas, 0.5f, 0.5f));

        tap(cc.findViewById(R.id.btn_undo));
        assertEquals(Color.parseColor("#59A8FF"), pixel(canvas, 0.5f, 0.5f));
        tap(cc.findViewById(R.id.btn_reset));
        assertEquals(string(R.string.craft_reset_done), ShadowToast.getTextOfLatestToast());
        assertEquals(Color.WHITE, pixel(canvas, 0.5f, 0.5f));
        tap(cc.findViewById(R.id.btn_undo));
        assertEquals(string(R.string.craft_nothing_to_undo), ShadowToast.getTextOfLatestToast());

        tapCanvas(canvas, 0.5f, 0.5f);
        tap(cc.findViewById(R.id.btn_save));
        assertEquals(string(R.string.craft_save_success), ShadowToast.getTextOfLatestToast());
        File[] saved = craftDir(cc).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("craft_coloring_\\d{8}_\\d{6}\\.png"));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        assertEquals(canvas.getWidth(), png.getWidth());
        assertEquals(Color.parseColor("#2F3443"), png.getPixel(x(canvas, 0.5f), y(canvas, 0.5f)));
    }

    @Test
    public void colouringTapsOutsideEveryShapeAndResizesLeaveNothingToUndo() {
        CraftColoringActivity cc = openColouring();
        ColoringCanvasView canvas = cc.findViewById(R.id.coloring_canvas);
        tapCanvas(canvas, 0.02f, 0.02f);
        tap(cc.findViewById(R.id.btn_undo));
        assertEquals(string(R.string.craft_nothing_to_undo), ShadowToast.getTextOfLatestToast());

        // a fill, then a new size: the shapes are rebuilt white, and undo has nothing left
        tapCanvas(canvas, 0.5f, 0.4f);
        canvas.layout(0, 0, canvas.getWidth() / 2, canvas.getHeight() / 2);
        ShadowToast.reset();
        tap(cc.findViewById(R.id.btn_undo));
        assertEquals(string(R.string.craft_nothing_to_undo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void colouringSaveReportsFailureWhenTheFolderCannotBeMade() throws Exception {
        CraftColoringActivity cc = openColouring();
        File dir = craftDir(cc);
        dir.getParentFile().mkdirs();
        assertTrue(dir.createNewFile());
        tap(cc.findViewById(R.id.btn_save));
        assertEquals(string(R.string.craft_save_failed), ShadowToast.getTextOfLatestToast());
    }

    // ---- my works ----

    @Test
    public void myWorksListsNewestFirstPreviewsSharesAndDeletes() throws Exception {
        CraftColoringActivity cc = openColouring();
        tap(cc.findViewById(R.id.btn_my_works));
        CraftWorksActivity empty = (CraftWorksActivity) AppTestSupport.next(cc);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.gv_works).getVisibility());

        tap(cc.findViewById(R.id.btn_save));
        Thread.sleep(1100);
        tap(cc.findViewById(R.id.btn_save));
        File[] saved = craftDir(cc).listFiles();
        assertEquals(2, saved.length);
        File older = saved[0].getName().compareTo(saved[1].getName()) < 0 ? saved[0] : saved[1];
        File newer = older == saved[0] ? saved[1] : saved[0];
        older.setLastModified(System.currentTimeMillis() - 60000);

        tap(cc.findViewById(R.id.btn_my_works));
        CraftWorksActivity works = (CraftWorksActivity) AppTestSupport.next(cc);
        GridView grid = works.findViewById(R.id.gv_works);
        assertEquals(View.GONE, works.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        View first = grid.getChildAt(0);
        assertEquals(newer.getName(), ((TextView) first.findViewById(R.id.tv_work_name)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.iv_work)).getDrawable());

        first.performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertEquals(newer.getName(), ((TextView) preview.findViewById(R.id.tv_preview_title)).getText().toString());
        assertNotNull(((ImageView) preview.findViewById(R.id.iv_preview_work)).getDrawable());

        preview.findViewById(R.id.btn_share_work).performClick();
        Intent chooser = shadowOf(works).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(works.getPackageName() + ".fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(newer.getName()));

        preview.findViewById(R.id.btn_delete_work).performClick();
        assertEquals(string(R.string.craft_delete_success), ShadowToast.getTextOfLatestToast());
        assertFalse(preview.isShowing());
        assertFalse(newer.exists());
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void myWorksKeepsThePreviewOpenWhenTheFileIsAlreadyGone() {
        CraftColoringActivity cc = openColouring();
        tap(cc.findViewById(R.id.btn_save));
        tap(cc.findViewById(R.id.btn_my_works));
        CraftWorksActivity works = (CraftWorksActivity) AppTestSupport.next(cc);
        ((GridView) works.findViewById(R.id.gv_works)).getChildAt(0).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(craftDir(cc).listFiles()[0].delete());
        preview.findViewById(R.id.btn_delete_work).performClick();
        assertEquals(string(R.string.craft_delete_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isShowing());
    }

    // ---- helpers ----

    private static CraftColoringActivity openColouring() {
        return (CraftColoringActivity) openMoreItem(AppTestSupport.startHome(), 7);
    }

    private static File craftDir(CraftColoringActivity cc) {
        return new File(cc.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "craft");
    }

    private static int x(ColoringCanvasView canvas, float ratio) {
        float padding = Math.min(canvas.getWidth(), canvas.getHeight()) * 0.08f;
        return (int) (padding + ratio * (canvas.getWidth() - 2 * padding));
    }

    private static int y(ColoringCanvasView canvas, float ratio) {
        float padding = Math.min(canvas.getWidth(), canvas.getHeight()) * 0.08f;
        return (int) (padding + ratio * (canvas.getHeight() - 2 * padding));
    }

    /** A finger down and up at the point given as ratios of the picture's bounds. */
    private static void tapCanvas(ColoringCanvasView canvas, float rx, float ry) {
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x(canvas, rx), y(canvas, ry), 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x(canvas, rx), y(canvas, ry), 0));
    }

    private static int pixel(ColoringCanvasView canvas, float rx, float ry) {
        return canvas.toBitmap().getPixel(x(canvas, rx), y(canvas, ry));
    }
}
