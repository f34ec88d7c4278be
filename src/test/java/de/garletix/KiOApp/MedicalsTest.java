/*
 * Drives the medical screens end to end under Robolectric: each test builds the next activity from
 * the intent the previous screen started, clicks views or sends touch events, and then checks both
 * the views and the rows that MedicalDAO and TakingDAO return. The helpers work together. row
 * idles the main looper before reading a list child. touch sends a down and up pair whose x
 * distance makes either a tap or a swipe. scan walks the capture screen and the scan result
 * screen, then feeds their result back to the editor. Online lookups run on the LOOKUPS executor,
 * which ShadowPausedAsyncTask is given, so a test must call awaitLookups before checking their
 * effect.
 */
package de.garletix.KiOApp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jwetherell.quick_response_code.CaptureActivity;

import de.garletix.KiOApp.Activities.*;
import de.garletix.KiOApp.DataAccess.MedicalDAO;
import de.garletix.KiOApp.DataAccess.TakingDAO;
import de.garletix.KiOApp.Models.Medical;
import de.garletix.KiOApp.Util.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.Servers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * J3 medical list, J4 editor, J5 PZN lookup, J6 barcode scan, J7 photos.
 */
public class MedicalsTest extends KiOTestBase {

    @Test
    public void listFromMenuTapOpensEditorSwipeDeletesMedicalAndItsTakings() {
        StartTest.accept();
        // The medical's id is kept to compare with the id the editor intent carries.
        int id = StartTest.dailyTaking("Ibuprofen", 8, 0).getMedical().getId();
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The header's left label starts the medical list; the list activity is built from that
        // started intent.
        home.findViewById(R.id.lblMenuHeaderLeft).performClick();
        MedicalListActivity list = Robolectric.buildActivity(MedicalListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        View row = row(list, 0);
        assertEquals("Ibuprofen", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.imageViewEmptyList).getVisibility());

        // A press at x 200 lifted at x 203 moves only 3 px, so the row takes it as a tap and opens
        // the editor with the medical's id under CUSTOMLIST_ID.
        touch(row, 200, 203);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(id, edit.getIntExtra("CUSTOMLIST_ID", 0));
        AddMedicalActivity editor = Robolectric.buildActivity(AddMedicalActivity.class, edit).setup().get();
        assertEquals("Ibuprofen", text(editor, R.id.editTextName));

        // Moving from x 300 to x 100 is a 200 px leftward swipe, which reveals the row's delete
        // button instead of opening the editor.
        touch(row, 300, 100);
        View delete = row.findViewById(R.id.deleteButton);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Deleting the medical must also remove its taking; the list then has no items and shows
        // the empty-list image.
        delete.performClick();
        assertTrue(MedicalDAO.getInstance(list).getAll().isEmpty());
        assertTrue(TakingDAO.getInstance(list).getAll().isEmpty());
        assertEquals(0, ((ListView) list.findViewById(R.id.listViewMedical)).getAdapter().getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.imageViewEmptyList).getVisibility());
    }

    @Test
    public void rowScrolledAwayWithDeleteShownIsReusedWithoutItAndDeletesItsOwnMedical() {
        // Twenty medicals are enough for scrolling to recycle row views, which the assertSame on
        // the parent below confirms.
        for (int i = 0; i < 20; i++) {
            Medical m = new Medical();
            m.setName("Medikament " + i);
            MedicalDAO.getInstance(RuntimeEnvironment.getApplication()).saveOrUpdate(m);
        }
        MedicalListActivity list = Robolectric.buildActivity(MedicalListActivity.class).setup().get();
        View swiped = row(list, 0);
        touch(swiped, 300, 100);
        assertEquals(View.VISIBLE, swiped.findViewById(R.id.deleteButton).getVisibility());

        ListView listView = (ListView) list.findViewById(R.id.listViewMedical);
        // Checked before the next layout pass, which outside touch mode scrolls back to the selection.
        listView.scrollListBy(swiped.getHeight() * 3);
        assertSame(listView, swiped.getParent()); // the row now shows another medical
        String shown = ((TextView) swiped.findViewById(R.id.title)).getText().toString();
        assertNotEquals("Medikament 0", shown);
        // A recycled row must not carry over the delete button that was shown for the medical it
        // displayed before.
        assertEquals(View.GONE, swiped.findViewById(R.id.deleteButton).getVisibility());

        // Swiping the reused row and deleting must remove the medical it now shows, so 19 remain
        // and Medikament 0 is still first in getAll order.
        touch(swiped, 300, 100);
        swiped.findViewById(R.id.deleteButton).performClick();
        List<Medical> left = MedicalDAO.getInstance(list).getAll();
        assertEquals(19, left.size());
        assertEquals("Medikament 0", left.get(0).getName());
        for (Medical m : left) {
            assertNotEquals(shown, m.getName());
        }
    }

    @Test
    public void startedForResultListOffersOnlyUnscheduledMedicalsAndTapReturnsItsId() {
        // Ibuprofen gets a scheduled taking while Cetirizin gets none; index 1 of getAll relies on
        // Cetirizin coming back second, since it was saved second.
        StartTest.dailyTaking("Ibuprofen", 8, 0);
        Medical free = new Medical();
        free.setName("Cetirizin");
        MedicalDAO.getInstance(RuntimeEnvironment.getApplication()).saveOrUpdate(free);
        int freeId = MedicalDAO.getInstance(RuntimeEnvironment.getApplication()).getAll().get(1).getId();
        AddTakingScheduleActivity schedule = Robolectric.buildActivity(AddTakingScheduleActivity.class).setup().get();
        schedule.chooseMedicalBtnClick(null);
        ActivityController<MedicalListActivity> c = Robolectric.buildActivity(MedicalListActivity.class,
                shadowOf(schedule).getNextStartedActivity());
        // The calling activity is set before setup so the list runs in its for-result mode, where
        // only unscheduled medicals are listed and a tap returns an id instead of opening the
        // editor.
        shadowOf(c.get()).setCallingActivity(new ComponentName(schedule, AddTakingScheduleActivity.class));
        MedicalListActivity list = c.setup().get();
        assertEquals(1, ((ListView) list.findViewById(R.id.listViewMedical)).getAdapter().getCount());
        // x 50 to x 50 has no movement, so this is a tap.
        touch(row(list, 0), 50, 50);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(freeId, shadowOf(list).getResultIntent().getIntExtra("CUSTOMLIST_ID", 0));
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void newMedicalSavedViaSavedScreenToListEditedAndEmptyNameRefused() {
        MedicalListActivity list = Robolectric.buildActivity(MedicalListActivity.class).setup().get();
        // The right action button starts the editor for a new medical.
        list.rightActionBtnClick(null);
        AddMedicalActivity editor = Robolectric.buildActivity(AddMedicalActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // With an empty name, saving shows a dialog, stores nothing and starts no screen.
        editor.findViewById(R.id.buttonSpeichern).performClick();
        assertEquals("Bitte gebe einen Medikamenten Namen an.", latestDialogMessage());
        assertTrue(MedicalDAO.getInstance(editor).getAll().isEmpty());
        assertNull(shadowOf(editor).getNextStartedActivity());

        type(editor, R.id.editTextName, "Ibuprofen 400");
        type(editor, R.id.editTextPZN, "59083010");
        editor.findViewById(R.id.buttonSpeichern).performClick();
        Medical saved = MedicalDAO.getInstance(editor).getAll().get(0);
        assertEquals("Ibuprofen 400", saved.getName());
        assertEquals("59083010", saved.getPzn());
        SavedActivity done = Robolectric.buildActivity(SavedActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        // Advancing the main looper by 2 seconds lets SavedActivity move on to the list by itself;
        // its started intent is read only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MedicalListActivity back = Robolectric.buildActivity(MedicalListActivity.class,
                shadowOf(done).getNextStartedActivity()).setup().get();
        touch(row(back, 0), 80, 80);
        AddMedicalActivity again = Robolectric.buildActivity(AddMedicalActivity.class,
                shadowOf(back).getNextStartedActivity()).setup().get();
        assertEquals("59083010", text(again, R.id.editTextPZN));
        type(again, R.id.editTextName, "Ibuprofen 400 mg");
        // The left action button also saves, updating the same row rather than adding one, and
        // then shows SavedActivity again.
        again.leftActionBtnClick(null);
        List<Medical> all = MedicalDAO.getInstance(editor).getAll();
        assertEquals(1, all.size());
        assertEquals("Ibuprofen 400 mg", all.get(0).getName());
        assertEquals(SavedActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pznLookupFillsNameAndEmptyUnknownOrUnreachableShowTheirDialogs() throws Exception {
        Servers.start();
        // AsyncTask work goes to LOOKUPS, so each lookup runs off the main thread and its result
        // waits for awaitLookups.
        ShadowPausedAsyncTask.overrideExecutor(LOOKUPS);
        AddMedicalActivity editor = Robolectric.buildActivity(AddMedicalActivity.class).setup().get();
        // With an empty PZN field the search shows a dialog and sends no query, as the two-entry
        // queried list below confirms.
        editor.findViewById(R.id.buttonSearchMedical).performClick();
        assertEquals("Bitte gebe eine PZN Nummer ein, nach der gesucht werden soll.", latestDialogMessage());

        type(editor, R.id.editTextPZN, "59083010");
        editor.findViewById(R.id.buttonSearchMedical).performClick();
        assertEquals("", text(editor, R.id.editTextName)); // the tap returns at once: no frozen screen
        // Waits for the lookup thread, then drains the main looper so the found name reaches the
        // field.
        awaitLookups();
        assertEquals("Ibuprofen 400 mg, 20 Tabletten", text(editor, R.id.editTextName));

        type(editor, R.id.editTextPZN, "12345678");
        editor.findViewById(R.id.buttonSearchMedical).performClick();
        awaitLookups();
        assertEquals("Leider wurde keine Medikament mit der PZN Nummer 12345678 gefunden.", latestDialogMessage());
        // Only the two non-empty searches reached the server, in order; the offline attempt comes
        // after this check.
        assertEquals(Arrays.asList("59083010", "12345678"), Servers.products().queried());

        Servers.stop();
        try {
            // 12345678 is still in the field, so with the servers stopped the same search gets the
            // no-connection dialog.
            editor.findViewById(R.id.buttonSearchMedical).performClick();
            awaitLookups();
            assertEquals("Leider besteht zur Zeit keine Internetverbindung, versuche es später noch einmal.",
                    latestDialogMessage());
        } finally {
            // Restarted in finally, so the servers run again whether or not the assertion above
            // fails.
            Servers.start();
        }
        // Failed lookups leave the name found by the first one in place.
        assertEquals("Ibuprofen 400 mg, 20 Tabletten", text(editor, R.id.editTextName));
    }

    @Test
    public void scannedPznIsUsedOrLookedUpOnlineOrScannedAgain() throws Exception {
        Servers.start();
        ShadowPausedAsyncTask.overrideExecutor(LOOKUPS);
        AddMedicalActivity editor = Robolectric.buildActivity(AddMedicalActivity.class).setup().get();
        // The name is filled first to show that taking a scanned PZN clears it.
        type(editor, R.id.editTextName, "alt");
        scan(editor, "66131867", R.id.buttonUsePzn);
        assertEquals("66131867", text(editor, R.id.editTextPZN));
        assertEquals("", text(editor, R.id.editTextName));

        // A leading minus in the scanned code is dropped; scan checks the same thing on the result
        // screen.
        scan(editor, "-09139099", R.id.buttonSearchPznOnline);
        assertEquals("09139099", text(editor, R.id.editTextPZN));
        assertEquals("Cetirizin 10 mg, 20 Filmtabletten", text(editor, R.id.editTextName));

        // Scanning again leaves the editor's PZN as it was.
        scan(editor, "59083010", R.id.buttonScanAgain);
        assertEquals("09139099", text(editor, R.id.editTextPZN));

        scan(editor, "-12345678", 0); // the top-right OK
        // The top-right OK takes the scanned PZN just as the use button does.
        assertEquals("12345678", text(editor, R.id.editTextPZN));

        scan(editor, "11111111", R.id.buttonSearchPznOnline);
        assertEquals("11111111", text(editor, R.id.editTextPZN));
        // An unknown scanned PZN is still written to the field, while the lookup shows the
        // not-found dialog.
        assertEquals("Leider wurde keine Medikament mit der PZN Nummer 11111111 gefunden.", latestDialogMessage());
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void bothPhotosAreCroppedShownAndStoredAsBlobs() {
        AddMedicalActivity editor = Robolectric.buildActivity(AddMedicalActivity.class).setup().get();
        type(editor, R.id.editTextName, "Nasenspray");
        // The camera returns a picture 200 px wide, and the shown and stored picture must be 40 dp
        // narrower and 120 dp tall; if 1 dp is 1 px, that is 160 x 120.
        int width = 200 - (int) BitmapUtil.convertDpToPixel(40);
        int height = (int) BitmapUtil.convertDpToPixel(120);
        for (int[] ids : new int[][]{{R.id.buttonMedicalPicture, R.id.imageViewMedicalPicture},
                {R.id.buttonPackingPicture, R.id.imageViewPackingPicture}}) {
            // Both picture buttons are run through the same path: the button, its image view, and
            // the cropped size.
            editor.findViewById(ids[0]).performClick();
            Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
            // Screen off and on before the picture: the camera is there again.
            Activity camera = Robolectric.buildActivity(CameraActivity.class, request).setup().pause().resume().get();
            camera.findViewById(R.id.takePictureButton).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
            Intent result = shadowOf(camera).getResultIntent();
            // The camera screen writes the JPEG to a file and returns its path under IAMGE_PATH;
            // the file must not be empty.
            assertTrue(new File(result.getStringExtra("IAMGE_PATH")).length() > 0);
            // Handing the camera result back lets the editor load the file, crop it and show it.
            shadowOf(editor).receiveResult(request, Activity.RESULT_OK, result);
            Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(ids[1])).getDrawable()).getBitmap();
            assertEquals(width, shown.getWidth());
            assertEquals(height, shown.getHeight());
        }
        // Saving stores both pictures, and they read back as bitmaps of the cropped size.
        editor.findViewById(R.id.buttonSpeichern).performClick();
        Medical stored = MedicalDAO.getInstance(editor).getAll().get(0);
        for (Bitmap picture : new Bitmap[]{stored.getPictureMedical(), stored.getPicturePacking()}) {
            assertEquals(width, picture.getWidth());
            assertEquals(height, picture.getHeight());
        }
    }

    /** Robolectric's camera, handing a 200 x 400 JPEG to the picture callback. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Robolectric injects the shadowed Camera here, and it is passed to the callback as the
         * camera argument.
         */
        @RealObject
        private Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            // A 200 x 400 picture is narrower and taller than the target box, so the crop must
            // change both sides.
            Bitmap photo = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.GREEN);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Only the jpeg callback is called, with quality-95 JPEG bytes; the shutter and raw
            // callbacks are ignored.
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            jpeg.onPictureTaken(out.toByteArray(), real);
        }
    }

    /** Scans code with the scanner stand-in and presses one button of the scan result screen (0: OK). */
    private static void scan(AddMedicalActivity editor, String code, int button) throws Exception {
        // The scan button starts CaptureActivity for a result, and the request intent is kept for
        // receiveResult at the end.
        editor.findViewById(R.id.buttonScanBarcode).performClick();
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
        // The request is copied with the code added under PZN_SCAN_RESULT, and the capture screen
        // hands that code to the result screen.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(request).putExtra("PZN_SCAN_RESULT", code)).setup().get();
        Intent handOn = shadowOf(capture).getNextStartedActivity();
        // With FLAG_ACTIVITY_FORWARD_RESULT, the result screen's answer goes to the editor that
        // started the capture, so the scanned screen's result is delivered against the original
        // request.
        assertTrue((handOn.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        BarcodeScannedActivity scanned = Robolectric.buildActivity(BarcodeScannedActivity.class, handOn).setup().get();
        assertEquals(code.replace("-", ""), text(scanned, R.id.pzn_textview));
        if (button == 0) {
            scanned.rightActionBtnClick(null);
        } else {
            scanned.findViewById(button).performClick();
            // The online lookup leaves the screen open until its answer is in.
            assertEquals(button != R.id.buttonSearchPznOnline, scanned.isFinishing());
            awaitLookups();
        }
        // After awaitLookups, the screen has finished whichever button was pressed.
        assertTrue(scanned.isFinishing());
        shadowOf(editor).receiveResult(request, shadowOf(scanned).getResultCode(), shadowOf(scanned).getResultIntent());
    }

    /** Online lookups run on a thread of their own, as on the device. */
    private static final ExecutorService LOOKUPS = Executors.newSingleThreadExecutor(r -> {
        // A daemon thread keeps the shared static executor, which is never shut down, from holding
        // the JVM open after the tests.
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });

    /** Waits for the lookups started so far and lets their results in on the main thread. */
    private static void awaitLookups() throws Exception {
        // The executor has one thread and runs tasks in order, so an empty task finishing means
        // every earlier lookup has finished; a lookup that hangs fails after 10 seconds with a
        // TimeoutException.
        LOOKUPS.submit(() -> { }).get(10, TimeUnit.SECONDS);
        // Lookup results posted to the main thread take effect only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(MedicalListActivity list, int position) {
        // Idling first lets pending layout and adapter updates run, so getChildAt sees the current
        // rows; position counts visible children, not adapter positions.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) list.findViewById(R.id.listViewMedical)).getChildAt(position);
    }

    /** A finger put down at x = from and lifted at x = to on the row. */
    private static void touch(View row, float from, float to) {
        // Both events share one down time, and the up comes 50 ms later at the same y of 20.
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 20, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, to, 20, 0));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String latestDialogMessage() {
        // This reads the latest dialog of the whole test, so a check after an action that shows no
        // dialog would see an earlier one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
