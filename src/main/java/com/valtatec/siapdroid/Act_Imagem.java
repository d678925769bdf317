/*
 * Captures a photo through the system camera app into a file in the app's temporary directory,
 * shows it, and returns the file name to the caller. onCreate reads the base name and the screen
 * title from the extras, builds the full path, creates the folder, builds the layout, loads any
 * existing photo, and launches the camera only when nothing was loaded and the activity is not
 * being restored. The camera app writes to the path passed as EXTRA_OUTPUT, and on RESULT_OK
 * redimensionaECarrega rescales the file to 640 pixels wide, overwrites it as a JPEG at quality
 * 95, and shows it. The OK button returns the name through finaliza, or asks whether to retake
 * when no image is loaded.
 */
package com.valtatec.siapdroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtatec.siapdroid_obj_util.Obj_Dialogo;
import com.valtatec.siapdroid_obj_util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Act_Imagem extends Activity {



	/**
	 * The same key is read as an extra holding the base name and written into the result holding
	 * that name with ".jpg" appended.
	 */
	public static final String NOMEARQUIVO  ="nomefile";
	public static final String TITULO_TELA  ="titulotela";	
	
	String arquivoNome  ="";
	/**
	 * Set to folder + "/" + arquivoNome, and cleared only when the user declines to take a photo.
	 */
	String arquivoNomeCompleto  ="";
	String tituloTela  ="";
	
	
	/**
	 * Stays null until a photo loads, and confirmaFoto uses that to decide between returning and
	 * asking.
	 */
	Bitmap imageBmp =null;

	//Campos da Tela
	ImageView  imgViewFoto = null;;
	private static Act_Imagem myInstancia;
	TextView lbArquivo	=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		Act_Main.getThis().inicializaLingua();


		//Recebe via Bundle o nome do arquivo de imagem e o nome da tela
		if (getIntent().getExtras()!=null) {
			if (getIntent().getExtras().containsKey(NOMEARQUIVO)) {
				// Without this key arquivoNome stays empty, and the full path ends in the folder
				// followed by "/".
				arquivoNome = getIntent().getExtras().getString(NOMEARQUIVO)+".jpg";
			}
			if (getIntent().getExtras().containsKey(TITULO_TELA)) { tituloTela = getIntent().getExtras().getString(TITULO_TELA); }
		}

		File folder = Util.retornaDiretorioTemporario(getApplicationContext());
		if (!folder.exists()) {
			// mkdir creates only the last directory level, and its boolean result is not checked.
			folder.mkdir();
		}

		arquivoNomeCompleto = folder + "/" + arquivoNome;			

		// Must run before carregaFoto, which writes into imgViewFoto and lbArquivo.
		criaLayout();


		//Carrega foto se existir
		carregaFoto();


		// A non-null savedInstanceState means the activity was recreated, for example on rotation,
		// so the camera is not launched a second time.
		if ((savedInstanceState == null) && (imageBmp==null)) {
			chamaCamera();
		}		

	}

	@SuppressWarnings("deprecation")
	private void criaLayout() {
		setTitle(tituloTela);
		
		myInstancia =this;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);		
		imgViewFoto = new ImageView(this);
		imgViewFoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chamaCamera();

			}
		});

		lbArquivo = new TextView(this);
		lbArquivo.setGravity(android.view.Gravity.CENTER_VERTICAL);
		lbArquivo.setText(Act_Main.traduz(R.string.lb_geral_arquivo)+": ");

		Button btnSalvar =  new Button(this);
		btnSalvar.setText("OK");
		btnSalvar.setCompoundDrawablesWithIntrinsicBounds(Act_Main.getRecursoFigura(R.drawable.camera),
				null, null, null);


		btnSalvar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	            		
				confirmaFoto();
			}
		});

		root.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams layoutParamsImg = 
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 200);
		layoutParamsImg.setMargins(5, 5, 5, 25); 
		root.addView(imgViewFoto,layoutParamsImg );

		root.addView(btnSalvar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

		root.addView(lbArquivo, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

		setContentView(root);

	}

	private void confirmaFoto() {
		if (imageBmp==null) {
			Obj_Dialogo dlgQuest = Util.exibeDlgQuestiona(Act_Main.traduz(true,R.string.lb_aviso_camera1,R.string.lb_aviso_camera2),this);		
			//Reconfigurar botões de reposta
			if (dlgQuest.getBtnSim()!=null) {
				dlgQuest.getBtnSim().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						chamaCamera();

					}
				});
			}

			if (dlgQuest.getBtnNao()!=null) {
				dlgQuest.getBtnNao().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// finaliza still returns arquivoNome, and only the full path is cleared
						// here.
						arquivoNomeCompleto ="";
						finaliza();
					}
				});
			}

		}
		else {
			finaliza();
		}
	}

	public void finaliza() {
		Bundle mBundle = new Bundle();
		mBundle.putString(NOMEARQUIVO, arquivoNome);
		Intent mIntent = new Intent();
		mIntent.putExtras(mBundle);
		// The result is always RESULT_OK, and the NOMEARQUIVO value includes ".jpg".
		setResult(RESULT_OK, mIntent);
		finish();


	}

	public void chamaCamera() {
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder(); 
		// Setting an empty VM policy turns off StrictMode's file URI exposure check, which on
		// Android 7 and later would throw when Uri.fromFile is passed to another app.
		StrictMode.setVmPolicy(builder.build());

		Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
		File photo = new File(arquivoNomeCompleto);
		// With EXTRA_OUTPUT set, the camera app stores the full-size image at this path, so the
		// photo is read back from the file.
		it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		// onActivityResult does not check the request code 0.
		startActivityForResult(it, 0);	

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// A cancelled capture leaves the current file and the current bitmap unchanged.
		if (resultCode == Activity.RESULT_OK) {
			redimensionaECarrega();
		}

	}


	public void carregaFoto() {
		File imgFile  = new File(arquivoNomeCompleto);
		try {
			// When no photo exists yet, this throws FileNotFoundException, so imageBmp keeps its
			// value and the view shows that value.
			imageBmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.fromFile(imgFile));			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		imgViewFoto.setImageBitmap(imageBmp);	

		lbArquivo.setText(Act_Main.traduz(true,R.string.lb_geral_arquivo)+": "+imgFile.getAbsoluteFile().getAbsolutePath() );	

	}

	public void redimensionaECarrega(){
		//Abre o Arquivo para leitura 
		File imgFile  = new File(arquivoNomeCompleto);
		try {

			Bitmap bitmapOriginal = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.fromFile(imgFile));		
			int larguraOriginal = bitmapOriginal.getWidth();
			int alturaOriginal = bitmapOriginal.getHeight();

			//Acerta tamanho mantendo a proporção
			int tamanhaDesejdo = 640 ;
			// Worked example: 4000x3000 gives f=1.333 and a height of 640/1.333=480, so the result
			// is 640x480. The cast truncates. Images narrower than 640 are scaled up.
			float f = (float) larguraOriginal / alturaOriginal;
			float alturaFinal = tamanhaDesejdo/f; 

			// Conforta tamanhos
			larguraOriginal = tamanhaDesejdo;
			alturaOriginal = (int) alturaFinal;

			//Cria novo Resultado			
			Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmapOriginal, larguraOriginal, alturaOriginal, true);
			imageBmp =resizedBitmap;

			// Overwrites the camera's full-size file with the resized version.
			FileOutputStream out = new FileOutputStream(imgFile.getAbsoluteFile());
			imageBmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();

		} catch (Exception e) {
			// Any failure, including a missing file, is only logged, and imageBmp keeps its
			// previous bitmap, which is still shown below.
			Log.d("FOTO", "Erro trying to resize Image !"+e.getMessage() );
		}

		imgViewFoto.setImageBitmap(imageBmp);

		lbArquivo.setText(Act_Main.traduz(R.string.lb_geral_arquivo)+": "+imgFile.getAbsoluteFile().getAbsolutePath() );				


	}


	public String getArquivoNome() {
		return arquivoNome;
	}




}
