/*
 * Drives the app by hand from system properties, one activity stack at a time. start reads the
 * settings, binds services and calls launch, which builds the activity, pushes a Screen onto
 * mStack and idles. After each -Dclick step, idle runs the looper, Device and started services,
 * and follow pops or pushes screens as the app starts or finishes activities. mStack (top last),
 * mServices (one instance per class) and mStartId are shared by these calls. mSeconds must be set
 * before the first launch and the bound services registered before it, since both idle and the
 * app's bindService read them.
 */
package com.alvetro.niuwa;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, as Android does it: Robolectric creates MyApplication, then this
 * starts an activity (the manifest's launcher, or -Dactivity=class with -Dextras=k=v,... where a
 * value i:5 or b:true is an int or boolean), idles the main looper for -Dseconds after each step
 * at the real clock's pace, follows the activities it starts and goes back to the one below, with
 * its result, when one finishes (-Dfollow=false stops that), and takes the steps of -Dclick in
 * order: view_id taps a view of the dialog on top, else of the screen (android ids such as list
 * too), view_id=text types into a field, HOLD:view_id presses a view for the step's seconds, TAB:n
 * picks a tab, ITEM:list_id:n taps row n of a list or RecyclerView, TAP:x:y taps a point of the
 * window on top, for a view with no id. The activity on top has the window focus. It hands started services
 * their start commands and bound ones their binders (-Dbind), and writes target/run/NAME.png and
 * NAME.txt for each activity it passes (its window's size, the visible views, then those of its
 * dialogs: class, id name, text). {@link Device} plays the device's part (network, media,
 * surfaces, microphone, orientation). -Dguest=true first signs in a guest with a three-year-old
 * baby and a mobile number, as onboarding and registration do; -Danimate=false pauses the
 * choreographer for screens with endless animations. The app talks to the server stand-in
 * (stubs/server), started here unless one already answers at -Dniuwa.server. Run by the README's
 * start command; not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Device.SurfaceViewShadow.class, Device.VideoViewShadow.class, Device.MicrophoneShadow.class})
@LooperMode(LooperMode.Mode.PAUSED)
public class Launcher {

    @BeforeClass
    public static void startServer() throws Exception {
        String url = System.getProperty("niuwa.server");
        // A missing setting, and one where nothing connects within half a second, both start the
        // server here.
        if (url == null || !answers(url)) {
            AppTestSupport.startServer();
        }
        System.out.println("[launcher] server " + System.getProperty("niuwa.server"));
    }

    /** Whether a server already answers at the setting's address (one started alone, say). */
    private static boolean answers(String url) {
        // Any IOException counts as not answering: refused, timed out after 500 ms, or an unknown
        // host. The try block closes the probe socket either way.
        try (Socket socket = new Socket()) {
            URI uri = URI.create(url);
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** An activity on the stack, with the start it came from (its request code, or -1). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        /**
         * Set when launch stops this screen under an opaque one, so follow restarts it exactly
         * once when it is shown again.
         */
        boolean stopped;
        /** The activity that has the window focus, while it has it. */
        Activity focused;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    // The last element is the top. It is never empty after the first launch, and top() relies on
    // that.
    private final List<Screen> mStack = new ArrayList<>();
    // Keyed by class name, so bind and later start commands reach the same instance.
    private final Map<String, Service> mServices = new HashMap<>();
    private Device mDevice;
    // Counts across all services: the first start command gets 1, the next 2, whatever the
    // service.
    private int mStartId;
    // idle runs mSeconds * 4 slices of 250 ms. A value of 0 makes idle do nothing.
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
            // A name that starts with a dot is relative to the app's package:
            // ".module.SuperViewActivity" becomes com.alvetro.niuwa.module.SuperViewActivity.
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                    name.startsWith(".") ? "com.alvetro.niuwa" + name : name);
        }
        // For example, "tab=i:2,on=b:true,from=home" gives the int 2, the boolean true and the
        // string "home". Entries with no '=' or with an empty key (eq 0) are skipped, and so is
        // the single empty string an unset property splits into. A value cannot hold a comma.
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
        // The default of 4 gives 16 quarter-second slices per idle.
        long seconds = Long.parseLong(System.getProperty("seconds", "4"));
        // -Danimate=false: screens with endless animations (the road maps' pulses) keep the looper
        // busy for ever; paused, the choreographer draws frames only as the clock moves.
        ShadowChoreographer.setPaused(!Boolean.parseBoolean(System.getProperty("animate", "true")));
        // A device has free storage; Robolectric reports none unless it is registered.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
        // Created before launch, because launch calls orient on each new activity.
        mDevice = new Device();
        if (Boolean.parseBoolean(System.getProperty("guest", "false"))) {
            // Three years of 365 days is 94,608,000,000 ms. The 3L keeps the product in long,
            // since it would overflow an int.
            AppTestSupport.signInWithMobileAndBaby("Mia", System.currentTimeMillis() - 3L * 365 * 24 * 3600 * 1000);
        }
        mSeconds = seconds;
        mFollow = Boolean.parseBoolean(System.getProperty("follow", "true"));
        // Bound before the first launch so the first screen's bindService finds the binder.
        // "-Dbind=" splits to one empty string and binds nothing.
        for (String service : System.getProperty("bind", MediaPlayerService.class.getName()).split(",")) {
            if (!service.isEmpty()) {
                bind(service);
            }
        }

        // A request code of -1 means the screen was not started for a result, so follow hands
        // nothing back when it finishes.
        launch(intent, -1);
        follow();
        for (String step : System.getProperty("click", "").split(",")) {
            if (!step.isEmpty()) {
                // A held view gets its ACTION_UP only after the idle, so the press lasts the
                // step's seconds. It is skipped if the view left its window meanwhile.
                View held = step(step);
                idle();
                if (held != null && held.isAttachedToWindow()) {
                    held.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, held.getWidth() / 2f, held.getHeight() / 2f));
                }
                follow();
            }
        }
        // The screen left on top is written last; follow writes the ones passed on the way.
        write(top());
    }

    private Activity top() {
        return mStack.get(mStack.size() - 1).controller.get();
    }

    /** One step of -Dclick on the activity on top: a tab, a row, typing, a tap or a press held (returned). */
    private View step(String step) {
        // eq is checked first, so any step with '=' is typing even if it holds "TAB:", "HOLD:" or
        // colons, e.g. "note=a:b".
        int eq = step.indexOf('=');
        String[] item = step.split(":");
        if (eq < 0 && step.startsWith("TAB:")) {
            // Looks only in the activity's own window, not its dialogs.
            TabHost tabs = (TabHost) top().findViewById(android.R.id.tabhost);
            System.out.println("[launcher] " + step + (tabs == null ? ": no tabs" : ""));
            if (tabs != null) {
                // "TAB:2" picks tab index 2. A non-number throws NumberFormatException and ends
                // the run.
                tabs.setCurrentTab(Integer.parseInt(step.substring(4)));
            }
            return null;
        }
        if (eq < 0 && item.length == 3 && item[0].equals("TAP")) {
            // A finger down and up at a point (in pixels) of the window on top, for views with no id.
            List<View> windows = windows(top());
            // The last window is the topmost shown dialog if there is one, else the activity's
            // decor view.
            View window = windows.get(windows.size() - 1);
            System.out.println("[launcher] " + step);
            // Down and up go to the same point with the same timestamps, which the views read as a
            // tap.
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                window.dispatchTouchEvent(touch(action, Float.parseFloat(item[1]), Float.parseFloat(item[2])));
            }
            return null;
        }
        // The id name to look up: "title=hi" gives title, "ITEM:list:3" gives list, "HOLD:record"
        // gives record, and anything else is the id itself.
        View view = find(eq > 0 ? step.substring(0, eq) : item.length > 2 && item[0].equals("ITEM") ? item[1]
                : eq < 0 && step.startsWith("HOLD:") ? step.substring(5) : step);
        String shown = view == null || view.isShown() ? "" : " (not shown)";
        if (view == null) {
            System.out.println("[launcher] " + step + ": not found");
        } else if (eq < 0 && step.startsWith("HOLD:")) {
            // A finger on the view, lifted once the step's seconds have passed.
            System.out.println("[launcher] " + step + shown);
            // Only the finger down is sent here; start sends the matching up after the idle.
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f));
            return view;
        } else if (eq > 0) {
            // Typed as an input method types: into the focused field, over what it held.
            view.requestFocus();
            // The view returns null from onCreateInputConnection when it is not an editor, and
            // nothing is typed then.
            InputConnection input = view.onCreateInputConnection(new EditorInfo());
            System.out.println("[launcher] type " + step + shown + (input == null ? ": not a field" : ""));
            if (input != null) {
                // Selecting 0 to the text's length makes commitText replace the old text rather
                // than insert into it. The cursor position 1 leaves the cursor after the typed
                // text.
                input.setSelection(0, ((TextView) view).length());
                input.commitText(step.substring(eq + 1), 1);
            }
        } else if (item.length > 2 && item[0].equals("ITEM")) {
            int position = Integer.parseInt(item[2]);
            if (view instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view;
                System.out.println("[launcher] " + step + " of " + list.getCount());
                // A position at or past the count clicks nothing; only the printed count shows
                // why.
                if (position < list.getCount()) {
                    // getChildAt counts visible rows only, hence the offset by the first visible
                    // position. A row scrolled off gives null, and the adapter builds a fresh row
                    // to click.
                    View row = list.getChildAt(position - list.getFirstVisiblePosition());
                    list.performItemClick(row != null ? row : list.getAdapter().getView(position, null, list),
                            position, list.getItemIdAtPosition(position));
                }
            } else if (view instanceof RecyclerView) {
                RecyclerView list = (RecyclerView) view;
                int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
                System.out.println("[launcher] " + step + " of " + count);
                if (position < count) {
                    // Scrolling then moving the clock 100 ms lets layout bind a holder for that
                    // position. If none is bound yet, the row is not clicked.
                    list.scrollToPosition(position);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
                    if (row != null) {
                        row.itemView.performClick();
                    }
                }
            }
        } else {
            System.out.println("[launcher] click " + step + shown);
            view.performClick();
        }
        return null;
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Under the paused looper, uptimeMillis is Robolectric's clock, so events carry the same
        // time the app sees.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** The view of that id name (the app's, else Android's) in the dialog on top, else on the screen. */
    private View find(String name) {
        // Searches from the topmost dialog down to the activity's window. Within each window it
        // tries the app's package, then android, so "list" matches android.R.id.list when the app
        // has no id of that name. getIdentifier returns 0 for an unknown name, which skips the
        // lookup.
        List<View> windows = windows(top());
        for (int i = windows.size() - 1; i >= 0; i--) {
            for (String pkg : new String[]{top().getPackageName(), "android"}) {
                int id = top().getResources().getIdentifier(name, "id", pkg);
                View view = id == 0 ? null : windows.get(i).findViewById(id);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    /** The activity's window, then its dialogs (and dialog fragments') that show, in the order shown. */
    private static List<View> windows(Activity activity) {
        List<View> windows = new ArrayList<>();
        // Index 0 is always the activity's own window; dialogs follow in the order ShadowDialog
        // lists them.
        windows.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            // Unwraps ContextWrapper layers until it reaches the activity or a context that is not
            // a wrapper. Dialogs of other activities, and those already dismissed, are left out.
            while (context != activity && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && context == activity) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        return windows;
    }

    /**
     * Goes on to the activities that the one on top starts, and back to the one below when it
     * finishes, handing on its result, writing each one it leaves.
     */
    private void follow() throws Exception {
        // Each hop handles one start or one finish. At most 5 per call, so a screen that keeps
        // starting or finishing cannot hold the run.
        for (int hops = 0; mFollow && hops < 5; hops++) {
            Screen top = mStack.get(mStack.size() - 1);
            // Taking the next started intent consumes it, so each start is launched once.
            ShadowActivity.IntentForResult next = shadowOf(top.controller.get()).getNextStartedActivityForResult();
            // An intent with no component, aimed at no class of this app, is reported and dropped.
            if (next != null && next.intent.getComponent() == null) {
                System.out.println("[launcher] started " + next.intent + ": no screen of the app");
            } else if (next != null) {
                System.out.println("[launcher] started " + next.intent.getComponent().getClassName());
                // Written before the launch, so the files show the screen as it was left.
                write(top.controller.get());
                launch(next.intent, next.requestCode);
            } else if (top.controller.get().isFinishing() && mStack.size() > 1) {
                System.out.println("[launcher] finished " + top.controller.get().getClass().getName());
                write(top.controller.get());
                // The order follows Android's: the finished one pauses and loses focus, and the
                // one below restarts if it was stopped. The result is delivered before the one
                // below resumes. Only then is the old top stopped and destroyed.
                mStack.remove(top);
                top.controller.pause();
                focus(top, false);
                Screen below = mStack.get(mStack.size() - 1);
                if (below.stopped) {
                    below.controller.restart();
                    below.stopped = false;
                }
                if (top.requestCode >= 0) {
                    ShadowActivity finished = shadowOf(top.controller.get());
                    // The result goes back with the intent the finished screen was started by, and
                    // with its result code and data.
                    shadowOf(below.controller.get()).receiveResult(top.intent, finished.getResultCode(), finished.getResultIntent());
                }
                below.controller.resume();
                top.controller.stop().destroy();
                // Lets the screen below settle and take the window focus.
                idle();
            } else {
                break;
            }
        }
        // Activities that finished under the one on top are gone.
        for (int i = mStack.size() - 2; i >= 0; i--) {
            if (mStack.get(i).controller.get().isFinishing()) {
                mStack.remove(i).controller.destroy();
            }
        }
    }

    /**
     * Starts an activity over the one on top, which pauses and loses the window focus, and stops
     * unless the new one lets it show.
     */
    private void launch(Intent intent, int requestCode) throws Exception {
        // Class.forName throws if the class is missing, and asSubclass throws if it is not an
        // activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        Screen below = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        if (below != null) {
            // The old top pauses and loses focus before the new one is created, as on a device.
            below.controller.pause();
            focus(below, false);
        }
        // Oriented before setup, so the activity is created in the device's orientation.
        mDevice.orient(controller.get());
        controller.setup();
        TypedArray window = controller.get().obtainStyledAttributes(
                new int[]{android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        // A translucent or floating window leaves the screen below visible, so that screen is only
        // paused; otherwise it is stopped and marked.
        if (below != null && !window.getBoolean(0, false) && !window.getBoolean(1, false)) {
            below.controller.stop();
            below.stopped = true;
        }
        window.recycle();
        // Pushed before the idle, so idle's focus and device steps act on the new screen.
        mStack.add(new Screen(controller, intent, requestCode));
        idle();
    }

    /**
     * Idles the main looper for the set seconds, a quarter of a second at a time, with the
     * device's part played between, gives the window on top the focus once it shows, and hands
     * the services that were started meanwhile their start command, as Android does. The looper's
     * clock goes no faster than the real one, which the app's worker threads (the server's
     * answers) and the microphone go by, as on a device.
     */
    private void idle() throws Exception {
        for (long i = 0; i < mSeconds * 4; i++) {
            // end is fixed before the slice's work, so the sleep pads each slice to 250 ms of real
            // time. A slice that takes longer sleeps 0, so the looper clock can lag the real one
            // but never runs ahead.
            long end = System.currentTimeMillis() + 250;
            mDevice.step(mStack.get(mStack.size() - 1).controller);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // Tried every slice, because focus is only given once the window is attached.
            focus(mStack.get(mStack.size() - 1), true);
            Intent intent;
            // Drains every service started during the slice. Intents without a component are
            // dropped, and once 100 services exist further start commands are dropped too.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (intent.getComponent() != null && mServices.size() < 100) {
                    // Flags 0 and a start id from the shared counter: 1, 2, 3 … across all
                    // services.
                    service(intent).onStartCommand(intent, 0, ++mStartId);
                }
            }
            Thread.sleep(Math.max(0, end - System.currentTimeMillis()));
        }
    }

    /**
     * Gives the activity on top the window focus once its window is shown (attached), or takes it
     * from one covered or finishing, as a device does.
     */
    private static void focus(Screen screen, boolean on) {
        Activity activity = screen.controller.get();
        // A finishing activity never gets the focus, and an unattached window waits for a later
        // slice.
        if (on && screen.focused != activity && !activity.isFinishing() && activity.getWindow().getDecorView().isAttachedToWindow()) {
            screen.focused = activity;
            screen.controller.windowFocusChanged(true);
        } else if (!on && screen.focused == activity) {
            screen.focused = null;
            screen.controller.windowFocusChanged(false);
        }
    }

    /** The service of {@code intent}, created the first time it is asked for, as Android does. */
    private Service service(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        Service service = mServices.get(name);
        if (service == null) {
            // Built with the intent of the first request and created once. Later requests reuse
            // the instance, whatever their extras.
            service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
            mServices.put(name, service);
        }
        return service;
    }

    /** Lets bindService reach the service's binder (-Dbind=class,...; by default the media player). */
    private void bind(String name) throws Exception {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        // This creates the service if needed and registers what its onBind returns, so the app's
        // bindService connects to that binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                intent.getComponent(), service(intent).onBind(intent));
    }

    // Files are named by the activity's simple class name, so writing the same screen twice
    // overwrites it. The directory is relative to the working directory.
    private void write(Activity activity) throws Exception {
        File dir = new File("target/run");
        dir.mkdirs();
        String name = activity.getClass().getSimpleName();
        View root = activity.getWindow().getDecorView();
        // A window not yet laid out has size 0 and is drawn at 1080x1920 instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Only the activity's own window goes into the picture; its dialogs appear in the text
        // dump alone.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            for (View window : windows(activity)) {
                dump(window, 0, out);
            }
        }
        System.out.println("[launcher] wrote target/run/" + name + ".png and .txt");
    }

    private void dump(View view, int depth, PrintWriter out) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        // Two spaces of indent per level of depth.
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
        // Only the window's root line carries the size.
        if (depth == 0) {
            line.append(' ').append(view.getWidth()).append('x').append(view.getHeight());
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
