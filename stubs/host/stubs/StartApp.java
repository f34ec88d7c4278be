package stubs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.garletix.KiOApp.Activities.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start command on the Robolectric host (see README): starts the stand-in servers, registers the
 * contacts stand-in as the device would, lets Android start App and the launcher activity, and
 * prints what the home screen shows.
 */
@RunWith(HostRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Servers.start();
        ContactsStub.register();
        Activity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        System.out.println("== " + home.getClass().getSimpleName());
        print(home.getWindow().getDecorView(), "");
        android.content.Intent next = shadowOf(home).getNextStartedActivity();
        if (next != null) {
            System.out.println("== opens next: " + next.getComponent().getShortClassName());
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView || !(view instanceof ViewGroup)) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
