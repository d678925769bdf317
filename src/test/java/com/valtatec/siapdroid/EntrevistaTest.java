package com.valtatec.siapdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.widget.TextView;

import com.valtatec.siapdroid_obj.Obj_Pergunta_View;
import com.valtatec.siapdroid_obj_util.Obj_Dialogo;
import com.valtatec.siapdroid_obj_util.Util_db_siap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import servidor.ServidorSiap;

@RunWith(RobolectricTestRunner.class)
public class EntrevistaTest {
    private ServidorSiap servidor;
    private Act_Main main;

    @Before
    public void inicia() throws Exception {
        servidor = Telas.servidor();
        main = Telas.iniciaConfigurado(servidor, "usuario1", "senha1");
        Telas.recebe(main);
    }

    @After
    public void para() {
        servidor.para();
    }

    private void localidade(String descricao) {
        Telas.clica(main.findViewById(R.id.btnAlteraLocal));
        Telas.toca(main, descricao);
        Telas.clica(((Obj_Dialogo) Telas.dialogo()).getBtnOK());
    }

    private static ActivityController<Act_Entrevista> tela(Act_Entrevista e) {
        return ReflectionHelpers.<java.util.Map<Activity, ActivityController<Act_Entrevista>>>getStaticField(Telas.class, "telas").get(e);
    }

    private ActivityController<Act_Entrevista> comeca(String pesquisa, String localidade) {
        Telas.selecionaPesquisa(main, pesquisa);
        if (localidade != null) localidade(localidade);
        return Telas.comeca(main, pesquisa);
    }

    /** The text entry dialog shown. */
    private static Obj_Dialogo entrada() {
        Obj_Dialogo dlg = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof Obj_Dialogo && ((Obj_Dialogo) d).getEdittext() != null) dlg = (Obj_Dialogo) d;
        }
        return dlg;
    }

    private static void digita(String texto) {
        Obj_Dialogo dlg = entrada();
        dlg.getEdittext().setText(texto);
        Telas.clica(dlg.getBtnOK());
    }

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

    @Test
    public void regrasObrigatoriaLimitesColetaRepetidaECota() throws Exception {
        Act_Entrevista e = comeca("Customer satisfaction", "North zone").get();
        Telas.clica(Act_Entrevista.btnNext);
        Telas.dialogoMostra("Select at least 1 answer(s).");
        Telas.toca(e, "18 to 30");
        assertEquals("The quota of \"18 to 30\" was reached.\nQuota: 1\nInterviews: 1", ShadowToast.getTextOfLatestToast());
        Telas.clica(Act_Entrevista.btnNext);
        for (String r : new String[]{"Phone", "Computer", "Tablet"}) Telas.toca(e, r);
        Telas.clica(Act_Entrevista.btnNext);
        Telas.dialogoMostra("Select at most 2 answer(s).");
        Telas.toca(e, "Tablet");
        Telas.clica(Act_Entrevista.btnNext);
        digita("0");
        Telas.dialogoMostra("The value must be at least 1");
        Telas.clica(dlg("The value must be at least 1").getBtnOK());
        digita("25");
        Telas.dialogoMostra("The value must be at most 20");
        Telas.clica(dlg("The value must be at most 20").getBtnOK());
        digita("3");
        Telas.clica(Act_Entrevista.btnNext);
        Telas.toca(e, "Food");
        Telas.clica(Act_Entrevista.btnNext);
        Telas.clica(dlg("Do you want to answer").getBtnSim());
        Telas.toca(e, "Clothes");
        Telas.clica(Act_Entrevista.btnNext);
        Telas.clica(dlg("Do you want to answer").getBtnNao());
        Telas.clica(entrada().getBtnCancela());
        Telas.clica(Act_Entrevista.btnNext);
        Telas.fotografa(e);
        Telas.clica(Act_Entrevista.btnNext);
        Telas.clica(dlg("Do you want to answer").getBtnSim());
        Telas.fotografa(e);
        Telas.clica(Act_Entrevista.btnNext);
        Telas.clica(dlg("Do you want to answer").getBtnNao());
        Telas.clica(dlg("Do you want to finish").getBtnSim());
        assertEquals("SAT01-4|SAT01-4A||OPCAO_UNICA|NORTE\nSAT01-4|SAT01-4B||OPCAO_UNICA|NORTE\n",
                movimentos("pergunta_codigo = 'SAT01-4'"));
        assertEquals(2, Util_db_siap.retornaQtdRegistros("movimento", "pergunta_codigo = 'SAT01-6' and resposta_aberta <> ''", true));

        Telas.volta(main, tela(e), Activity.RESULT_CANCELED, null);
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
        Telas.toca(e, "Refuses to answer");
        Telas.clica(Act_Entrevista.btnNext);
        Telas.clica(dlg("Do you want to finish").getBtnSim());
        Telas.volta(main, tela(e), Activity.RESULT_CANCELED, null);

        e = comeca("Customer satisfaction", null).get();
        Telas.toca(e, "Over 50");
        Telas.clica(Act_Entrevista.btnNext);
        assertEquals("SAT01-4", Act_Main.myEntrevista.getPerguntas().getAtual().getCodigo());
        Telas.clica(Act_Entrevista.btnPrior);
        Telas.dialogoMostra("possui respostas com pulo");
        java.util.Set<String> ordens = new java.util.HashSet<>();
        for (int i = 0; i < 20; i++) {
            Obj_Pergunta_View produtos = Act_Main.myEntrevista.getPerguntas().get(1);
            produtos.criaViewdaPergunta(e);
            ordens.add(produtos.getLista_respostas().get(0).getCodigo());
        }
        assertTrue(ordens.size() > 1);
        Telas.volta(main, tela(e), Activity.RESULT_CANCELED, null);

        e = comeca("Pilot questionnaire", null).get();
        Telas.clica(dlg("This questionnaire is in test state.").getBtnOK());
        Telas.toca(e, "No");
        Telas.clica(Act_Entrevista.btnNext);
        assertTrue(Telas.mostra(e, "No car"));
        assertFalse(Telas.mostra(e, "Brand X"));

    }

    @Test
    public void respondeEFinaliza() throws Exception {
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
        Telas.clica(((Obj_Dialogo) Telas.dialogo()).getBtnNao());
        digita("Good service");
        Telas.clica(Act_Entrevista.btnNext);
        Telas.fotografa(e);
        Telas.clica(Act_Entrevista.btnNext);
        Telas.clica(((Obj_Dialogo) Telas.dialogo("Do you want to answer")).getBtnNao());
        Telas.clica(((Obj_Dialogo) Telas.dialogo("Do you want to finish")).getBtnSim());
        assertTrue(e.isFinishing());
        assertEquals("||NORTE|LOCALIDADE|NORTE\nSAT01-1|SAT01-1A||OPCAO_UNICA|NORTE\nSAT01-2|SAT01-2A||OPCAO_MULTIPLA|NORTE\n"
                + "SAT01-3||3|TEXTO_NUMERICO|NORTE\nSAT01-4|SAT01-4A||OPCAO_UNICA|NORTE\nSAT01-5||Good service|TEXTO|NORTE\n"
                + "SAT01-6||" + Act_Main.myEntrevista.getPerguntas().getAtual().getPerg_atual_texto() + "|MEDIA_IMAGEM|NORTE\n", movimentos("pesquisa_codigo = 'SAT01'"));
        Telas.volta(main, tela, Activity.RESULT_CANCELED, null);
        assertTrue(((TextView) main.findViewById(R.id.tx_pesquisa_questionarios)).getText().toString().startsWith("Last interview: 1"));
    }
}
