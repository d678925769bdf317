/*
 * Manages one picture file for an interview: the constructor fixes its full path inside the app's
 * temporary directory, and chamaCamera launches the device camera from the interview screen.
 * redimensionaECarrega or carregaFoto then read that path into the held Bitmap, the first also
 * rewriting the file scaled to 640 pixels wide. saveImg writes the held Bitmap back to the same
 * path, and criaArquivo can instead point the path at an existing file in the app's files
 * directory.
 */
package com.valtatec.siapdroid_obj;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.valtatec.siapdroid.Act_Entrevista;
import com.valtatec.siapdroid_obj_util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Obj_Imagem {

	private Context ctx;
	String arquivoNome;
	String arquivoNomeCompleto = "";
    private Bitmap imageBmp;

	public static final int REQUEST_CODE_TAKE_FROM_CAMERA = 1;

	public static String IMAGEM_EXTENSAO = ".jpg";

	public Obj_Imagem(String nome_arquivo, Context c){

		ctx = c;
        arquivoNome = nome_arquivo;
        imageBmp = null;


		// criar a pasta temporaria do app, e usá-la para guardar os arquivos de imagem.
		File path = Util.retornaDiretorioTemporario(ctx.getApplicationContext());

		// Creates the directory if missing; the full path is the directory plus the given name,
		// adding a slash only when absent, e.g. ".../tmp" and "a.jpg" give ".../tmp/a.jpg".
		if (!path.exists())
		path.mkdir();

		String basePath = path.toString();
		if (!basePath.endsWith("/")) basePath += "/";

		arquivoNomeCompleto = basePath + arquivoNome;
    }

	private Uri createUri(File file) {
	    String authority = "com.valtatec.siapdroid.fileProvider";
		return FileProvider.getUriForFile(Act_Entrevista.getThis(), authority, file);
	}

	public void chamaCamera() {

		try {
			// Cria intent para abrir a camera
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// No EXTRA_OUTPUT is set on the intent.
			Act_Entrevista.getThis().startActivityForResult(intent, Util.ACTIVITY_IMAGEM);

		} catch (Exception e) {
			// Any failure to launch, such as no camera app on the device, is shown in an error
			// dialog instead of propagating.
			Util.exibeDlgErro("Error while trying to open camera App, probably this resource is not available on this device ! Msg: "+e.getMessage(), Act_Entrevista.getThis() );
		}

	}

	public void carregaFoto() {

		// Obtém o Bitmap do ficheiro:

		if (imageBmp != null) {
            // Recycles the previous bitmap first, so repeated loads do not keep two decoded images
            // in memory.
            imageBmp.recycle();
            imageBmp = null;
            System.gc();
        }

        File file = new File(arquivoNomeCompleto);

		try
		{
            imageBmp = MediaStore.Images.Media.getBitmap(Act_Entrevista.getThis().getContentResolver(),  Uri.fromFile(file));

		}
		catch(FileNotFoundException fe)
		{
			Util.exibeDlgErro("File " + arquivoNomeCompleto + " does not exists ! Msg: " + fe.getMessage(), Act_Entrevista.getThis() );
		}
		catch(Exception ei)
		{
			Util.exibeDlgErro("Generica Error while trying to load picture ! Msg: " + ei.getMessage(), Act_Entrevista.getThis() );
		}

	}

    public void redimensionaECarrega() {

        // Obtém o Bitmap do ficheiro:

        File file = new File(arquivoNomeCompleto);

        try
        {
            Bitmap originalImage = MediaStore.Images.Media.getBitmap(Act_Entrevista.getThis().getContentResolver(),  Uri.fromFile(file));

            int width = originalImage.getWidth();
            int height = originalImage.getHeight();

            // largura fixa de 640, altura mantendo a proporção
            float scale = (float) width / height;

            // Width is fixed at 640 and height follows the aspect ratio: a 1280x960 photo gives
            // scale 1.333 and height 480.
            imageBmp = Bitmap.createScaledBitmap(originalImage, 640, (int) (640.0F / scale), true);

            // The scaled JPEG at quality 95 overwrites the original file, and the scaled bitmap
            // stays held for display.
            FileOutputStream fOut = new FileOutputStream(file.getAbsoluteFile());

            imageBmp.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
            fOut.close();
        }
        catch(FileNotFoundException fe)
        {
            Util.exibeDlgErro("App camera does was not able to salve the picture , try again !  Msg: " + fe.getMessage(), Act_Entrevista.getThis() );
        }
        catch(Exception ei)
        {
            Util.exibeDlgErro("Error during Image resizing ! Msg: " + ei.getMessage(), Act_Entrevista.getThis() );
        }

    }

	public String getArquivoNome() {
		return arquivoNome;
	}

	public String getArquivoNomeCompleto() {
		return arquivoNomeCompleto;
	}

	public void setArquivoNomeCompleto(String arquivoNomeCompleto) {
		this.arquivoNomeCompleto = arquivoNomeCompleto;
	}

    public Bitmap getImageBmp() {
        return imageBmp;
    }

    public void setImageBmp(Bitmap imageBmp) {
        this.imageBmp = imageBmp;
    }

    public File criaArquivo() {
        try {
            File file = new File(Act_Entrevista.getThis().getFilesDir(), arquivoNome);

            // Looks in the app files directory, not the temporary one; the full path is updated
            // only when the file exists, otherwise null is returned and the path stays as it was.
            if (file.exists()) {
                arquivoNomeCompleto = file.getAbsolutePath();
            }
            else {
                file = null;
            }
            return file;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Saves the bitmap to arquivoNomeCompleto.
     */
    public String saveImg() {

        File file = new File(this.arquivoNomeCompleto);

        try{
            // Deletes any existing file and rewrites it at full JPEG quality; a bitmap must
            // already be held, an empty string means success, and I/O errors surface as unchecked
            // exceptions.
            if (file.exists()) file.delete();
            OutputStream out = new FileOutputStream(file);
            imageBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            return "";
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

	public void setArquivoNome(String arquivoNome) {
		this.arquivoNome = arquivoNome;
	}

}
