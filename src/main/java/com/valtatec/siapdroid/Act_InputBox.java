/*
 * Shows a small form with a single text field that the caller sets up through intent extras, and
 * returns the typed text when the user confirms. onCreate reads the extras into fields, criaLayout
 * builds the views from those fields, and the OK button returns the text under "textoinput" with
 * RESULT_OK. When asked to, it first launches an external barcode scanner and puts the scanned
 * text into the field. The same "textoinput" key keeps the typed text when the activity is
 * recreated, so a rotation does not lose input or start the scanner again.
 */
package com.valtatec.siapdroid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtatec.siapdroid_obj_util.Util;

public class Act_InputBox extends Activity {

	/**
	 * Name of the private preferences file that carregaPreferencias opens.
	 */
	private String POINTER_PREF = "INPUTBOX";
	private String titulo = "";
	private String aviso = "";
	private String valDefault = "";
	private int textoTipo = InputType.TYPE_CLASS_TEXT;
	private boolean lexibeEdit_TodaTela = false;
	private boolean lexibeTeclado = false;
	private boolean lexibeTelaCheia = false;
	private boolean lLerCodigodeBarras = false;
	/**
	 * An empty array by default, so the suggestion adapter has nothing to offer when the caller
	 * sends no list.
	 */
	private String lista_sugestoes[] = {}; 
	
	private LinearLayout view_layPrincipal = null; 
	private Button view_btnOK = null;
	private Button view_btnCancela = null;
	private AutoCompleteTextView view_Edittext = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Sets up the language before any translated text is shown, which requires Act_Main to
		// have an instance already.
		Act_Main.getThis().inicializaLingua();

		// Each extra is optional and a missing key keeps the field default, but the intent must
		// carry an extras bundle for these lookups to work.
		if (getIntent().getExtras().containsKey("titulo"))
			titulo = getIntent().getExtras().getString("titulo");

		if (getIntent().getExtras().containsKey("aviso"))
			aviso = getIntent().getExtras().getString("aviso");

		// An InputType flag set that is passed unchanged to the field's setInputType, for example
		// to get a numeric keyboard.
		if (getIntent().getExtras().containsKey("textotipo"))
			textoTipo = getIntent().getExtras().getInt("textotipo");

		if (getIntent().getExtras().containsKey("valdefault"))
			valDefault = getIntent().getExtras().getString("valdefault");

		if (getIntent().getExtras().containsKey("lexibeedit_todatela"))
			lexibeEdit_TodaTela = getIntent().getExtras().getBoolean("lexibeedit_todatela");

		if (getIntent().getExtras().containsKey("lexibeteclado"))
			lexibeTeclado = getIntent().getExtras().getBoolean("lexibeteclado");

		if (getIntent().getExtras().containsKey("lexibetelacheia"))
			lexibeTelaCheia = getIntent().getExtras().getBoolean("lexibetelacheia");
		
		if (getIntent().getExtras().containsKey("llercodigodebarras"))
			lLerCodigodeBarras = getIntent().getExtras().getBoolean("llercodigodebarras");

		if (getIntent().getExtras().containsKey("lista_sugestoes"))
			lista_sugestoes = getIntent().getExtras().getStringArray("lista_sugestoes");

		// Must run after the extras are read, because the view builders take their text, input
		// type and flags from these fields.
		criaLayout();

  		// Only on a fresh start, so recreating the activity does not open the scanner again; the
  		// typed text comes back from onRestoreInstanceState instead.
  		if (savedInstanceState == null) {
			 chamaLeitorBarCode();
  		}

	}

	/**
	 * Nests the views as follows: layPrincipal holds the notice label and then layCorpo. layCorpo
	 * holds view_layPrincipal, which contains the field and takes the free space, and below it
	 * layBases, which holds the button row at the bottom.
	 */
	private void criaLayout() {

		setTitle(getTitulo());

		LinearLayout layPrincipal = new LinearLayout(this);
		layPrincipal.setOrientation(LinearLayout.VERTICAL);
		
		view_layPrincipal = new LinearLayout(this);
		view_layPrincipal.setOrientation(LinearLayout.VERTICAL);

		LinearLayout layCorpo = new LinearLayout(this);
		layCorpo.setOrientation(LinearLayout.VERTICAL);

		LinearLayout layBases = new LinearLayout(this);
		layBases.setOrientation(LinearLayout.VERTICAL);
		layBases.setGravity(Gravity.BOTTOM);

		LinearLayout laybotoes = new LinearLayout(this);
		laybotoes.setOrientation(LinearLayout.HORIZONTAL);
        laybotoes.setGravity(Gravity.CENTER);
		
		view_btnOK = null;
		view_btnCancela = null;

		// The buttons and the field are created before any of them is added, so the null checks
		// below only skip views that were not built.
		criaBtnOK("Confirma");
		criaBtnCancela();
		criaEditTexto();

		// Adiciona no Layout Princ.

		TextView view_txtAviso = new TextView(this);

		view_txtAviso.setText(getAviso());

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 0, 10, 5);
		layPrincipal.addView(view_txtAviso, lp);
		layPrincipal.addView(layCorpo, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		if (view_Edittext != null) {
			// In full-screen edit mode the field fills its container; otherwise it is only as tall
			// as its text.
			if (isLexibeEdit_TodaTela()) {
				view_layPrincipal.addView(view_Edittext, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			} else {
				view_layPrincipal.addView(view_Edittext, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}

		LinearLayout.LayoutParams lp_INPUT = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// A weight of 1 gives the field area all leftover height, which keeps the button row below
		// it at its natural height.
		lp_INPUT.weight=1;
		layCorpo.addView(view_layPrincipal,lp_INPUT);
		
		if (view_btnOK != null) {
			laybotoes.addView(view_btnOK);
		}

		if (view_btnCancela != null) {
			laybotoes.addView(view_btnCancela);
		}

		layBases.addView(laybotoes, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout.LayoutParams lp_bases = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp_bases.setMargins(0, 10, 0, 0);
		layCorpo.addView(layBases, lp_bases);
		

		setContentView(layPrincipal);

		// Runs after setContentView so that the keyboard mode and window size apply to the window
		// that shows this layout.
		setConfigTeclado();
		setConfigTelaCheia();

	}

	/**
	 * Builds the confirm button, which sends the current field text back to the caller and closes
	 * the screen.
	 */
	private void criaBtnOK(String lbTexto) {

		view_btnOK = new Button(this);

		view_btnOK.setText(lbTexto);
		view_btnOK.setCompoundDrawablesWithIntrinsicBounds(Act_Main.getRecursoFigura(R.drawable.apply), null, null, null);

		view_btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle bundle = new Bundle();

				// Uses the same key as onSaveInstanceState, so callers and saved state read the
				// text from the same name.
				bundle.putString("textoinput", view_Edittext.getText().toString());

				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
				setResult(Activity.RESULT_OK, mIntent);

				finish();

			}
		});

	}

	/**
	 * Cancel finishes without calling setResult, so the caller gets RESULT_CANCELED and no data.
	 */
	private void criaBtnCancela() {

		view_btnCancela = new Button(this);

		view_btnCancela.setText("Cancela");
		view_btnCancela.setCompoundDrawablesWithIntrinsicBounds(Act_Main.getRecursoFigura(R.drawable.button_cancel), null, null, null);

		view_btnCancela.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setConfigTeclado() {
		// ALWAYS_VISIBLE opens the soft keyboard when the window is shown; HIDDEN keeps it closed
		// until the user taps the field.
		if (isLexibeTeclado()) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}

	public void setConfigTelaCheia() {
		if (isLexibeTelaCheia()) {
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		} else {
			// Not full screen: the window is as tall as its content and anchored to the top.
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			getWindow().setGravity(Gravity.TOP);
		}
	}

	

	/**
	 * Builds the field as an AutoCompleteTextView. It starts with valDefault, and as the user
	 * types, entries from lista_sugestoes that match are offered in a dropdown.
	 */
	private void criaEditTexto() {

		view_Edittext = new AutoCompleteTextView(this);

		view_Edittext.setText(getValDefault());
		view_Edittext.setInputType(getTextoTipo());

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, getLista_sugestoes());
		view_Edittext.setAdapter(adapter);

		// Labels the keyboard's action key "OK" for the Done action.
		view_Edittext.setImeActionLabel("OK", EditorInfo.IME_ACTION_DONE);

		// Places the text at the top, which matters when the field fills the whole screen.
		view_Edittext.setGravity(Gravity.TOP);

	}

	/**
	 * Changing these fields through the setters after onCreate does not rebuild the views, because
	 * criaLayout has already read them.
	 */
	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getAviso() {
		return aviso;
	}

	public void setAviso(String aviso) {
		this.aviso = aviso;
	}

	public String getValDefault() {
		return valDefault;
	}

	public void setValDefault(String valDefault) {
		this.valDefault = valDefault;
	}

	public int getTextoTipo() {
		return textoTipo;
	}

	public void setTextoTipo(int textoTipo) {
		this.textoTipo = textoTipo;
	}

	public boolean isLexibeEdit_TodaTela() {
		return lexibeEdit_TodaTela;
	}

	public void setLexibeEdit_TodaTela(boolean lexibeEdit_TodaTela) {
		this.lexibeEdit_TodaTela = lexibeEdit_TodaTela;
	}

	public boolean isLexibeTeclado() {
		return lexibeTeclado;
	}

	public void setLexibeTeclado(boolean lexibeTeclado) {
		this.lexibeTeclado = lexibeTeclado;
	}

	public boolean isLexibeTelaCheia() {
		return lexibeTelaCheia;
	}

	public void setLexibeTelaCheia(boolean lexibeTelaCheia) {
		this.lexibeTelaCheia = lexibeTelaCheia;
	}

	public String[] getLista_sugestoes() {
		return lista_sugestoes;
	}

	public void setLista_sugestoes(String[] lista_sugestoes) {
		this.lista_sugestoes = lista_sugestoes;
	}

	public LinearLayout getView_layPrincipal() {
		return view_layPrincipal;
	}

	public void setView_layPrincipal(LinearLayout view_layPrincipal) {
		this.view_layPrincipal = view_layPrincipal;
	}

	public Button getView_btnOK() {
		return view_btnOK;
	}

	public void setView_btnOK(Button view_btnOK) {
		this.view_btnOK = view_btnOK;
	}

	public Button getView_btnCancela() {
		return view_btnCancela;
	}

	public void setView_btnCancela(Button view_btnCancela) {
		this.view_btnCancela = view_btnCancela;
	}

	public AutoCompleteTextView getView_Edittext() {
		return view_Edittext;
	}

	public void setView_Edittext(AutoCompleteTextView view_Edittext) {
		this.view_Edittext = view_Edittext;
	}
	
	public boolean islLerCodigodeBarras() {
		return lLerCodigodeBarras;
	}

	public void setlLerCodigodeBarras(boolean lLerCodigodeBarras) {
		this.lLerCodigodeBarras = lLerCodigodeBarras;
	}

	/**
	 * Only the scan started in chamaLeitorBarCode is handled. Results with any other code are
	 * ignored and never reach super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (requestCode == Util.ACTIVITY_BARCODE) {

			// Only the scanner result reaches super; other request codes are dropped in this
			// method.
			super.onActivityResult(requestCode, resultCode, intent);

		    if (resultCode == RESULT_OK) {
		        // The scanner sends the decoded text in the SCAN_RESULT extra, and it replaces
		        // whatever the field held. On a cancelled scan the field keeps its text.
		        String contents = intent.getStringExtra("SCAN_RESULT");
		        // Handle successful scan
		        
		        view_Edittext.setText(contents.toString());
		        
		    }

		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Runs after onCreate, so the saved text replaces the valDefault that criaEditTexto put in
		// the field.
		view_Edittext.setText(savedInstanceState.getString("textoinput"));

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored before super so that the text is part of the bundle that is kept.
		outState.putString("textoinput", view_Edittext.getText().toString());
		super.onSaveInstanceState(outState);
	}

	public void carregaPreferencias() {
		
		getSharedPreferences(POINTER_PREF, MODE_PRIVATE);
		
	}
	
	/**
	 * Starts the scanner only when llercodigodebarras was set. The result comes back to
	 * onActivityResult under Util.ACTIVITY_BARCODE.
	 */
	private void chamaLeitorBarCode(){
		
		if (lLerCodigodeBarras) {
        
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			// Tells the scanner to read product barcode formats.
			intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
		    try {   
		    	
			startActivityForResult(intent, Util.ACTIVITY_BARCODE);
			
		    }
			catch (Exception ex)
		    {
               // Launching fails when no app handles the scan action. In that case a message is
               // shown and the scanner's store page is opened instead.
               Util.exibeMsg( Act_Main.traduz(R.string.lb_aviso_barcode_erro), 0);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.zxing.client.android"));
            	try
                {
                 startActivity(marketIntent);
                }
                catch (ActivityNotFoundException activtyIntent)
               {
                   // Used when no store app handles the market URI; the same page is opened in a
                   // web browser.
                   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.zxing.client.android")));
               }
		    }	
		}
		
	}	
	
	
}
