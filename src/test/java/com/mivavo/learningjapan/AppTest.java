package com.mivavo.learningjapan;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.mivavo.learningjapan.awabeapp.DefAwabeApp;

import dalvik.system.CloseGuard;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the app's tests share: the app as its launcher starts it, and waiting for its background
 * work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    /** The audio the app's players were given, in order. */
    protected final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        // the app never closes its bookmark database: no warning for each leak
        CloseGuard.setEnabled(false);
        DefAwabeApp.appList = null;
        // any audio file is a 300 ms clip, named by its first bytes; each one set is noted
        DataSource.setFileDescriptorTransform(AppTest::contentOf);
        played.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
    }

    @After
    public void resetDataSource() {
        DataSource.reset();
    }

    private Process server;

    /** Starts the stand-in server (stubs/server) and sends every request of the app to it. */
    protected void startServer() throws IOException {
        server = new ProcessBuilder("java", "stubs/server/Server.java", "0", "target/netstub/server.p12", "changeit",
                "stubs/server/www").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String listening = out.readLine();
        Thread drain = new Thread(() -> out.lines().forEach(line -> { }));
        drain.setDaemon(true);
        drain.start();
        useProxy(listening.replaceAll(".*:(\\d+) .*", "$1"));
    }

    protected static void useProxy(String port) {
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyPort", port);
    }

    @After
    public void stopServer() {
        if (server != null)
            server.destroy();
        useProxy("9");
    }

    private static String contentOf(FileDescriptor fd, long offset) {
        try {
            ByteBuffer head = ByteBuffer.allocate(4096);
            new FileInputStream(fd).getChannel().read(head, offset);
            return "content:" + Arrays.hashCode(head.array());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Takes the device off line. */
    protected void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The source a player gets for this asset. */
    protected DataSource asset(String path) throws IOException {
        AssetFileDescriptor descriptor = app.getAssets().openFd(path);
        return DataSource.toDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
    }

    /** Runs the main looper and lets background threads work until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, waited for. */
    protected Intent nextStarted() {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher activity run to its end: the database copied and Home open. */
    protected HomeActivity startApp() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launcher);
        launch(launcher);
        HomeActivity home = launch(nextStarted());
        // the notification permission asked for on the way
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return home;
    }

    /** Home's topic at this position, opened by a tap, with its phrases loaded. */
    protected PharseActivity openTopic(int position) {
        HomeActivity home = startApp();
        ListView topics = home.findViewById(R.id.listcategory);
        waitFor(() -> topics.getAdapter() != null);
        topics.getAdapter().getView(position, null, topics).findViewById(R.id.item_topic).performClick();
        PharseActivity phrases = launch(nextStarted());
        ListView list = phrases.findViewById(R.id.listtopic);
        waitFor(() -> list.getAdapter() != null);
        return phrases;
    }
}
