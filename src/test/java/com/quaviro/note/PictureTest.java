/*
 * Drives the note screens under Robolectric to check picture handling. It covers picking device
 * images into a new note, deleting a stored picture, and browsing, rotating, sharing and saving
 * pictures in the full-screen viewer. Each test starts from AppDriver.reset() and opens activities
 * through AppDriver helpers. Activities that one screen starts are recorded rather than run, so
 * the test builds them itself and passes results back by hand. The Images provider answers media
 * queries with rows held in its static list, so the picker sees exactly the files the test wrote.
 */
package com.quaviro.note;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quaviro.note.db.Note;
import com.quaviro.note.db.NoteDao;
import com.quaviro.note.db.Picture;
import com.quaviro.note.picture.MediaActivity;
import com.quaviro.note.picture.PictureViewActivity;
import com.quaviro.note.ui.NoteActivity;
import com.quaviro.note.util.ImageFileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PictureTest {

    /** The device's MediaStore images: the path and bucket rows a test puts in. */
    public static class Images extends AppDriver.HostProvider {
        /**
         * Static and shared by every query; nothing in this class clears it, so a test that needs
         * it must assign it before the provider is registered.
         */
        static List<String[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns come from the caller's projection and each row is added whole, so every row
            // array needs exactly one value per projected column; selection, arguments and order
            // are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
    }

    @Test
    public void addPictures() throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // The final check matches stored copies to these sources by file length only, so it can
        // only tell them apart when a and b differ in size.
        String a = AppDriver.image(new File(dcim, "Camera/a.png"), 8);
        String b = AppDriver.image(new File(dcim, "Camera/b.png"), 9);
        // The third row has a null bucket value, yet the picker is expected to list it under a
        // Shots folder.
        Images.rows = Arrays.asList(new String[]{a, "Camera"}, new String[]{b, "Camera"},
                new String[]{AppDriver.image(new File(dcim, "Shots/c.png"), 7), null});
        // Registered under the media authority used by MediaStore content URIs, so the picker's
        // queries reach Images.
        Robolectric.setupContentProvider(Images.class, "media");
        Intent intent = new Intent(AppDriver.app(), NoteActivity.class).putExtra("note_key", "").putExtra("folder_key", "0");
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        ((EditText) note.findViewById(R.id.edit)).setText("holiday");
        note.findViewById(R.id.insert_img).performClick();
        // The picker launch is only recorded, so MediaActivity is built from the recorded intent
        // and its result is later fed back with receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(note).getNextStartedActivityForResult();
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class, request.intent).setup().get();
        GridView folders = media.findViewById(R.id.list_view);
        // Folder rows appear only after loading, so the test polls until both exist.
        AppDriver.waitFor(() -> folders.getChildCount() == 2);
        // A folder row shows the folder name followed by its image count in full-width
        // parentheses: two under Camera, one under Shots.
        assertEquals("Camera（2）", text(folders.getChildAt(0)));
        assertEquals("Shots（1）", text(folders.getChildAt(1)));
        folders.getChildAt(0).performClick();
        // Pressing ok with nothing selected must only raise the no-selection toast.
        media.findViewById(R.id.ok).performClick();
        assertEquals(media.getString(R.string.no_select_tips), ShadowToast.getTextOfLatestToast());
        GridView grid = media.findViewById(R.id.grid_view);
        AppDriver.waitFor(() -> grid.getChildCount() == 2);
        // Tapping the top view of a cell selects that image; both Camera images are chosen before
        // ok finishes the picker.
        grid.getChildAt(0).findViewById(R.id.top).performClick();
        grid.getChildAt(1).findViewById(R.id.top).performClick();
        media.findViewById(R.id.ok).performClick();
        assertTrue(media.isFinishing());
        // Hands the picker's result code and data to the note, as the system would after the
        // picker finishes.
        shadowOf(note).receiveResult(request.intent, shadowOf(media).getResultCode(), shadowOf(media).getResultIntent());

        note.findViewById(R.id.save).performClick();
        // The save button hides once saving is done, which is the signal that the note and its
        // pictures are stored.
        AppDriver.waitFor(() -> note.findViewById(R.id.save).getVisibility() == View.GONE);
        List<Picture> pictures = NoteDao.getInstance().getAllPictures();
        assertEquals(2, pictures.size());
        HashSet<Long> sizes = new HashSet<>();
        for (Picture picture : pictures) {
            assertEquals("holiday", NoteDao.getInstance().getNoteByKey(picture.noteKey).content);
            // Each stored picture is a key.jpg file in the app's image directory; every picture
            // must belong to the note saved with the text holiday.
            sizes.add(new File(ImageFileUtil.getImageDir(note), picture.key + ".jpg").length());
        }
        // Lengths are compared as sets because the order of pictures returned by the DAO is not
        // relied on.
        assertEquals(new HashSet<>(Arrays.asList(new File(a).length(), new File(b).length())), sizes);
    }

    @Test
    public void removePicture() throws Exception {
        Note stored = AppDriver.noteWithPictures(2);
        NoteActivity note = AppDriver.openNote(stored.key);
        ViewGroup gallery = note.findViewById(R.id.gallery);
        // A note with two pictures is expected to fill the gallery with three children.
        AppDriver.waitFor(() -> gallery.getChildCount() == 3);
        View delete = gallery.getChildAt(0).findViewById(R.id.delete);
        // Delete controls stay hidden while the note is only viewed; a tap in the text field
        // switches to editing and reveals them.
        assertEquals(View.GONE, delete.getVisibility());
        tap(note.findViewById(R.id.edit));
        AppDriver.waitFor(() -> delete.getVisibility() == View.VISIBLE);
        // Deleting the first picture and saving must drop its row and its file while keeping the
        // second picture's row and file.
        delete.performClick();
        note.findViewById(R.id.save).performClick();
        AppDriver.waitFor(() -> note.findViewById(R.id.save).getVisibility() == View.GONE);
        List<Picture> left = NoteDao.getInstance().getPicturesOfNote(stored.key);
        assertEquals(1, left.size());
        assertEquals(stored.pictures.get(1).key, left.get(0).key);
        assertFalse(new File(stored.pictures.get(0).getFilePath()).exists());
        assertTrue(new File(stored.pictures.get(1).getFilePath()).exists());
    }

    @Test
    public void viewPictures() throws Exception {
        Note stored = AppDriver.noteWithPictures(2);
        // Opening index 1 of two pictures shows 2/2, so the counter is one-based.
        PictureViewActivity view = viewer(stored, 1);
        TextView position = view.findViewById(R.id.position);
        assertEquals("2/2", position.getText().toString());
        PhotoView photo = view.findViewById(R.id.view_pager).findViewById(1).findViewById(R.id.photo_view);
        // After one rotate the matrix skew-x entry is -1; Android stores -sin of the angle there,
        // and sin 90° = 1, so this is a quarter turn.
        view.findViewById(R.id.rotate).performClick();
        float[] values = new float[9];
        photo.getDisplayMatrix().getValues(values);
        assertEquals(-1, values[Matrix.MSKEW_X], 0.01);

        // Share starts a chooser wrapping a SEND intent whose stream is a FileProvider content URI
        // ending in images/key.jpg.
        menu(view, R.id.share);
        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String key = stored.pictures.get(1).key;
        assertEquals("content://com.quaviro.note.fileprovider/files/images/" + key + ".jpg",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // Save copies the picture into the download folder on external storage under its key;
        // equal length and the success toast naming that folder confirm the copy.
        menu(view, R.id.save);
        File saved = new File(Environment.getExternalStorageDirectory(), "bingo_download/" + key + ".jpg");
        assertEquals(new File(stored.pictures.get(1).getFilePath()).length(), saved.length());
        assertEquals(view.getString(R.string.save_picture_success, saved.getParent()), ShadowToast.getTextOfLatestToast());

        ViewPager pager = view.findViewById(R.id.view_pager);
        // Page 2 is one past the last picture, the end page that holds the replay and finish
        // buttons.
        pager.setCurrentItem(2);
        AppDriver.waitFor(() -> view.findViewById(R.id.re_play) != null);
        view.findViewById(R.id.re_play).performClick();
        // Replay returns to page 0, and the counter follows to 1/2.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1/2", position.getText().toString());
        pager.setCurrentItem(2);
        view.findViewById(R.id.play_finish).performClick();
        assertTrue(view.isFinishing());
    }

    @Test
    public void endPageShareAndSaveDoNothing() throws Exception {
        // With one picture, page 1 is the end page; there, share must start nothing, save must
        // show no toast and the download folder must not be created.
        PictureViewActivity view = viewer(AppDriver.noteWithPictures(1), 0);
        ((ViewPager) view.findViewById(R.id.view_pager)).setCurrentItem(1);
        AppDriver.waitFor(() -> view.findViewById(R.id.re_play) != null);
        menu(view, R.id.share);
        assertNull(shadowOf(view).getNextStartedActivity());
        menu(view, R.id.save);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "bingo_download").exists());
    }

    /** Opens the note and taps its picture at the given place in the gallery. */
    private static PictureViewActivity viewer(Note stored, int index) throws Exception {
        NoteActivity note = AppDriver.openNote(stored.key);
        ViewGroup gallery = note.findViewById(R.id.gallery);
        // Waits until the gallery has a child at index, clicks its image, then reads the viewer
        // launch back through AppDriver.started.
        AppDriver.waitFor(() -> gallery.getChildCount() > index);
        gallery.getChildAt(index).findViewById(R.id.img).performClick();
        return AppDriver.started(note, PictureViewActivity.class);
    }

    private static void menu(PictureViewActivity view, int item) {
        // The item is looked up in the latest popup window, so the menu is opened again for every
        // action.
        view.findViewById(R.id.menu).performClick();
        shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    private static void tap(View view) {
        // Sends a down and an up 50 ms apart at (5, 5) with one shared down time, a real touch
        // pair that the view's touch handling sees, unlike performClick.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
