/*
 * Full-screen activity that shows a live camera preview on a SurfaceView and takes one photo when
 * the surface is tapped. The target path arrives as the "ARQUIVO" intent extra and is kept in a
 * static field, which the static StoreByteImage reads when it writes. The surface callbacks drive
 * the camera: surfaceCreated opens it, surfaceChanged sizes and starts the preview, and
 * surfaceDestroyed stops and releases it. On a tap the picture callback decodes the JPEG with a
 * sample size of 5, recompresses it at quality 50 to that path, sets RESULT_OK only if the write
 * succeeded, and finishes.
 */
package com.valtatec.siapdroid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valtatec.siapdroid_obj_util.Util;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Act_CameraView extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

	private static final String TAG = "CameraTest";
	/**
	 * Opened in surfaceCreated and released in surfaceDestroyed, so the other camera calls depend
	 * on those callbacks having run in that order.
	 */
	Camera mCamera;
	/**
	 * True only between startPreview and the next tap or surface destruction, so it also decides
	 * whether a tap is accepted.
	 */
	boolean mPreviewRunning = false;
	/**
	 * Static so the static StoreByteImage can read it, which means one value is shared by every
	 * instance and the latest onCreate or setArquivo wins.
	 */
	private static String arquivo="";
	private Context mContext = this;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		
		Act_Main.getThis().inicializaLingua();

		// recebe o nome do arquivo a ser gravado
		Bundle recStr = getIntent().getExtras();
		// Callers must start this activity with extras that include "ARQUIVO", because recStr is
		// dereferenced without a null check.
		arquivo = recStr.getString("ARQUIVO");
		Util.exibeMsg(arquivo, 0);

		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LinearLayout l = new LinearLayout(this);

		mSurfaceView = new SurfaceView(this);

		l.addView(mSurfaceView);

		setContentView(l);
		
		mSurfaceView.setOnClickListener(this);

		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		
		// Push buffers are what the camera preview needs on old Android versions, and newer
		// versions ignore this setting.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		Toast.makeText(getApplicationContext(), "Pressione a Tela para Tirar a Foto!",
			    Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		Log.e(TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		Log.e(TAG, "onStop");
		super.onStop();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.e(TAG, "surfaceCreated");
		mCamera = Camera.open();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Log.e(TAG, "surfaceChanged");

		// stopPreview() will crash if preview is not running
		if (mPreviewRunning) {
			mCamera.stopPreview();
		}

		Camera.Parameters p = mCamera.getParameters();
		// The preview takes the largest supported size that fits the surface (else the first one):
		// a size the camera does not support makes setParameters throw.
		Camera.Size tamanho = null;
		// Example: a 1080x1920 surface with sizes 1920x1080, 1280x720 and 640x480 rejects the
		// first two because they are wider than 1080, so 640x480 is chosen.
		for (Camera.Size s : p.getSupportedPreviewSizes()) {
			if (s.width <= w && s.height <= h && (tamanho == null || s.width * s.height > tamanho.width * tamanho.height)) tamanho = s;
		}
		if (tamanho == null) tamanho = p.getSupportedPreviewSizes().get(0);
		p.setPreviewSize(tamanho.width, tamanho.height);
		mCamera.setParameters(p);
		try {
			// A failure here is only logged, and startPreview runs regardless.
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.startPreview();
		mPreviewRunning = true;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e(TAG, "surfaceDestroyed");
		// Stopping the preview comes before release, and after release only a new surfaceCreated
		// gives the activity a camera again.
		mCamera.stopPreview();
		mPreviewRunning = false;
		mCamera.release();
	}

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;

	/**
	 * Passed as both the raw and the JPEG callback in onClick.
	 */
	Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] imageData, Camera currentCamera) {
			//Método para salvar a imagem no local onde o arquivo indicar
			if (imageData != null) {
				boolean salvou = StoreByteImage(mContext, imageData, 50, "ImageName.jpg");
				// When the save fails no result is set, so the caller gets the activity's default
				// RESULT_CANCELED.
				mCamera.startPreview();
				
				
				//Retorna codigo que indica salvou foto.
				if (salvou) setResult(RESULT_OK);
				finish();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The same callback serves raw and JPEG. Raw data may arrive null, and onPictureTaken
		// skips null. takePicture stops the preview, and a tap before the picture is taken is
		// ignored.
		if (!mPreviewRunning) return;
		// Cleared before takePicture so that a second quick tap returns early.
		mPreviewRunning = false;
		mCamera.takePicture(null, mPictureCallback, mPictureCallback);
	}

	public static boolean StoreByteImage(Context mContext, byte[] imageData, int quality, String expName
	) {

		FileOutputStream fileOutputStream = null;

		try {

			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inSampleSize = 5;

			Bitmap myImage = BitmapFactory.decodeByteArray(imageData, 0,	imageData.length, options);

			// A missing directory or an unusable path throws FileNotFoundException, which returns
			// false.
			fileOutputStream = new FileOutputStream(arquivo);
			
			BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
			
			myImage.compress(Bitmap.CompressFormat.JPEG, quality, bos);

			bos.flush();
			// Closing the buffered stream also closes the FileOutputStream under it.
			bos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		// Returns false when the file could not be written.
		return true;
	}

	public String getArquivo() {
		return arquivo;
	}

	public void setArquivo(String name) {
		// This changes the path for every instance and for the next StoreByteImage call.
		Act_CameraView.arquivo = name;
	}

	

}
