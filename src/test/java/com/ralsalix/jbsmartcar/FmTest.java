/*
 * Tests the FM tab after connecting. It covers stepping and wrapping the frequency, the timed poll
 * that shows frequency and voltage, and saving, listing, picking and deleting channels in the list
 * popup. It also checks that the seek bar and wheel still lay out and draw. Frequencies are ints
 * in tenths of MHz, so 761 shows as 76.1.
 */
package com.ralsalix.jbsmartcar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsalix.jbsmartcar.bean.RadioBean;
import com.ralsalix.jbsmartcar.customview.MyCustomSeekBar;
import com.ralsalix.jbsmartcar.utils.RadioListDbHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

public class FmTest extends AppTest {

    private void openFm() throws Exception {
        startMain();
        connect();
        main.rgTabs.check(R.id.fm_tab);
        idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Opens a new helper on each call and reads every stored channel.
     */
    private List<RadioBean> saved() {
        RadioListDbHelper db = new RadioListDbHelper(app);
        return db.getAllChannel(db);
    }

    /** Next tunes the device, the poll shows it with the voltage; saved channels listed once after coming back, picked (tuned), deleted; after a disconnect a pick tunes the screen only. */
    @Test
    public void fmTabTunesPollsSavesPicksAndDeletes() throws Exception {
        openFm();
        click(R.id.fm_next);
        // Set before the 1 s advance so the poll picks it up, and 124 shows as 12.4V.
        System.setProperty("ibluz.voltage", "124");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("76.1", text(R.id.fm_value_textView));
        assertEquals("12.4V", text(R.id.current_V));
        // Saves 761, steps to 762 and saves that too.
        click(R.id.fm_add);
        click(R.id.fm_next);
        click(R.id.fm_add);
        // Leaving and returning to the tab must not list the saved channels twice, which the count
        // of 2 checks.
        main.rgTabs.check(R.id.conect_tab);
        idle();
        main.rgTabs.check(R.id.fm_tab);
        idle();
        click(R.id.fm_list);
        ViewGroup content = main.findViewById(android.R.id.content);
        // The list is found in the last child added to the content frame.
        ListView list = content.getChildAt(content.getChildCount() - 1).findViewById(R.id.fm_list);
        assertEquals(2, list.getCount());
        list.performItemClick(null, 0, 0);
        // The pick tunes the device, and the poll during the 1 s advance shows 76.1.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(761, main.currFM);
        assertEquals("76.1", text(R.id.fm_value_textView));
        // Deleting row 0 removes 761 from both the list and the database, leaving 762.
        list.getAdapter().getView(0, null, list).findViewById(R.id.fm_pop_delete).performClick();
        idle();
        assertEquals(1, list.getCount());
        assertEquals(1, saved().size());
        assertEquals(762, saved().get(0).getChannel());
        // With no connection, currFM reads 762 straight after the pick, with no idle in between.
        main.mBluzConnector.disconnect(main.mBluzConnector.getConnectedDevice());
        idle();
        list.performItemClick(null, 0, 0);
        assertEquals(762, main.currFM);
    }

    /**
     * Reads a private numeric field as a float, whatever number type it is declared as.
     */
    private static float field(Object view, String name) throws Exception {
        Field f = view.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return ((Number) f.get(view)).floatValue();
    }

    /** Lays the screen out, then draws the view as the window would. */
    private static void draw(View view) {
        // The 1 s advance runs pending layout so the view has a nonzero size. createBitmap rejects
        // a zero width or height.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The bar places a value set before layout; bar and wheel draw again after a detach and attach. */
    @Test
    public void fmViewsPlaceValueBeforeLayoutAndDrawAfterReattach() throws Exception {
        openFm();
        MyCustomSeekBar fresh = new MyCustomSeekBar(main, null);
        // 800 is 40 steps above 760, so after layout touchX must equal 40 times percentageValue
        // plus pointWidth, within 0.01.
        fresh.setProgress(800, false);
        fresh.layout(0, 0, 1000, 60);
        assertEquals(40 * field(fresh, "percentageValue") + field(fresh, "pointWidth"), field(fresh, "touchX"), 0.01);
        for (int id : new int[]{R.id.fm_add_seekBar, R.id.fm_wheel_view}) {
            View v = main.findViewById(id);
            ViewGroup parent = (ViewGroup) v.getParent();
            int at = parent.indexOfChild(v);
            // Removing the view and re-adding it at the same index detaches and reattaches it. The
            // draw must then complete without throwing.
            parent.removeView(v);
            parent.addView(v, at);
            draw(v);
        }
    }

    /** Back/next wrap at 760 and 1080; an out-of-range frequency restarts from 760. */
    @Test
    public void backAndNextWrapAndResetOutOfRange() throws Exception {
        openFm();
        click(R.id.fm_back);
        assertEquals(1080, main.currFM);
        assertEquals("108.0", text(R.id.fm_value_textView));
        click(R.id.fm_next);
        assertEquals(760, main.currFM);
        // An out-of-range value restarts at 760 before the step. So 0 plus next gives 761, and
        // 1200 plus back wraps from 760 to 1080.
        main.currFM = 0;
        click(R.id.fm_next);
        assertEquals(761, main.currFM);
        main.currFM = 1200;
        click(R.id.fm_back);
        assertEquals(1080, main.currFM);
    }

    /** Saving the same channel twice keeps one row and says it is already saved. */
    @Test
    public void savingSameChannelTwiceKeepsOneRow() throws Exception {
        openFm();
        click(R.id.fm_add);
        // Saving the same channel a second time adds no row and shows the already-saved toast.
        click(R.id.fm_add);
        assertEquals(1, saved().size());
        assertEquals(app.getString(R.string.fm_added_channel_already), ShadowToast.getTextOfLatestToast());
    }
}
