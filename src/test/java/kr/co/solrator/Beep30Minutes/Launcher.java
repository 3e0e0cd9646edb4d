/*
 * Opens MainActivity as a normal start would and prints its status line, the label of the checked
 * radio button and the label of each of the six buttons. It then draws the whole window into a
 * bitmap and writes it as a PNG under target, relative to the working directory. The native
 * graphics mode lets the draw produce real pixels.
 */
package kr.co.solrator.Beep30Minutes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, prints the main screen and saves it to target/screen.png.
 * Run it with: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(((TextView) activity.findViewById(R.id.running)).getText());
        RadioGroup group = activity.findViewById(R.id.rg);
        System.out.println("Checked: " + ((RadioButton) activity.findViewById(group.getCheckedRadioButtonId())).getText());
        // Each id is cast to Button, so any of these views that is not a Button makes the run
        // fail.
        for (int id : new int[] {R.id.start_service, R.id.stop_service, R.id.min, R.id.hour, R.id.h369, R.id.help}) {
            System.out.println("Button: " + ((Button) activity.findViewById(id)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        // The size is taken from the decor view after setup, which has already laid the window
        // out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
