/*
 * Tests the Questionnaires screen against a local server: receiving the surveys and their
 * questions, refusing to receive or delete while an interview is not sent, deleting a ticked
 * survey, mailing and clearing the log, a server whose question command fails, and a wrong
 * password. The server object records the commands and device identifiers it gets, and the tests
 * read these lists to tell which requests were made.
 */
package com.valtatec.siapdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.valtatec.siapdroid_obj_util.Obj_Dialogo;
import com.valtatec.siapdroid_obj_util.Util_db_siap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import servidor.ServidorSiap;


@RunWith(RobolectricTestRunner.class)
public class QuestionariosTest extends ComServidor {



    /**
     * Opens Questionnaires from main, picks menu item 0 to receive, and waits until the latest
     * dialog shows fimEsperado; the caller must close the returned screen.
     */
    private ActivityController<Act_Gerencia_Questionarios> recebe(Act_Main main, String fimEsperado) throws Exception {
        Telas.menu(main, Act_Main.QUESTIONARIOS);
        ActivityController<Act_Gerencia_Questionarios> tela = Telas.abre(main, Act_Gerencia_Questionarios.class);
        Telas.menu(tela.get(), 0);
        Telas.espera(() -> Telas.dialogo().isShowing() && Telas.textoDialogo().contains(fimEsperado));
        return tela;
    }

    @Test
    public void recebePesquisas() throws Exception {
        Act_Main main = Telas.iniciaConfigurado(servidor, "usuario1", "senha1");
        ActivityController<Act_Gerencia_Questionarios> tela = recebe(main, "6 questionnaire(s) updated.");
        // Receiving registers the device's identifier with the server, stores the contract number
        // and asks for the images.
        assertTrue(servidor.dispositivos.contains(Act_Main.getIdentificador()));
        assertEquals("CT-1001", main.lerPreferencia("CONTRATO"));
        assertTrue(servidor.comandos.contains("C_BAIXA_IMG"));
        Util_db_siap.abreDB(true);
        assertEquals(30, Util_db_siap.retornaQtdRegistros("pergunta", "", true));
        Telas.volta(main, tela, Activity.RESULT_OK, null);
        assertEquals(6, ((Spinner) main.findViewById(R.id.cmbPesquisas)).getAdapter().getCount());

        // A second receive finds nothing new, and the log tab must then hold the end-of-receiving
        // line.
        tela = recebe(main, "There are no new questionnaires.");
        tela.get().getTabHost().setCurrentTab(1);
        assertTrue(Telas.textos(tela.get().getWindow().getDecorView()).contains("Receiving process finished !"));
    }

    @Test
    public void recusaComEntrevistaNaoEnviada() throws Exception {
        Act_Main main = comPesquisas();
        Telas.pausaEntrevista(main, "Customer satisfaction", "18 to 30");
        // Counts the commands the server has received so far; the same count at the end shows the
        // refused actions sent nothing.
        int comandos = servidor.comandos.size();
        Telas.menu(main, Act_Main.QUESTIONARIOS);
        ActivityController<Act_Gerencia_Questionarios> tela = Telas.abre(main, Act_Gerencia_Questionarios.class);
        Telas.menu(tela.get(), 0);
        Telas.dialogoMostra("There are 1 interviews not sent.");
        Telas.marca(tela.get(), "LOJA02");
        Telas.menu(tela.get(), 2);
        Telas.dialogoMostra("There are 1 interviews not sent.");
        assertEquals(comandos, servidor.comandos.size());
    }

    @Test
    public void excluiPesquisaMarcada() throws Exception {
        Act_Main main = comPesquisas();
        Telas.menu(main, Act_Main.QUESTIONARIOS);
        ActivityController<Act_Gerencia_Questionarios> tela = Telas.abre(main, Act_Gerencia_Questionarios.class);
        Telas.marca(tela.get(), "LOJA02");
        Telas.menu(tela.get(), 2);
        Telas.dialogoMostra("Do you want to delete the questionnaire LOJA02?");
        Telas.clica(((Obj_Dialogo) Telas.dialogo()).getBtnSim());
        // Waits until no view tagged LOJA02 remains on the screen, since the deletion finishes on
        // a worker thread.
        Telas.espera(() -> tela.get().getWindow().getDecorView().findViewWithTag("LOJA02") == null);
        Util_db_siap.abreDB(true);
        assertEquals(0, Util_db_siap.retornaQtdRegistros("pergunta", "pesquisa_codigo = 'LOJA02'", true));
        Telas.volta(main, tela, Activity.RESULT_OK, null);
        assertEquals(5, ((Spinner) main.findViewById(R.id.cmbPesquisas)).getAdapter().getCount());
    }

    @Test
    public void logsExcluiEEnviaPorEmail() throws Exception {
        Act_Main main = Telas.iniciaConfigurado(servidor, "usuario1", "senha1");
        ActivityController<Act_Gerencia_Questionarios> tela = recebe(main, "updated");
        tela.get().getTabHost().setCurrentTab(1);
        // Menu item 5 on the log tab mails the log through a chooser; item 3 clears it, after
        // which the line is gone from the screen.
        Telas.menu(tela.get(), 5);
        Intent escolha = shadowOf((Activity) tela.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        Intent email = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Receiving process finished !"));
        Telas.menu(tela.get(), 3);
        assertFalse(Telas.textos(tela.get().getWindow().getDecorView()).contains("Receiving process finished !"));
    }

    @Test
    public void erroNasPerguntasParaORecebimento() throws Exception {
        // Writes a copy of the server data with the perguntas array removed from every survey, and
        // restarts the server on that copy; iniciaConfigurado reads the new server's port through
        // getPorta.
        JSONObject dados = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/servidor/dados.json")), StandardCharsets.UTF_8));
        for (int i = 0; i < dados.getJSONArray("pesquisas").length(); i++) dados.getJSONArray("pesquisas").getJSONObject(i).remove("perguntas");
        Path semPerguntas = Files.createDirectories(Paths.get("target/sem-perguntas")).resolve("dados.json");
        Files.write(semPerguntas, dados.toString().getBytes(StandardCharsets.UTF_8));
        servidor.para();
        servidor = new ServidorSiap(0, semPerguntas.toFile(), null); // its C_PERGUNTA fails
        recebe(Telas.iniciaConfigurado(servidor, "usuario1", "senha1"), "C_PERGUNTA");
        // Receiving stops at the question command, so the answers are never requested.
        assertFalse(servidor.comandos.contains("C_RESPOSTA"));
    }

    @Test
    public void senhaErradaNaoGuardaNada() throws Exception {
        Act_Main main = Telas.iniciaConfigurado(servidor, "usuario1", "errada");
        // Receiving with a wrong password ends on the invalid-user message and must store no
        // survey at all.
        recebe(main, "Invalid user, password or environment");
        Util_db_siap.abreDB(true);
        assertEquals(0, Util_db_siap.retornaQtdRegistros("pesquisa", "", true));
    }
}
