package com.syvera.jspx;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvera.jspx.activity.LoginActivity;
import com.syvera.jspx.activity.MainActivity;
import com.syvera.jspx.activity.MainActivity2;
import com.syvera.jspx.activity.WelcomActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric as a person uses it; the stand-in server answers for every site.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    protected StandInServer standIn;

    protected void startStandIn() throws Exception
    {
        standIn = StandInServer.start(Integer.getInteger("standin.port"));
    }

    @After
    public void stopStandIn()
    {
        if (standIn != null)
            standIn.stop();
    }

    /**
     * Runs the main looper and lets the app's threads work until the condition holds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 15000;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(20);
        }
    }

    /**
     * Lets the main looper lay the screens out, as the next frame would.
     */
    protected static void nextFrame()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Lets the app's threads work for half a second, for what must not happen.
     */
    protected static void settle() throws Exception
    {
        for (int i = 0; i < 25; i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Waits for the app's worker threads of the type to end; what they posted to the main looper
     * is left unrun.
     */
    protected static void join(Class<? extends Thread> type) throws Exception
    {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (type.isInstance(thread))
                thread.join(15000);
    }

    /**
     * Pulls the list's refresh layout down and waits for its loader; what the loader posted is
     * left unrun. Then lays the list out at a new size, as when it is resized: it must still find
     * what it shows.
     */
    protected static void refreshAndRelayout(ListView list, Class<? extends Thread> loader) throws Exception
    {
        drag((View) list.getParent(), 100, 60, 100, 300);
        join(loader);
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
    }

    /**
     * The account as the login screen leaves it, for a screen opened straight from its intent.
     */
    protected static void signedIn(String host, String username, String password)
    {
        AppConstants.HOST = host;
        AppConstants.username = username;
        AppConstants.password = password;
    }

    protected static void waitForToast(String text) throws Exception
    {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The next screen that the activity starts, once it has.
     */
    protected static Intent started(Activity activity) throws Exception
    {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Starts the screen that the intent names, as Android does.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception
    {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static <T extends Activity> T openNext(Activity activity) throws Exception
    {
        return open(started(activity));
    }

    /**
     * From the launcher to the home tab.
     */
    protected static MainActivity launch() throws Exception
    {
        return openNext(Robolectric.buildActivity(WelcomActivity.class).setup().get());
    }

    /**
     * The home tab once the server's menus have loaded.
     */
    protected MainActivity home() throws Exception
    {
        startStandIn();
        MainActivity main = launch();
        waitFor(() -> main.findViewById(R.id.menulayout1).getVisibility() == View.VISIBLE);
        return main;
    }

    /**
     * Taps an entry of a grid and gives the screen that it starts.
     */
    protected static Intent tap(Activity activity, int grid, int position)
    {
        ((GridView) activity.findViewById(grid)).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The login screen that a class choice opens for the site.
     */
    protected static LoginActivity loginScreen(String host, boolean hideexam) throws Exception
    {
        AppConstants.HOST = host;
        Intent intent = new Intent().putExtra("title", "培训").putExtra("hideexam", hideexam);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        return login;
    }

    /**
     * From the login screen of the site to its training area.
     */
    protected static MainActivity2 login(String host, String username, String password, boolean hideexam) throws Exception
    {
        LoginActivity login = loginScreen(host, hideexam);
        type(login, R.id.et_username, username);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        return openNext(login);
    }

    /**
     * Logs in to the site and opens its training area under the test's control.
     */
    protected static ActivityController<MainActivity2> area(String host, String username, String password, boolean hideexam) throws Exception
    {
        LoginActivity login = loginScreen(host, hideexam);
        type(login, R.id.et_username, username);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        return Robolectric.buildActivity(MainActivity2.class, started(login)).setup();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type)
    {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return (T) fragment;
        return null;
    }

    protected static void click(Activity activity, int id)
    {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger moving over the view from one point to another, in view coordinates. What it starts
     * posts to the main looper and is left unrun.
     */
    protected static void drag(View view, float fromX, float fromY, float toX, float toY)
    {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 10; step++)
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 10, fromY + (toY - fromY) * step / 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    protected static void type(Activity activity, int id, String text)
    {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The latest dialog once it shows the message.
     */
    protected static AlertDialog dialog(String message) throws Exception
    {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message)));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String dialogTitle(AlertDialog dialog)
    {
        return text(dialog.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle);
    }

    protected static void press(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Chooses an item of the latest single-choice dialog.
     */
    protected static void choose(int position) throws Exception
    {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static final int OK = DialogInterface.BUTTON_POSITIVE;
    protected static final int CANCEL = DialogInterface.BUTTON_NEGATIVE;
}
