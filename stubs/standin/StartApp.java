/*
 * The phone's part of starting the app, for the README's start command (Robolectric is the phone):
 * it launches MainLauncher, presses the dialog's button as a user would, follows the activity that
 * starts, draws its first frames through Gpu and prints what the screen shows. Its name is no
 * test's, so the test run leaves it out.
 */
package standin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.appcompat.R;
import android.widget.TextView;

import com.galrarel.genkloopt.MainLauncher;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainLauncher main = Robolectric.setupActivity(MainLauncher.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("Dialog: " + ((TextView) dialog.findViewById(R.id.alertTitle)).getText() + " / " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(main).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        Gpu gpu = new Gpu((AndroidApplication) activity);
        gpu.frame();
        gpu.frame();

        System.out.println("Started: " + activity.getClass().getSimpleName());
        for (Label label : gpu.labels()) System.out.println("Text: " + label.getText());
        System.out.println("Buttons: " + gpu.buttons());
    }
}
