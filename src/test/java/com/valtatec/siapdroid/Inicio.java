/*
 * Launches the app with its permissions granted, prints the window title and every non-empty
 * visible text of the main screen and of each dialog still showing, then draws the whole window
 * into a bitmap and writes it as a PNG file. Native graphics mode is what lets the draw produce
 * real pixels.
 */
package com.valtatec.siapdroid;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README), not part of the test run: launches the app from its launcher
 * intent, prints the window title and the texts shown, and saves target/tela.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

    @Test
    public void inicia() throws Exception {
        Act_Main main = Telas.inicia();
        System.out.println("Title: " + main.getTitle());
        View tela = main.getWindow().getDecorView();
        imprimeTextos(tela);
        for (Dialog dlg : ShadowDialog.getShownDialogs()) {
            if (dlg.isShowing()) {
                System.out.println("-- dialog --");
                imprimeTextos(dlg.getWindow().getDecorView());
            }
        }
        // The bitmap takes the laid-out size of the decor view; createBitmap throws if either size
        // is zero.
        Bitmap imagem = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(imagem));
        File png = new File("target/tela.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved in " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first in child order, printing a text only when the view is shown
     * and not empty; children of a hidden group are still visited, but isShown is false for them
     * too.
     */
    private static void imprimeTextos(View v) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                imprimeTextos(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
