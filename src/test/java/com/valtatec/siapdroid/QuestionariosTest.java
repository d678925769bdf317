package com.valtatec.siapdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;

import com.valtatec.siapdroid_obj_util.Util_db_siap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import servidor.ServidorSiap;

@RunWith(RobolectricTestRunner.class)
public class QuestionariosTest {
    private ServidorSiap servidor;

    @Before
    public void inicia() throws Exception {
        servidor = Telas.servidor();
    }

    @After
    public void para() {
        servidor.para();
    }

    private ActivityController<Act_Gerencia_Questionarios> recebe(Act_Main main, String fimEsperado) throws Exception {
        shadowOf(main).clickMenuItem(Act_Main.QUESTIONARIOS);
        ActivityController<Act_Gerencia_Questionarios> tela = Telas.abre(main, Act_Gerencia_Questionarios.class);
        shadowOf(tela.get()).clickMenuItem(0);
        Telas.espera(() -> Telas.dialogo().isShowing() && Telas.textoDialogo().contains(fimEsperado));
        return tela;
    }

    @Test
    public void recebePesquisas() throws Exception {
        Act_Main main = Telas.iniciaConfigurado(servidor, "usuario1", "senha1");
        ActivityController<Act_Gerencia_Questionarios> tela = recebe(main, "5 questionnaire(s) updated.");
        assertTrue(servidor.dispositivos.contains(Act_Main.getIdentificador()));
        assertEquals("CT-1001", main.lerPreferencia("CONTRATO"));
        assertTrue(servidor.comandos.contains("C_BAIXA_IMG"));
        Util_db_siap.abreDB(true);
        assertEquals(27, Util_db_siap.retornaQtdRegistros("pergunta", "", true));
        Telas.volta(main, tela, Activity.RESULT_OK, null);
        assertEquals(5, ((Spinner) main.findViewById(R.id.cmbPesquisas)).getAdapter().getCount());

        recebe(main, "There are no new questionnaires.");
    }

    @Test
    public void senhaErradaNaoGuardaNada() throws Exception {
        Act_Main main = Telas.iniciaConfigurado(servidor, "usuario1", "errada");
        recebe(main, "Invalid user, password or environment");
        Util_db_siap.abreDB(true);
        assertEquals(0, Util_db_siap.retornaQtdRegistros("pesquisa", "", true));
    }
}
