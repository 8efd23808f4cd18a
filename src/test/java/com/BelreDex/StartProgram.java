/*
 * Runs the launch a game would make, splash and then login dialog, rendering each dialog to a PNG
 * and printing Unity's messages. The four-second advance lets the splash's delayed tasks run
 * before the login call. The asserts then check that Unity got 200 for the logo and that the login
 * dialog is showing.
 */
package com.BelreDex;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.elrevan.login.dialog.LoginMainDialog;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start (README): the program as a game launches it. Not part of the default test run:
 * {@code mvn -B test -Dtest=StartProgram}. Prints what Unity receives and writes each dialog to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram extends ProgramTest {

    @Test
    public void launch() throws IOException {
        WSClass.ShowLogo();
        idle();
        screen(latestDialog(), "1-splash");
        advance(Duration.ofSeconds(4));
        WSClass.SaiLoginShow();
        idle();
        Dialog login = latestDialog();
        screen(login, "2-login");
        for (String message : unity()) {
            System.out.println("Unity received: " + message);
        }
        assertTrue(unity().contains("ShowLogoRes: 200"));
        assertTrue(login instanceof LoginMainDialog && login.isShowing());
    }

    private static void screen(Dialog dialog, String name) throws IOException {
        View root = dialog.getWindow().getDecorView();
        int width = 1080;
        int height = 1920;
        // Exact specs force 1080×1920 whatever the layout asks for. The NATIVE graphics mode on
        // the class is what makes draw() produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The dark fill shows through the window's transparent parts, so the dialog's edges stay
        // visible.
        canvas.drawColor(Color.DKGRAY);
        root.draw(canvas);
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect; an existing file of the same
            // name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written: " + file.getPath());
    }
}
