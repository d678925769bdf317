package com.valtatec.siapdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.widget.TextView;

import com.valtatec.siapdroid_obj_util.Obj_Dialogo;
import com.valtatec.siapdroid_obj_util.Util_db_siap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

    private ActivityController<Act_Entrevista> comeca(String pesquisa, String localidade) {
        Telas.selecionaPesquisa(main, pesquisa);
        if (localidade != null) localidade(localidade);
        return Telas.comeca(main, pesquisa);
    }

    private static void digita(String texto) {
        Obj_Dialogo dlg = (Obj_Dialogo) Telas.dialogo();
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
