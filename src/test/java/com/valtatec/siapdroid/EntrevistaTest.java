/*
 * Drives interviews end to end from the main screen against the server. Each test picks a survey
 * and optionally a locality, then answers through taps, dialogs and simulated camera, scanner and
 * recorder results. It then checks the rows written to the movimento table. Helpers find dialogs
 * by their text, type into the text entry dialog and read movimento rows as pipe-joined lines. The
 * tests read shared state through Act_Entrevista's static buttons and audio object and through
 * Act_Main.myEntrevista, which holds the current interview.
 */
package com.valtatec.siapdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TextView;

import com.valtatec.siapdroid_obj.Obj_Audio;
import com.valtatec.siapdroid_obj.Obj_Lista_Perguntas;
import com.valtatec.siapdroid_obj.Obj_Pergunta_View;
import com.valtatec.siapdroid_obj.View_BotaoRadio;
import com.valtatec.siapdroid_obj_util.Util;
import com.valtatec.siapdroid_obj_util.Obj_Dialogo;
import com.valtatec.siapdroid_obj_util.Util_db_siap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoField;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;


@RunWith(RobolectricTestRunner.class)
public class EntrevistaTest extends ComServidor {
    /**
     * The main screen with the surveys already received; every test starts from it.
     */
    private Act_Main main;

    @Before
    public void inicia() throws Exception {
        main = comPesquisas();
    }


    /**
     * Changes the locality through the main screen's dialog: opens it, taps the entry with that
     * description and confirms with OK.
     */
    private void localidade(String descricao) {
        Telas.clica(main.findViewById(R.id.btnAlteraLocal));
        Telas.toca(main, descricao);
        Telas.clica(((Obj_Dialogo) Telas.dialogo()).getBtnOK());
    }

    /**
     * Selects the survey, optionally picks a locality, then starts the interview and returns its
     * controller; with a null locality no locality dialog is opened.
     */
    private ActivityController<Act_Entrevista> comeca(String pesquisa, String localidade) {
        Telas.selecionaPesquisa(main, pesquisa);
        if (localidade != null) localidade(localidade);
        return Telas.comeca(main, pesquisa);
    }

    /** The text entry dialog shown. */
    private static Obj_Dialogo entrada() {
        // Returns the last showing Obj_Dialogo that has a text field, or null when none is
        // showing; the loop keeps overwriting, so the latest match in the shown-dialogs list wins.
        Obj_Dialogo dlg = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof Obj_Dialogo && ((Obj_Dialogo) d).getEdittext() != null) dlg = (Obj_Dialogo) d;
        }
        return dlg;
    }

    /**
     * Throws NullPointerException when no entry dialog is showing, so the test fails at the step
     * that expected one.
     */
    private static void digita(String texto) {
        Obj_Dialogo dlg = entrada();
        dlg.getEdittext().setText(texto);
        Telas.clica(dlg.getBtnOK());
    }

    /**
     * Each line is pergunta_codigo|resposta_codigo|resposta_aberta|pergunta_tipo|localidade_codigo
     * in id order, so tests can compare the exact sequence written. The where text is pasted into
     * the SQL as is, and a null column would print as "null".
     */
    private static String movimentos(String where) {
        Util_db_siap.abreDB(true);
        Cursor c = Util_db_siap.getDb().rawQuery("select pergunta_codigo, resposta_codigo, resposta_aberta, pergunta_tipo, localidade_codigo from movimento where " + where + " order by id", null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(c.getString(0)).append('|').append(c.getString(1)).append('|').append(c.getString(2)).append('|').append(c.getString(3)).append('|').append(c.getString(4)).append('\n');
        }
        c.close();
        return sb.toString();
    }

    private static Obj_Dialogo dlg(String trecho) {
        return (Obj_Dialogo) Telas.dialogo(trecho);
    }

    /** The text box the interview opened reads the code through the scanner and hands it back. */
    private static void leCodigoDeBarras(Act_Entrevista e, String codigo) {
        // Opens the input box the interview started, then answers the scanner activity the box
        // launched with RESULT_OK and SCAN_RESULT set to the code.
        ActivityController<Act_InputBox> caixa = Telas.abre(e, Act_InputBox.class);
        shadowOf(caixa.get()).receiveResult(shadowOf(caixa.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", codigo));
        // Confirming makes the box set its result intent, which is then handed back to the
        // interview as the box's result.
        Telas.toca(caixa.get(), "Confirma");
        Telas.volta(e, caixa, Activity.RESULT_OK, shadowOf(caixa.get()).getResultIntent());
    }

    @Test
    public void regrasObrigatoriaLimitesColetaRepetidaECota() throws Exception {
        Act_Entrevista e = comeca("Customer satisfaction", "North zone").get();
        // Next with nothing selected is refused by the rule that requires at least one answer.
        Telas.clica(Act_Entrevista.btnNext);
        Telas.dialogoMostra("Select at least 1 answer(s).");
        // Choosing "18 to 30" reaches its quota of 1 with this interview and shows a toast; the
        // answer is still kept and Next moves on.
        Telas.toca(e, "18 to 30");
        assertEquals("The quota of \"18 to 30\" was reached.\nQuota: 1\nInterviews: 1", ShadowToast.getTextOfLatestToast());
        Telas.clica(Act_Entrevista.btnNext);
        // Three choices exceed the two-answer maximum; tapping Tablet again unticks it, leaving
        // Phone and Computer.
        for (String r : new String[]{"Phone", "Computer", "Tablet"}) Telas.toca(e, r);
        Telas.clica(Act_Entrevista.btnNext);
        Telas.dialogoMostra("Select at most 2 answer(s).");
        Telas.toca(e, "Tablet");
        Telas.clica(Act_Entrevista.btnNext);
        // The numeric entry accepts 1 to 20: 0 and 25 are rejected and each error dialog is closed
        // with OK, "." is not a number, and 3 passes.
        digita("0");
        Telas.dialogoMostra("The value must be at least 1");
        Telas.clica(dlg("The value must be at least 1").getBtnOK());
        digita("25");
        Telas.dialogoMostra("The value must be at most 20");
        Telas.clica(dlg("The value must be at most 20").getBtnOK());
        digita(".");
        Telas.clica(dlg("The value must be a number.").getBtnOK());
        digita("3");
        Telas.clica(Act_Entrevista.btnNext);
        // After Food, a prompt offers to answer the question again; Yes repeats it, so Clothes
        // becomes a second answer to the same question.
        Telas.toca(e, "Food");
        Telas.clica(Act_Entrevista.btnNext);
        Telas.clica(dlg("Do you want to answer").getBtnSim());
        Telas.toca(e, "Clothes");
        Telas.clica(Act_Entrevista.btnNext);
        Telas.clica(dlg("Do you want to answer").getBtnNao());
        // Next still advances after the text entry is cancelled, this time to the photo question.
        Telas.clica(entrada().getBtnCancela());
        Telas.clica(Act_Entrevista.btnNext);
        // The photo question is collected twice through the same repeat prompt, which the later
        // count of two SAT01-6 rows with a file name confirms.
        Telas.fotografa(e);
        Telas.clica(Act_Entrevista.btnNext);
        Telas.clica(dlg("Do you want to answer").getBtnSim());
        Telas.fotografa(e);
        Telas.clica(Act_Entrevista.btnNext);
        Telas.clica(dlg("Do you want to answer").getBtnNao());
        Telas.clica(dlg("Do you want to finish").getBtnSim());
        // Two rows for SAT01-4, one per collected answer, both tagged with the NORTE locality
        // code.
        assertEquals("SAT01-4|SAT01-4A||OPCAO_UNICA|NORTE\nSAT01-4|SAT01-4B||OPCAO_UNICA|NORTE\n",
                movimentos("pergunta_codigo = 'SAT01-4'"));
        assertEquals(2, Util_db_siap.retornaQtdRegistros("movimento", "pergunta_codigo = 'SAT01-6' and resposta_aberta <> ''", true));

        // Second interview: "18 to 30" is now over its quota, and confirming the dialog ends the
        // interview without writing any row for interview number 2.
        Telas.volta(main, e, Activity.RESULT_CANCELED, null);
        e = comeca("Customer satisfaction", null).get();
        Telas.toca(e, "18 to 30");
        Telas.clica(dlg("The quota of \"18 to 30\" was exceeded.").getBtnSim());
        assertTrue(e.isFinishing());
        Util_db_siap.abreDB(true);
        assertEquals(0, Util_db_siap.retornaQtdRegistros("movimento", "questionario_numero = 2", true));
    }

    @Test
    public void pulosFiltroERodizio() throws Exception {
        Act_Entrevista e = comeca("Customer satisfaction", "South zone").get();
        // This answer skips to the end of the questionnaire, so Next brings the finish prompt at
        // once.
        Telas.toca(e, "Refuses to answer");
        Telas.clica(Act_Entrevista.btnNext);
        Telas.clica(dlg("Do you want to finish").getBtnSim());
        Telas.volta(main, e, Activity.RESULT_CANCELED, null);

        e = comeca("Customer satisfaction", null).get();
        // "Over 50" skips ahead to SAT01-4, checked through the current question's code.
        Telas.toca(e, "Over 50");
        Telas.clica(Act_Entrevista.btnNext);
        assertEquals("SAT01-4", Act_Main.myEntrevista.getPerguntas().getAtual().getCodigo());
        // Going back from a question reached by a skip shows a warning dialog.
        Telas.clica(Act_Entrevista.btnPrior);
        Telas.dialogoMostra("possui respostas com pulo");
        // Builds the view of the second question twenty times and collects the code of its first
        // answer; more than one distinct code shows the answer order changes between builds.
        java.util.Set<String> ordens = new java.util.HashSet<>();
        for (int i = 0; i < 20; i++) {
            // Index 1 is the second question of the list, the one answered with Phone and Computer
            // elsewhere.
            Obj_Pergunta_View produtos = Act_Main.myEntrevista.getPerguntas().get(1);
            produtos.criaViewdaPergunta(e);
            ordens.add(produtos.getLista_respostas().get(0).getCodigo());
        }
        assertTrue(ordens.size() > 1);
        Telas.volta(main, e, Activity.RESULT_CANCELED, null);

        // The pilot survey first shows a notice that it is in test state, acknowledged with OK.
        e = comeca("Pilot questionnaire", null).get();
        Telas.clica(dlg("This questionnaire is in test state.").getBtnOK());
        Telas.toca(e, "No");
        Telas.clica(Act_Entrevista.btnNext);
        // After "No", the next screen shows "No car" but not "Brand X", so the earlier answer
        // filters which choices appear.
        assertTrue(Telas.mostra(e, "No car"));
        assertFalse(Telas.mostra(e, "Brand X"));

    }

    @Test
    public void gpsDesligadoOfereceConfiguracao() {
        Act_Entrevista e = comeca("Store visit", null).get();
        // No position was set, so starting the Store visit interview shows the location-off
        // prompt; Yes must start the system location source settings action, the same action
        // GPSTracker's alert starts.
        Telas.clica(dlg("The location service is off.").getBtnSim());
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(e).getNextStartedActivity().getAction());
    }

    @Test
    public void cadaTipoDePergunta() throws Exception {
        // A known position is set before starting, so the GPS question stores lat=-23.5,lng=-46.6.
        Telas.posicao(-23.5, -46.6);
        Act_Entrevista e = comeca("Store visit", null).get();
        assertTrue(Telas.mostra(e, "Done"));
        Telas.clica(Act_Entrevista.btnNext);

        DatePickerDialog data = (DatePickerDialog) Telas.dialogo();
        // updateDate takes a zero-based month: 10 is November, stored as 20/11/2026.
        data.updateDate(2026, 10, 20);
        Telas.clica(data.getButton(DialogInterface.BUTTON_POSITIVE));
        Telas.clica(Act_Entrevista.btnNext);

        Telas.toca(e, "Obtain coordinates");
        Telas.clica(Act_Entrevista.btnNext);
        Telas.fotografa(e);
        Telas.clica(Act_Entrevista.btnNext);

        // The video question starts the capture activity itself, and its result is answered with
        // RESULT_OK and an empty intent.
        Intent video = shadowOf(e).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
        shadowOf(e).receiveResult(video, Activity.RESULT_OK, new Intent());
        Telas.clica(Act_Entrevista.btnNext);

        Telas.toca(e, "Record");
        Telas.toca(e, "Stop");
        // The audio question's current text holds the recording's file name; three bytes are
        // written to that file in the temporary folder.
        File gravado = new File(Util.retornaDiretorioTemporario(main), Act_Main.myEntrevista.getPerguntas().getAtual().getPerg_atual_texto());
        Files.write(gravado.toPath(), new byte[]{1, 2, 3});
        // The file is registered with the player shadow as lasting 1000 ms with no preparation
        // delay, so Play can open it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(gravado.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Telas.toca(e, "Play");
        // Right after Play the player reports playing, because the looper has not yet advanced
        // through the 1000 ms duration.
        assertTrue(Act_Entrevista.objAudio.isTocando());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the file ends: the button offers Play again
        assertFalse(Act_Entrevista.objAudio.isTocando());
        // Playing again and stopping leaves the player idle before moving on.
        Telas.toca(e, "Play");
        Telas.toca(e, "Stop");
        Telas.clica(Act_Entrevista.btnNext);

        // Ordered multiple choice ranks answers by tap order: Brand B becomes 1st and Brand A 2nd,
        // saved as resposta_aberta 1 and 2.
        Telas.toca(e, "Brand B");
        Telas.toca(e, "Brand A");
        assertTrue(Telas.mostra(e, "Brand B (1\u00aa)") && Telas.mostra(e, "Brand A (2\u00aa)"));
        Telas.clica(Act_Entrevista.btnNext);

        // The last ten radios form two rows of five grades. Index size-10+3 is the 4th grade of
        // the first row and size-5+1 the 2nd grade of the second row, which are saved as 4 and 2.
        java.util.List<View_BotaoRadio> notas = Telas.todas(e.getWindow().getDecorView(), View_BotaoRadio.class);
        Telas.clica(notas.get(notas.size() - 10 + 3));
        Telas.clica(notas.get(notas.size() - 5 + 1));
        Telas.clica(Act_Entrevista.btnNext);

        // Every checkbox on the grouped screen is ticked; this screen shows questions 9 to 11
        // together, and the ordered one numbers its choices.
        java.util.List<CheckBox> grupo = Telas.todas(e.getWindow().getDecorView(), CheckBox.class);
        for (CheckBox c : grupo) Telas.clica(c);
        assertTrue(Telas.mostra(e, "Delivery (1\u00aa)")); // the ordered group question numbers its choices
        Telas.clica(Act_Entrevista.btnNext);

        Obj_Dialogo escala = dlg("Numeric scale");
        // Seek progress 7 becomes the answer text 7 once OK is pressed.
        escala.getSeekEscala().setProgress(7);
        Telas.clica(escala.getBtnOK());
        assertTrue(Telas.mostra(e, "7"));
        Telas.clica(Act_Entrevista.btnNext);
        // The barcode read through the input box appears on the screen and is stored as the
        // answer.
        leCodigoDeBarras(e, "789");
        assertTrue(Telas.mostra(e, "789"));
        Telas.clica(Act_Entrevista.btnNext);
        // Declining to finish, then pressing Back and confirming the pause, keeps the interview as
        // in progress.
        Telas.clica(dlg("Do you want to finish").getBtnNao());
        e.onBackPressed();
        Telas.clica(dlg("pause this interview").getBtnSim());
        Telas.volta(main, e, Activity.RESULT_CANCELED, null);
        // A fresh main screen reads the paused interview back when the survey is selected again.
        main = Telas.lanca();
        Telas.selecionaPesquisa(main, "Store visit");
        // the paused interview read back: questions 9 to 11 form one group, so 12 and 13 stand at 9 and 10
        Obj_Lista_Perguntas perguntas = Act_Main.myEntrevista.getPerguntas();
        assertEquals("7", perguntas.get(9).getPerg_atual_texto());
        assertEquals("789", perguntas.get(10).getPerg_atual_texto());

        String linhas = movimentos("pesquisa_codigo = 'LOJA02'");
        // Rows are matched by substring, so their order does not matter; media rows are matched
        // only by type because their file names vary.
        for (String esperado : new String[]{"LOJA02-02||20/11/2026|TEXTO_DATA", "LOJA02-03||lat=-23.5,lng=-46.6|GPS",
                "|MEDIA_IMAGEM", "|MEDIA_VIDEO", "|MEDIA_AUDIO",
                "LOJA02-07|LOJA02-07B|1|OPCAO_MULTIPLA_ORDEM", "LOJA02-07|LOJA02-07A|2|OPCAO_MULTIPLA_ORDEM",
                "LOJA02-08|LOJA02-08A|4|OPCAO_MULTIPLA_ESCALA", "LOJA02-08|LOJA02-08B|2|OPCAO_MULTIPLA_ESCALA",
                "LOJA02-09|LOJA02-09A|1|OPCAO_MULTIPLA_ORDEM", "LOJA02-10|LOJA02-10A||OPCAO_MULTIPLA", "LOJA02-11|LOJA02-11B||OPCAO_MULTIPLA",
                "LOJA02-12||7|ESCALA_NUMERICO", "LOJA02-13||789|BARCODE"}) {
            assertTrue(esperado + " in\n" + linhas, linhas.contains(esperado));
        }
    }

    @Test
    public void respostasAbertasAudioSorteadoEPredefinidoEAbandonoEmTeste() throws Exception {
        Act_Entrevista e = comeca("Pilot questionnaire", null).get();
        Telas.clica(dlg("This questionnaire is in test state.").getBtnOK());
        // Yes leads to a brand question whose "Other" choice asks for text, stored as
        // resposta_aberta of that answer code.
        Telas.toca(e, "Yes");
        Telas.clica(Act_Entrevista.btnNext);
        Telas.toca(e, "Other brand");
        digita("Sedan");
        Telas.clica(Act_Entrevista.btnNext);
        digita("Ana");
        Telas.clica(Act_Entrevista.btnNext);
        digita("1990");
        Telas.clica(Act_Entrevista.btnNext);
        DatePickerDialog data = (DatePickerDialog) Telas.dialogo();
        data.updateDate(2026, 0, 5);
        Telas.clica(data.getButton(DialogInterface.BUTTON_POSITIVE));
        Telas.clica(Act_Entrevista.btnNext);
        Obj_Dialogo escala = dlg("Numeric scale");
        escala.getSeekEscala().setProgress(8);
        Telas.clica(escala.getBtnOK());
        Telas.clica(Act_Entrevista.btnNext);
        leCodigoDeBarras(e, "1234");
        Telas.clica(Act_Entrevista.btnNext);

        // Each open value must sit on its answer code (TESTE03-2B, 3A, 4A and so on); rows for the
        // question's audio and the drawn audio must also exist.
        String linhas = movimentos("pesquisa_codigo = 'TESTE03'");
        for (String esperado : new String[]{"TESTE03-2|TESTE03-2B|Sedan|", "TESTE03-3|TESTE03-3A|Ana|", "TESTE03-4|TESTE03-4A|1990|",
                "TESTE03-5|TESTE03-5A|05/01/2026|", "TESTE03-6|TESTE03-6A|8|", "TESTE03-7|TESTE03-7A|1234|",
                "TESTE03-3||TESTE03-E", "|AUDIO_PERGUNTA|", "|AUDIO_SORTEADA|"}) {
            assertTrue(esperado + " in\n" + linhas, linhas.contains(esperado));
        }
        // Scale and barcode values in this survey must hang on answer codes 6A and 7A, never on an
        // empty answer code as in the Store visit survey.
        assertFalse(linhas, linhas.contains("TESTE03-6||8|") || linhas.contains("TESTE03-7||1234|"));
        // Abandoning an interview in test state removes every row it wrote, including the audio
        // rows.
        Telas.clica(dlg("Do you want to abandon this interview?").getBtnSim());
        assertTrue(e.isFinishing());
        assertEquals("", movimentos("pesquisa_codigo = 'TESTE03'"));
    }

    @Test
    public void pausaERetoma() throws Exception {
        Act_Entrevista e = comeca("Customer satisfaction", null).get();
        Telas.toca(e, "31 to 50");
        Telas.clica(Act_Entrevista.btnNext);
        // Back after one answered question offers to pause, and Yes finishes the screen.
        e.onBackPressed();
        Telas.clica(dlg("pause this interview").getBtnSim());
        assertTrue(e.isFinishing());
        Telas.volta(main, e, Activity.RESULT_CANCELED, null);
        // The main screen's status line marks the survey's interview as in progress.
        String situacao = ((TextView) main.findViewById(R.id.tx_pesquisa_questionarios)).getText().toString();
        assertTrue(situacao, situacao.endsWith("(in progress)"));
        // Starting the same survey again resumes interview 1 at the second question, with 31 to 50
        // (SAT01-1B) still selected.
        e = comeca("Customer satisfaction", null).get();
        assertEquals("Interview resumed.\n\nInterview: 1", ShadowToast.getTextOfLatestToast());
        assertEquals("SAT01-2", Act_Main.myEntrevista.getPerguntas().getAtual().getCodigo());
        assertTrue(Act_Main.myEntrevista.getPerguntas().get(0).getLista_respostas().getRespPeloCodigo("SAT01-1B").isResp_selecionada());
    }

    @Test
    public void totemAvancaSozinhoEReiniciaParado() throws Exception {
        // Setting PROX_PERG_AUTO hides Next, so each tap answers and advances at once.
        Telas.configura(main, "PROX_PERG_AUTO", "");
        Act_Entrevista e = comeca("Kiosk opinion", null).get();
        assertFalse(Telas.mostra(e, "Next"));
        Telas.toca(e, "Good");
        assertEquals("TOTEM04-2", Act_Main.myEntrevista.getPerguntas().getAtual().getCodigo());
        Telas.toca(e, "Yes");
        // Answering the last question finishes interview 1 without a prompt and opens number 2 at
        // the first question.
        assertEquals(2, Act_Main.myEntrevista.getPesq_Atual().getQuest_atual_numero());
        assertEquals("TOTEM04-1", Act_Main.myEntrevista.getPerguntas().getAtual().getCodigo());
        // Rows of this survey carry an empty locality code.
        assertEquals("TOTEM04-1|TOTEM04-1A||OPCAO_UNICA|\nTOTEM04-2|TOTEM04-2A||OPCAO_UNICA|\n", movimentos("questionario_numero = 1"));
        // Interview 2 is left idle after one answer; once about 4 seconds of wall time pass, it
        // restarts at question 1 and keeps no row.
        Telas.toca(e, "Bad");
        long fim = System.currentTimeMillis() + 4000;
        Telas.espera(() -> System.currentTimeMillis() > fim);
        assertEquals("TOTEM04-1", Act_Main.myEntrevista.getPerguntas().getAtual().getCodigo());
        assertEquals("", movimentos("questionario_numero = 2"));
    }

    @Test
    public void audioDaEntrevistaInteira() throws Exception {
        // RECORD_AUDIO is denied first, so the interview has to ask for it before recording.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Act_Entrevista e = comeca("Recorded interview", null).get();
        Telas.concedePermissoes(e); // recording starts once the microphone is granted
        assertTrue(Act_Entrevista.objAudio.isGravando());
        // One AUDIO_COMPLETO row with a .3gp file name exists as soon as recording starts;
        // finishing stops recording and keeps exactly one such row.
        String linhas = movimentos("pergunta_tipo = 'AUDIO_COMPLETO'");
        assertTrue(linhas, linhas.startsWith("||AUDIO05-E") && linhas.contains(".3gp|AUDIO_COMPLETO|"));
        Telas.toca(e, "Yes");
        Telas.clica(Act_Entrevista.btnNext);
        Telas.toca(e, "No");
        Telas.clica(Act_Entrevista.btnNext);
        Telas.clica(dlg("Do you want to finish").getBtnSim());
        assertFalse(Act_Entrevista.objAudio.isGravando());
        Util_db_siap.abreDB(true);
        assertEquals(1, Util_db_siap.retornaQtdRegistros("movimento", "pergunta_tipo = 'AUDIO_COMPLETO'", true));
        Telas.volta(main, e, Activity.RESULT_CANCELED, null);
        // A second recorded interview is started; its recorder is held before the screens close
        // because the static field may be replaced.
        comeca("Recorded interview", null);
        Obj_Audio gravando = Act_Entrevista.objAudio;
        Telas.fechaTudo(); // the screen is closed while it records
        assertFalse(gravando.isGravando());
    }

    @Test
    public void respondeEFinaliza() throws Exception {
        TimeZone fuso = TimeZone.getDefault();
        // Chooses a zone offset that makes local time 00:30 now. Example: at 14:10 UTC the minute
        // of day is 850, so desvio = 30-850 = -820. That is below -720, so adding 1440 gives 620,
        // which is GMT+10:20, where it is 00:30.
        int desvio = 30 - ZonedDateTime.now(ZoneOffset.UTC).get(ChronoField.MINUTE_OF_DAY); // it is 00:30 here
        if (desvio < -12 * 60) desvio += 24 * 60;
        // Formats the offset as GMT+hh:mm or GMT-hh:mm from its absolute value, for example
        // GMT+10:20.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", desvio < 0 ? "-" : "+", Math.abs(desvio) / 60, Math.abs(desvio) % 60)));
        try {
            respondeEFinalizaAgora();
            Util_db_siap.abreDB(true);
            // Every stored dt_movimento must fall in hour 00, so timestamps must be written in the
            // default zone set above and not in UTC.
            assertEquals(0, Util_db_siap.retornaQtdRegistros("movimento", "dt_movimento not like '% 00:__:__'", true));
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(fuso);
        }
    }

    /**
     * One full interview in North zone: the rows start with a LOCALIDADE row for the chosen
     * locality, followed by one row per answer.
     */
    private void respondeEFinalizaAgora() throws Exception {
        ActivityController<Act_Entrevista> tela = comeca("Customer satisfaction", "North zone");
        Act_Entrevista e = tela.get();
        Telas.toca(e, "18 to 30");
        Telas.clica(Act_Entrevista.btnNext);
        Telas.toca(e, "Phone");
        Telas.clica(Act_Entrevista.btnNext);
        digita("3");
        Telas.clica(Act_Entrevista.btnNext);
        Telas.toca(e, "Food");
        Telas.clica(Act_Entrevista.btnNext);
        // The first dialog after Food is the repeat prompt; No moves on to the text question.
        Telas.clica(((Obj_Dialogo) Telas.dialogo()).getBtnNao());
        digita("Good service");
        Telas.clica(Act_Entrevista.btnNext);
        Telas.fotografa(e);
        Telas.clica(Act_Entrevista.btnNext);
        Telas.clica(((Obj_Dialogo) Telas.dialogo("Do you want to answer")).getBtnNao());
        Telas.clica(((Obj_Dialogo) Telas.dialogo("Do you want to finish")).getBtnSim());
        assertTrue(e.isFinishing());
        // The photo row's file name is read from the current question, which is still the photo
        // question after finishing.
        assertEquals("||NORTE|LOCALIDADE|NORTE\nSAT01-1|SAT01-1A||OPCAO_UNICA|NORTE\nSAT01-2|SAT01-2A||OPCAO_MULTIPLA|NORTE\n"
                + "SAT01-3||3|TEXTO_NUMERICO|NORTE\nSAT01-4|SAT01-4A||OPCAO_UNICA|NORTE\nSAT01-5||Good service|TEXTO|NORTE\n"
                + "SAT01-6||" + Act_Main.myEntrevista.getPerguntas().getAtual().getPerg_atual_texto() + "|MEDIA_IMAGEM|NORTE\n", movimentos("pesquisa_codigo = 'SAT01'"));
        Telas.volta(main, tela, Activity.RESULT_CANCELED, null);
        // Back on the main screen, interview 1 is now shown as the last interview.
        assertTrue(((TextView) main.findViewById(R.id.tx_pesquisa_questionarios)).getText().toString().startsWith("Last interview: 1"));
    }
}
