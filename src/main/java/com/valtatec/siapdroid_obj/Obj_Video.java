/*
 * Manages one video file in the app's temporary directory. The constructor turns the given name
 * into a full path in arquivoNomeCompleto. chamaCamera asks the system camera to record into that
 * path, and carregaVideo later reads the file back as a thumbnail kept in imageBmp.
 * redimensionaECarrega also works on that same path. Failures are shown as error dialogs on the
 * interview activity, so callers get no exception and must check getImageBmp for null.
 */
package com.valtatec.siapdroid_obj;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;

import com.valtatec.siapdroid.Act_Entrevista;
import com.valtatec.siapdroid_obj_util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class Obj_Video{
	public static String VIDEO_EXTENSAO = ".mp4";
	String arquivoNome; 
	/**
	 * Absolute path used by the camera intent and by both loaders; the setter can point them at
	 * another file.
	 */
	String arquivoNomeCompleto="";
	private Bitmap imageBmp;

	public Obj_Video(String nomeArquivo){
    	this.arquivoNome = nomeArquivo;
    	imageBmp = null;
    	File path = Util.retornaDiretorioTemporario(Act_Entrevista.getThis().getApplicationContext());
    	// mkdir creates only the last directory level, so the parent returned by Util must already
    	// exist.
    	if(!path.exists()) path.mkdir();
    	String attachPath = path.toString();
    	if (!attachPath.endsWith("/")) attachPath += "/";
    	attachPath+="/";
    	this.arquivoNomeCompleto = attachPath + this.arquivoNome;
    
	}
	
 
    public void chamaCamera(){
		
    	try{
           
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
    		
    	
            Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        	cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
        	           Uri.fromFile(new File(this.arquivoNomeCompleto)));
        	
        	cameraIntent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
        	// The result goes to the interview activity under Util.ACTIVITY_VIDEO, not to this
        	// object, so carregaVideo has to be called from there once recording ends.
        	Act_Entrevista.getThis().startActivityForResult(cameraIntent, Util.ACTIVITY_VIDEO);
        	
      
    	}catch(Exception ex){
    		
    		Util.exibeDlgErro("Não foi possível abrir a camera, provalvelmente o dispositivo não possui este recurso ! Msg: " + ex.getMessage(), Act_Entrevista.getThis());
    		
    	}
    	
    }//fim chamaCamera

    public void carregaVideo(){
    	
    	// Recycling the previous bitmap frees its pixel memory before a new one is built; nulling
    	// it keeps a failed load from leaving a recycled bitmap behind.
    	if(this.imageBmp!=null){
    		this.imageBmp.recycle();		
    		this.imageBmp = null;
    		System.gc();
    	}
    	
    	File mediaFile = new File(this.arquivoNomeCompleto);
    	
        try {
			// A missing file is routed to the dedicated message below; createVideoThumbnail can
			// also return null, which leaves imageBmp null without any dialog.
			if (!mediaFile.exists()) throw new FileNotFoundException(this.arquivoNomeCompleto);
			// A video is shown through its thumbnail; decoding the file as an image gives nothing.
			this.imageBmp = ThumbnailUtils.createVideoThumbnail(this.arquivoNomeCompleto, MediaStore.Images.Thumbnails.MINI_KIND);
		} catch (FileNotFoundException e) {
			Util.exibeDlgErro("O arquivo " + this.arquivoNomeCompleto + " não existe ! Msg: " + e.getMessage(), Act_Entrevista.getThis());
		}catch (Exception e) {
			Util.exibeDlgErro("Houve um erro generico ao tentar carregar o video ! Msg: " + e.getMessage(), Act_Entrevista.getThis());
		}
		
    }

    public void redimensionaECarrega(){

    	FileOutputStream fos;

    	File mediaFile = new File(this.arquivoNomeCompleto);
    	
		try {
			
			Bitmap myBitmap = android.provider.MediaStore.Images.Media.getBitmap(Act_Entrevista.getThis().getContentResolver(), Uri.fromFile(mediaFile));
	        int width = myBitmap.getWidth();
	        int height = myBitmap.getHeight();
	        // Bitmap resize to 640 px width
	        int newWidth = 640;
	        // Height keeps the aspect ratio: a 1280x720 source gives scala 1.777…, so scaleHeight
	        // is 640 / 1.777… = 360.
	        float scala = (float)width/height;
	        float scaleHeight = newWidth/scala;
	        
	        //Resize the bitmap
	        this.imageBmp = Bitmap.createScaledBitmap(myBitmap, newWidth, (int) scaleHeight, true);

	        //agora salvo o bitmap redimensionado no arquivo final
			fos = new FileOutputStream(mediaFile.getAbsoluteFile());
	        this.imageBmp.compress(Bitmap.CompressFormat.JPEG, 95, fos);
	        fos.close();
						
		} catch (FileNotFoundException e) {
			
			Util.exibeDlgErro("A camera não conseguiu salvar o video adequadamente, tente novamente !  Msg: " + e.getMessage(), Act_Entrevista.getThis());
			
		}catch (Exception e) {
			
			Util.exibeDlgErro("Houve problemas durante o redimensionamento do video ! Msg: " + e.getMessage(), Act_Entrevista.getThis());
			
		}		
		
    }

    
    
    /**
	 * @return the arquivoNome
	 */
	public String getArquivoNome() {
		return arquivoNome;
	}
    
    /**
	 * @return the arquivoNomeCompleto
	 */
	public String getArquivoNomeCompleto() {
		return arquivoNomeCompleto;
	}

	/**
	 * @param arquivoNomeCompleto the arquivoNomeCompleto to set
	 */
	public void setArquivoNomeCompleto(String arquivoNomeCompleto) {
		this.arquivoNomeCompleto = arquivoNomeCompleto;
	}

	/**
	 * @return the imageBmp
	 */
	public Bitmap getImageBmp() {
		return imageBmp;
	}

	/**
	 * @param imageBmp the imageBmp to set
	 */
	public void setImageBmp(Bitmap imageBmp) {
		this.imageBmp = imageBmp;
	}

	/**
	 * @param arquivoNome the arquivoNome to set
	 */
	public void setArquivoNome(String arquivoNome) {
		this.arquivoNome = arquivoNome;
	}
	
}
