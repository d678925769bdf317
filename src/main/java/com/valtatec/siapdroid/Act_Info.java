/*
 * Shows an about-and-diagnostics screen in six tabs: credits with tappable links, then device,
 * network and Java runtime details, and a data tab with the database file size and per-table row
 * counts. onCreate builds the tabs and fills them from an Obj_InfoSystem snapshot, wiring clicks
 * to the browser, maps, phone and GPS helpers; the GPS coordinates come back through
 * onActivityResult. The options menu copies the database file into the app's external files folder
 * and mails it with device details. A hidden restore button, revealed by repeated taps, copies
 * that same backup back over the database after confirmation, and then preencheTextosAbaDados runs
 * again to refresh the counts.
 */
package com.valtatec.siapdroid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.valtatec.siapdroid_obj_util.Obj_Dialogo;
import com.valtatec.siapdroid_obj_util.Obj_InfoSystem;
import com.valtatec.siapdroid_obj_util.Util;
import com.valtatec.siapdroid_obj_util.Util_db_siap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class Act_Info extends Activity {

 	TabHost tabHost;
 	/**
 	 * Kept as a field because the data tab is the one whose contents are refreshed after a
 	 * restore.
 	 */
 	TabHost.TabSpec tabDados;
 	Obj_InfoSystem inf = null;
 	/**
 	 * Set in onCreate, so getThis returns the most recently created screen and returns null before
 	 * any onCreate has run; the restore confirmation calls back through it.
 	 */
 	private static Act_Info myInstancia;
 	/**
 	 * Filled with "Click..." in onCreate and overwritten with coordinates in onActivityResult, so
 	 * both methods share these two views.
 	 */
 	TextView editbGPS_lat=null;
 	TextView editbGPS_long=null;

 	/**
 	 * Bare file name inside getExternalFilesDir(null); backup, restore and the warning texts all
 	 * use this same name, so changing it here keeps them in step.
 	 */
 	String arquivoBackupDB="backupsiapdroid";
 	/**
 	 * Resolved relative to Environment.getDataDirectory(), so the real location is that directory
 	 * plus this path; both the size check and the copy in either direction use it.
 	 */
 	String arquivoDadosPathCompleto="/data/com.valtatec.siapdroid/databases/dbsiap";
 	/**
 	 * Starts at 1 and is incremented before the test, so the ninth tap on the database label
 	 * brings it to 10 and shows the restore button.
 	 */
 	int nclicou10vezes=1;

 	public static Act_Info getThis(){
		 return myInstancia;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
			
        super.onCreate(savedInstanceState);

		  myInstancia = this;
		  // Act_Main.inicializaLingua must run before the first Act_Main.traduz call below, or the
		  // titles and tab labels could come out in the wrong language.
		  Util.setActivityAtual(this); //chama antes de tudo
        Act_Main.getThis().inicializaLingua();
        Obj_InfoSystem inf = new Obj_InfoSystem(this);
        
        setTitle(Act_Main.traduz(R.string.app_telas_titulo_5));
        
        this.setContentView(R.layout.info_view_consulta);

        tabHost = (TabHost) findViewById(R.id.tabhost);
        tabHost.setup();

        String s= Act_Main.traduz(R.string.lb_info_creditos);

        // Each tab uses its translated label both as its tag and as its indicator text, so two
        // labels that translate to the same string would give two tabs with the same tag.
        TabHost.TabSpec tab = tabHost.newTabSpec(s);
        tab.setContent(R.id.tabCreditos);
        tab.setIndicator(s,getResources().getDrawable(R.drawable.logo_siap));
        tabHost.addTab(tab);

        s=Act_Main.traduz(R.string.lb_info_geral);
        tab = tabHost.newTabSpec(s);
        tab.setContent(R.id.tabGeral);
        tab.setIndicator(s,getResources().getDrawable(R.drawable.info));
        tabHost.addTab(tab);

        
        s=Act_Main.traduz(R.string.lb_info_produto);
        tab = tabHost.newTabSpec(s);
        tab.setContent(R.id.tabProduto);
        tab.setIndicator(s,getResources().getDrawable(R.drawable.palm));
        tabHost.addTab(tab);

        s=Act_Main.traduz(R.string.lb_info_rede);
        tab = tabHost.newTabSpec(s);
        tab.setContent(R.id.tabRede);
        tab.setIndicator(s,getResources().getDrawable(R.drawable.internet2));
        tabHost.addTab(tab);

        s=Act_Main.traduz(R.string.lb_info_java);
        tab = tabHost.newTabSpec(s);
        tab.setContent(R.id.tabJava);
        tab.setIndicator(s,getResources().getDrawable(R.drawable.session_manager));
        tabHost.addTab(tab);

        s=Act_Main.traduz(R.string.lb_info_dados);
        tabDados = tabHost.newTabSpec(s);
        tabDados.setContent(R.id.tabDados);
        tabDados.setIndicator(s,getResources().getDrawable(R.drawable.session_manager));
        tabHost.addTab(tabDados);
        

		  TextView builder = (TextView) findViewById(R.id.creditos_empresa);
		   builder.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {
				  // A tap on the company name opens a map through Util.abreMaps, using the
				  // coordinate string written here.
				  Util.abreMaps("0.000000,0.000000", Act_Main.getThis());
				}//fim onClick
			});
		  // The whole current text gets an UnderlineSpan from index 0 to its length so that it
		  // reads as a link; the same three steps are repeated for the site, software and phone
		  // labels.
		  SpannableString dados = new SpannableString(builder.getText());
		  dados.setSpan(new UnderlineSpan(), 0, dados.length(), 0);
		  builder.setText(dados);

		  
 		  builder = (TextView)findViewById(R.id.creditos_site);
		  dados = new SpannableString(builder.getText());
		  dados.setSpan(new UnderlineSpan(), 0, dados.length(), 0);
		  builder.setText(dados);
		  builder.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {
				  Util.abreBrowser("http://www.vendor.example", Act_Main.getThis());	  
				}//fim onClick
			});

		  
 		  builder = (TextView)findViewById(R.id.creditos_software);
 		  // The app name and description come from the manifest data held by inf, and the word
 		  // "Site" is appended to show that the label opens a page.
 		  builder.setText(inf.infoManifest.getApp_Nome() + " - "
 		  +Act_Main.traduz(R.string.app_descricao_curta)+"  (Site)");

 		  builder.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
					  Util.abreBrowser("http://www.vendor.example/app/product.htm", Act_Main.getThis());	  
					}//fim onClick
				});
			  // The privacy link opens whatever text the view currently shows, so the address
			  // lives in the layout and not in this code.
			  final TextView txview3 = (TextView)findViewById(R.id.creditos_policy_privacy);
			  txview3.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
					  Util.abreBrowser(txview3.getText().toString(), Act_Main.getThis());
					}//fim onClick
				});
  		  dados = new SpannableString(builder.getText());
 		  dados.setSpan(new UnderlineSpan(), 0, dados.length(), 0);
 		  builder.setText(dados);
 		  
  		  ((TextView)findViewById(R.id.creditos_software_descricao)).setText(inf.infoManifest.getApp_Descricao());
  		  
  		  
 		  builder = (TextView)findViewById(R.id.creditos_fone);
 		  builder.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {
				  // The phone label hands its fixed number to Util.abreChamadaTelefonica; the
				  // meaning of the third argument, true, is defined by that helper.
				  Util.abreChamadaTelefonica("5550100000", Act_Main.getThis(), true);	  
				}//fim onClick
			});
 		  
		  dados = new SpannableString(builder.getText());
		  dados.setSpan(new UnderlineSpan(), 0, dados.length(), 0);
		  builder.setText(dados);
  		  ((TextView)findViewById(R.id.creditos_software_versao)).setText(inf.infoManifest.getVersao_Nome() + 
  		  "  (market release "+ inf.infoManifest.getVersao_Codigo()+")");
  		  ((TextView)findViewById(R.id.creditos_android_versao)).setText(inf.getAndroid_version());
		  
		  
        // Observer ao btn Fechar
        Button btnOK0 = (Button)findViewById(R.id.btnFechar0);
        Button btnOK1 = (Button)findViewById(R.id.btnFechar1);
        Button btnOK2 = (Button)findViewById(R.id.btnFechar2);
        Button btnOK3 = (Button)findViewById(R.id.btnFechar3);
        Button btnOK4 = (Button)findViewById(R.id.btnFechar4);
       
        // One listener serves all five close buttons and reports RESULT_CANCELED, so closing this
        // screen never signals that data changed; only restoreDados sets RESULT_OK.
        OnClickListener oclbtn = new OnClickListener() {
				        
			public void onClick(View v) {
			    setResult(RESULT_CANCELED);
			    finish();      
				}//fim onClick
		     };//fim onclk
		     
		  btnOK0.setOnClickListener(oclbtn);
		  btnOK1.setOnClickListener(oclbtn);
		  btnOK2.setOnClickListener(oclbtn);
		  btnOK3.setOnClickListener(oclbtn);
		  btnOK4.setOnClickListener(oclbtn);
	  
	  
	  
		//////////////ABA PRODUTO
		  ((TextView)findViewById(R.id.datahora)).setText(inf.getDataSistema_str());
		  ((TextView)findViewById(R.id.identificador_unico)).setText(Act_Main.getIdentificador());
		  ((TextView)findViewById(R.id.dev_android_id)).setText(inf.getAndroid_id());
		  ((TextView)findViewById(R.id.dev_resolucao)).setText(inf.getDevice_tela_largura() +" X "+inf.getDevice_tela_altura());
		  ((TextView)findViewById(R.id.telefone_versao)).setText(inf.getTelefone_versao());
		  ((TextView)findViewById(R.id.telefone_tipo)).setText(inf.getTelefone_tipo());
		  ((TextView)findViewById(R.id.telefone_network_operadora)).setText(inf.getTelefone_network_operadora());
		  ((TextView)findViewById(R.id.telefone_network_tipo)).setText(inf.getTelefone_network_tipo());
		  
		  final TextView editbGPS_dispo =  (TextView)findViewById(R.id.gps_disponivel);
		  editbGPS_lat = (TextView)findViewById(R.id.gps_latitude);
		  editbGPS_long = (TextView)findViewById(R.id.gps_longitude);
		  // The coordinates are not read when the screen opens: a tap on either field starts the
		  // GPS screen, and onActivityResult replaces this placeholder text.
		  editbGPS_lat.setText("Click...");
		  editbGPS_long.setText("Click...");
		  
		  OnClickListener oclGPS = new OnClickListener() {
				public void onClick(View v) {
					chamaGPS();      
				}//fim onClick
		     };//fim onclk
		     
		    
		  editbGPS_lat.setOnClickListener(oclGPS);
		  editbGPS_long.setOnClickListener(oclGPS);
		  
		  ((TextView)findViewById(R.id.dev_produto_nome)).setText(inf.getDevice_produto_nome());
		  ((TextView)findViewById(R.id.dev_produto_ident)).setText(inf.getDevice_produto_ident());
		  ((TextView)findViewById(R.id.dev_equipamento)).setText(inf.getDevice_equipamento());
		  ((TextView)findViewById(R.id.dev_marca)).setText(inf.getDevice_marca());
		  ((TextView)findViewById(R.id.dev_modelo)).setText(inf.getDevice_modelo());
		  ((TextView)findViewById(R.id.dev_modelo_display)).setText(inf.getDevice_modelo_display());
		  ((TextView)findViewById(R.id.dev_fabricante)).setText(inf.getDevice_fabricante());
		  ((TextView)findViewById(R.id.dev_fabricante_info)).setText(inf.getDevice_fabricante_info());
		  ((TextView)findViewById(R.id.dev_fabricante_tipo)).setText(inf.getDevice_fabricante_tipo());
		  ((TextView)findViewById(R.id.dev_fabricante_host)).setText(inf.getDevice_fabricante_host());
		  ((TextView)findViewById(R.id.dev_produto_user)).setText(inf.getDevice_produto_user());

		  
			//////////////ABA REDE
		  ((TextView)findViewById(R.id.rede_disponivel)).setText(inf.getRede_disponivel().toString());
		  ((TextView)findViewById(R.id.rede_conectada)).setText(inf.getRede_conectado().toString());
		  ((TextView)findViewById(R.id.rede_tipo)).setText(inf.getRede_tipo());
		  ((TextView)findViewById(R.id.rede_info)).setText(inf.getRede_str());
		  ((TextView)findViewById(R.id.wifi_nome)).setText(inf.getRede_wifi_SSID());
		  ((TextView)findViewById(R.id.wifi_id)).setText(inf.getRede_wifi_id());
		  ((TextView)findViewById(R.id.wifi_ip)).setText(inf.getRede_wifi_ip());
		  ((TextView)findViewById(R.id.wifi_mac)).setText(inf.getRede_wifi_macAdress());
	        
		  
		  
			//////////////ABA JAVA
		  ((TextView)findViewById(R.id.java_vm_name)).setText(inf.getJava_vm_name());
		  ((TextView)findViewById(R.id.java_vm_name2)).setText(inf.getJava_vm_specif_name());
		  ((TextView)findViewById(R.id.java_vendor)).setText(inf.getJava_vendor());
		  ((TextView)findViewById(R.id.java_version)).setText(inf.getJava_vm_version());
		  ((TextView)findViewById(R.id.java_specif_name)).setText(inf.getJava_specif_name());
		  ((TextView)findViewById(R.id.java_specif_vendor)).setText(inf.getJava_specif_vendor());
		  ((TextView)findViewById(R.id.java_specif_version)).setText(inf.getJava_specif_version()); 
	        
	        
		  ((TextView)findViewById(R.id.os_nome)).setText(inf.getOs_name());
		  ((TextView)findViewById(R.id.os_versao)).setText(inf.getOs_version());
		  ((TextView)findViewById(R.id.os_arctetura)).setText(inf.getOs_arch());
		  
		  ((TextView)findViewById(R.id.temp_dir)).setText(inf.getJava_io_tmpdir());

		  //ABA DADOS
		  final Button btFecharRestaurar = (Button)findViewById(R.id.btnResturaDados);
		  // Hidden until the database-location label has been tapped enough times, so an
		  // accidental tap cannot start a restore.
		  btFecharRestaurar.setVisibility(View.INVISIBLE);
		  
		  btFecharRestaurar.setOnClickListener(new OnClickListener() {
		 			       
		      public void onClick(View v) {
		      	
		      	// This only asks for confirmation; the file is overwritten only if the user
		      	// answers yes in that dialog.
		      	verificaseVaiRestaurarDados();
		      	
		  	  }//fim onClick
		     });//fim onclk

		  
	        // o botao de restauracao so aparece apos 10 cliques no local do banco
	        final TextView buttonReset = (TextView) findViewById(R.id.localDataBase);
	        buttonReset.setOnClickListener(new OnClickListener() {
	            public void onClick(View arg0) {
					  nclicou10vezes+=1;
				  	  if (nclicou10vezes >=10)
				  		btFecharRestaurar.setVisibility(View.VISIBLE);
	            }//fim metodo
	           
	        });//fim observer butonReset
     
	        // Runs last, after every view exists; restoreDados calls it again so the size and
	        // counts reflect the restored file.
	        preencheTextosAbaDados();

		
  	}  //FIM ONCREATE

 	
/**
 * Fills the data tab: the database file size comes from a FileChannel opened on the file, and each
 * of five tables gets a row count that is shown with a translated "records" label.
 */
public void preencheTextosAbaDados (){
	

	  
	 TextView txtLocal = ((TextView)findViewById(R.id.localDataBase));

    long tamArquivo=0;
    try {
        File data = Environment.getDataDirectory();

        File currentDB = new File(data,arquivoDadosPathCompleto);
        // A missing file only shows a toast; tamArquivo stays 0, so the label below falls into the
        // access-error text.
        if(!currentDB.exists()){
        	  Toast.makeText(this, Act_Main.traduz(R.string.lb_info_dados_nao_encontrado)+" "+arquivoDadosPathCompleto, Toast.LENGTH_SHORT).show();
        } else {
        if(currentDB.exists()){
        	FileInputStream fis = new FileInputStream(currentDB);
        	FileChannel src = fis.getChannel();
        	// The byte count is shown through Float.toString, so a 4096-byte file shows as
        	// "4096.0".
        	tamArquivo = src.size();
        	src.close();
        }//fim if
        }//fim if
    }catch (Exception e){
		 txtLocal.setText("ERRO FATAL:"+e.getMessage());
    }
	  
    // Any size of 0 leaves the label with the path and the access-error marker, whether the file
    // was missing, empty or the read failed.
    if(tamArquivo>0)
    	txtLocal.setText(arquivoDadosPathCompleto + "" +
		  		" ("+Act_Main.traduz(R.string.lb_info_dados_tamanho)+": "+Float.toString(tamArquivo)+")");
    else
       	txtLocal.setText(arquivoDadosPathCompleto + " (ACCESS ERRO)");
       
	  
		//obter informacoes dos dados atuais e totais
		  txtLocal = ((TextView)findViewById(R.id.tabpesq)); 
		  TextView txtDadosPerguntas = ((TextView)findViewById(R.id.tabperg)); 
		  TextView txtDadosRespostas = ((TextView)findViewById(R.id.tabresp)); 
		  TextView txtDadosLocal = ((TextView)findViewById(R.id.tablocal));
		  TextView txtDadosMovim = ((TextView)findViewById(R.id.tabmov));

		  // The database is opened once for all five counts and closed at the end; each count sits
		  // in its own try block, so one failing table shows its error and the others are still
		  // counted.
		  Util_db_siap.abreDB(true);
		try
	 	 { 
			 // The empty string passed as the second argument means that no condition is given for
			 // the count in this call.
			 int qtd = Util_db_siap.retornaQtdRegistros(Util_db_siap.TB_PESQUISA , "", true);
			 txtLocal.setText(Integer.toString(qtd)+"  "+Act_Main.traduz(R.string.lb_geral_registros) );
		 
		 }catch(Exception e){
			 txtLocal.setText("ERRO FATAL:"+e.getMessage());
		 } //fim try
		  
		  //count na tabela pergunta
		try
	 	 { 
			 int qtd = Util_db_siap.retornaQtdRegistros(Util_db_siap.TB_PERGUNTA , "", true);
			 txtDadosPerguntas.setText(Integer.toString( qtd )+"  "+Act_Main.traduz(R.string.lb_geral_registros) );
		 }catch(Exception e){
			 txtDadosPerguntas.setText("ERRO FATAL:"+e.getMessage());

		 } //fim try
		  
		  
		  
		  //count na tabela resposta
		try
	 	 { 
			 int qtd = Util_db_siap.retornaQtdRegistros(Util_db_siap.TB_RESPOSTA , "", true);
			 txtDadosRespostas.setText(Integer.toString( qtd )+"  "+Act_Main.traduz(R.string.lb_geral_registros));
		 }catch(Exception e){
			 txtDadosRespostas.setText("ERRO FATAL:"+e.getMessage());
			 
		 } //fim try
		 
		 //count na tabela localidade
		try
	 	 { 
			 int qtd = Util_db_siap.retornaQtdRegistros(Util_db_siap.TB_LOCALIDADE , "", true);
			 txtDadosLocal.setText(Integer.toString( qtd )+"  "+Act_Main.traduz(R.string.lb_geral_registros) );
			
		 }catch(Exception e){
			 txtDadosLocal.setText("ERRO FATAL:"+e.getMessage());
		 } //fim try
		  
		 //count na tabela movimento
		try
	 	 { 
			 int qtd = Util_db_siap.retornaQtdRegistros(Util_db_siap.TB_MOVIMENTO, "", true);
			 txtDadosMovim.setText(Integer.toString( qtd )+"  "+Act_Main.traduz(R.string.lb_geral_registros) );

		 }catch(Exception e){
			 txtDadosMovim.setText("ERRO FATAL:"+e.getMessage());

		 } //fim try
		  
		  
		  // Runs after all five blocks, because their exceptions are caught and never leave the
		  // method before this point.
		  Util_db_siap.fechaDB();
}

	  	
 public void chamaGPS(){
	  // Started for a result under Util.ACTIVITY_GPS, the same request code that onActivityResult
	  // checks before it reads the coordinates.
	  Intent i = new Intent(this, Act_LocalizacaoGPS.class);
     startActivityForResult(i, Util.ACTIVITY_GPS);

 }
 
 public boolean onCreateOptionsMenu(Menu menu) {
  //faz aparecer o menu
  super.onCreateOptionsMenu(menu);
 
  // The single menu item, id 1, gets a label that Act_Main.traduz builds from these two string
  // resources.
  int[] lbbtn={R.string.lb_btn_enviar, R.string.lb_geral_email_suporte};
  
  menu.add(0, 1, 0, Act_Main.traduz(lbbtn)).setIcon(R.drawable.send_info);

  return true;
 }

 
/**
 * The menu holds only one item, so any selection runs the backup-and-email path, and its boolean
 * result is returned as the handled flag.
 */
public boolean onMenuItemSelected(int featureId, MenuItem item){

	 return backupdeDadosEnviaEmail();
	
}


/**
 * Copies the database file into the app's external files folder, attaches it through a
 * FileProvider URI when the copy can be read, and opens an email with user, serial and device
 * details; the email is sent even when nothing is attached.
 */
public boolean backupdeDadosEnviaEmail(){
	
	//pega informacoes do device no momento e envia em anexo.... para suporte::
	Obj_InfoSystem inf = new Obj_InfoSystem(Act_Main.getThis());

		String dadosSobreUsuario= "Usuário : "+Act_Main.conf_usuario ;
		dadosSobreUsuario += "Serial : "+Act_Main.identificador;
	// The body is the user and serial text followed by inf.toString(), the device snapshot taken
	// just above.
	String infoDados = dadosSobreUsuario + inf.toString();
 
	    File tmpFile = null;
	    // The backup stays in the app's own folder, out of other apps' reach.
	    File sd = getExternalFilesDir(null);
		//copia arquivo e informa sucesso, então anexa o arquivo
		try {
	        File data = Environment.getDataDirectory();
	        //file paths of the database is to be exported
	        if (sd.canWrite()) {
	        	
	            File currentDB = new File(data,arquivoDadosPathCompleto);
	            tmpFile = new File(sd, arquivoBackupDB);
	            if (currentDB.exists()) {
	            	FileInputStream fis = new FileInputStream(currentDB);
	            	FileOutputStream fos = new FileOutputStream(tmpFile);

		            FileChannel src = fis.getChannel();
		            FileChannel dst = fos.getChannel();
		            // Copies the whole source from position 0, and the output stream replaces any
		            // earlier backup file of the same name.
		            dst.transferFrom(src, 0, src.size());
		            src.close();
		            dst.close();
		        }
	        }
	    } catch (Exception e) {
	    	tmpFile = null; // no copy made: no older backup is attached
	    }
		
	 Uri u=null;
	//verifica se arq destino
	 if(tmpFile != null && tmpFile.exists() && tmpFile.canRead()){
		  // The authority string has to match the FileProvider declared for the app, or
		  // getUriForFile throws and nothing is attached.
		  u = FileProvider.getUriForFile(this, "com.valtatec.siapdroid.fileProvider", tmpFile);
		 
				Util.exibeDlgInfo(Act_Main.traduz(R.string.lb_info_dados_backup1)+Html.fromHtml("<br><br>")
						+Act_Main.traduz(R.string.lb_info_dados_backup2, new String[]{arquivoBackupDB, sd.getAbsolutePath()}), true, this);
				  
	 }else{
		  Toast.makeText(this, "Error trying to attach file", Toast.LENGTH_SHORT).show();
	   }//fim if
	 
	 // u stays null when the copy failed, and Util.enviaEmail then receives no attachment; its
	 // return value becomes the result of the menu handler.
	 return Util.enviaEmail("support@vendor.example", "Siap : Data - Device: "+ Act_Main.getIdentificador(), infoDados, u, this);

	 
}//fim método



/**
 * Reverses the backup: the file in the external files folder is copied over the database path, and
 * the method returns false on a missing backup or on any exception, and true after a finished
 * copy.
 */
public boolean restoreDados(){
	
	//copia o backup do cartão SD para o arquivo de dados
	try {
        File sd = getExternalFilesDir(null);
        File data = Environment.getDataDirectory();
        
        if (sd.canWrite()) {
        	
            File currentDB = new File(sd, arquivoBackupDB);
            // Returns before any output stream is opened, so a missing backup leaves the current
            // database untouched.
            if(!currentDB.exists()){
            	  Toast.makeText(this, Act_Main.traduz(R.string.lb_info_dados_backup_nao_encontrado, new String[]{arquivoBackupDB, sd.getAbsolutePath()}), Toast.LENGTH_SHORT).show();
            	return false;
            }
            
            File backupDB = new File(data,arquivoDadosPathCompleto);
            if (currentDB.exists()) {
            	FileInputStream fis = new FileInputStream(currentDB);
            	// Opening this stream truncates the database file at once, so from here on a
            	// failure can leave it empty or partly written.
            	FileOutputStream fos = new FileOutputStream(backupDB);

	            FileChannel src = fis.getChannel();
	            FileChannel dst = fos.getChannel();
	            if(src!=null){
	            	  // This dialog shows the backup size before the copy begins; the finishing
	            	  // dialog further down appears after it.
	            	  Util.exibeDlgInfo(
	            			  Act_Main.traduz(R.string.lb_info_dados_backup_tamanho, new String[]{ Float.toString(src.size())}), true, Act_Info.this);
	            
	            }//fim if
	            dst.transferFrom(src, 0, src.size());
	            src.close();
	            dst.close();
	        }
        }
    } catch (Exception e) {

        Toast.makeText(this, "Erro trying to restore data !", Toast.LENGTH_SHORT).show();
    	return false;
    }
	
	// RESULT_OK tells the calling screen that the data was replaced, unlike the close buttons,
	// which return RESULT_CANCELED.
	setResult(RESULT_OK); //ao retornar...
	
	final Obj_Dialogo mydlg =
	Util.exibeDlgInfo(Act_Main.traduz(R.string.lb_info_dados_restauracao_finalizada), true, Act_Info.this);
	if(mydlg.getBtnOK()!=null){
		// The OK button of the finishing dialog also refreshes the data tab before closing it;
		// this is skipped if the dialog has no OK button.
		mydlg.getBtnOK().setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				preencheTextosAbaDados();
				mydlg.dismiss();
					
				}//fim onClick
			});
		}//fim if
	
	return true;
}//fim metodo


/**
 * Builds a three-part warning naming the backup file and its folder, then shows a yes/no dialog;
 * only yes runs restoreDados, and both answers close the dialog.
 */
public void verificaseVaiRestaurarDados(){

	File sd = getExternalFilesDir(null);
	String msg=Act_Main.traduz(R.string.lb_info_dados_restauracao_aviso_1)
			+Html.fromHtml("<br><br>")
	+Act_Main.traduz(R.string.lb_info_dados_restauracao_aviso_2, new String[]{arquivoBackupDB, sd.getAbsolutePath()})
	+Html.fromHtml("<br><br>");            
	msg+=Act_Main.traduz(R.string.lb_info_dados_restauracao_aviso_3);
	
// The dialog is tied to the instance from getThis, the same one whose restoreDados the yes button
// calls.
final Obj_Dialogo mydlg= Util.exibeDlgQuestiona(msg, Act_Info.getThis());

	if(mydlg.getBtnSim()!=null){
		mydlg.getBtnSim().setOnClickListener(new OnClickListener(){public void onClick(View arg0) {
			Act_Info.getThis().restoreDados();
			mydlg.dismiss();
			}//fim onClick
		}
		);
	}//fim if
	if(mydlg.getBtnNao()!=null){
		mydlg.getBtnNao().setOnClickListener(new OnClickListener(){public void onClick(View arg0) {
			mydlg.dismiss();
			}//fim onClick
		}
		);
	}//fim if
	
  }//fim metodo





 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// Only the GPS request is handled, and super is called only for it; any other request code
		// is ignored here.
		if(requestCode==Util.ACTIVITY_GPS){
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			// Both coordinates are read as doubles from the result extras, so this depends on
			// Act_LocalizacaoGPS putting LATITUDE and LONGITUDE in when it returns RESULT_OK.
			editbGPS_lat.setText(Double.toString(data.getExtras().getDouble(Act_LocalizacaoGPS.LATITUDE)));
			editbGPS_long.setText(Double.toString(data.getExtras().getDouble(Act_LocalizacaoGPS.LONGITUDE)));
			
		}//fim res OK
		}//fim controle requiscao
	}//onActivityResult
 

}//fim classe
