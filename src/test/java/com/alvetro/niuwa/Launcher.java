package com.alvetro.niuwa;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alvetro.niuwa.module.audio.MediaPlayerService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, as Android does it: Robolectric creates MyApplication, then this
 * starts an activity (the manifest's launcher, or -Dactivity=class with -Dextras=k=v,... where a
 * value i:5 or b:true is an int or boolean), idles the
 * main looper for -Dseconds, follows the activities it starts (-Dfollow=false stops that), clicks
 * the views named by -Dclick=id,id (TAB:n picks a tab, ITEM:list_id:n taps a row; following what they start), hands started services their
 * start commands and bound ones their binders (-Dbind), and writes target/run/NAME.png and NAME.txt for each activity
 * it passes (the visible views: class, id name, text). -Dguest=true first signs in a guest with a
 * three-year-old baby and a mobile number, as onboarding and registration do; -Danimate=false
 * pauses the choreographer for screens with endless animations. The app talks to the server
 * stand-in (stubs/server), started here unless one already answers at -Dniuwa.server. Run by the
 * README's start command; not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Launcher {

    @BeforeClass
    public static void startServer() throws Exception {
        String url = System.getProperty("niuwa.server");
        if (url == null || !answers(url)) {
            AppTestSupport.startServer();
        }
        System.out.println("[launcher] server " + System.getProperty("niuwa.server"));
    }

    /** Whether a server already answers at the setting's address (one started alone, say). */
    private static boolean answers(String url) {
        try (Socket socket = new Socket()) {
            URI uri = URI.create(url);
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private final Map<String, Service> mServices = new HashMap<>();
    private int mStartId;
    private long mSeconds;
    private boolean mFollow;

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                    name.startsWith(".") ? "com.alvetro.niuwa" + name : name);
        }
        for (String kv : System.getProperty("extras", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                String key = kv.substring(0, eq), value = kv.substring(eq + 1);
                if (value.startsWith("i:")) {
                    intent.putExtra(key, Integer.parseInt(value.substring(2)));
                } else if (value.startsWith("b:")) {
                    intent.putExtra(key, Boolean.parseBoolean(value.substring(2)));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        long seconds = Long.parseLong(System.getProperty("seconds", "8"));
        // -Danimate=false: screens with endless animations (the road maps' pulses) keep the looper
        // busy for ever; paused, the choreographer draws frames only as the clock moves.
        ShadowChoreographer.setPaused(!Boolean.parseBoolean(System.getProperty("animate", "true")));
        // A device has free storage; Robolectric reports none unless it is registered.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
        if (Boolean.parseBoolean(System.getProperty("guest", "false"))) {
            AppTestSupport.signInWithMobileAndBaby("Mia", System.currentTimeMillis() - 3L * 365 * 24 * 3600 * 1000);
        }
        mSeconds = seconds;
        mFollow = Boolean.parseBoolean(System.getProperty("follow", "true"));
        for (String service : System.getProperty("bind", MediaPlayerService.class.getName()).split(",")) {
            if (!service.isEmpty()) {
                bind(service);
            }
        }

        Activity activity = follow(launch(intent));
        for (String id : System.getProperty("click", "").split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            if (id.startsWith("TAB:")) {
                TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
                System.out.println("[launcher] " + id + (tabs == null ? ": no tabs" : ""));
                if (tabs != null) {
                    tabs.setCurrentTab(Integer.parseInt(id.substring(4)));
                    idle();
                }
                continue;
            }
            String[] item = id.split(":"); // ITEM:list_id:position taps a row of a list
            int resId = activity.getResources().getIdentifier(item[item.length > 2 ? 1 : 0], "id", activity.getPackageName());
            View view = resId == 0 ? null : activity.findViewById(resId);
            if (item.length > 2 && view instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view;
                int position = Integer.parseInt(item[2]);
                System.out.println("[launcher] " + id + " of " + list.getCount());
                if (position < list.getCount()) {
                    list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
                    idle();
                    activity = follow(activity);
                }
                continue;
            }
            System.out.println("[launcher] click " + id + (view == null ? ": not found" : ""));
            if (view != null) {
                view.performClick();
                idle();
                activity = follow(activity);
            }
        }
        write(activity);
    }

    /** Goes on to the activities that {@code activity} and the next ones start, writing each one left. */
    private Activity follow(Activity activity) throws Exception {
        for (int hops = 0; mFollow && hops < 5; hops++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("[launcher] started " + next.getComponent().getClassName());
            write(activity);
            activity = launch(next);
        }
        return activity;
    }

    private Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * Idles the main looper for the set seconds, a second at a time, handing the services that
     * were started meanwhile their start command, as Android does. Each second also lets 300 ms of
     * real time pass, so that answers from the app's worker threads (the server's) come in between.
     */
    private void idle() throws Exception {
        for (long i = 0; i < mSeconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(300);
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (intent.getComponent() != null && mServices.size() < 100) {
                    service(intent).onStartCommand(intent, 0, ++mStartId);
                }
            }
        }
    }

    /** The service of {@code intent}, created the first time it is asked for, as Android does. */
    private Service service(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        Service service = mServices.get(name);
        if (service == null) {
            service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
            mServices.put(name, service);
        }
        return service;
    }

    /** Lets bindService reach the service's binder (-Dbind=class,...; by default the media player). */
    private void bind(String name) throws Exception {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                intent.getComponent(), service(intent).onBind(intent));
    }

    private void write(Activity activity) throws Exception {
        File dir = new File("target/run");
        dir.mkdirs();
        String name = activity.getClass().getSimpleName();
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            dump(root, 0, out);
        }
        System.out.println("[launcher] wrote target/run/" + name + ".png and .txt");
    }

    private void dump(View view, int depth, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
