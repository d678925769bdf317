/*
 * Builds a custom Android dialog whose whole view tree is made in code each time show() runs, with
 * widgets chosen by the tipo code: OK/cancel/yes/no buttons, an autocomplete text editor, a
 * spinner combo, mutually exclusive checkboxes, a seek bar or a single image. The constructor
 * stores title, message, default value, item arrays and nUtil, and calls show() at once when
 * lexibir is true. Setters that shape the layout (setTextTipo, setExibefigura, setLista_sugestoes,
 * setImgFundo, setExibeEdit_TodaTela) therefore act only if called with lexibir false and before
 * show(). Buttons get no listeners here, so callers fetch them through the getters after show()
 * and attach their own handlers.
 */
package com.valtatec.siapdroid_obj_util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtatec.siapdroid.Act_Main;
import com.valtatec.siapdroid.R;

import java.util.ArrayList;
import java.util.List;

/*Dialog personalizado.
 * 
 * Já existem pronto: 
 * getBtnOK(),
 * getBtnCancela(),
 * getBtnSim(),
 * getBtnNao()
 */
public class Obj_Dialogo extends Dialog{
	// ------------- constantes -------------------
	public static final int DIALOGO_INFO = 0; //só dialogo com ok.
	/**
	 * Each constant selects one branch of the switch in criaLayout; a code not listed there yields
	 * a dialog with the message and no widgets or buttons.
	 */
	public static final int DIALOGO_ERRO = 1;
	public static final int DIALOGO_SIM_NAO = 2;
	public static final int DIALOGO_INPUT_OK = 3;
	public static final int DIALOGO_INPUT_OK_CANCEL = 4;
	public static final int DIALOGO_COMBO_OK = 5;
	public static final int DIALOGO_COMBO = 6;
    public static final int DIALOGO_CHECK_OK = 7;
    public static final int DIALOGO_CHECK = 8;
    public static final int DIALOGO_SEEK_OK = 9;
	/**
	 * Shows imgFundo, which must be set with setImgFundo before show(), or the image view is
	 * empty.
	 */
	public static final int DIALOGO_IMAGEM = 10;
	// ---------------------------------------------
	private Obj_Dialogo myInstancia = null;
	private Context context=null;

	private int tipo; //define o tipo de dialogo.
	/**
	 * These defaults come from string resources through Act_Main.traduz; the constructor
	 * overwrites titulo and aviso with its arguments, so they only matter if a null were meant to
	 * be avoided.
	 */
	private String titulo = Act_Main.traduz(R.string.lb_dlg_naodefinido);
	private String aviso = Act_Main.traduz(R.string.lb_dlg_digite);
    private String valDefault = "";
    /**
     * Used only as the seek bar maximum in DIALOGO_SEEK_OK.
     */
    private int nUtil = 0;
    /**
     * Input type handed to the text editor in criaEditTexto; change it with setTextTipo before
     * show().
     */
    private int textoTipo = InputType.TYPE_CLASS_TEXT;
	private boolean lexibeTeclado = false;
	private boolean lexibeTelaCheia = false;
    private boolean lexibeEdit_TodaTela = true;
    /**
     * When false, the info, error and yes/no dialogs show no icon.
     */
    private boolean lexibefigura = true;
    /**
     * Recreated by every criaLayout call; the switch branches add checks, seek bar or image into
     * it, so it must exist before the switch runs.
     */
    private LinearLayout laydosComponentes = null;
    //botões.
    private Button btnOK = null;
    private Button btnCancela = null;
    private Button btnSim = null;
    private Button btnNao = null;
    public boolean lDimissis_executa = false;

    private AutoCompleteTextView edittext = null; //Editor

    private SeekBar seekEscala = null; //escala.
    private TextView lbSeekValor = null;

    private String[] itens_desc = null; //descrição dos itens.
    private String[] itens_val = null; //val dos itens.
    private Spinner combo = null; //combo.
    private boolean lUsuarioJaTocounoCombo = false; //se a pessoa já tocou, seleciou ok. Se o clicar foi ok, então já selecionou.
    /**
     * Button width passed to setWidth when a creator is called with lForcaTamanho true; every call
     * shown here passes false.
     */
    private int nTamBotao = 130;

    /**
     * Filled by criaChecks with one box per item, in item order; each box carries its itens_val
     * entry as its tag, so callers can find the checked one and read its value.
     */
    public List<CheckBox> lstChecks = null; //checkbox, só por golpe mesmo.
    private boolean lcheckFechaaoClicar = false; //fecha o dialogo assim que a pessoa seleciona.
    private boolean lcheckMostraTextoaoClicar = false; //mostra o texto do check, assim atualiza a mensagem superior.
    /**
     * Recreated on each layout; the checkbox listener may rewrite its text after the dialog is
     * shown.
     */
    TextView msgText;
    Drawable imgFundo = null;
//-------------------------------------------------------------------
//indicadores.
    // ---- sugestoes de autocompletar -------------
    private String lista_sugestoes[] = {};
//-------------------------------------------------------------------

	public Obj_Dialogo
		(
			String titulo, 
			String aviso, 
			String valDefault, 
			int tipo, 
			boolean lexibir,
			boolean lexibeTelaCheia,
			boolean lexibeTeclado,
			String[] itens_desc,
			String[] itens_val,
            int nUtil,
			Context context			
		){
			// super(context) must run first, because setExibeTeclado and setExibeTelaCheia below
			// call getWindow() right away.
			super(context);
			//fim da declaração dos objs, começo da iniciação.
			this.tipo = tipo;
			// Goes through the setter, while aviso and the other values are assigned to the fields
			// directly.
			setTitulo(titulo);
			this.aviso = aviso;
			this.valDefault = valDefault;
            this.nUtil = nUtil;
			setExibeTeclado(lexibeTeclado);
			setExibeTelaCheia(lexibeTelaCheia);		
			this.myInstancia = this;
			this.context=context;
			//-------------------------------------------------------
			// define vetores de combo.
			this.itens_desc=itens_desc;
			this.itens_val=itens_val;
			// Cleared here and nowhere else in the class, so a touch on the combo stays recorded
			// even if the dialog is shown again.
			lUsuarioJaTocounoCombo=false;    
			//-------------------------------------------------------
			if(lexibir)
				show();	
	}
	
	
	@Override
	public void show(){
		// The layout must be built before super.show() so the content view exists when the window
		// appears; every call rebuilds all widgets, and earlier widget references are replaced.
		criaLayout(context);
		super.show();		
	}
	
	
	
	/**
	 * Nests the views this way: laymain (vertical) holds msgText, except for DIALOGO_INFO, and
	 * then laybotoes2, which holds laydosComponentes with weight 1 and then laybotoes with the
	 * horizontal button row.
	 */
	private void criaLayout(Context context){
        setTitle(titulo);
		LinearLayout laymain = new LinearLayout(context);
        laymain.setOrientation(LinearLayout.VERTICAL) ;
        laydosComponentes = new LinearLayout(context);
        laydosComponentes.setOrientation(LinearLayout.VERTICAL);
        LinearLayout laybotoes = new LinearLayout(context);
        laybotoes.setOrientation(LinearLayout.VERTICAL);
        //laybotoes2 agrupa os componentes e os botões.
        LinearLayout laybotoes2 = new LinearLayout(context);
        laybotoes2.setOrientation(LinearLayout.VERTICAL);
        laybotoes.setGravity(Gravity.BOTTOM);
        LinearLayout laybotoesHoriz = new LinearLayout(context);
        laybotoesHoriz.setOrientation(LinearLayout.HORIZONTAL);
        laybotoesHoriz.setGravity(Gravity.CENTER);
        //--------------------------------------
        ImageView Img = null;
        // Clears references from an earlier show() so that widgets of a previous tipo are not
        // added again below; seekEscala and lstChecks are not cleared here.
        btnOK=null;
        btnCancela=null;
        btnSim=null;
        btnNao=null;
        edittext=null;
        combo=null;

		// The combo and check cases read itens_desc and itens_val by the same index, so both must
		// be non-null and itens_val must be at least as long as itens_desc, or an exception is
		// thrown.
		switch(tipo){
        	case DIALOGO_COMBO_OK:{ //combo dentro:
        		criaBtnOK(Act_Main.traduz(R.string.lb_dlg_confirma), false);
        		criaBtnCancela(false);
                criaCombo();
        		break;
        	}
        
        	// Builds no buttons, so the caller has to pick up the choice through the Spinner
        	// returned by getCombo.
        	case DIALOGO_COMBO:{ //só o combo aparece.
        		criaCombo();
        		break;
        	}
        
            case DIALOGO_CHECK_OK:{ //checks dentro:
            	criaBtnOK(Act_Main.traduz(R.string.lb_dlg_confirma), false);
            	criaBtnCancela(false);
            	criaChecks();
            	break;
            }
            
            case DIALOGO_CHECK:{ 
            	criaChecks();
            	break;
            }
        
            case DIALOGO_SEEK_OK:{ 
               criaBtnOK(Act_Main.traduz(R.string.lb_dlg_confirma), false);
               criaBtnCancela(false);
               criaSeek();
               break;
            }
        
          // Fills the component area with one image; a tap on it dismisses the dialog, and no
          // buttons are added.
          case DIALOGO_IMAGEM:{
        	  //mostra uma imagem apenas; fecha ao tocar nela.
        	    ImageView img = new ImageView(context);
		        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		        img.setImageDrawable(imgFundo);
		        img.setOnClickListener( new View.OnClickListener() {

					public void onClick(View v) {
						dismiss();
					}
				});
			    laydosComponentes.addView(img, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT) );
			    break;        	  
          }
        
			// The icon is not added here but after the message, further down, through the local
			// Img.
			case DIALOGO_INFO:
				criaBtnOK("OK",false);
                if(lexibefigura) {
                    Img=criaImagem(R.drawable.exclamacao2);
                    if(Img!=null)
                        Img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
				break;
			case DIALOGO_ERRO:
				criaBtnOK(Act_Main.traduz(R.string.lb_dlg_fechar),false);
                if(lexibefigura){
                Img=criaImagem(R.drawable.error);
                if(Img!=null)
                	Img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                }
				break;
			case DIALOGO_SIM_NAO:
				criaBtnSim(false);
				criaBtnNao(false);
                if(lexibefigura){
                Img= criaImagem(R.drawable.interrogacao1);
                if(Img!=null)
                	Img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                }
				break;
			case DIALOGO_INPUT_OK:
				criaBtnOK("OK",false);
				criaEditTexto();
				break;	
			case DIALOGO_INPUT_OK_CANCEL:
				criaBtnOK(Act_Main.traduz(R.string.lb_dlg_confirma),false);
				criaBtnCancela(false);
				criaEditTexto();
				break;		

		}
		//preenche a msg:
        msgText = new TextView(context);
		msgText.setText(aviso);
		LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutparam .setMargins(10, 0, 10, 5);
		// For DIALOGO_INFO the message goes into a ScrollView inside the component area so that
		// long text scrolls above the icon; for every other type it sits in laymain above the
		// component area.
		if(tipo==DIALOGO_INFO){ //se for só um text view, precisa de scroll.
			ScrollView scr = new ScrollView(context);
			LinearLayout laydentro = new LinearLayout(context);
			laydentro.setOrientation(LinearLayout.VERTICAL);
			laydentro.addView(msgText);
			scr.addView(laydentro);
			laydosComponentes.addView(scr, layoutparam);			
		}
		else{
            laymain.addView(msgText,layoutparam);		
		}

		//começa a adcionar a parte de baixo de "laydoscomponentes"

        laymain.addView(laybotoes2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT) );
		// With lexibeEdit_TodaTela true (the default) the editor stretches to fill the area;
		// otherwise it takes only the height of its text.
		if(edittext!=null){ //se tiver edittexto, coloca ele.
            if(lexibeEdit_TodaTela)
			    laydosComponentes.addView(edittext,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT) );
            else
                laydosComponentes.addView(edittext,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT) );
        }
			
		//-----------------------------------------
        if(Img!=null)
			laydosComponentes.addView(Img,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT) );	
		//-----------------------------------------
        if(combo!=null){ //se existir o combo, coloca no layout.
            // The combo is added after any editor or image, so it appears below them.
            laydosComponentes.addView(combo,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT) );
        }
        LinearLayout.LayoutParams layoutparamBtn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 lets the component area take all the free height, which pushes the button row
        // to the bottom.
        layoutparamBtn.weight = 1.0f;
        laybotoes2.addView(laydosComponentes, layoutparamBtn);

		// Buttons are placed left to right as OK, Cancela, Sim, Nao; a type only creates the ones
		// it uses, for example yes/no gives Sim then Nao.
		if(btnOK!=null)
            laybotoesHoriz.addView(btnOK);
		if(btnCancela!=null)
            laybotoesHoriz.addView(btnCancela);
		if(btnSim!=null)
            laybotoesHoriz.addView(btnSim);
		if(btnNao!=null)
            laybotoesHoriz.addView(btnNao);

        laybotoes.addView(laybotoesHoriz, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT) );

        LinearLayout.LayoutParams layoutparamBtn2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutparamBtn2.setMargins(0, 10, 0, 0);
        laybotoes2.addView(laybotoes, layoutparamBtn2);

		setContentView(laymain);
		// Keyboard and size modes are applied again after setContentView, so values changed with
		// the setters since construction take effect.
		setConfigTeclado(); //comando que verifica a propriedade de abertura de teclado
		setConfigTelaCheia(); //aplica a configuração de tela cheia.

	}

    // ************************************ SUGESTÕES DE AUTOCOMPLETAR?**************************************

    private String[] getSugestoes(){ //retorna o vetor de sugestoes de autocompletar.
        return lista_sugestoes;
    }

    /**
     * Shows valDefault as the starting text; suggestions come from lista_sugestoes, an empty array
     * unless setLista_sugestoes ran before show(), in which case no dropdown appears.
     */
    private void criaEditTexto(){ //editor de texto.

        edittext = new AutoCompleteTextView(context);
        edittext.setText(valDefault);
        edittext.setInputType(textoTipo);
        //------------------------------------------------------------------------------
        // AutoCompleteTextView
        edittext.setThreshold(1); //mostra sugestões a partir do primeiro caractere.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_dropdown_item, getSugestoes());
        edittext.setAdapter(adapter);
        edittext.setDropDownBackgroundResource(R.color.preto);
        //-----------------------------------------------------------------------------
        edittext.setImeActionLabel("OK",EditorInfo.IME_ACTION_DONE);
        edittext.setGravity(Gravity.TOP); //indica que a parte de cima da barra de texto é onde ele vai rodar.
    }
	
	/**
	 * Wraps each description and value pair in an Obj_TextItem and lists them in the spinner in
	 * item order.
	 */
	private void criaCombo(){
		combo = new Spinner(context);
		//preenche o combo automaticamente.
		Obj_TextItem[] objText = new Obj_TextItem[itens_desc.length];
		for(int i=0;i<itens_desc.length;i++){
			objText[i] = new Obj_TextItem(itens_desc[i],itens_val[i]);			
		}
		ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, objText);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		combo.setAdapter(adapter);
	    getCombo().setOnTouchListener(new View.OnTouchListener(){
	    	public boolean onTouch(View view, MotionEvent event) {
	    		lUsuarioJaTocounoCombo=true;
	    		// Returning false leaves the touch event unconsumed, so the spinner still opens
	    		// its dropdown as usual; the listener only records that a touch happened.
	    		return false;
	    	}		
	    	
	    });
	}

    /**
     * Makes a scrollable list of checkboxes that act like radio buttons: checking one unchecks the
     * others.
     */
    private void criaChecks(){
        lstChecks = new ArrayList<CheckBox>();
        ScrollView scr = new ScrollView(context);
        LinearLayout laychecks = new LinearLayout(context);
        laychecks.setOrientation(LinearLayout.VERTICAL);
        for(int i=0;i<itens_desc.length;i++){
            //-------------------------------------------------------------
        	String tagText = itens_val[i].toString();
            CheckBox check = new CheckBox(context);
            check.setText(itens_desc[i]);
            check.setTag(tagText);
            // Checks the box whose value equals valDefault ignoring case; for example valDefault
            // "b" with values {"A","B"} checks the second. This happens before the listener is
            // attached, so it neither updates the message nor closes the dialog.
            if(valDefault.equalsIgnoreCase(tagText))
            	check.setChecked(true);
            lstChecks.add(check);
            laychecks.addView(check);
            // Also runs when a box is unchecked, including the boxes the loop below unchecks, so
            // with lcheckFechaaoClicar set, dismiss() can be called several times for one click
            // and also on a plain uncheck.
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                public void onCheckedChanged(CompoundButton button, boolean Selecionado) {
                	if(Selecionado){ //se selecioonoo.
                		// msgText exists by then, because criaLayout creates it right after the
                		// switch and before the user can click.
                		if(lcheckMostraTextoaoClicar)
                		    msgText.setText(button.getText()); //muda a msg
	                	for(int i=0;i<lstChecks.size();i++){
	                		CheckBox chk = lstChecks.get(i);
	                		if(chk!=button)
	                			chk.setChecked(false);
	                	}
                	}
                	if(lcheckFechaaoClicar)
                		myInstancia.dismiss();
                }
            });
        //-------------------------------------------------------------
        }
        scr.addView(laychecks);
        laydosComponentes.addView(scr);
    }
    
	/**
	 * Builds the seek bar with a range from 0 to nUtil. valDefault, when not empty, is parsed as
	 * an int, so text that is not a number throws NumberFormatException.
	 */
	private void criaSeek(){
        seekEscala = new SeekBar(context);
        seekEscala.setProgress(0);
        // The maximum is set before the progress because setProgress clamps to the current
        // maximum; with nUtil 200 and valDefault "150" the bar starts at 150, which would not fit
        // the default maximum of 100.
        seekEscala.setMax(nUtil);
        if(!valDefault.equalsIgnoreCase(""))
           seekEscala.setProgress(Integer.parseInt(valDefault));
        // The listener is attached after the initial setProgress calls, so it does not fire before
        // lbSeekValor exists below.
        seekEscala.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
			public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
			public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
			public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                lbSeekValor.setText(Integer.toString(seekEscala.getProgress()));
            }

        });
        lbSeekValor = new TextView(context); //exibe o valor.
        // Starts with valDefault itself, so with an empty default the label stays blank until the
        // bar moves, even though the bar sits at 0.
        lbSeekValor.setText(valDefault);
        lbSeekValor.setGravity(Gravity.CENTER);
        lbSeekValor.setTextSize(16);
        TextView lbMinimo = new TextView(context);
        lbMinimo.setText("0"); //valor minimo
        lbMinimo.setTextSize(16);
        TextView lbMaximo = new TextView(context);
        lbMaximo.setText(Integer.toString(seekEscala.getMax())); //valor máximo
        lbMaximo.setGravity(Gravity.RIGHT);
        lbMaximo.setTextSize(16);
        //------------------------- Componente união de lados de maximo etc
        LinearLayout layHorizontal = new LinearLayout(context);
        layHorizontal.setOrientation(LinearLayout.HORIZONTAL);
        layHorizontal.setGravity(Gravity.RIGHT);
        // lbMaximo fills the remaining width and is right-aligned, so the minimum and maximum
        // labels sit at the two ends of the bar, e.g. "0" at the left and "10" at the right for
        // nUtil 10.
        layHorizontal.addView(lbMaximo,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1.0f)  );
        //---------------------------------------------
        //a layout que vai conter os valores mínimo e máximo
        LinearLayout layouttudo = new LinearLayout(context);
        layouttudo.setOrientation(LinearLayout.HORIZONTAL);
        layouttudo .addView(lbMinimo);
        layouttudo.addView(layHorizontal,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1.0f)  );

        LinearLayout laydentrobom = new LinearLayout(context);
        laydentrobom.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutparamTxt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        laydentrobom.addView(lbSeekValor, layoutparamTxt );
        laydentrobom.addView(seekEscala);
        laydentrobom .addView(layouttudo,layoutparamTxt );
        //-------------------------------
        LinearLayout TotalLayout = new LinearLayout(context);
        TotalLayout.setOrientation(LinearLayout.VERTICAL);
        TotalLayout.setGravity(Gravity.CENTER_VERTICAL);
        TotalLayout.addView(laydentrobom);
        LinearLayout.LayoutParams layoutparamtotal = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        layoutparamtotal.setMargins(5,5,5,5);
        laydosComponentes.addView(TotalLayout,layoutparamtotal);
	}

    /**
     * setAdjustViewBounds keeps the image's aspect ratio when its view is resized.
     */
    private ImageView criaImagem(int resourceID){
    	ImageView photo = new ImageView(context);
        photo.setImageResource(resourceID);
    	photo.setAdjustViewBounds(true);
    	return photo;
    }
		
    /**
     * Puts the apply icon to the left of the text; callers pass the label, "OK" or the confirm
     * text.
     */
    private  void criaBtnOK(String nmbto,boolean lForcaTamanho){
       	btnOK = new Button(context);
       	btnOK.setAllCaps(false);
       	btnOK.setText(nmbto);
       	btnOK.setCompoundDrawablesWithIntrinsicBounds(Act_Main.getRecursoFigura(R.drawable.apply), null, null, null);
       	if(lForcaTamanho)
           	btnOK.setWidth(nTamBotao);
    }
		
    private void criaBtnCancela(boolean lForcaTamanho){
       	btnCancela = new Button(context);
       	btnCancela.setAllCaps(false);
       	btnCancela.setText(Act_Main.traduz(R.string.lb_dlg_cancela));
       	btnCancela.setCompoundDrawablesWithIntrinsicBounds(Act_Main.getRecursoFigura(R.drawable.button_cancel), null, null, null);
       	if(lForcaTamanho)
           	btnCancela.setWidth(nTamBotao);
       }

      /**
       * The yes and no buttons get text but no icon, unlike OK and Cancela.
       */
      private void criaBtnSim(boolean lForcaTamanho){
          btnSim = new Button(context);
          btnSim.setAllCaps(false);
          btnSim.setText(Act_Main.traduz(R.string.lb_dlg_sim));
          if(lForcaTamanho)
            btnSim.setWidth(nTamBotao);
       }

      private void criaBtnNao(boolean lForcaTamanho){
          btnNao = new Button(context);
          btnNao.setAllCaps(false);
          btnNao.setText(Act_Main.traduz(R.string.lb_dlg_nao));
          if(lForcaTamanho)
               btnNao.setWidth(nTamBotao);
      }
//*************************** GET E SETS ***************************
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
	public int getTipo() {
		return tipo;
	}
	public void setTipo(int tipo) {
		this.tipo = tipo;
	}
	public boolean isLexibeTeclado() {
		return lexibeTeclado;
	}
	public boolean isLexibeTelaCheia() {
		return lexibeTelaCheia;
	}

    public boolean isLexibeEdit_TodaTela() {
        return lexibeEdit_TodaTela;
    }

    /**
     * Applies the new keyboard mode to the window at once; criaLayout applies it again on each
     * show().
     */
    public void setExibeTeclado(boolean lexibeTeclado) {
		this.lexibeTeclado = lexibeTeclado;
		setConfigTeclado(); //atualiza a propriedadde do teclado.
	}

	public void setExibeTelaCheia(boolean lexibeTelaCheia) {
		this.lexibeTelaCheia = lexibeTelaCheia;
		setConfigTelaCheia(); //atualiza o estado da tela cheia.
	}

    public void setExibeEdit_TodaTela(boolean lexibeEdit_TodaTela) {
        this.lexibeEdit_TodaTela = lexibeEdit_TodaTela; //boleano que indica se o edittext deve abrir ocupando a tela ou não.
    }

    public void setConfigTeclado(){ //configura o teclado. Deve estar 'on' antes do show do dialogo.
		if(lexibeTeclado)		
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);		
		else{ //desliga o teclado, até que ele mostre para digitar por caso necessário.
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);									
		}
	}
	
	/**
	 * When not full screen, the window spans the width, wraps its height and is pinned to the top
	 * of the screen.
	 */
	public void setConfigTelaCheia(){ //configura a exibição do dialogo em tela cheia.
		if(lexibeTelaCheia)//se for exibir em tela cheia...
			this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
		else{
			this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);									
			this.getWindow().setGravity(Gravity.TOP);
		}
	}

	/**
	 * Each button getter returns null until show() has built that button for the current tipo; the
	 * setters only replace the field and do not change a layout already shown.
	 */
	public Button getBtnOK() {
		return btnOK;
	}
	public void setBtnOK(Button btnOK) {
		this.btnOK = btnOK;
	}
	public Button getBtnCancela() {
		return btnCancela;
	}
	public void setBtnCancela(Button btnCancela) {
		this.btnCancela = btnCancela;
	}

	public Button getBtnSim() {
		return btnSim;
	}

	public void setBtnSim(Button btnSim) {
		this.btnSim = btnSim;
	}

	public Button getBtnNao() {
		return btnNao;
	}

	public void setBtnNao(Button btnNao) {
		this.btnNao = btnNao;
	}

	/**
	 * The AutoCompleteTextView is returned as its EditText supertype; it is null for types without
	 * an editor or before show().
	 */
	public EditText getEdittext() {
		return edittext;
	}

	public void setEdittext(AutoCompleteTextView edittext) {
		this.edittext = edittext;
	}

	public String getTextDefault() {
		return valDefault;
	}

	/**
	 * The value is used as the editor's starting text, the value of the checkbox to preselect and
	 * the seek bar's starting position, all on the next show().
	 */
	public void setTextDefault(String Original) {
		this.valDefault = Original;
	}

	public int getTextoTipo() {
		return textoTipo;
	}

    public void setTextTipo(int textoTipo) {
        this.textoTipo = textoTipo;
    }

    public Spinner getCombo() {
		return combo;
	}


	/**
	 * Reports whether the combo has received a touch since construction, which tells a deliberate
	 * pick from the preselected first item.
	 */
	public boolean islUsuarioJaTocounoCombo() {
		return lUsuarioJaTocounoCombo;
	}

    public void setExibefigura(boolean lexibefigura) {
        this.lexibefigura = lexibefigura;
    }

    /**
     * Takes effect in criaEditTexto, so it must be called before show() builds the editor.
     */
    public void setLista_sugestoes(String[] lista_sugestoes) {
        this.lista_sugestoes = lista_sugestoes;
    }

    public SeekBar getSeekEscala() {
		return seekEscala;
	}
	
	public boolean isCheckFechaaoClicar() {
		return lcheckFechaaoClicar;
	}

	public void setCheckFechaaoClicar(boolean lcheckFechaaoClicar) { //marca se o dialogo deve ser fechado assim que um check for clicado.
		this.lcheckFechaaoClicar = lcheckFechaaoClicar;
	}

	public boolean isLcheckMostraTextoaoClicar() {
		return lcheckMostraTextoaoClicar;
	}

	public void setLcheckMostraTextoaoClicar(boolean lcheckMostraTextoaoClicar) {
		this.lcheckMostraTextoaoClicar = lcheckMostraTextoaoClicar;
	}

    /**
     * Used only by DIALOGO_IMAGEM and read when the layout is built.
     */
    public void setImgFundo(Drawable imgFundo) {
        this.imgFundo = imgFundo;
    }
}
