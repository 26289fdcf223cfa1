package com.cm.sjy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.testing.ShadowWebRtcFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The program's start on its host, Robolectric: creates the application of the manifest, starts the
 * launcher activity (or the activity that takes the given intent), runs the main looper as a phone
 * would, follows each activity the app starts and writes a PNG of each screen to target/screens/.
 * Run through ./start (see README); not a test of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi", application = com.cm.sjy.base.WorkApp.class, shadows = ShadowWebRtcFactory.class, instrumentedPackages = "org.webrtc")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON) // created once a relaunch's data is back
public class AppStart {

    private final File screens = new File("target/screens");
    /** What the app's process leaves on the phone for its next start (a relaunch step): its data, and the permissions the user allowed. */
    private static final File kept = new File("target/start-data");
    private int shot;
    private int toastsSeen;
    private long lastPress;
    private final List<Activity> shown = new ArrayList<>();
    /** Each shown activity's controller, until a finished one is destroyed. */
    private final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> running = new java.util.HashMap<>();
    /** The running activities under another one: paused and stopped until they are in front again. */
    private final java.util.Set<Activity> under = new java.util.HashSet<>();
    /** The services the app started or bound, each created once and bound, and each start given to it (onStartCommand), as the system does. */
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();
    /** The activities started for a result, each with the activity that asked for it (and gets the result). */
    private final java.util.Map<Activity, Activity> askers = new java.util.HashMap<>();
    private Activity asking;

    @Test
    public void start() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage is there as the app starts
        if (Boolean.getBoolean("start.relaunch")) relaunched();
        run(launchIntent(), System.getProperty("start.press", ""));
    }

    /**
     * The app starts again after a relaunch step: its preferences, databases and files (the data
     * Robolectric keeps under its temporary folder) are back where they were, before the
     * application is created; the paths of the earlier starts lead to them, and the permissions
     * allowed then stay allowed.
     */
    private static void relaunched() throws Exception {
        Path base = RuntimeEnvironment.getTempDirectory().getBasePath();
        try (Stream<Path> walk = Files.walk(kept.toPath().resolve("data"))) {
            for (Path from : (Iterable<Path>) walk::iterator) {
                Path to = base.resolve(kept.toPath().resolve("data").relativize(from).toString());
                if (Files.isDirectory(from)) Files.createDirectories(to);
                else Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        for (String earlier : Files.readAllLines(kept.toPath().resolve("paths"))) {
            Path link = java.nio.file.Paths.get(earlier);
            if (Files.exists(link, java.nio.file.LinkOption.NOFOLLOW_LINKS)) continue;
            Files.createSymbolicLink(link, base);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> link.toFile().delete()));
        }
        // allowed before the app's process starts, as the phone keeps them
        ReflectionHelpers.callInstanceMethod(org.robolectric.shadow.api.Shadow.extract(((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()),
                "grantPermissions", ReflectionHelpers.ClassParameter.from(String[].class, Files.readAllLines(kept.toPath().resolve("allowed")).toArray(new String[0])));
    }

    /**
     * A relaunch step: the app's process ends as when the user closes the app (its page goes to
     * the background, its pending writes are done) and what it keeps stays for the next start
     * (target/start-data); ./start then starts the app again from the launcher with the steps left
     * (target/start-relaunch).
     */
    private void relaunch(String rest) throws Exception {
        System.out.println("start: relaunch");
        Activity front = current();
        if (running.containsKey(front) && !front.isFinishing()) running.get(front).pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ReflectionHelpers.callStaticMethod(Class.forName("android.app.QueuedWork"), "waitToFinish");
        Path base = RuntimeEnvironment.getTempDirectory().getBasePath();
        List<String> paths = new ArrayList<>(kept.toPath().resolve("paths").toFile().exists() && Boolean.getBoolean("start.relaunch")
                ? Files.readAllLines(kept.toPath().resolve("paths")) : List.of());
        paths.add(base.toString());
        List<String> allowedNow = new ArrayList<>();
        for (String permission : app().getPackageManager().getPackageInfo(app().getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (app().checkSelfPermission(permission) == android.content.pm.PackageManager.PERMISSION_GRANTED) allowedNow.add(permission);
        }
        if (kept.exists()) {
            try (Stream<Path> old = Files.walk(kept.toPath())) {
                old.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
        try (Stream<Path> walk = Files.walk(base)) {
            for (Path from : (Iterable<Path>) walk::iterator) {
                Path to = kept.toPath().resolve("data").resolve(base.relativize(from).toString());
                if (Files.isDirectory(from)) Files.createDirectories(to);
                else if (Files.isRegularFile(from)) Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Files.write(kept.toPath().resolve("paths"), paths);
        Files.write(kept.toPath().resolve("allowed"), allowedNow);
        Files.write(new File("target/start-relaunch").toPath(), rest.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the app with the intent, then takes each step of the comma list in turn: ID (press the
     * view with that id), ID=TEXT (type the text into that field or code box; ID=1-2-3 draws
     * through those cells of a 3 by 3 grid), @TEXT (tap what shows the text), ~TEXT (long-press it;
     * or ~ID, the view with that id), back (the back key), relaunch (the app closed and started again).
     */
    public List<Activity> run(Intent intent, String presses) throws Exception {
        System.out.println("start: cloud at " + System.getProperty("sjy.server.url") + ", device at " + System.getProperty("sjy.device.url"));
        if (Boolean.getBoolean("start.log")) {
            ShadowLog.stream = System.out;
            com.cm.sjy.utils.LogUtils.DEBUG = true;
        }
        screens.mkdirs();
        shot = screens.list().length; // a relaunched start numbers its screens on
        Application app = RuntimeEnvironment.getApplication();
        System.setProperty("robolectric.bindRealServices", "true"); // a bound service is created and its binder given to the app, as the system does
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(AppStart::mediaInfo);
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // the native graphics look their NIO classes up once: here on the main thread, not on an image thread the app may interrupt (the lookup then fails and aborts the JVM)
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocateDirect(4));
        ShadowChoreographer.setPaused(true); // frames come as the looper's time goes on, so an endless animation doesn't hold it
        if (Boolean.getBoolean("start.wifi")) Session.wifi();
        String phone = System.getProperty("start.phone", "");
        if (!phone.isEmpty()) grantStorage();
        List<File> album = new ArrayList<>();
        if (!phone.isEmpty()) album.add(new File(phone));
        String qr = System.getProperty("start.qr", "");
        if (!qr.isEmpty()) album.add(qrImages(Files.readAllLines(new File(qr).toPath())));
        if (!album.isEmpty()) phoneFiles(album);
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) { // as on a phone: no page of the app takes it
            System.out.println("start: no activity of the app takes " + intent);
            return shown;
        }
        intent.setClassName(app, info.activityInfo.name);
        open(intent);
        String[] steps = presses.split(",");
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i].trim();
            if (step.isEmpty()) continue;
            if (step.equals("relaunch")) {
                relaunch(String.join(",", java.util.Arrays.copyOfRange(steps, i + 1, steps.length)));
                break;
            }
            if (!step(step)) break;
            settle();
        }
        return shown;
    }

    /** Takes one step; false (with the reason printed) when its view isn't on the screen. */
    private boolean step(String step) throws Exception {
        if (step.equals("back")) {
            System.out.println("start: back");
            back();
            return true;
        }
        if (step.matches("wait=\\d+")) { // the user waits that many seconds, the app running on
            System.out.println("start: " + step.replace('=', ' ') + " s");
            for (int i = Integer.parseInt(step.substring(5)) * 5; i > 0; i--) {
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
                follow();
            }
            return true;
        }
        if (step.startsWith("@") || step.startsWith("~")) {
            String text = step.substring(1);
            boolean longPress = step.startsWith("~");
            System.out.println("start: " + (longPress ? "long-press " : "tap ") + text);
            boolean id = longPress && text.matches("[a-z][a-z0-9_]*"); // ~ID: a view without text (a photo tile)
            View view = await(() -> {
                View shown = findText(text);
                return shown != null || !id ? shown : find(text);
            });
            if (view == null && !longPress && menuItem(text)) return true;
            if (view == null && !longPress) view = bottomBarMore(text);
            if (view == null) {
                System.out.println("start: nothing shows \"" + text + "\" on the screen");
                screenshot();
                return false;
            }
            humanPace();
            if (!pressable(view, longPress).isEnabled()) System.out.println("start: disabled " + text); // a finger's press does nothing there
            else if (longPress) pressable(view, true).performLongClick();
            else click(view);
            pressed();
            return true;
        }
        int eq = step.indexOf('=');
        String idName = eq < 0 ? step : step.substring(0, eq);
        View view = await(() -> find(idName));
        if (view == null) {
            System.out.println("start: no view with id " + idName + " on the screen");
            screenshot();
            return false;
        }
        if (eq < 0) {
            System.out.println("start: press " + idName);
            humanPace();
            View press = view.isClickable() || view.hasOnClickListeners() ? view : pressable(view, false); // a tile whose row takes the tap
            if (!press.isEnabled()) { // a finger's press does nothing there
                System.out.println("start: disabled " + idName);
                pressed();
                return true;
            }
            press.setPressed(press instanceof android.widget.CompoundButton); // a finger flips a switch (its listener may ask)
            if (!press.isClickable() && press.getParent() instanceof RecyclerView) Screen.tap(press);
            else press.performClick();
            press.setPressed(false);
            pressed();
        } else {
            String text = step.substring(eq + 1);
            System.out.println("start: type " + idName + " = " + text);
            if (view instanceof EditText) ((EditText) view).setText(text);
            else if (text.matches("[1-9](-[1-9])+")) draw(view, text.split("-"));
            else if (view instanceof com.miguelcatalan.materialsearchview.MaterialSearchView) {
                ((com.miguelcatalan.materialsearchview.MaterialSearchView) view).setQuery(text, true); // typed, then the keyboard's search key
            }
            else Screen.type(view, text);
        }
        return true;
    }

    /** The storage permissions (all files access among them) and the contacts', as --phone gives them. */
    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    /** A folder with a QR image of each text (qr-1.png, ...), drawn by the app's encoder over the served zxing core. */
    private static File qrImages(List<String> texts) throws Exception {
        File dir = new File("target/start-qr");
        dir.mkdirs();
        for (int i = 0; i < texts.size(); i++) {
            Bitmap code = new com.mylhyl.zxing.scanner.encode.QREncode.Builder(RuntimeEnvironment.getApplication())
                    .setContents(texts.get(i)).setSize(600).build().encodeAsBitmap();
            try (FileOutputStream out = new FileOutputStream(new File(dir, "qr-" + (i + 1) + ".png"))) {
                code.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("start: QR image qr-" + (i + 1) + ".png of " + texts.get(i));
        }
        return dir;
    }

    /**
     * The folders' files on the phone's storage: images and videos in DCIM/Camera, other files
     * under the storage root where they are in their folder; each is in the phone's media store as
     * well (with the duration of a sound or video, as the phone's media scanner reads it).
     */
    private static void phoneFiles(List<File> dirs) throws Exception {
        File root = Environment.getExternalStorageDirectory();
        SQLiteDatabase media = Robolectric.buildContentProvider(PhoneMedia.class).create(MediaStore.AUTHORITY).get().db;
        PhoneContacts contacts = Robolectric.buildContentProvider(PhoneContacts.class).create(android.provider.ContactsContract.AUTHORITY).get();
        List<Path[]> files = new ArrayList<>(); // each file with its folder
        for (File dir : dirs) {
            try (Stream<Path> walk = Files.walk(dir.toPath())) {
                walk.filter(Files::isRegularFile).sorted().forEach(file -> files.add(new Path[] {dir.toPath(), file}));
            }
        }
        for (Path[] file : files) {
            Path from = file[1];
            String name = from.getFileName().toString();
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            if (ext.equals("vcf")) contacts.add(new String(Files.readAllBytes(from), java.nio.charset.StandardCharsets.UTF_8));
            String mime = ext.matches("jpe?g|png|gif|webp|bmp|heic") ? "image/" + ext.replace("jpg", "jpeg")
                    : ext.matches("mp4|3gp|mov|mkv") ? "video/" + ext : ext.matches("mp3|m4a|aac|wav|flac|ogg") ? "audio/" + ext
                    : URLConnection.guessContentTypeFromName(name);
            int type = mime == null ? 0 : mime.startsWith("image/") ? 1 : mime.startsWith("audio/") ? 2 : mime.startsWith("video/") ? 3 : 0;
            File to = type == 1 || type == 3 ? new File(root, "DCIM/Camera/" + name) : new File(root, file[0].relativize(from).toString());
            to.getParentFile().mkdirs();
            Files.copy(from, to.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            ContentValues row = new ContentValues();
            row.put("_data", to.getAbsolutePath());
            row.put("_display_name", name);
            row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            row.put("mime_type", mime);
            row.put("media_type", type);
            row.put("_size", to.length());
            row.put("datetaken", to.lastModified());
            row.put("date_added", to.lastModified() / 1000);
            row.put("date_modified", to.lastModified() / 1000);
            row.put("bucket_id", String.valueOf(to.getParent().toLowerCase().hashCode()));
            row.put("bucket_display_name", to.getParentFile().getName());
            int[] played = type == 2 || type == 3 ? media(to.getAbsolutePath()) : new int[3];
            if (played[0] > 0) {
                row.put("duration", played[0]);
                org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(to.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(played[0]));
            }
            if (played[1] > 0) {
                org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(to.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(played[1]));
                org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(to.getAbsolutePath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(played[2]));
            }
            media.insert("files", null, row);
            System.out.println("start: phone file " + to);
        }
    }

    /**
     * The phone's contacts (those of the vCards of --phone DIR, and those the app restores): the
     * contacts with their names and numbers, each one's vCard, and the app's inserts of raw contacts
     * and their data rows.
     */
    public static class PhoneContacts extends ContentProvider {
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        final java.util.Map<String, String> cards = new java.util.HashMap<>();

        @Override
        public boolean onCreate() {
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER DEFAULT 0, lookup TEXT)");
            db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT)");
            return true;
        }

        /** Each vCard of the text: a contact with its FN and its TEL numbers. */
        void add(String text) {
            for (String card : text.split("(?=BEGIN:VCARD)")) {
                if (!card.startsWith("BEGIN:VCARD")) continue;
                java.util.regex.Matcher fn = java.util.regex.Pattern.compile("(?m)^FN[^:]*:(.*)$").matcher(card);
                ContentValues row = new ContentValues();
                row.put("display_name", fn.find() ? fn.group(1).trim() : "");
                long id = db.insert("contacts", null, row);
                java.util.regex.Matcher tel = java.util.regex.Pattern.compile("(?m)^TEL[^:]*:(.*)$").matcher(card);
                while (tel.find()) phone(id, tel.group(1).trim());
                cards.put(String.valueOf(id), card.trim() + "\r\n");
            }
        }

        void phone(long contact, String number) {
            ContentValues row = new ContentValues();
            row.put("contact_id", contact);
            row.put("data1", number);
            db.insert("phones", null, row);
            db.execSQL("UPDATE contacts SET has_phone_number = 1, lookup = _id WHERE _id = ?", new Object[]{contact});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().contains("phones") || uri.getPath().startsWith("/data")) return db.query("phones", projection, selection, args, null, null, order);
            if (projection != null && projection.length == 1 && projection[0].equals("_count")) return db.rawQuery("SELECT COUNT(*) AS _count FROM contacts", null);
            if (selection != null && uri.getPath().startsWith("/raw_contacts")) selection = selection.replace("contact_id", "_id"); // a raw contact per contact
            return db.query("contacts", projection, selection, args, null, null, order);
        }

        @Override
        public android.content.res.AssetFileDescriptor openAssetFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            try {
                File card = File.createTempFile("contact", ".vcf");
                Files.write(card.toPath(), cards.getOrDefault(uri.getLastPathSegment(), "").getBytes(java.nio.charset.StandardCharsets.UTF_8));
                return new android.content.res.AssetFileDescriptor(android.os.ParcelFileDescriptor.open(card, android.os.ParcelFileDescriptor.MODE_READ_ONLY), 0, card.length());
            } catch (java.io.IOException e) {
                throw new java.io.FileNotFoundException(e.toString());
            }
        }

        /** A raw contact is a new contact; a data row gives it its name or a number. */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (!uri.getPath().startsWith("/data")) return ContentUris.withAppendedId(uri, db.insert("contacts", null, new ContentValues()));
            long contact = values.getAsLong("raw_contact_id");
            String kind = values.getAsString("mimetype");
            if (android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(kind)) {
                db.execSQL("UPDATE contacts SET display_name = ? WHERE _id = ?", new Object[]{values.getAsString("data1"), contact});
            } else if (android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(kind)) {
                phone(contact, values.getAsString("data1"));
            }
            return ContentUris.withAppendedId(uri, contact);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The phone's media store: its files, read through MediaStore's uris (images, video, audio, files). */
    public static class PhoneMedia extends ContentProvider {
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, mime_type TEXT,"
                    + " media_type INTEGER, _size INTEGER, datetaken INTEGER, date_added INTEGER, date_modified INTEGER, bucket_id TEXT,"
                    + " bucket_display_name TEXT, duration INTEGER, artist TEXT, album TEXT, width INTEGER, height INTEGER, orientation INTEGER)");
            db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, image_id INTEGER, video_id INTEGER, kind INTEGER)");
            return true;
        }

        private static String where(Uri uri, String selection) {
            List<String> path = uri.getPathSegments();
            String kind = path.size() > 1 ? path.get(1) : "";
            String type = kind.equals("images") ? "1" : kind.equals("audio") ? "2" : kind.equals("video") ? "3" : null;
            String last = uri.getLastPathSegment();
            String where = type == null ? null : "media_type = " + type;
            if (last != null && last.matches("\\d+")) where = (where == null ? "" : where + " AND ") + "_id = " + last;
            return selection == null ? where : where == null ? selection : where + " AND (" + selection + ")";
        }

        private static String table(Uri uri) {
            return uri.getPathSegments().contains("thumbnails") ? "thumbnails" : "files";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, where(uri, selection), args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The players the app made, each given its source's picture size once it has the source. */
    private static final List<org.robolectric.shadows.ShadowMediaPlayer> players = java.util.Collections.synchronizedList(new ArrayList<>());

    /**
     * The media information of what a player plays, as the player reads it from the source
     * (Robolectric's player prepares only a source it has it for): its real duration, and a
     * video's picture size; a source it can't read never prepares.
     */
    private static org.robolectric.shadows.ShadowMediaPlayer.MediaInfo mediaInfo(org.robolectric.shadows.util.DataSource source) {
        int[] media = media((String) ReflectionHelpers.getField(source, "dataSource"));
        if (media[1] > 0) new android.os.Handler(Looper.getMainLooper()).post(() -> { // the player has the source now, before it is prepared
            synchronized (players) {
                for (org.robolectric.shadows.ShadowMediaPlayer player : players) {
                    if (!source.equals(ReflectionHelpers.getField(player, "dataSource"))) continue;
                    ReflectionHelpers.setField(player, "videoWidth", media[1]);
                    ReflectionHelpers.setField(player, "videoHeight", media[2]);
                }
            }
        });
        return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(media[0], media[0] > 0 ? 100 : -1);
    }

    /** The file's or URL's duration in ms (WAV, MP4 and M4A, MP3; 0 if none) and picture width and height (MP4). */
    private static int[] media(String source) {
        int[] media = new int[3];
        try {
            byte[] bytes;
            if (source.startsWith("http:") || source.startsWith("https:")) { // read with the app's session, as its own requests go
                java.net.URLConnection connection = new java.net.URL(source).openConnection();
                connection.setRequestProperty("Cookie", com.cm.sjy.http.NetParams.cookies());
                try (java.io.InputStream in = connection.getInputStream()) {
                    bytes = in.readAllBytes();
                }
            } else {
                bytes = Files.readAllBytes(new File(source.startsWith("file:") ? Uri.parse(source).getPath() : source).toPath());
            }
            media = media(bytes);
        } catch (Exception e) {
            System.out.println("start: media " + source + " can't be read: " + e);
        }
        System.out.println(media[0] <= 0 ? "start: no media information in " + source
                : "start: media " + source + ", " + media[0] + " ms" + (media[1] > 0 ? ", " + media[1] + "x" + media[2] : ""));
        return media;
    }

    /**
     * The duration in ms written in a WAV's header, an MP4's movie header, or that a constant-rate
     * MP3's bit rate and size give (0 if none), and the picture size of an MP4's first video track.
     */
    private static int[] media(byte[] b) {
        java.nio.ByteBuffer le = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN), be = java.nio.ByteBuffer.wrap(b);
        String text = new String(b, java.nio.charset.StandardCharsets.ISO_8859_1);
        if (text.startsWith("RIFF") && text.startsWith("WAVE", 8)) {
            int fmt = text.indexOf("fmt "), data = text.indexOf("data", 12);
            return new int[] {fmt < 0 || data < 0 ? 0 : (int) (le.getInt(data + 4) * 1000L / le.getInt(fmt + 16)), 0, 0};
        }
        int mvhd = text.indexOf("mvhd");
        if (text.startsWith("ftyp", 4) && mvhd > 0) {
            boolean v1 = b[mvhd + 4] == 1;
            long scale = be.getInt(mvhd + (v1 ? 24 : 16)) & 0xffffffffL;
            long length = v1 ? be.getLong(mvhd + 28) : be.getInt(mvhd + 20) & 0xffffffffL;
            int[] media = {scale == 0 ? 0 : (int) (length * 1000 / scale), 0, 0};
            for (int tkhd = text.indexOf("tkhd"); tkhd > 0 && media[1] == 0; tkhd = text.indexOf("tkhd", tkhd + 4)) {
                int widthAt = tkhd + (b[tkhd + 4] == 1 ? 92 : 80); // 16.16 fixed-point width and height
                media[1] = be.getInt(widthAt) >>> 16;
                media[2] = be.getInt(widthAt + 4) >>> 16;
            }
            return media;
        }
        int start = text.startsWith("ID3") ? 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | b[9] & 0x7f) : 0;
        for (int i = start; i + 3 < b.length; i++) { // the first MPEG-1 layer III frame: its bit rate
            if ((b[i] & 0xff) == 0xff && (b[i + 1] & 0xfe) == 0xfa) {
                int kbps = new int[] {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0}[(b[i + 2] & 0xf0) >> 4];
                return new int[] {kbps == 0 ? 0 : (int) ((b.length - i) * 8L / kbps), 0, 0};
            }
        }
        return new int[3];
    }

    /**
     * A press comes a second after the end of the last one at the soonest, as a user's would (the app drops quicker
     * repeats); a tenth more, as the app reads the time of each press a little after it is made.
     */
    private void humanPace() throws InterruptedException {
        Thread.sleep(Math.max(0, lastPress + 1100 - System.currentTimeMillis()));
    }

    /** The press is over: the next one is paced from now. */
    private void pressed() {
        lastPress = System.currentTimeMillis();
    }

    /**
     * Draws a pattern on the view as a finger does: down on the first cell of its 3 by 3 grid
     * (numbered 1 to 9 row by row), moving through each next cell, up on the last.
     */
    private void draw(View grid, String[] cells) throws InterruptedException {
        humanPace();
        long down = android.os.SystemClock.uptimeMillis();
        float cellW = grid.getWidth() / 3f, cellH = grid.getHeight() / 3f;
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            int cell = Integer.parseInt(cells[i]) - 1;
            float toX = cellW * (cell % 3 + 0.5f), toY = cellH * (cell / 3 + 0.5f);
            for (int part = i == 0 ? 10 : 1; part <= 10; part++) { // a few moves from the last cell to this one
                float atX = x + (toX - x) * part / 10, atY = y + (toY - y) * part / 10;
                int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
                grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 20L * (i * 10 + part), action, atX, atY, 0));
            }
            x = toX;
            y = toY;
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 20L * (cells.length * 10 + 1), MotionEvent.ACTION_UP, x, y, 0));
        pressed();
    }

    /** The view, once the app shows it: the main looper runs on a while (ten seconds at most) until it does. */
    private View await(java.util.function.Supplier<View> view) throws Exception {
        View found = view.get();
        for (int i = 0; found == null && i < 50; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            follow();
            found = view.get();
        }
        return found;
    }

    /** Whether a popup or dialog of this context is in front: not one left on an activity now covered by another. */
    private boolean inFront(android.content.Context context) {
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) context = ((android.content.ContextWrapper) context).getBaseContext();
        return !(context instanceof Activity) || context == current();
    }

    /** The root of the topmost popup still showing in front (one closed over it, e.g. a progress popup, doesn't hide it); null for none. */
    private View popupRoot() {
        List<View> windows = android.view.inspector.WindowInspector.getGlobalWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View root = windows.get(i);
            if (root.getClass().getEnclosingClass() == PopupWindow.class && root.isAttachedToWindow() && inFront(root.getContext())) return root;
        }
        return null;
    }

    /** The roots of the windows in front: the topmost popup, the latest dialog (if showing), the activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        View popup = popupRoot();
        if (popup != null) roots.add(popup);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && inFront(dialog.getContext())) roots.add(dialog.getWindow().getDecorView());
        roots.add(current().getWindow().getDecorView());
        return roots;
    }

    /** The shown view whose text (or description) is the text, else one that contains it, front window first. */
    private View findText(String text) {
        for (View root : roots()) {
            for (RecyclerView list : Screen.all(root, RecyclerView.class)) {
                if (list.getChildCount() == 0 && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                    list.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() > 0 ? root.getWidth() : 720, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(root.getHeight() > 0 ? root.getHeight() : 1520, View.MeasureSpec.AT_MOST));
                    list.layout(list.getLeft(), list.getTop(), list.getLeft() + list.getMeasuredWidth(), list.getTop() + list.getMeasuredHeight());
                }
            }
            for (int pass = 0; pass < 4; pass++) { // exact before contained; one that takes a tap (a button, a row) first
                boolean exact = pass < 2, tappable = pass % 2 == 0;
                for (View view : Screen.all(root, View.class)) {
                    CharSequence shows = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
                    if (view.isShown() && shows != null && (exact ? text.contentEquals(shows) : shows.toString().contains(text))
                            && (!tappable || pressable(view, false).isClickable() || pressable(view, false).getParent() instanceof RecyclerView)) return view;
                }
            }
        }
        for (View root : roots()) { // not shown yet: swipe the lists on, as a user looks further down
            for (RecyclerView list : Screen.all(root, RecyclerView.class)) {
                if (list.isShown() && list.canScrollVertically(1)) list.scrollBy(0, list.getHeight() / 2);
            }
        }
        return null;
    }

    /** The view or its nearest ancestor that takes clicks (or long clicks). */
    private static View pressable(View view, boolean longPress) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (longPress ? v.isLongClickable() : v.isClickable()) return v;
            if (v.getParent() instanceof RecyclerView) return v;
        }
        return view;
    }

    /** Clicks it; a list row that takes no clicks itself is tapped on its list. */
    private static void click(View view) {
        View press = pressable(view, false);
        List<androidx.appcompat.widget.SwitchCompat> toggles = Screen.all(press, androidx.appcompat.widget.SwitchCompat.class);
        if (toggles.size() == 1 && toggles.get(0) != view) { // a row with a switch: the finger flips it
            toggles.get(0).setPressed(true);
            toggles.get(0).performClick();
            toggles.get(0).setPressed(false);
            return;
        }
        if (!press.isClickable() && press.getParent() instanceof RecyclerView) Screen.tap(press);
        else press.performClick();
    }

    /** Selects the menu item of the toolbars or the options menu titled with the text. */
    private boolean menuItem(String text) {
        Activity activity = current();
        for (androidx.appcompat.widget.Toolbar bar : Screen.all(activity.getWindow().getDecorView(), androidx.appcompat.widget.Toolbar.class)) {
            MenuItem item = item(bar.getMenu(), text);
            if (item != null) return bar.getMenu().performIdentifierAction(item.getItemId(), 0);
        }
        MenuItem item = item(shadowOf(activity).getOptionsMenu(), text);
        return item != null && activity.onOptionsItemSelected(item);
    }

    /** Opens the bottom bar's "more" sheet (its last slot, an icon) when the text is an action there; the action's row. */
    private View bottomBarMore(String text) throws Exception {
        for (com.cm.sjy.widget.CMBottomBar bar : Screen.all(current().getWindow().getDecorView(), com.cm.sjy.widget.CMBottomBar.class)) {
            if (!bar.isShown() || bar.mBottomSheetDialog == null) continue;
            View more = bar.mBottomBarMenu.getChildAt(bar.mBottomBarMenu.getChildCount() - 1);
            if (!more.isShown()) continue;
            humanPace();
            more.performClick();
            pressed();
            settle();
            View row = await(() -> findText(text));
            if (row != null) return row;
            back();
        }
        return null;
    }

    private static MenuItem item(Menu menu, String text) {
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible() && menu.getItem(i).getTitle() != null && menu.getItem(i).getTitle().toString().contains(text)) return menu.getItem(i);
        }
        return null;
    }

    /** The back key: to the popup or dialog in front, else to the activity, as the app handles it. */
    private void back() {
        View root = popupRoot();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (root != null) {
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (dialog != null && dialog.isShowing() && inFront(dialog.getContext())) {
            dialog.onBackPressed();
        } else {
            Activity activity = current();
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    public static Intent launchIntent() {
        String action = System.getProperty("start.action", Intent.ACTION_MAIN);
        Intent intent = new Intent(action);
        if (Intent.ACTION_MAIN.equals(action)) intent.addCategory(Intent.CATEGORY_LAUNCHER);
        String data = System.getProperty("start.data", "");
        String type = System.getProperty("start.type", "");
        if (!data.isEmpty() && !type.isEmpty()) intent.setDataAndType(Uri.parse(data), type);
        else if (!data.isEmpty()) intent.setData(Uri.parse(data));
        else if (!type.isEmpty()) intent.setType(type);
        String stream = System.getProperty("start.stream", "");
        if (!stream.isEmpty()) intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(stream)));
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return intent;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("start: activity " + type.getName());
        List<Activity> covered = new ArrayList<>(); // the page in front goes under the new one: paused, then stopped once the new one shows, as on a phone
        for (Activity activity : running.keySet()) if (!under.contains(activity)) covered.add(activity);
        for (Activity activity : covered) running.get(activity).pause();
        org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        for (Activity activity : covered) running.get(activity).stop();
        under.addAll(covered);
        shown.add(controller.get());
        running.put(controller.get(), controller);
        if (asking != null) askers.put(controller.get(), asking);
        asking = null;
        settle();
    }

    /**
     * Runs the main looper for a while, as a phone would, and on while the app's requests are in
     * flight (a few rounds at most), following the activities and services it starts.
     */
    private void settle() throws Exception {
        for (int round = 0; round < 5; round++) {
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
                if (!starting()) finished(false); // as on a phone, at once, unless a new page comes up first
                Thread.sleep(20);
            }
            boolean busy = requests() > 0;
            if (!busy) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            if (follow()) return;
            if (!busy) break;
        }
        screenshot();
    }

    /**
     * Runs the services the app started (each bound one Robolectric creates and binds, its binder
     * going to the app), answers the permissions it asks for as the user's "Allow" does, and opens
     * the activity it started; true when there was one.
     */
    @SuppressWarnings("unchecked")
    private boolean follow() throws Exception {
        java.util.Map<?, ?> bound = ReflectionHelpers.getField(ReflectionHelpers.getField(
                org.robolectric.shadow.api.Shadow.extract(((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()),
                "realBoundServices"), "records");
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            String name = service.getComponent().getClassName();
            if (bound.containsKey(service.getComponent())) {
                if (!services.containsKey(name)) System.out.println("start: service " + name + " (bound)");
                services.putIfAbsent(name, null);
                continue;
            }
            if (services.containsKey(name)) {
                services.get(name).withIntent(service).startCommand(0, services.size());
                continue;
            }
            System.out.println("start: service " + name);
            services.put(name, Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), service).create().startCommand(0, 1).bind());
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int i = 0; next == null && i < shown.size(); i++) next = shadowOf(shown.get(i)).getNextStartedActivity();
        if (next != null && allow(next)) { // the app goes on with the permission, as after a tap
            settle();
            return true;
        }
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = next == null ? null : shadowOf(current()).getNextStartedActivityForResult();
        if (next != null && next.getComponent() != null) { // the new page comes up before a finished one goes away, as on a phone
            screenshot();
            asking = asked != null && asked.requestCode >= 0 ? current() : null;
            open(next);
            return true;
        }
        finished(next != null);
        if (next != null) { // for another app (a share sheet, a viewer): outside, printed
            Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
            Intent outside = inner != null ? inner : next;
            System.out.println("start: to another app: " + outside.getAction() + " " + (outside.getType() != null ? outside.getType() + " " : "")
                    + (outside.getData() != null ? outside.getData() : outside.getExtras() != null ? outside.getExtras().get(Intent.EXTRA_STREAM) : ""));
        }
        return false;
    }

    /**
     * The system's permission dialog, or its page of all files access or of drawing over other
     * apps, for a permission the app asks for: the user taps "Allow" (the permission is granted)
     * and the answer goes back to the page that asked. False for any other intent.
     */
    private boolean allow(Intent asked) {
        boolean dialog = "android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.getAction());
        boolean overlay = android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(asked.getAction());
        if (!dialog && !overlay && !android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(asked.getAction())) return false;
        String[] permissions = dialog ? asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")
                : new String[] {overlay ? Manifest.permission.SYSTEM_ALERT_WINDOW : Manifest.permission.MANAGE_EXTERNAL_STORAGE};
        System.out.println("start: allow " + String.join(", ", permissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        if (overlay) org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        Intent answer = new Intent(asked.getAction());
        int[] results = new int[permissions.length]; // all PERMISSION_GRANTED
        answer.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions);
        answer.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(current()).getNextStartedActivityForResult(); // answered here, not by a page of the app
        shadowOf(current()).receiveResult(asked, dialog ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
        return true;
    }

    /**
     * A finished activity goes away, as on a phone, its result going to the one that asked; the one
     * now in front comes back (restarted and resumed) unless the app has started another (starting),
     * before the finished one is stopped.
     */
    private void finished(boolean starting) {
        List<Activity> gone = new ArrayList<>();
        for (Activity activity : shown) {
            if (activity.isFinishing() && running.containsKey(activity)) {
                if (!under.contains(activity)) running.get(activity).pause();
                gone.add(activity);
                Activity asker = askers.remove(activity);
                if (asker != null) shadowOf(asker).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
        }
        if (!starting && running.containsKey(current()) && under.remove(current())) running.get(current()).restart().resume();
        for (Activity activity : gone) (under.remove(activity) ? running.remove(activity) : running.remove(activity).stop()).destroy();
    }

    /** The app has started an activity that is not open yet. */
    private boolean starting() {
        boolean started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        for (int i = 0; !started && i < shown.size(); i++) started = shadowOf(shown.get(i)).peekNextStartedActivity() != null;
        return started;
    }

    /** The app's requests in flight (xUtils' HTTP tasks running). */
    private static int requests() {
        Object executor = ReflectionHelpers.getStaticField(org.xutils.http.HttpTask.class, "HTTP_EXECUTOR");
        return ((org.xutils.common.task.PriorityExecutor) executor).getThreadPoolExecutor().getActiveCount();
    }

    private Activity current() {
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!shown.get(i).isFinishing()) return shown.get(i);
        }
        return shown.get(shown.size() - 1);
    }

    private View find(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        for (View root : roots()) {
            for (View view : Screen.all(root, View.class)) {
                if (view.getId() == id && view.isShown()) return view;
            }
        }
        for (View root : roots()) {
            View view = root.findViewById(id);
            if (view != null) return view;
        }
        return null;
    }

    private void screenshot() throws Exception {
        List<String> toasts = Screen.toasts();
        for (String toast : toasts.subList(toastsSeen, toasts.size())) System.out.println("start: toast " + toast);
        toastsSeen = toasts.size();
        Activity activity = current();
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 720;
        int h = root.getHeight() > 0 ? root.getHeight() : 1520;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && inFront(dialog.getContext())) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        View p = popupRoot();
        if (p != null) {
            android.graphics.Rect at = new android.graphics.Rect();
            WindowManager.LayoutParams lp = p.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? (WindowManager.LayoutParams) p.getLayoutParams() : new WindowManager.LayoutParams();
            Gravity.apply(lp.gravity, p.getWidth(), p.getHeight(), new android.graphics.Rect(0, 0, w, h), lp.x, lp.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            p.draw(canvas);
            canvas.restore();
        }
        boolean withDialog = dialog != null && dialog.isShowing();
        File file = new File(screens, String.format("%02d-%s%s.png", ++shot, activity.getClass().getSimpleName(),
                withDialog ? "-" + dialog.getClass().getSimpleName() : ""));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: screen " + activity.getClass().getName()
                + (withDialog ? " + " + dialog.getClass().getSimpleName() : "") + " -> " + file);
    }
}
