/*
 * Drives one interview of a survey: the constructor loads the question list, quotas, tallies,
 * localities and previously typed open-option answers from the database. inicia then either opens
 * a new interview record or resumes the paused one, and records the chosen locality as a movement.
 * While the interview runs, the screen calls processa to validate and save the current question
 * (and each question of its group) before moving back or forward, salvaMovAudioSimultaneo to log
 * recorded audio files, and finaliza to close it. These steps share state through the Obj_Pesquisa
 * held here, whose current-interview fields they read and update.
 */
package com.valtatec.siapdroid_obj;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.widget.Toast;

import com.valtatec.siapdroid.Act_Entrevista;
import com.valtatec.siapdroid.Act_Main;
import com.valtatec.siapdroid.R;
import com.valtatec.siapdroid_obj_util.Util;
import com.valtatec.siapdroid_obj_util.Util_db;
import com.valtatec.siapdroid_obj_util.Util_db_siap;

public class Obj_Entrevista {

    public static final String TP_STATUS_NORMAL = "STATUS_NORMAL";
    public static final String TP_STATUS_ESPERA = "STATUS_ESPERA";

    /**
     * Return codes of processa, telling the screen whether to redraw, stay put, or ask about
     * finishing.
     */
    public static final int ACAO_FAZ_NADA = -1;
    public static final int ACAO_ATUALIZA_VIEW = 0;
    public static final int ACAO_QUESTIONA_FINALIZAR = 1;

    /**
     * Direction argument of processa: back, stay on the current question, or forward.
     */
    public static final int SEQUENCIA_ANTERIOR = -1;
    public static final int SEQUENCIA_ATUAL = 0;
    public static final int SEQUENCIA_PROXIMA = 1;

    private Obj_Lista_Perguntas lista_perguntas = null;
    private Obj_Lista_Localidades lista_localidades = null;

    private Obj_Pesquisa pesquisa_Atual = null;
    /**
     * True once movements exist for this interview; the constructor seeds it from the loaded
     * question list, and inicia resets it to false on the shared Act_Main.myEntrevista when a new
     * interview starts.
     */
    private boolean ja_salvou_movimento = false;


    // ----------------------------------------------------------
    public Obj_Entrevista (Obj_Pesquisa p)
    {
        pesquisa_Atual = p;

        // Order matters: quotas and tallies are loaded into the question list after its questions,
        // keyed by the current interview's locality code, and enabled only when the survey has at
        // least one quota.
        lista_perguntas = new Obj_Lista_Perguntas(pesquisa_Atual, null);
        lista_perguntas.carrega(true);
        lista_perguntas.carregaPerguntasAgregadas();

        lista_perguntas.carregaCotas( getPesq_Atual().getQuest_atual_localidade_cod(),
                (getPesq_Atual().getQtd_cotas() > 0)  );

        lista_perguntas.carregaApuracao(getPesq_Atual().getQuest_atual_localidade_cod(),
                (getPesq_Atual().getQtd_cotas() > 0) );

        lista_localidades = new Obj_Lista_Localidades();
        lista_localidades.carrega(pesquisa_Atual.getCodigo());

        // Runs after the question list exists, since it attaches saved open-option texts to that
        // list's responses.
        carregaMovimentoDistinctOpcaoAbertas();

        setJa_salvou_movimento(lista_perguntas.temMovimentos());

    }

    public Obj_Lista_Perguntas getPerguntas() {
        return  lista_perguntas;
    }

    public Obj_Lista_Localidades getLocalidades() {
        return  lista_localidades;
    }

    public Obj_Pesquisa getPesq_Atual() {
        return pesquisa_Atual;
    }

    // ----------------------------------------------------------
    public void inicia()
    {
        Obj_Pesquisa pesq = getPesq_Atual();
        Long idnovo;

        // With no questions there is nothing to start or resume, so neither an interview record
        // nor a locality movement is written.
        if (getPerguntas().isVazia()) return;

        if (pesq.getQuest_atual_status().equalsIgnoreCase("FINALIZADA")) {

            String hora_inicio_entrevista;
            // The new interview number follows the count already taken, e.g. 4 questionnaires
            // gives number 5, which is passed twice to salvaPesquisa.
            int proxima_entrevista = pesq.getQuestionarios() + 1;

            String entrevista_id = Util.randomString(20);
            hora_inicio_entrevista = Util.getDataHoraMySQL(0); // corrente

            Act_Main.myEntrevista.setJa_salvou_movimento(false);

            // para garantir após finalizar uma entrevista para iniciar outra
            getPerguntas().first();
            getPerguntas().limpaDados();


            idnovo = Util_db_siap.salvaPesquisa( pesq.getCodigo(),
                            proxima_entrevista,
                            proxima_entrevista,
                            entrevista_id,
                            "EM_ANDAMENTO",
                            getPesq_Atual().getQuest_atual_localidade_cod(),
                            getPesq_Atual().getQuest_atual_localidade_desc(),
                            hora_inicio_entrevista
                    );


            // Only a return of exactly 1 counts as success; anything else is reported, but the
            // in-memory data is still switched to the new interview below.
            if (idnovo.longValue() != 1L) {
                Util.exibeMsg("Error while trying to insert a new interview !", Toast.LENGTH_SHORT);
            }


            pesq.setDadosAtual(proxima_entrevista, entrevista_id, "EM_ANDAMENTO", hora_inicio_entrevista);

        }
        else {
            if (!getPerguntas().isVazia()) {
                // Resuming: moves the question cursor to the question saved as current, then drops
                // the old locality movement so salvaMovLocalidade at the end can write a fresh
                // one.
                getPerguntas().getPergPeloCodigo(pesq.getQuest_atual_pergunta(), false);
            }

            excluiMovLocalidade();

            // avisa que está retomando uma entrevista que estava pausada
            Util.exibeMsg(Act_Main.traduz(R.string.lb_aviso_entrevista_retomada) +
                           Html.fromHtml("<br><br>") +
                           Act_Main.traduz(R.string.lb_siap_entrevista)+ ": "+pesq.getQuest_atual_numero(), Toast.LENGTH_SHORT);
        }


        // When the survey records audio on a drawn question, one is drawn now, and a non-empty
        // returned text is shown to the interviewer.
        if (getPesq_Atual().verificaSeGravaAudioPerguntaSorteada()) {
            String tela = getPerguntas().sorteiaPerguntaGravacaoAudio();
            if (!tela.equalsIgnoreCase("")) {
                Util.exibeMsg(tela, Toast.LENGTH_SHORT);
            }
        }

        // Runs on both the new and the resumed path, so the interview ends up with a locality
        // movement whose id is kept for later deletion.
        salvaMovLocalidade();
    }

    // ----------------
    private void excluiMovLocalidade()
    {
        long r;

        // Nothing to undo when the survey has no localities; a null movement id means no locality
        // movement was stored yet.
        if (!getLocalidades().isVazia()) {

            Long mov_id = getPesq_Atual().getQuest_atual_localidade_movId();
            if (mov_id != null) {
                r = Util_db_siap.excluiMovimento(mov_id, true);
                if (r <= 0) {
                    Util.exibeMsg("Error while trying to delete record for locality !", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    // ----------------
    private void salvaMovLocalidade()
    {
        long r;

        if (!getLocalidades().isVazia()) {

            Obj_Pesquisa pesq = getPesq_Atual();

            String identificador = Util.randomString(20);

            // Locality movement: the locality code goes both in the answer-text slot and in the
            // locality slot, with sequence 1 and the interview start time; a positive result is
            // taken as the new row id.
            r = Util_db_siap.salvaMovimento(identificador, pesq.getQuest_atual_codigo(), pesq.getQuest_atual_numero(), pesq.getCodigo(),
                    "",  "", pesq.getQuest_atual_localidade_cod(),
                    Util_db_siap.TPMOV_LOCALIDADE, pesq.getQuest_atual_localidade_cod(),
                    1, pesq.getEntrevista_atual_data_inicio(), true );

            if (r > 0)
            {
                getPesq_Atual().setQuest_atual_localidade_movId(r);
            } else {
                Util.exibeMsg("Error while trying to save record for locality, sqlLite does not response with a record id !", Toast.LENGTH_SHORT);
            }
        }
    }

    // ----------------------------------------------------------
    public void salvaMovAudioSimultaneo(String arquivoNomeCompleto)
    {
        long r = 0;

        String identificador;

        Obj_Pesquisa pesq = getPesq_Atual();

        // Whole-interview recording logs one movement not tied to a question; otherwise the file
        // is tied to the current question and its collection sequence, typed as drawn or
        // predefined audio, or with an empty type if neither flag is set.
        if (pesq.verificaSeGravaAudioEntrevistaCompleta()) {
            identificador = Util.randomString(20);
            r = Util_db_siap.salvaMovimento(identificador, pesq.getQuest_atual_codigo(), pesq.getQuest_atual_numero(), pesq.getCodigo(),
                    "",  "", arquivoNomeCompleto,
                    Util_db_siap.AUDIO_COMPLETO, pesq.getQuest_atual_localidade_cod(),
                    1, pesq.getEntrevista_atual_data_inicio(), true );
        }
        else {
            String coleta = "";

            if (getPerguntas().getAtual().verificaSeGravaAudioPerguntaSorteada()) {
                coleta = Util_db_siap.AUDIO_SORTEADA;
            }
            else if (getPerguntas().getAtual().verificaSeGravaAudioPerguntaPredefinida()) {
                coleta = Util_db_siap.AUDIO_PERGUNTA;
            }

            identificador = Util.randomString(20);

            r = Util_db_siap.salvaMovimento(identificador, pesq.getQuest_atual_codigo(), pesq.getQuest_atual_numero(), pesq.getCodigo(),
                    getPerguntas().getAtual().getCodigo(), "",  arquivoNomeCompleto,
                    coleta, pesq.getQuest_atual_localidade_cod(),
                    getPerguntas().getAtual().getColeta_sequencia(), "", true);
        }


        // Only a zero result is treated as failure here.
        if (r == 0)
        {
            String msg = "Error while trying to save record for Audio of interview, sqlLite does not response with an record id !";
            Util.exibeMsg(msg, Toast.LENGTH_SHORT);
        }
    }

    // ----------------------------------------------------------
    public int processa(int direcao, Context act, boolean valida_todas)
    {
        // SEQUENCIA_ANTERIOR steps back and SEQUENCIA_PROXIMA steps forward. It returns
        // ACAO_ATUALIZA_VIEW on success or when there is nothing to do, ACAO_FAZ_NADA when blocked
        // or when a save fails, and ACAO_QUESTIONA_FINALIZAR when forward navigation lands on the
        // same question.
        String tela;

        Obj_Pergunta_View pergunta = null;

        if (!getPerguntas().isVazia()) {
            pergunta = getPerguntas().getAtual();
        }


        if (pergunta == null) return ACAO_ATUALIZA_VIEW;

        if (direcao == SEQUENCIA_ATUAL) {
            return ACAO_ATUALIZA_VIEW;
        }


        if (direcao == SEQUENCIA_ANTERIOR)
        {
            // Going back is refused when any question before the current one has a response
            // defining a skip target.
            if (possuiPuloNasRespostasAnteriores()) {
                Util.exibeDlgInfo("Essa entrevista possui respostas com pulo de pergunta, não será possível voltar para alterar respostas. Se for necessário corrigir respostas anteriores, será necessário refazer a entrevista. Para isso, pause essa entrevista no menu voltar do dispositivo, e na tela inicial do Siap, vá até o menu Entrevistas e selecione a entrevista número " + getPesq_Atual().getQuest_atual_numero() +  " (Esta entrevista que está em andamento), selecione ela pelo check lateral, e no menu da tela, selecione a opção Excluir Entrevista Selecionada!", true, act);
                return ACAO_FAZ_NADA;
            }
        }

        tela = pergunta.validaPergunta();
        if (!tela.equalsIgnoreCase("")) {

            // se está em retorno liberar a validação
            if (direcao == SEQUENCIA_ANTERIOR) {
                // Example: moving back from a question with 0 selected responses clears the error,
                // so an unanswered question does not block the return; with 1 selected, its
                // validation error still blocks.
                if (pergunta.getLista_respostas().getQtd_Respostas_Selecionadas() == 0) {
                    tela = "";
                }
            }

            if (! tela.equalsIgnoreCase("")) {
                Util.exibeDlgInfo(tela, true, act);
                return ACAO_FAZ_NADA;
            }
        }

        // The current answer is saved before the cursor moves, in both directions; an error text
        // aborts navigation and leaves the cursor unchanged.
        tela = pergunta.salvaMovimento(getPesq_Atual().getQuest_atual_codigo(), getPesq_Atual().getQuest_atual_numero());
        if (!tela.equalsIgnoreCase("")) {
            Util.exibeMsg(tela, Toast.LENGTH_SHORT);
            Util.exibeDlgInfo(tela, true, act);
            return ACAO_FAZ_NADA;
        }

        if (pergunta.isAgregadoradeGrupo())
        {
            // For a group-aggregating question, each member question is validated and saved in
            // turn; the first failure stops the loop, leaving earlier members already saved.
            for (int i = 0; i < pergunta.getLista_perguntas_do_grupo().getQtd_Perguntas(); i++) {

                Obj_Pergunta_View p = pergunta.getLista_perguntas_do_grupo().get(i);

                tela = p.validaPergunta();
                if (!tela.equalsIgnoreCase("")) {
                    // se está em retorno liberar a validação
                    if (direcao == SEQUENCIA_ANTERIOR) {
                        if (pergunta.getLista_respostas().getQtd_Respostas_Selecionadas() == 0) {
                            tela = "";
                        }
                    }

                    if (! tela.equalsIgnoreCase("")) {
                        Util.exibeDlgInfo(tela, true, act);
                        return ACAO_FAZ_NADA;
                    }
                }


                tela = p.salvaMovimento(getPesq_Atual().getQuest_atual_codigo(), getPesq_Atual().getQuest_atual_numero());
                if (!tela.equalsIgnoreCase("")) {
                    Util.exibeMsg(tela, Toast.LENGTH_SHORT);
                    Util.exibeDlgInfo(tela, true, act);
                    return ACAO_FAZ_NADA;
                }
            }
        }



        if (direcao == SEQUENCIA_ANTERIOR) {
            getPerguntas().getAnterior();
        }
        else if (direcao == SEQUENCIA_PROXIMA){

            // para verificar a sequencia de perguntas
            String atual = pergunta.getCodigo();
            int atual_sequencia = pergunta.getColeta_sequencia();

            // A non-empty skip code from the selected responses overrides normal order; "FIM"
            // leaves pergunta as the current question, which the check below turns into
            // ACAO_QUESTIONA_FINALIZAR.
            String puloCodigo = pergunta.getLista_respostas().getPuloSequencia();

            if (puloCodigo.equalsIgnoreCase("")) {
                // valida_todas is passed through to the list's own choice of the next question.
                pergunta = getPerguntas().getProxima(valida_todas);
            }
            else {
                if (!puloCodigo.equalsIgnoreCase("FIM")) {
                    pergunta = getPerguntas().getPergPeloCodigo(puloCodigo, true);
                }
            }

            // A null here means the list returned no question for the skip code or for the next
            // step.
            if (pergunta == null) {
                Util.exibeMsg("Error while trying to find next question for: " + puloCodigo, 2);
                return ACAO_FAZ_NADA;
            }

            // Landing on the same code and the same sequence means there was nowhere further to
            // go, e.g. after a "FIM" skip, so the caller is asked about finishing.
            if (atual.equalsIgnoreCase(pergunta.getCodigo()) && (atual_sequencia == pergunta.getColeta_sequencia())) {
                return ACAO_QUESTIONA_FINALIZAR; // Retorno para encontrou a mesma pergunta
            }
        }

        // Per-question recording stops on every successful move, while whole-interview recording
        // keeps running until finaliza.
        if (!getPesq_Atual().verificaSeGravaAudioEntrevistaCompleta()) {
            Act_Entrevista.pararGravacaoDeAudio();
        }

        return ACAO_ATUALIZA_VIEW;
    }

    // ----------------------------------------------------------
    public void finaliza() {

        // Recording is stopped unconditionally; the status changes in memory only when the
        // database update returns 1, so a failed write leaves the interview seen as not finalized
        // by inicia.
        Act_Entrevista.pararGravacaoDeAudio();

        if (Util_db_siap.salvaPesquisaStatus(getPesq_Atual().getCodigo(),  "FINALIZADA").longValue() == 1L) {
            getPesq_Atual().setQuest_atual_status("FINALIZADA");
        }
    }

    //  ****************************************************************************************
    public boolean possuiPuloNasRespostasAnteriores()
    {
        boolean retorno = false;
        Obj_Pergunta pa = getPerguntas().getAtual();

        try {
            // Scans the questions before the current one by position, using its number as the
            // count: number "3" checks indices 0 to 2. Any exception, such as a non-numeric
            // number, is swallowed and yields false.
            int qt = Integer.valueOf(pa.getNumero());

            for (int i = 0; i < qt; i++) {
                Obj_Pergunta p = getPerguntas().get(i);
                if (p == null) continue;
                if (p.getLista_respostas().getQtd_Respostas() == 0) continue;

                for (int x = 0; x < p.getLista_respostas().getQtd_Respostas(); x++) {
                    if (!p.getLista_respostas().get(x).getCod_pergunta_pulo().trim().equals("")) {
                        retorno = true;
                        break;
                    }
                }
                if (retorno) return retorno;
            }
        }
        catch(Exception ee) {
        }
        return  retorno;
    }

    public void carregaMovimentoDistinctOpcaoAbertas() {

        // Opens the database itself and closes it both on the null-cursor exit and after the
        // iteration.
        Util_db.abreDB(true);

        Cursor cursor = Util_db_siap.consultaMovimentoAbertasDistinct(pesquisa_Atual.getCodigo());
        if (cursor == null) { Util_db.fechaDB(); return; }

        if (cursor.moveToFirst()) {
            do {

                String pergunta_codigo = cursor.getString(cursor.getColumnIndex("pergunta_codigo"));
                String resposta_codigo = cursor.getString(cursor.getColumnIndex("resposta_codigo"));
                String resposta_aberta = cursor.getString(cursor.getColumnIndex("resposta_aberta"));

                Obj_Pergunta p = lista_perguntas.getPergPeloCodigo(pergunta_codigo, false);

                // Questions not in the main list are looked up inside the grouped lists; only
                // option-type questions with a matching response receive the stored open text.
                if (p== null) p = lista_perguntas.getPergPeloCodigo_ListasGrupadas(pergunta_codigo);

                if (p != null) {

                    if (p.getTipo().contains("OPCAO")) {

                        Obj_Resposta r = p.getLista_respostas().getRespPeloCodigo(resposta_codigo);

                        if (r != null) {
                            r.lista_Opcao_abertas_Add(resposta_aberta);
                        }
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        Util_db.fechaDB();
    }

    public boolean getJa_salvou_movimento(){
        return ja_salvou_movimento;
    }

    public void setJa_salvou_movimento(boolean ja_salvou_movimento){
        this.ja_salvou_movimento = ja_salvou_movimento;
    }
}
