/*
 * Records and plays back one audio file, named by the caller, inside the app's temporary
 * directory, using one MediaRecorder and one MediaPlayer per object. Recording first checks that
 * external storage is mounted and the folder exists. It then sets up the recorder for microphone
 * input in 3GPP/AMR-NB and starts the interview screen's timer with tempo_max_audio, so that value
 * should be set first. The gravando and tocando flags track what is active, and verificaAudio
 * reports through a short toast when either is busy.
 */
package com.valtatec.siapdroid_obj;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.valtatec.siapdroid.Act_Entrevista;
import com.valtatec.siapdroid.Act_Main;
import com.valtatec.siapdroid.R;
import com.valtatec.siapdroid_obj_util.Util;

import java.io.File;

public class Obj_Audio {

    /**
     * Holds only the file name; the full path built in the constructor is the temporary directory
     * plus "/" plus this name.
     */
    public String arquivoNome = "";
    private String arquivoNomeCompleto  = "";

    private boolean gravando = false;
    public boolean tocando = false;

    public MediaRecorder recorder = null;
    public MediaPlayer player = null;
    public int tempo_max_audio = 0;

    public static String AUDIO_EXTENSAO = ".3gp";

    /**
     * Context used for the error and info dialogs this class shows.
     */
    private Context ctx;

    public Obj_Audio(String aNomeArquivoAudio , Context actPai)
    {
        ctx = actPai;

        recorder = new MediaRecorder();
        player = new MediaPlayer();
        // The end of the file clears the playing flag. A screen may set its own listener in its
        // place, which must clear the flag too.
        player.setOnCompletionListener(mp -> tocando = false);
        arquivoNome = aNomeArquivoAudio;

        File directory = Util.retornaDiretorioTemporario(actPai.getApplicationContext());

        // Se o diretorio não existe vamos criar
        if (!directory.exists()) {
            // mkdir creates only the last folder level; startGravacao checks the folder again with
            // mkdirs before recording.
            directory.mkdir();
        }

        String cDir = directory.toString();

        // Garantir que o diretorio tem a extensao "/"
        if (!cDir.endsWith("/"))
        {
            cDir += "/";
        }

        arquivoNomeCompleto = cDir + arquivoNome;
        // Duracao maxima de 5 horas em milissegundos
        recorder.setMaxDuration(5*60*60*1000);

    }

    /**
     * Passed unchanged to the interview screen's audio timer when recording starts.
     */
    public void setTempo_max_audio(int tempo_max_audio) {
        this.tempo_max_audio = tempo_max_audio;
    }

    public void startGravacao() {

        try {

            String state = Environment.getExternalStorageState();

            // When storage is not mounted, an info dialog naming the state is shown and the method
            // returns without recording, leaving gravando false.
            if(!state.equals(Environment.MEDIA_MOUNTED))  {
                String cMsg = Act_Main.traduz(R.string.lb_aviso_audio_1, new String[]{state});
                Util.exibeDlgInfo(Act_Main.traduz(R.string.lb_dlg_aviso),cMsg,true,ctx);
                return;
            }

            // create a File object for the parent directory
            File recordingDirectory = new File(arquivoNomeCompleto).getParentFile();

            // have the object build the directory structure, if needed.
            if(!recordingDirectory.exists() && !recordingDirectory.mkdirs()) {
                Util.exibeDlgInfo("Aviso","A pasta de destino do arquivo não pode ser criada.",true,ctx);
                return;
            }
        }
        catch (Exception e)
        {
            Util.exibeDlgErro("General error trying to access storage path, erro: " + e.getMessage(), ctx);
            return;
        }

        try {

            // Reset returns the recorder to idle. Source, format, encoder and output file must
            // then be set in this order before prepare and start, as MediaRecorder requires.
            recorder.reset();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(arquivoNomeCompleto);

            recorder.prepare();
            recorder.start();

            // Set only after start succeeds; any exception in this block leaves it false and shows
            // an error with the path and the message.
            gravando = true;

            // Dereferences the interview screen directly, so recording is expected to start only
            // while that screen exists.
            Act_Entrevista.getThis().iniciaTimerAudio(tempo_max_audio);



        } catch (Exception e) {
            Util.exibeDlgErro(Act_Main.traduz(R.string.lb_aviso_audio_gravar_erro, new String[]{arquivoNomeCompleto, e.getMessage()}), ctx);
        }

    }

    public void stopGravacao() {
        try{
            // stop throws if the recorder is not recording or captured no valid data. That case is
            // only logged, and the reset below still runs so a later startGravacao can reuse the
            // recorder.
            recorder.stop();
        }
        catch (Exception e)
        {
            Log.i("AudioLog","Erro tentando para a gravação no  stopGravacao()");
        }
        recorder.reset();
        gravando =  false;
    }

    public void stopAudio()
    {
        // Stopping and resetting returns the player to idle, ready for the next playAudio.
        player.stop();
        player.reset();
        tocando = false;
    }


    public boolean isGravando() {
        return gravando;
    }

    public boolean isTocando() {
        return tocando;
    }

    public void playAudio() {

        // Reset first so a player that already played returns to idle and accepts a new data
        // source.
        player.reset();

        File arq_audio = new File(arquivoNomeCompleto).getAbsoluteFile();

        // A missing file shows an error and returns before tocando is touched.
        if (!arq_audio.exists())
        {
            Util.exibeDlgErro(Act_Main.traduz(R.string.lb_aviso_audio_3, new String[]{arquivoNomeCompleto}),ctx);
            return;
        }

        try {
            player.setDataSource(arquivoNomeCompleto);
            player.prepare();
            player.start();
            // Set only once playback has started. stopAudio, or the end of the file, clears it.
            tocando = true;
        }  catch (Exception e) {
            Util.exibeDlgErro("Error trying to play audio file " + arquivoNomeCompleto + "  Msg: " + e.getMessage(),ctx);
        }
    }

    public boolean verificaAudio()
    {
        // Recording is checked first, so the recording message wins when both flags are set.
        if (isGravando())
        {
            Util.exibeMsg(Act_Main.traduz(R.string.lb_aviso_audio_4), Toast.LENGTH_SHORT);
            return false;
        }

        if (isTocando())
        {
            Util.exibeMsg(Act_Main.traduz(R.string.lb_aviso_audio_5), Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }



}
