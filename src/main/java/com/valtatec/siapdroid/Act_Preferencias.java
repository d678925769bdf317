/*
 * Shows the app's settings screen. The activity registers itself as the current screen, applies
 * the language, and fills its content with a preference fragment built from an XML resource. The
 * fragment fills every preference's summary from the default shared preferences. It refreshes
 * those summaries whenever a stored value changes while it is resumed. Listeners guard three
 * preferences: a language change applies the locale and recreates the screen, a protocol change
 * resets the server field, and a user change is saved only after a confirmation dialog deletes the
 * local survey data.
 */
package com.valtatec.siapdroid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;

import com.valtatec.siapdroid_obj_util.Obj_Dialogo;
import com.valtatec.siapdroid_obj_util.Obj_InfoSystem;
import com.valtatec.siapdroid_obj_util.Obj_Manifest;
import com.valtatec.siapdroid_obj_util.Util;
import com.valtatec.siapdroid_obj_util.Util_db_siap;

public  class Act_Preferencias extends Activity {


    /**
     * Holds the most recently created instance, set in onCreate before the fragment is added; the
     * user-change dialog in the fragment uses it as its parent through getThis.
     */
    private static Act_Preferencias myInstancia;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.setActivityAtual(this);


        Util.setAtivaDesativaToasts(true);

        myInstancia = this;

        // Runs before the fragment is attached and the title is translated, and dereferences the
        // main activity directly, so that activity must already exist when this screen opens.
        Act_Main.getThis().inicializaLingua();



        // The fragment replaces the whole content area; the commit is asynchronous, so the
        // fragment's onCreate runs after this method has returned.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPreferenceFragment()).commit();


        // Define o titulo do Layout
        this.setTitle(Act_Main.traduz(R.string.lb_geral_configuracao));

    }


    /**
     * Static so the framework can re-create it without an enclosing activity instance; it receives
     * shared preference changes only between onResume and onPause.
     */
    public static class MyPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            inicializaTelaPreferencia();
        }

        /**
         * The XML must be loaded first, because each findPreference call below finds nothing until
         * it is added; then the three listeners are attached and all summaries are filled once
         * with the stored values.
         */
        public void inicializaTelaPreferencia()
        {

            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.preferencias);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            EditTextPreference txtPrefUsuario  = (EditTextPreference) findPreference("USUARIO");
            defineEventoChangeUsuario(txtPrefUsuario);

            ListPreference listPrefLingua = (ListPreference) findPreference("LINGUA");
            defineEventoChangeLingua(listPrefLingua);

            ListPreference listPrefProtocolo = (ListPreference) findPreference("PROTOCOLO_HTTP");
            defineEventoChangeProtocolo(listPrefProtocolo);

            preencheConfnaTela(sharedPreferences);
        }


        // Defini o Evento do Click no Menu de Lingua
        public void defineEventoChangeLingua(ListPreference listPrefLingua)
        {
            listPrefLingua.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    String novaLingua = newValue.toString();

                    // Picking the language already selected returns false, which keeps the stored
                    // value and skips both the locale change and the recreate.
                    if (((ListPreference) preference).getValue().equals(novaLingua))
                    {
                        return false;
                    }

                    // Applies the new locale and recreates the activity so every translated label,
                    // the title included, is rebuilt; returning true then lets the list store the
                    // new code.
                    Act_Main.getThis().defineUserLocale(novaLingua);

                    getActivity().recreate();


                    return true;
                }
            });
        }

        // Defini o Evento do Click no Menu de Protocolo
        public void defineEventoChangeProtocolo(ListPreference listPrefProtocolo)
        {
            listPrefProtocolo.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    String novoProtocolo = newValue.toString();

                    // The summary mirrors the stored protocol, set in preencheConfnaTela, so
                    // comparing against it detects an unchanged choice.
                    if (preference.getSummary().equals(novoProtocolo))
                    {
                        return false;
                    }

                    // O servidor padrao eh redefinido para qualquer protocolo
                    ((EditTextPreference)findPreference("SERVIDOR")).setText("app.siap-servidor.example");

                    return true;
                }
            });
        }


        // Define o evento de alteracao do usuario no campo de EditText
        public void defineEventoChangeUsuario(EditTextPreference myEdit) {

            myEdit.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    final String cNovoUsuario = newValue.toString();

                    // The summary holds the stored user, so an unchanged entry is rejected without
                    // showing the dialog.
                    if (preference.getSummary().equals(cNovoUsuario))
                    {
                        // Usuario permaneceu o mesmo.
                        return false;
                    }

                    // The message names the current user from the main activity, followed by a
                    // translated warning joined from three string resources.
                    String cMens = Act_Main.traduz(R.string.lb_geral_usuario) + ": " + Act_Main.conf_usuario +
                            Html.fromHtml("<br><br>");

                    cMens += Act_Main.traduz(true, R.string.lb_info_dados_altera_usuario_1, R.string.lb_info_dados_altera_usuario_2,
                            R.string.lb_info_dados_altera_usuario_3);

                    final Obj_Dialogo mdlgQuest =  Util.exibeDlgQuestiona(cMens, Act_Preferencias.getThis());

                    // All the work happens in the Yes handler, after the listener has already
                    // returned false, so the new user is saved only if the user confirms here.
                    mdlgQuest.getBtnSim().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            Util_db_siap.salvaLog(Util_db_siap.TP_LOG_BD, "User changing: Starting to delete SIAP data DB !", true);

                            // Both deletions run before the new user is stored; if either throws
                            // SQLException, the catch only logs, so the old user stays, the dialog
                            // stays open and the screen is not recreated.
                            try {

                                // Exclui todos as pesquisas/perguntas/respostas atualmente no banco de dados
                                Util_db_siap.excluiPesquisa(null, true);


                                // Excluir todos as perguntas/resposta/localizações/movimentacoes
                                Util_db_siap.excluiPergRespLocalMov(null,true);


                                // The new user is written through the preference's editor, shown
                                // in the field and stored again through the main activity, which
                                // also sets DISPOSITIVO_ATIVO to false.
                                myEdit.getEditor().putString("USUARIO", cNovoUsuario);
                                myEdit.getEditor().apply();
                                myEdit.getEditor().commit();
                                myEdit.setText(cNovoUsuario);
                                Act_Main.getThis().escrevePreferencia("USUARIO", cNovoUsuario);
                                Act_Main.getThis().escrevePreferencia("DISPOSITIVO_ATIVO", false);


                                Util_db_siap.salvaLog(Util_db_siap.TP_LOG_BD, "All SIAP data was deleted successfully !", true);
                                mdlgQuest.dismiss();

                                // Recreating rebuilds the fragment, so the summaries show the new
                                // user.
                                getActivity().recreate();
                            } catch (SQLException e) {

                                Util_db_siap.salvaLog(Util_db_siap.TP_LOG_BD, "Error while trying to delete data db, thus user will not be changed !", true);
                            }

                        }

                    });



                    // A alteracao eh gravada somente apos a confirmacao no dialogo
                    return false;
                }
            });

        }


        // Evento chamado sempre que algum item das preferencias eh alterado
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            // Any changed key refreshes every summary, not only the one that changed.
            preencheConfnaTela(sharedPreferences);

        }


        @Override
        public void onResume() {
            super.onResume();
            // Registration here is paired with the unregistration in onPause, so no summary
            // refresh runs while the fragment is paused.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }



        /**
         * Missing keys read as an empty string. The findPreference results are used without a null
         * check, so each key here must exist in the preferences XML.
         */
        public void preencheConfnaTela(SharedPreferences sharedPreferences)
        {
            ListPreference listPrefProtocolo =(ListPreference) findPreference("PROTOCOLO_HTTP");
            listPrefProtocolo.setSummary(sharedPreferences.getString("PROTOCOLO_HTTP",""));

            EditTextPreference txtPrefServidor = (EditTextPreference) findPreference("SERVIDOR");
            txtPrefServidor.setSummary(sharedPreferences.getString("SERVIDOR",""));

            EditTextPreference txtPrefPorta = (EditTextPreference) findPreference("PORTA");
            txtPrefPorta.setSummary(sharedPreferences.getString("PORTA",""));

            EditTextPreference txtPrefAmbiente = (EditTextPreference) findPreference("AMBIENTE");
            txtPrefAmbiente.setSummary(sharedPreferences.getString("AMBIENTE",""));

            EditTextPreference txtPrefServicoWeb = (EditTextPreference) findPreference("SERVICO_WEB");
            txtPrefServicoWeb.setSummary(sharedPreferences.getString("SERVICO_WEB",""));

            EditTextPreference txtPrefUsuario = (EditTextPreference) findPreference("USUARIO");
            txtPrefUsuario.setSummary(sharedPreferences.getString("USUARIO",""));

            EditTextPreference txtPrefSenha = (EditTextPreference) findPreference("SENHA");

            // The password summary only says whether a password is set, never its value; an empty
            // string counts as not set.
            String cSenha = sharedPreferences.getString("SENHA","");
            if (cSenha.equals(""))
            {
                txtPrefSenha.setSummary(Act_Main.traduz(R.string.lb_preferencias_sumarios_nao_informada));
            }
            else {
                txtPrefSenha.setSummary(Act_Main.traduz(R.string.lb_preferencias_sumarios_informada));
            }

            EditTextPreference txtPrefIdentificador = (EditTextPreference) findPreference("IDENTIFICADOR");
            txtPrefIdentificador.setSummary(sharedPreferences.getString("IDENTIFICADOR",""));


            ListPreference listPrefLingua =(ListPreference) findPreference("LINGUA");

            // Only "pt" shows the Portuguese label; any other value, a missing one included, shows
            // the English label.
            if (sharedPreferences.getString("LINGUA","").equals("pt")) {
                listPrefLingua.setSummary(Act_Main.traduz(R.string.lb_preferencias_portugues));
            }
            else
            {
                listPrefLingua.setSummary(Act_Main.traduz(R.string.lb_preferencias_ingles));
            }

            EditTextPreference txtPrefContrato = (EditTextPreference) findPreference("CONTRATO");
            txtPrefContrato.setSummary(sharedPreferences.getString("CONTRATO",""));

            EditTextPreference txtPrefTempoAudio = (EditTextPreference) findPreference("TEMPO_AUDIO");
            // A stored "30" shows as "30" plus a space and the translated seconds label; an empty
            // value shows the label alone after a space.
            txtPrefTempoAudio.setSummary(sharedPreferences.getString("TEMPO_AUDIO","") + " " + Act_Main.traduz(R.string.lb_preferencias_sumarios_segundos));

            EditTextPreference txtPrefTempoAudioEntrevista = (EditTextPreference) findPreference("TEMPO_AUDIO_ENTREVISTA");
            txtPrefTempoAudioEntrevista.setSummary(sharedPreferences.getString("TEMPO_AUDIO_ENTREVISTA","")+ " " + Act_Main.traduz(R.string.lb_preferencias_sumarios_segundos));

            // Preenche a versão do SIAP e do ANDROID

            Obj_Manifest objManifest = new Obj_Manifest(Act_Main.getThis());

            // The app version name comes from the manifest object and the Android version from the
            // system info object, both built from the main activity.
            EditTextPreference txtPrefVersiaoSIAP = (EditTextPreference) findPreference("VERSAO_SIAP");
            txtPrefVersiaoSIAP.setSummary(objManifest.getVersao_Nome());


            Obj_InfoSystem objSystemInfo = new Obj_InfoSystem(Act_Main.getThis());
            EditTextPreference txtPrefVersiaoAndroid = (EditTextPreference) findPreference("VERSAO_ANDROID");
            txtPrefVersiaoAndroid.setSummary(objSystemInfo.getAndroid_version());

        }

    }


    /**
     * Returns the last instance created, or null if onCreate has never run; nothing clears it when
     * the activity ends.
     */
    static  public Act_Preferencias getThis()
    {
        return myInstancia;
    }




}
