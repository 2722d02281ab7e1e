/*
 * Robolectric tests of where ads show and of how closing an ad removes it: the splash on the
 * password screen, folder list and pager ads, note list ads, and the note screen's banner, gallery
 * ad and picture viewer end page. Each test starts from AppDriver.reset, so singletons left by an
 * earlier test do not carry over. Ads arrive through the main looper and app threads, so checks
 * wait with AppDriver.waitFor. The layout helper forces a tall measure so lists build their rows,
 * and the ads helper collects ad views from a view tree.
 */
package com.quaviro.note;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.quaviro.note.db.Note;
import com.quaviro.note.picture.PictureViewActivity;
import com.quaviro.note.ui.NoteActivity;
import com.quaviro.note.ui.NoteListActivity;
import com.quaviro.note.ui.PasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
    }

    @Test
    public void splashAd() {
        // The main screen starts the password screen for a result, and the test builds that screen
        // from the captured intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, request).setup().get();
        // The splash is still shown at 900 ms and the screen is finishing by 1100 ms, so the
        // splash ends between those times.
        AppDriver.idleFor(900);
        assertTrue(password.findViewById(R.id.splashView).isShown());
        assertFalse(password.isFinishing());
        AppDriver.idleFor(200);
        assertTrue(password.isFinishing());
    }

    @Test
    public void folderBannerAds() throws Exception {
        MainActivity main = AppDriver.startMain();
        ViewGroup list = main.findViewById(R.id.spring_list_view);
        // Layout is forced on each check because ad rows only exist once the list has laid out its
        // children.
        AppDriver.waitFor(() -> !ads(layout(list)).isEmpty());
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Closing the first list ad is expected to remove one pager page as well.
        int pages = pager.getAdapter().getCount();
        NativeExpressADView ad = ads(list).get(0);
        close(ad);
        AppDriver.waitFor(() -> !ads(layout(list)).contains(ad) && pager.getAdapter().getCount() == pages - 1);
    }

    @Test
    public void noteListAds() throws Exception {
        AppDriver.noteWithPictures(0);
        AppDriver.noteWithPictures(0);
        // Two stored notes bring no ads; a third brings three, and closing one leaves two.
        assertEquals(0, ads(noteList(3)).size());
        AppDriver.noteWithPictures(0);
        ViewGroup list = noteList(4);
        assertEquals(3, ads(list).size());
        close(ads(list).get(0));
        AppDriver.waitFor(() -> ads(layout(list)).size() == 2);
    }

    @Test
    public void noteScreenAndPictureEndPageAds() throws Exception {
        Note stored = AppDriver.noteWithPictures(1);
        NoteActivity note = AppDriver.openNote(stored.key);
        assertTrue(((ViewGroup) note.findViewById(R.id.notification_root)).getChildAt(0) instanceof BannerView);
        ViewGroup gallery = note.findViewById(R.id.gallery);
        AppDriver.waitFor(() -> gallery.getChildCount() == 2 && ads(gallery).size() == 1);
        NativeExpressADView ad = ads(gallery).get(0);
        // Bound to another holder, the ad moves there; bound in the gallery again, it comes back.
        RecyclerView.Adapter adapter = ((RecyclerView) gallery).getAdapter();
        // Position 1 is the ad item that follows the note's single picture at position 0.
        RecyclerView.ViewHolder other = adapter.onCreateViewHolder(gallery, adapter.getItemViewType(1));
        adapter.onBindViewHolder(other, 1);
        assertEquals(ad, ads(other.itemView).get(0));
        adapter.notifyDataSetChanged();
        AppDriver.waitFor(() -> ads(layout(gallery)).contains(ad));

        // Tapping the picture opens the viewer; page 1, past the only picture, is the end page
        // that holds the ad.
        gallery.getChildAt(0).findViewById(R.id.img).performClick();
        PictureViewActivity view = AppDriver.started(note, PictureViewActivity.class);
        ((ViewPager) view.findViewById(R.id.view_pager)).setCurrentItem(1);
        AppDriver.waitFor(() -> ads(view.findViewById(R.id.coin_root)).size() == 1);

        close(ad);
        AppDriver.waitFor(() -> gallery.getChildCount() == 1 && ads(gallery).isEmpty());
    }

    /** Opens the default folder's note list and waits until its notes show. */
    private static ListView noteList(int notes) throws Exception {
        Intent intent = new Intent(AppDriver.app(), NoteListActivity.class).putExtra("key", "0").putExtra("name", "默认");
        ListView list = Robolectric.buildActivity(NoteListActivity.class, intent).setup().get().findViewById(R.id.spring_list_view);
        // Waits until a row's content view exists and the list holds at least notes + 2 entries.
        AppDriver.waitFor(() -> layout(list).findViewById(R.id.content) != null
                && list.getCount() >= notes + 2);
        return list;
    }

    /**
     * Measures and lays out at a fixed 480 by 4000 px so more rows are built, then returns the
     * same view for use inside a check.
     */
    private static <T extends ViewGroup> T layout(T list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The ad views shown under root. */
    private static List<NativeExpressADView> ads(View root) {
        // Searches depth first in child order and does not look inside an ad view it finds.
        List<NativeExpressADView> found = new ArrayList<>();
        if (root instanceof NativeExpressADView) {
            found.add((NativeExpressADView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(ads(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /** Taps the ad's own close control. */
    private static void close(NativeExpressADView ad) {
        // Relies on the close control being the ad view's first child.
        ad.getChildAt(0).performClick();
    }
}
