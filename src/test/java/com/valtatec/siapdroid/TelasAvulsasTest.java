/*
 * Tests three standalone screens under Robolectric: a text box filled from a barcode scanner, an
 * image screen that gets a photo from the camera app and shrinks it, and a camera screen that
 * saves a shot from the device camera. Each test builds the activity from an intent carrying its
 * extras, plays the other app by feeding receiveResult or surface callbacks, and reads the outcome
 * back through shadowOf. Native graphics mode lets Bitmap compress and decode work on real pixels,
 * so the widths checked here come from actual image files.
 */
package com.valtatec.siapdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valtatec.siapdroid_obj_util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TelasAvulsasTest {

    /**
     * The device's camera: its shutter delivers a real JPEG (Robolectric's delivers no bytes) a
     * moment later, and like a device it refuses a second shot meanwhile and a preview size it lacks.
     */
    @Implements(Camera.class)
    public static class CameraComFoto extends ShadowCamera {
        /**
         * True from a takePicture call until its posted shot runs; a takePicture in between
         * throws, as a device does.
         */
        private boolean tirando;

        @Implementation
        protected void takePicture(Camera.ShutterCallback obturador, Camera.PictureCallback bruta, Camera.PictureCallback jpeg) {
            if (tirando) throw new RuntimeException("takePicture failed");
            tirando = true;
            // The JPEG reaches the screen only when the main looper runs this task, after
            // takePicture has returned; the flag is cleared before the callback so the screen may
            // shoot again from inside onPictureTaken.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                tirando = false;
                // Always a 320x240 image, whatever preview size was set, with a null Camera
                // argument.
                jpeg.onPictureTaken(jpeg(320, 240), null);
            });
        }

        @Implementation
        protected void setParameters(Camera.Parameters p) {
            // Any preview size outside the supported list fails, so a screen that copies the
            // 300x200 surface size from fotografa straight into the parameters gets an exception.
            if (!p.getSupportedPreviewSizes().contains(p.getPreviewSize())) throw new RuntimeException("setParameters failed");
            super.setParameters(p);
        }
    }

    /**
     * A solid green bitmap saved as JPEG at quality 90; it serves as the camera's shot and as the
     * 1280x960 file that the camera app would leave for Act_Imagem.
     */
    private static byte[] jpeg(int largura, int altura) {
        Bitmap b = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GREEN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * The first EditText under the decor view; get(0) throws if the screen has none.
     */
    private static EditText campo(Activity tela) {
        return Telas.todas(tela.getWindow().getDecorView(), EditText.class).get(0);
    }

    @Test
    public void caixaDeTextoDevolveTextoELeCodigoDeBarras() {
        Act_Main main = Telas.inicia();
        // With llercodigodebarras set, the box starts the scanner during setup, as the next lines
        // check.
        Intent pedido = new Intent(main, Act_InputBox.class).putExtra("titulo", "Barcode reading").putExtra("aviso", "Read it")
                .putExtra("valdefault", "").putExtra("textotipo", 1).putExtra("llercodigodebarras", true);
        Act_InputBox caixa = Robolectric.buildActivity(Act_InputBox.class, pedido).setup().get();
        Intent leitor = shadowOf(caixa).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", leitor.getAction());
        // The scanner's answer arrives as SCAN_RESULT and must appear in the field.
        shadowOf(caixa).receiveResult(leitor, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "7891234567895"));
        assertEquals("7891234567895", campo(caixa).getText().toString());
        // The field is edited before confirming, so the final check proves the result is read from
        // the field at confirm time and not from the scan.
        campo(caixa).setText("7891234567895 ok");
        Telas.toca(caixa, "Confirma");
        assertEquals(Activity.RESULT_OK, shadowOf(caixa).getResultCode());
        assertEquals("7891234567895 ok", shadowOf(caixa).getResultIntent().getStringExtra("textoinput"));
    }

    @Test
    public void imagemTiraFotoRedimensionaEDevolveNome() throws Exception {
        Act_Main main = Telas.inicia();
        Intent pedido = new Intent(main, Act_Imagem.class).putExtra("nomefile", "foto1").putExtra("titulotela", "Photo");
        Act_Imagem tela = Robolectric.buildActivity(Act_Imagem.class, pedido).setup().get();
        Intent camera = shadowOf(tela).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The screen must have asked for the photo at this path: the temporary directory plus
        // nomefile with ".jpg" added.
        File foto = new File(Util.retornaDiretorioTemporario(main), "foto1.jpg");
        assertEquals(foto.getAbsolutePath(), ((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(foto)) {
            out.write(jpeg(1280, 960));
        }
        // No data intent, as with EXTRA_OUTPUT the photo is only in the file.
        shadowOf(tela).receiveResult(camera, Activity.RESULT_OK, null);
        // The 1280-wide file was rewritten in place at 640 wide, half its width.
        assertEquals(640, BitmapFactory.decodeFile(foto.getPath()).getWidth());
        Telas.toca(tela, "OK");
        // The returned name carries the ".jpg" that the request left out.
        assertEquals("foto1.jpg", shadowOf(tela).getResultIntent().getStringExtra("nomefile"));
    }

    /** The camera screen saving into destino, its surface of a size the camera lacks, tapped twice. */
    private static Act_CameraView fotografa(Act_Main main, File destino) {
        Act_CameraView tela = Robolectric.buildActivity(Act_CameraView.class,
                new Intent(main, Act_CameraView.class).putExtra("ARQUIVO", destino.getAbsolutePath())).setup().get();
        // Relies on the layout: the SurfaceView is the first child of the first view inside the
        // content frame.
        SurfaceView previa = (SurfaceView) ((ViewGroup) ((ViewGroup) tela.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder tela2 = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(previa)).getFakeSurfaceHolder();
        // Calls every registered callback as the system would when the surface appears, then
        // reports it as 300x200.
        for (SurfaceHolder.Callback c : tela2.getCallbacks()) {
            c.surfaceCreated(tela2);
            c.surfaceChanged(tela2, 0, 300, 200);
        }
        // Two taps; if both reach takePicture before the posted shot runs, CameraComFoto throws.
        previa.performClick();
        Telas.clica(previa);
        return tela;
    }

    @Test
    @Config(shadows = CameraComFoto.class)
    public void cameraSalvaFotoAoTocar() throws Exception {
        Act_Main main = Telas.inicia();
        File destino = new File(main.getCacheDir(), "camera.jpg");
        Act_CameraView tela = fotografa(main, destino);
        assertTrue(destino.length() > 0);
        // The 320x240 shot is saved 64 wide.
        assertEquals(64, BitmapFactory.decodeFile(destino.getPath()).getWidth());
        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        // Saving into a missing folder fails, and the screen must still finish, with
        // RESULT_CANCELED.
        tela = fotografa(main, new File(main.getCacheDir(), "falta/camera.jpg")); // a folder that does not exist
        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tela).getResultCode());
    }
}
