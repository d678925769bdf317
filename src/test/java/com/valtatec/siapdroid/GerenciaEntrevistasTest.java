/*
 * Exercises the screen that manages stored interviews: its tabs, playing an interview's audio,
 * details, sending to the server, marking as not sent and deleting. Menu items are chosen by index
 * through Telas.menu. Counts on movimento, mainly of the enviado and enviado_arquivo flags, check
 * each outcome. envia waits for the server exchange to end and then for the media-file message,
 * which reports a send, nothing to send or an error.
 */
package com.valtatec.siapdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.valtatec.siapdroid_obj.Obj_Audio;
import com.valtatec.siapdroid_obj_util.Util;

import com.valtatec.siapdroid_obj_util.Obj_Dialogo;
import com.valtatec.siapdroid_obj_util.Util_db_siap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import servidor.ServidorSiap;


@RunWith(RobolectricTestRunner.class)
public class GerenciaEntrevistasTest extends ComServidor {
    private Act_Main main;

    @Before
    public void inicia() throws Exception {
        main = comPesquisas();
    }


    private ActivityController<Act_Gerencia_Entrevistas> abre() {
        // The screen opens from the main menu's ENTREVISTAS item and is then taken from the
        // activity that item started.
        Telas.menu(main, Act_Main.ENTREVISTAS);
        return Telas.abre(main, Act_Gerencia_Entrevistas.class);
    }

    /**
     * Counts movimento rows still flagged enviado = '0'.
     */
    private static int naoEnviados() {
        Util_db_siap.abreDB(true);
        return Util_db_siap.retornaQtdRegistros("movimento", "enviado = '0'", true);
    }

    private void envia(ActivityController<Act_Gerencia_Entrevistas> tela) throws Exception {
        // Clears the recorded dialogs so the waits below see only this send's dialogs, not a
        // "Communication finished" left from an earlier send.
        ShadowDialog.reset();
        // Menu item 0 starts the send.
        Telas.menu(tela.get(), 0);
        Telas.espera(() -> Telas.algumDialogo("Communication finished"));
        Telas.clica(((Obj_Dialogo) Telas.dialogo("Communication finished")).getBtnOK());
        Telas.espera(() -> Telas.algumDialogo("media file")); // sent, none, or an error
    }

    @Test
    public void abasTocaAudioEDetalhes() throws Exception {
        // A recorded interview is answered and finished so its audio row exists; its file is then
        // written by hand and registered as 1000 ms so the screen can play it.
        ActivityController<Act_Entrevista> e = Telas.comeca(main, "Recorded interview");
        Telas.toca(e.get(), "Yes");
        Telas.clica(Act_Entrevista.btnNext);
        Telas.toca(e.get(), "Yes");
        Telas.clica(Act_Entrevista.btnNext);
        Telas.clica(((Obj_Dialogo) Telas.dialogo()).getBtnSim());
        Telas.volta(main, e, Activity.RESULT_CANCELED, null);
        Util_db_siap.abreDB(true);
        // The audio file name comes from the database, looked up by survey code and the current
        // interview code.
        String audio = Util_db_siap.retornaNomeArquivoMidiadaEntrevista("AUDIO05", Act_Main.myEntrevista.getPesq_Atual().getQuest_atual_codigo());
        File arquivo = new File(Util.retornaDiretorioTemporario(main), audio);
        Files.write(arquivo.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(arquivo.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

        ActivityController<Act_Gerencia_Entrevistas> tela = abre();
        View linha = Telas.todas(tela.get().getWindow().getDecorView(), TableRow.class).stream()
                .filter(l -> Telas.textos(l).contains("Interview 1")).findFirst().get();
        Telas.entrevistaComFoto(main);
        // Clicking the row's clickable image plays the audio; objAudio is private and read through
        // reflection, and on failure the message shows the text of the open dialog.
        Telas.clica(Telas.todas(linha, ImageView.class).stream().filter(View::hasOnClickListeners).findFirst().get());
        Obj_Audio tocando = ReflectionHelpers.getField(tela.get(), "objAudio");
        assertTrue(Telas.textoDialogo(), tocando.isTocando());
        // A long click on the row shows its details, which include the survey code.
        linha.performLongClick();
        Telas.dialogoMostra("pesquisa_cod: AUDIO05");
        // Tab 1 groups interviews by locality, with a count per survey.
        tela.get().getTabHost().setCurrentTab(1);
        String porLocalidade = Telas.textos(tela.get().getWindow().getDecorView());
        assertTrue(porLocalidade, porLocalidade.contains("Customer satisfaction (1 Interviews)"));
        tela.get().getTabHost().setCurrentTab(2);
        // On tab 2, menu item 5 shares through a chooser whose EXTRA_INTENT wraps an ACTION_SEND
        // intent; menu item 4 then deletes the log records.
        Telas.menu(tela.get(), 5);
        Intent escolha = shadowOf((Activity) tela.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) escolha.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Telas.menu(tela.get(), 4);
        Telas.dialogoMostra("log records deleted !");
    }

    @Test
    public void excluiEMarcaComoNaoEnviada() throws Exception {
        Telas.entrevistaComFoto(main);
        ActivityController<Act_Gerencia_Entrevistas> tela = abre();
        // After a first send, menu item 9 marks every interview as not sent again, so the photo
        // interview's 4 rows count as unsent.
        envia(tela);
        Telas.menu(tela.get(), 9);
        Telas.clica(((Obj_Dialogo) Telas.dialogo("All interviews will be marked")).getBtnSim());
        Telas.espera(() -> true);
        assertEquals(4, naoEnviados());
        String quest = Act_Main.myEntrevista.getPesq_Atual().getQuest_atual_codigo();
        // The interview is marked and menu item 1 reports it as not sent; sending again brings the
        // unsent count back to 0.
        Telas.marca(tela.get(), quest);
        Telas.menu(tela.get(), 1);
        Telas.dialogoMostra("not sent");
        envia(tela);
        assertEquals(0, naoEnviados());
        // Menu item 2 deletes sent interviews, leaving no movimento rows at all.
        Telas.menu(tela.get(), 2);
        Telas.clica(((Obj_Dialogo) Telas.dialogo("The sent interviews will be deleted")).getBtnSim());
        Telas.espera(() -> true);
        Util_db_siap.abreDB(true);
        assertEquals(0, Util_db_siap.retornaQtdRegistros("movimento", "", true));

        Telas.volta(main, tela, Activity.RESULT_CANCELED, null);
        // A paused interview is then marked and deleted with menu item 3, which warns that its
        // answers will be lost; afterwards the main screen reports the last interview as finished.
        Telas.pausaEntrevista(main, "Customer satisfaction", "31 to 50");
        tela = abre();
        Telas.marca(tela.get(), Act_Main.myEntrevista.getPesq_Atual().getQuest_atual_codigo());
        Telas.menu(tela.get(), 3);
        Telas.clica(((Obj_Dialogo) Telas.dialogo("Its answers will be lost.")).getBtnSim());
        Telas.espera(() -> true);
        Util_db_siap.abreDB(true);
        assertEquals(0, Util_db_siap.retornaQtdRegistros("movimento", "", true));
        Telas.volta(main, tela, Activity.RESULT_OK, null);
        String ultima = ((TextView) main.findViewById(R.id.tx_pesquisa_questionarios)).getText().toString();
        assertTrue(ultima, ultima.startsWith("Last interview: 1") && ultima.endsWith("(finished)"));
    }

    @Test
    public void arquivoQueOServidorNaoGuardaFicaPorEnviar() throws Exception {
        Path pasta = Files.createDirectories(Paths.get("target/recebidos-sem-arquivos"));
        // An empty file named arquivos takes the place of the uploads folder, so the server fails
        // to store any media file.
        Files.write(pasta.resolve("arquivos"), new byte[0]); // a file where the uploads' folder goes: storing one fails
        // The server is restarted on port 0 with that folder, and the app is pointed at the port
        // read back through getPorta by setting PORTA.
        servidor.para();
        servidor = new ServidorSiap(0, new File("stubs/servidor/dados.json"), pasta.toFile());
        Telas.configura(main, "PORTA", Integer.toString(servidor.getPorta()));
        Telas.entrevistaComFoto(main);
        envia(abre());
        // The interview rows are sent but no media file is, so no row ends with enviado_arquivo =
        // '1'.
        assertTrue(Telas.algumDialogo("Error sending media files. 0 file(s) were sent."));
        Util_db_siap.abreDB(true);
        assertEquals(0, Util_db_siap.retornaQtdRegistros("movimento", "enviado_arquivo = '1'", true));
    }

    @Test
    public void enviaFinalizadasEPulaEmAndamento() throws Exception {
        Telas.entrevistaComFoto(main);
        // One finished interview with a photo plus one paused interview; only the finished one is
        // sent.
        Telas.pausaEntrevista(main, "Customer satisfaction", "31 to 50");
        // The main screen's send button shows a notice and then opens the manager screen, which
        // asks to confirm the send.
        Telas.clica(main.findViewById(R.id.btnEnviaQuest));
        Telas.clica(((Obj_Dialogo) Telas.dialogo()).getBtnOK());
        ActivityController<Act_Gerencia_Entrevistas> tela = Telas.abre(main, Act_Gerencia_Entrevistas.class);
        Telas.clica(((Obj_Dialogo) Telas.dialogo("Confirma o envio")).getBtnSim());
        Telas.espera(() -> Telas.algumDialogo("Communication finished"));
        Telas.clica(((Obj_Dialogo) Telas.dialogo("Communication finished")).getBtnOK());
        // Waits until the server holds exactly one file and the media message is showing.
        Telas.espera(() -> servidor.arquivos.size() == 1 && Telas.algumDialogo("media file(s) sent"));
        Telas.dialogo("1 interview(s) and 4 record(s) sent successfully !");
        String lote = servidor.movimentos.get(0).getString("lote");
        // The server receives the 4 rows plus a closing LOTE row, and the C_FIM_MOVIMENTO command;
        // the 4 local rows share the lote value of the first row sent.
        assertEquals(5, servidor.movimentos.size());
        assertEquals("LOTE", servidor.movimentos.get(4).getString("pergunta_tipo"));
        assertTrue(servidor.comandos.contains("C_FIM_MOVIMENTO"));
        // The fourth row is the photo, and its resposta_aberta is the key under which the server
        // stored the file.
        JSONObject foto = servidor.movimentos.get(3);
        assertEquals("MEDIA_IMAGEM", foto.getString("pergunta_tipo"));
        assertTrue(servidor.arquivos.containsKey(foto.getString("resposta_aberta")));
        // The paused interview's 2 rows stay unsent, and the photo row is the only one whose file
        // was sent.
        assertEquals(2, naoEnviados());
        Util_db_siap.abreDB(true);
        assertEquals(4, Util_db_siap.retornaQtdRegistros("movimento", "enviado = '1' and lote = '" + lote + "'", true));
        assertEquals(1, Util_db_siap.retornaQtdRegistros("movimento", "enviado_arquivo = '1'", true));
    }
}
