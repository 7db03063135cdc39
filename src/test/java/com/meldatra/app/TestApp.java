package com.meldatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.meldatra.app.cropimage.CropImage;
import com.meldatra.app.model.AllCard;
import com.meldatra.app.model.LoginModel;
import com.meldatra.app.model.Your_Cards;
import com.meldatra.app.utils.General;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.SessionManager;
import com.meldatra.app.utils.Soap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import keyoflife.backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Test support: the backend stand-in on 127.0.0.1, accounts made through it, and waiting for the app's calls. */
final class TestApp {
    /**
     * Every account made here has this password, so login needs only the email.
     */
    static final String PASSWORD = "secret12";
    private static BackendServer server;
    private static int accounts;
    /**
     * Weak keys, so screens no longer used can be collected; the controller drives returnTo and
     * the recreation.
     */
    private static final Map<Activity, ActivityController<?>> screens = new WeakHashMap<>();

    private TestApp() {
    }

    /** Starts the stand-in once and points the app at it, as the start does. */
    static BackendServer backend() {
        // Started once per JVM and shared by all tests; BASE_URL is set on every call, not only
        // the first.
        if (server == null) {
            server = BackendServer.start();
        }
        General.BASE_URL = server.baseUrl();
        return server;
    }

    /**
     * Starts the app as a phone does: the stand-in backend, the platform's part (Firebase's init provider,
     * which Robolectric doesn't create), Splash_Activity with the given intent, and its 3-second delay.
     * Answers the screen Splash opens.
     */
    static Activity startApp(Intent intent) {
        Intent next = splash(intent);
        return open(activityClass(next), next);
    }

    /** Creates, starts and resumes a screen from its intent, as the system does. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start, post-create, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.put(controller.get(), controller);
        return controller.get();
    }

    /** Comes back to a screen opened here, as when the one above it finishes: it pauses and resumes. */
    static void returnTo(Activity screen) {
        // Only screens opened through open are in the map; any other screen gives a
        // NullPointerException here.
        screens.get(screen).pause().resume();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs up a new account and opens its verification link; answers the email. */
    static String newAccount() throws Exception {
        backend();
        String email = "user" + (++accounts) + "." + System.nanoTime() + "@example.com";
        assertFalse(Soap.apiSingUp(email, PASSWORD, context()).error);
        // Fetching the link is what verifies the account on the backend; login needs it.
        open(lastMail(email).link());
        return email;
    }

    /** Logs in as Login_Activity does: the login data, userId and token go into the session. */
    static LoginModel login(String email) throws Exception {
        ParsedResponse res = Soap.apiLogin(email, PASSWORD, "device", "1", context());
        // On failure, the message is the backend's answer in res.o.
        assertFalse(String.valueOf(res.o), res.error);
        LoginModel model = (LoginModel) res.o;
        SessionManager session = new SessionManager(context());
        session.saveLoginData(model);
        session.saveUserId(model.userId);
        session.saveToken(model.token);
        return model;
    }

    /** A logged-in new account with its main profile built; its own card is saved as the open card. */
    static Your_Cards loggedInWithCard() throws Exception {
        String email = newAccount();
        LoginModel model = login(email);
        assertFalse(Soap.apiMainUserProfile(model.userId, "Ann", "Lee", "1990-04-02", "FEMALE", "SINGLE", "", null,
                "", "", "", "ADULT", context()).error);
        // The first card is the user's own main profile card.
        Your_Cards card = ((AllCard) Soap.apiGetDashBoardCard(context(), model.userId).o).your_cards.get(0);
        SessionManager session = new SessionManager(context());
        session.saveCardData(card);
        session.setSharedCard(false);
        return card;
    }

    /** The user's own cards as the card list reads them (main profile, added persons, pets). */
    static List<Your_Cards> cards() throws Exception {
        ParsedResponse res = Soap.apiGetDashBoardCard(context(), new SessionManager(context()).getUserId());
        assertFalse(String.valueOf(res.o), res.error);
        return ((AllCard) res.o).your_cards;
    }

    /** Opens an own card's dashboard as ActivityCardAll's tap does: the card saved in the session, then the screen. */
    static PersonDashboardActivity dashboard(Your_Cards card) {
        SessionManager session = new SessionManager(context());
        session.setSharedCard(false);
        session.saveCardData(card);
        // Pet cards open PetDashboardActivity; the cast below holds only while it is a
        // PersonDashboardActivity.
        Intent intent = new Intent(context(), card.is_type == 2 ? PetDashboardActivity.class : PersonDashboardActivity.class);
        intent.putExtra("Your_Cards", card);
        return (PersonDashboardActivity) open(activityClass(intent), intent);
    }

    /**
     * Adds a photo as the user does: the screen's photo button, "Choose from Gallery" in its chooser, a new
     * image picked in the gallery, then cropimage.CropImage's crop handed back. Answers the cropped file (the
     * picked one when the screen doesn't crop).
     */
    static File choosePhoto(Activity screen, View photoButton) throws Exception {
        return choosePhoto(screen, photoButton, true);
    }

    /** choosePhoto, but the gallery's path column names a file the app can't read, as on recent Android versions. */
    static File choosePhotoWithoutItsFile(Activity screen, View photoButton) throws Exception {
        return choosePhoto(screen, photoButton, false);
    }

    private static File choosePhoto(Activity screen, View photoButton, boolean readable) throws Exception {
        // Granted first, so the chooser goes straight to the gallery without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        photoButton.performClick();
        chooseItem("Choose from Gallery");
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // A new file name for each pick, so earlier picks are never overwritten.
        File image = new File(screen.getFilesDir(), "gallery" + System.nanoTime() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Readable: the URI's path is the real file. Otherwise it names
        // /storage/emulated/0/DCIM/galleryN.jpg, which doesn't exist, so only the stream below
        // gives the picture.
        Uri uri = Uri.parse("content://" + Gallery.AUTHORITY + (readable ? image.getPath() : "/storage/emulated/0/DCIM/" + image.getName()));
        Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(uri, () -> { // a new stream each time it is opened
            try {
                return new FileInputStream(image);
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        Intent next = shadowOf(screen).peekNextStartedActivity();
        // Whatever the screen started next, it is left for the test when it isn't the crop.
        if (next == null || !new ComponentName(screen, CropImage.class).equals(next.getComponent())) {
            return image; // a screen that keeps the picked image as it is (no crop)
        }
        Intent crop = shadowOf(screen).getNextStartedActivity();
        CropImage cropping = open(CropImage.class, crop);
        // The crop's result goes back to the form as if CropImage had finished above it.
        shadowOf(screen).receiveResult(crop, shadowOf(cropping).getResultCode(), shadowOf(cropping).getResultIntent());
        return new File(shadowOf(cropping).getResultIntent().getStringExtra("image-path"));
    }

    /** Taps an item ("Take Photo", "Choose from Gallery") of the photo chooser showing. */
    static void chooseItem(String item) {
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Either kind of AlertDialog; any other dialog throws a ClassCastException.
        ListView items = chooser instanceof AlertDialog ? ((AlertDialog) chooser).getListView()
                : ((android.app.AlertDialog) chooser).getListView();
        // Every matching item is clicked. An item that isn't there clicks nothing and raises no
        // error.
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(String.valueOf(items.getItemAtPosition(i)))) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        // Lets the click's listener and what it posts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps "Choose from Gallery" without the storage permission and denies the screen's request, as a user who
     * said "don't ask again" does; answers whether the screen asked once more.
     */
    static boolean asksAgainWhenDenied(Activity screen, View photoButton) {
        // Permissions aren't granted here, so choosing the gallery makes the screen request them.
        photoButton.performClick();
        chooseItem("Choose from Gallery");
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Every requested permission is denied, whichever ones the screen asked for.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", denied);
        shadowOf(screen).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode,
                Activity.RESULT_OK, answer); // as the system answers
        shadowOf(Looper.getMainLooper()).idle();
        // By identity: a new request object means the screen asked again.
        return shadowOf(screen).getLastRequestedPermission() != asked;
    }

    /**
     * Takes a photo as the user does (the photo button, "Take Photo") on a phone with shared storage, but the system
     * recreates the screen while the camera app is in front; the camera's OK then comes back to the new screen.
     * Answers the screen it starts next.
     */
    static Intent photoAfterRecreate(Activity screen, View photoButton) {
        // Mounted storage, so the camera path uses shared storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps the storage roots it first saw, and each test here has its own: this test's, then none
        Map<?, ?> roots = ReflectionHelpers.getStaticField(FileProvider.class, "sCache");
        roots.clear();
        photoButton.performClick();
        chooseItem("Take Photo");
        roots.clear();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        // The old screen's entry is replaced by the recreated one, so returnTo still works.
        ActivityController<?> controller = screens.remove(screen).recreate();
        Activity again = controller.get();
        screens.put(again, controller);
        // The camera sends no data back, so the recreated screen has to know its file from its
        // saved state.
        shadowOf(again).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(again).getNextStartedActivity();
    }

    /**
     * Runs start (a tap, a return to the screen) with the AsyncTasks it starts held, then their background work
     * here, and answers what check sees before the main thread takes their results; then it takes them.
     */
    static <T> T beforeResults(Runnable start, Supplier<T> check) {
        List<Runnable> work = new ArrayList<>();
        // Tasks are collected, not run; the reset in finally keeps later code on the normal
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        try {
            start.run();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // Background work runs on this thread; its results are posted to the main looper and wait
        // there until it idles.
        work.forEach(Runnable::run);
        T seen = check.get();
        shadowOf(Looper.getMainLooper()).idle();
        return seen;
    }

    /** Takes the phone off the network: the app's calls answer R.string.err_no_internet. */
    static void offline() {
        // No active network, so the app takes the phone as offline.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** New small JPEG photos in the app's files, as a save uploads them: their paths. */
    static ArrayList<String> photos(int count) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File image = new File(context().getFilesDir(), "photo" + System.nanoTime() + ".jpg");
            try (OutputStream out = new FileOutputStream(image)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(image.getPath());
        }
        return paths;
    }

    /** Taps the remove button of the form's photo at the position in its photo list (R.id.addphoto). */
    static void removePhoto(Activity screen, int position) {
        RecyclerView photos = screen.findViewById(R.id.addphoto);
        // findViewHolderForAdapterPosition answers null for a row not laid out, so it is scrolled
        // into view and laid out first.
        photos.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        photos.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.delimg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A list screen, empty until one record was added on the stand-in, reloads: its rows change only when the main
     * thread takes them.
     */
    static void assertReloadTakenOnTheMainThread(Activity list, ListView rows) {
        // 0 rows while the results are held, 1 once the main thread has taken them.
        assertEquals(0, (int) beforeResults(() -> returnTo(list), () -> rows.getAdapter().getCount()));
        assertEquals(1, rows.getAdapter().getCount());
    }

    /** A list screen reloading off the network shows why it failed. */
    static void assertFailedReloadSaysWhy(Activity list) {
        offline();
        returnTo(list);
        settled();
        assertEquals(list.getString(R.string.err_no_internet), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Starts the app from a tap on a push (NT) for the pet's records, in a new session where no card was opened yet;
     * answers the pet's record list once it shows its one record.
     */
    static Activity openFromPetPush(Your_Cards pet, String nt) throws Exception {
        String me = String.valueOf(pet.userId);
        // Read before the session is cleared, since cards() takes the user id from the session.
        String email = cards().get(0).email;
        // A new session with no open card, as after a fresh start.
        new SessionManager(context()).clearSession();
        login(email);
        // Every extra is a String, numbers included.
        Intent push = new Intent().putExtra("NT", nt).putExtra("pushUserId", me).putExtra("pushcardId", String.valueOf(pet.petId))
                .putExtra("is_type", "2").putExtra("createduserId", me).putExtra("read_and_write", "1");
        Activity list = startApp(push);
        // Only a screen with R.id.lst_special_diet can be opened and awaited here.
        ListView rows = list.findViewById(R.id.lst_special_diet);
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        return list;
    }

    /** openFromPetPush, then the record deleted from its form (the row's edit, Delete, OK): the list is left empty. */
    static void deleteFromPetPush(Your_Cards pet, String nt, Class<? extends Activity> form) throws Exception {
        Activity list = openFromPetPush(pet, nt);
        ListView rows = list.findViewById(R.id.lst_special_diet);
        row(rows, 0).findViewById(R.id.txt_edit).performClick();
        Activity delete = next(list, form);
        delete.findViewById(R.id.btndel).performClick();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(delete::isFinishing);
        returnTo(list);
        waitUntil(() -> rows.getAdapter().getCount() == 0);
    }

    static BackendServer.Mail lastMail(String email) {
        List<BackendServer.Mail> mails = backend().outbox();
        // From the newest back, so a resent mail wins.
        for (int i = mails.size() - 1; i >= 0; i--) {
            if (mails.get(i).to().equals(email)) {
                return mails.get(i);
            }
        }
        throw new AssertionError("no mail to " + email);
    }

    static void open(String link) throws Exception {
        // Reads the whole answer, so the request is complete before this returns.
        try (InputStream in = new URL(link).openStream()) {
            in.readAllBytes();
        }
    }

    /** Runs the main looper until the condition holds (15 s at most): the app's AsyncTasks work on real threads. */
    static void waitUntil(BooleanSupplier condition) {
        for (int tries = 0; ; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Up to 751 sleeps of 20 ms, about 15 s, plus the time the looper spends idling.
            if (tries > 750) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The message of the newest dialog, once one with a message is showing. */
    static String dialogMessage() {
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Waits until a message view exists; progress dialogs have none.
            return d != null && d.isShowing() && d.findViewById(android.R.id.message) != null;
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for the screen to start another one, and opens it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        // A one-element array, since the lambda can't assign a local.
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The exact class; a subclass fails too.
        if (activityClass(started[0]) != type) {
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        }
        return open(type, started[0]);
    }

    /** Logs in again (the login now says the main profile is built) and starts the app: the card list with its cards. */
    static ActivityCardAll cardList(String email, int cards) throws Exception {
        login(email);
        ActivityCardAll list = (ActivityCardAll) startApp(new Intent(Intent.ACTION_MAIN));
        waitForCards(list, cards);
        return list;
    }

    static void waitForCards(Activity list, int cards) {
        RecyclerView stack = list.findViewById(R.id.card_stack_view);
        waitUntil(() -> {
            // Moves the clock forward too, so the stack's layout and animations finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return stack.getAdapter().getItemCount() == cards && stack.getChildCount() > 0;
        });
    }

    /** The own card the user sees on top of the stack (the stack draws it last). */
    static View topCard(Activity list) {
        RecyclerView stack = list.findViewById(R.id.card_stack_view);
        // The stack draws the top card last, so it is the last child.
        return stack.getChildAt(stack.getChildCount() - 1);
    }

    /** Drags the top own card off to the left, as a finger does. */
    static void swipe(Activity list) {
        View stack = list.findViewById(R.id.card_stack_view);
        long t = SystemClock.uptimeMillis();
        // From 90% of the width, 10 steps of 8% to 10%: on a 1000 px stack, from x 900 to 100.
        float x = stack.getWidth() * 0.9f, y = stack.getHeight() / 2f, step = stack.getWidth() * 0.08f;
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Moves 40 ms apart; the up comes at 440 ms.
            stack.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, x - step * i, y, 0));
        }
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t + 440, MotionEvent.ACTION_UP, x - step * 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Swipes to the own card at the position and taps it: its dashboard. */
    static <T extends Activity> T openCard(Activity list, int position, Class<T> dashboard) {
        for (int i = 0; i < position; i++) {
            swipe(list);
        }
        topCard(list).findViewById(R.id.ll_card).performClick();
        return next(list, dashboard);
    }

    /** Flips the dashboard's card to its options and taps one: the screen it opens. */
    static <T extends Activity> T option(Activity dashboard, int button, Class<T> screen) {
        dashboard.findViewById(R.id.llViewDetail).performClick();
        // Gives the card's flip to the options time to finish before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        dashboard.findViewById(button).performClick();
        return next(dashboard, screen);
    }

    /** Taps a view as the user can: it must be shown and enabled. */
    static void tap(View view) {
        // The entry name is for the message; a view without an id throws there instead.
        if (!view.isShown() || !view.isEnabled()) {
            throw new AssertionError("can't tap " + view.getResources().getResourceEntryName(view.getId()));
        }
        view.performClick();
    }

    /** Taps the positive button (OK, Delete, a picker's OK) of the newest dialog; its listener runs once the looper idles. */
    static void confirm() {
        tapDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks a date in the newest dialog, a DatePickerDialog (month from 0). */
    static void pickDate(int year, int month, int day) {
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, month, day);
        confirm();
    }

    /** Picks a time in the newest dialog, a TimePickerDialog. */
    static void pickTime(int hour, int minute) {
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
        confirm();
    }

    /** Waits until no loading dialog (BaseActivity.showDialog, a ProgressBar) shows: the screens' calls have answered. */
    static void settled() {
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.getWindow() != null && hasProgressBar(d.getWindow().getDecorView())) {
                    return false;
                }
            }
            return true;
        });
    }

    private static boolean hasProgressBar(View view) {
        if (view instanceof ProgressBar) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasProgressBar(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A list screen's row as shown, once the screen's calls have answered. */
    static View row(ListView list, int position) {
        settled();
        waitUntil(() -> list.getChildCount() > position);
        // Child indexes are visible positions; they match adapter positions only while the list is
        // unscrolled.
        return list.getChildAt(position);
    }

    /** The text of a TextView in a screen or a row. */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types into a screen's field. */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** A logged-in new account with its main profile and one pet, Rex; answers the pet's card (is_type 2). */
    static Your_Cards petCard() throws Exception {
        String me = String.valueOf(loggedInWithCard().userId);
        assertFalse(Soap.apiPetProfile(me, "", "Rex", "2019-05-01", "MALE", "Beagle", "T-7", "Calm", "12 LBS", "Yes",
                "White spot", null, null, context()).error);
        for (Your_Cards card : cards()) {
            // The first pet card; this account has only Rex.
            if (card.is_type == 2) {
                return card;
            }
        }
        throw new AssertionError("no pet card");
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE ...) of the alert dialog showing; its listener runs. */
    static void tapDialog(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Firebase's init provider, as the platform runs it before any screen or service (Robolectric doesn't). */
    static void firebase() {
        // Only once per process; setting it up again would initialise Firebase twice.
        if (FirebaseApp.getApps(context()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.meldatra.app.firebaseinitprovider");
        }
    }

    /** Launches Splash_Activity with the intent and lets its delay pass; answers the intent it starts, unopened. */
    static Intent splash(Intent intent) {
        backend();
        firebase();
        Splash_Activity splash = open(Splash_Activity.class, intent);
        // Splash opens the next screen after 3 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Taken off the queue but not created; startApp opens it.
        return shadowOf(splash).getNextStartedActivity();
    }
}
