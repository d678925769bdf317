/*
 * Gathers a one-time snapshot of the device, telephony, build, Java runtime, network and Wi-Fi
 * state when an instance is built, and keeps each value in a private field with a getter and
 * setter. The constructor reads each source in its own try block, so one unreadable source only
 * logs an error and leaves that group at the defaults set just before it, while the other groups
 * are still filled. toString then turns the snapshot into one report line: app data from the
 * Obj_Manifest built in the constructor, followed by every declared field read through reflection.
 * The static getTelaDimensoes helper supplies the screen size the constructor stores, so
 * construction must finish before toString is called, or infoManifest would be null.
 */
package com.valtatec.siapdroid_obj_util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.valtatec.siapdroid.Act_Main;
import com.valtatec.siapdroid.R;

import java.util.Date;

public class Obj_InfoSystem {
	private String android_id = "";
	private String telefone_id = "";
	private String telefone_versao = "";
	/**
	 * Holds the label produced by getTipoFone from the telephony phone type: "GSM", "CDMA",
	 * "Desconhecido", or "" for any other type.
	 */
	private String telefone_tipo = "";
	/**
	 * Filled only when a TelephonyManager was obtained; the "" + concatenation turns a null
	 * operator name into the text "null".
	 */
	private String telefone_network_operadora = "";
	private String telefone_network_tipo = "";
	
	/**
	 * Taken from Build.VERSION.RELEASE, the user-visible release string of the platform.
	 */
	private String android_version = "";
	
	private String device_produto_nome = "";
//Identification number of this particular software build
	private String device_produto_ident = "";
//	specific device name
	private String device_equipamento = "";
//	end-user visible name for the end product 
	private String device_modelo = "";
//	A build ID string meant for displaying to the user
	private String device_modelo_display = "";
//	The brand (e.g., carrier, fabricante) the software is customized for
	private String device_marca = "";
//	name of user who performed build
	private String device_produto_user = "";
//	The manufacturer of the product/hardware 
	private String device_fabricante = "";
//	A string that uniquely identifies this build 
	private String device_fabricante_info = "";
	// The type of build
	private String device_fabricante_tipo = "";
	private String device_fabricante_host = "";
	
	/**
	 * Width and height in pixels of the activity's default display, read once in the constructor,
	 * so a later rotation or resize is not reflected here.
	 */
	private int device_tela_largura = 0;
	private int device_tela_altura = 0;

	//VARIAVEIS DE REDE E WIFI
	private  String rede_status = "";
	/**
	 * Text from NetworkInfo.toString with any extra info appended directly, with no separator; it
	 * stays "" when there is no active network.
	 */
	private  String rede_str = "";
	/**
	 * Type name reported by the active NetworkInfo; it keeps its "" default when no active network
	 * exists or the read fails.
	 */
	private  String rede_tipo = "";
	/**
	 * Boxed Boolean values; the constructor resets them to false before reading, so they are true
	 * only when the active network reports it.
	 */
	private  Boolean rede_disponivel = false;
	private  Boolean rede_conectado = false;
	/**
	 * Becomes "Connectado" or "Desconectado" from the Wi-Fi radio state, or stays "Desabilitado"
	 * when the WifiManager cannot be read.
	 */
	private  String rede_wifi_status = "";
	/**
	 * Holds WifiInfo.toString, or the default "erro" when the Wi-Fi read fails before this value
	 * is assigned.
	 */
	private  String rede_wifi_status_str = "";
	/**
	 * True when getWifiState is WIFI_STATE_ENABLED, so it reflects the radio being switched on
	 * rather than an association with an access point.
	 */
	private  Boolean rede_wifi_connectado = false;
	/**
	 * Dotted text made by Util.intToFourOctetos from the int address that WifiInfo reports.
	 */
	private  String rede_wifi_ip = "";
	private  String rede_wifi_SSID = "";
	/**
	 * Link speed as a decimal string, in the Mbps units that WifiInfo.getLinkSpeed uses, for
	 * example "72".
	 */
	private  String rede_wifi_velocidade = "";
	private  String rede_wifi_macAdress = "";
	/**
	 * Network id as a decimal string; WifiInfo reports -1 when no configured network is
	 * associated, which gives "-1".
	 */
	private  String rede_wifi_id = "";
	
	//PROPRIEDADES DO JAVA
	private  String java_home = "";
	/**
	 * These runtime values come from System.getProperty in the constructor; a key the runtime does
	 * not define gives null, and toString then leaves that field out of the report.
	 */
	private  String java_io_tmpdir = "";
	private  String java_library_path = "";
	private  String java_vendor = "";
	private  String java_vendor_url = "";	
	private  String java_specif_version = "";
	private  String java_specif_vendor = "";
	private  String java_specif_name = "";
	private  String java_vm_version = "";
	private  String java_vm_vendor = "";
	private  String java_vm_name = "";
	private  String java_vm_specif_version = "";
	private  String java_vm_specif_vendor= "";
	private  String java_vm_specif_name = "";
	private  String os_arch= "";
	private  String os_name= "";	
	private  String os_version= "";
	private  String user_dir= "";
	private  String user_home= "";
	private  String user_name= "";

// RECEPTOR DE INFORMACOES DO MANIFEST
	public Obj_Manifest infoManifest;
	
	/**
	 * Returns a new Date on each call, so it gives the current time, not the moment the snapshot
	 * was taken.
	 */
	public Date getDataSistema(){
		
		Date d = new Date();
		return d;
		
	}
	
	/**
	 * Delegates to Util.getDataHora, so the format of the date and time text is set there.
	 */
	public String getDataSistema_str(){
		
		return Util.getDataHora();
		
	}
	
	public String getRede_wifi_status() {
		return rede_wifi_status;
	}

	public void setRede_wifi_status(String rede_wifi_status) {
		this.rede_wifi_status = rede_wifi_status;
	}

	public String getRede_wifi_status_str() {
		return rede_wifi_status_str;
	}

	public void setRede_wifi_status_str(String rede_wifi_status_str) {
		this.rede_wifi_status_str = rede_wifi_status_str;
	}

	public Boolean getRede_wifi_connectado() {
		return rede_wifi_connectado;
	}

	public void setRede_wifi_connectado(Boolean rede_wifi_connectado) {
		this.rede_wifi_connectado = rede_wifi_connectado;
	}

	public String getRede_wifi_ip() {
		return rede_wifi_ip;
	}

	public void setRede_wifi_ip(String rede_wifi_ip) {
		this.rede_wifi_ip = rede_wifi_ip;
	}

	public String getRede_wifi_SSID() {
		return rede_wifi_SSID;
	}

	public void setRede_wifi_SSID(String rede_wifi_SSID) {
		this.rede_wifi_SSID = rede_wifi_SSID;
	}

	public String getRede_wifi_velocidade() {
		return rede_wifi_velocidade;
	}

	public void setRede_wifi_velocidade(String rede_wifi_velocidade) {
		this.rede_wifi_velocidade = rede_wifi_velocidade;
	}

	public String getRede_wifi_macAdress() {
		return rede_wifi_macAdress;
	}

	public void setRede_wifi_macAdress(String rede_wifi_MACadress) {
		this.rede_wifi_macAdress = rede_wifi_MACadress;
	}

	public String getRede_wifi_id() {
		return rede_wifi_id;
	}

	public void setRede_wifi_id(String rede_wifi_id) {
		this.rede_wifi_id = rede_wifi_id;
	}

	public String getJava_home() {
		return java_home;
	}

	public void setJava_home(String java_home) {
		this.java_home = java_home;
	}

	public String getJava_io_tmpdir() {
		return java_io_tmpdir;
	}

	public void setJava_io_tmpdir(String java_io_tmpdir) {
		this.java_io_tmpdir = java_io_tmpdir;
	}

	public String getJava_library_path() {
		return java_library_path;
	}

	public void setJava_library_path(String java_library_path) {
		this.java_library_path = java_library_path;
	}

	public String getJava_vendor() {
		return java_vendor;
	}

	public void setJava_vendor(String java_vendor) {
		this.java_vendor = java_vendor;
	}

	public String getJava_vendor_url() {
		return java_vendor_url;
	}

	public void setJava_vendor_url(String java_vendor_url) {
		this.java_vendor_url = java_vendor_url;
	}

	public String getJava_specif_version() {
		return java_specif_version;
	}

	public void setJava_specif_version(String java_specif_version) {
		this.java_specif_version = java_specif_version;
	}

	public String getJava_specif_vendor() {
		return java_specif_vendor;
	}

	public void setJava_specif_vendor(String java_specif_vendor) {
		this.java_specif_vendor = java_specif_vendor;
	}

	public String getJava_specif_name() {
		return java_specif_name;
	}

	public void setJava_specif_name(String java_specif_name) {
		this.java_specif_name = java_specif_name;
	}

	public String getJava_vm_version() {
		return java_vm_version;
	}

	public void setJava_vm_version(String java_vm_version) {
		this.java_vm_version = java_vm_version;
	}

	public String getJava_vm_vendor() {
		return java_vm_vendor;
	}

	public void setJava_vm_vendor(String java_vm_vendor) {
		this.java_vm_vendor = java_vm_vendor;
	}

	public String getJava_vm_name() {
		return java_vm_name;
	}

	public void setJava_vm_name(String java_vm_name) {
		this.java_vm_name = java_vm_name;
	}

	public String getJava_vm_specif_version() {
		return java_vm_specif_version;
	}

	public void setJava_vm_specif_version(String java_vm_specif_version) {
		this.java_vm_specif_version = java_vm_specif_version;
	}

	public String getJava_vm_specif_vendor() {
		return java_vm_specif_vendor;
	}

	public void setJava_vm_specif_vendor(String java_vm_specif_vendor) {
		this.java_vm_specif_vendor = java_vm_specif_vendor;
	}

	public String getJava_vm_specif_name() {
		return java_vm_specif_name;
	}

	public void setJava_vm_specif_name(String java_vm_specif_name) {
		this.java_vm_specif_name = java_vm_specif_name;
	}

	public String getOs_arch() {
		return os_arch;
	}

	public void setOs_arch(String os_arch) {
		this.os_arch = os_arch;
	}

	public String getOs_name() {
		return os_name;
	}

	public void setOs_name(String os_name) {
		this.os_name = os_name;
	}

	public String getOs_version() {
		return os_version;
	}
 
	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}

	public String getUser_dir() {
		return user_dir;
	}

	public void setUser_dir(String user_dir) {
		this.user_dir = user_dir;
	}

	public String getUser_home() {
		return user_home;
	}

	public void setUser_home(String user_home) {
		this.user_home = user_home;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getRede_status() {
		return rede_status;
	}

	public void setRede_status(String rede_status) {
		this.rede_status = rede_status;
	}

	public String getRede_str() {
		return rede_str;
	}

	public void setRede_str(String rede_str) {
		this.rede_str = rede_str;
	}

	public String getRede_tipo() {
		return rede_tipo;
	}

	public void setRede_tipo(String rede_tipo) {
		this.rede_tipo = rede_tipo;
	}

	/**
	 * Because these fields are boxed, setting null is allowed and makes toString skip the field
	 * instead of printing a value.
	 */
	public Boolean getRede_disponivel() {
		return rede_disponivel;
	}

	public void setRede_disponivel(Boolean rede_disponivel) {
		this.rede_disponivel = rede_disponivel;
	}

	public Boolean getRede_conectado() {
		return rede_conectado;
	}

	public void setRede_conectado(Boolean rede_conectado) {
		this.rede_conectado = rede_conectado;
	}

	public String getTelefone_id() {
		return telefone_id;
	}

	public void setTelefone_id(String telefone_id) {
		this.telefone_id = telefone_id;
	}

	public String getAndroid_id() {
		return android_id;
	}

	public void setAndroid_id(String android_id) {
		this.android_id = android_id;
	}

	public String getTelefone_versao() {
		return telefone_versao;
	}

	public void setTelefone_versao(String telefone_versao) {
		this.telefone_versao = telefone_versao;
	}

	public String getTelefone_tipo() {
		return telefone_tipo;
	}

	public void setTelefone_tipo(String telefone_tipo) {
		this.telefone_tipo = telefone_tipo;
	}

	public String getTelefone_network_operadora() {
		return telefone_network_operadora;
	}

	public void setTelefone_network_operadora(String telefone_network_operadora) {
		this.telefone_network_operadora = telefone_network_operadora;
	}

	public String getTelefone_network_tipo() {
		return telefone_network_tipo;
	}

	public void setTelefone_network_tipo(String telefone_network_tipo) {
		this.telefone_network_tipo = telefone_network_tipo;
	}

	public String getDevice_produto_nome() {
		return device_produto_nome;
	}

	public void setDevice_produto_nome(String device_produto_nome) {
		this.device_produto_nome = device_produto_nome;
	}

	public String getDevice_produto_ident() {
		return device_produto_ident;
	}

	public void setDevice_produto_ident(String device_produto_ident) {
		this.device_produto_ident = device_produto_ident;
	}

	public String getDevice_equipamento() {
		return device_equipamento;
	}

	public void setDevice_equipamento(String device_equipamento) {
		this.device_equipamento = device_equipamento;
	}

	public String getDevice_modelo() {
		return device_modelo;
	}

	public void setDevice_modelo(String device_modelo) {
		this.device_modelo = device_modelo;
	}

	public String getDevice_modelo_display() {
		return device_modelo_display;
	}

	public void setDevice_modelo_display(String device_modelo_display) {
		this.device_modelo_display = device_modelo_display;
	}

	public String getDevice_marca() {
		return device_marca;
	}

	public void setDevice_marca(String device_marca) {
		this.device_marca = device_marca;
	}

	public String getDevice_produto_user() {
		return device_produto_user;
	}

	public void setDevice_produto_user(String device_produto_user) {
		this.device_produto_user = device_produto_user;
	}

	public String getDevice_fabricante() {
		return device_fabricante;
	}

	public void setDevice_fabricante(String device_fabricante) {
		this.device_fabricante = device_fabricante;
	}

	public String getDevice_fabricante_info() {
		return device_fabricante_info;
	}

	public void setDevice_fabricante_info(String device_fabricante_info) {
		this.device_fabricante_info = device_fabricante_info;
	}

	public String getDevice_fabricante_tipo() {
		return device_fabricante_tipo;
	}

	public void setDevice_fabricante_tipo(String device_fabricante_tipo) {
		this.device_fabricante_tipo = device_fabricante_tipo;
	}

	public String getDevice_fabricante_host() {
		return device_fabricante_host;
	}

	public void setDevice_fabricante_host(String device_fabricante_host) {
		this.device_fabricante_host = device_fabricante_host;
	}

	public int getDevice_tela_largura() {
		return device_tela_largura;
	}

	public void setDevice_tela_largura(int device_tela_largura) {
		this.device_tela_largura = device_tela_largura;
	}

	public int getDevice_tela_altura() {
		return device_tela_altura;
	}

	public void setDevice_tela_altura(int device_tela_altura) {
		this.device_tela_altura = device_tela_altura;
	}

	// CONSTRUTOR
	public Obj_InfoSystem(Activity oAtividade) {
		// Built from Act_Main.getThis() rather than oAtividade, so it relies on that static
		// reference being available before this constructor runs.
		infoManifest = new Obj_Manifest(Act_Main.getThis());

		// Read outside any try block, so a failure here propagates to the caller and no other
		// values are gathered.
		DisplayMetrics metrics = getTelaDimensoes(oAtividade);
		
		this.device_tela_largura = metrics.widthPixels;
		this.device_tela_altura = metrics.heightPixels;
		

		//INFORMACOES DO TELEFONE E REDE
		TelephonyManager telefoneManager = null;

		try {
			
			// If getSystemService throws, the catch only logs it, and android_id, telefone_tipo
			// and the operator name keep their "" defaults.
			telefoneManager = (TelephonyManager) oAtividade.getSystemService(Context.TELEPHONY_SERVICE);
			
			 // When the telephony service is absent, the null check skips the block, so even
			 // android_id stays "", although that value does not come from the TelephonyManager.
			 if (telefoneManager != null) {
				// The "" + concatenation converts a null result from Settings.Secure into the
				// four-character text "null".
				this.android_id = ""+Settings.Secure.getString(oAtividade.
						getContentResolver(), Settings.Secure.ANDROID_ID); 

				 this.telefone_tipo = this.getTipoFone(telefoneManager.getPhoneType());
				 this.telefone_network_operadora = "" + telefoneManager.getNetworkOperatorName();
			 }	
			
		} catch (Exception e) {
			Util.exibeLogErro("Lendo Telefone Manager..." +e.getMessage().toString());
		}
		
		// Each Build constant is copied in turn; an exception part-way leaves the earlier fields
		// set and the later ones at "".
		try {

			device_produto_nome = android.os.Build.PRODUCT;
			device_produto_ident = android.os.Build.ID;
			device_equipamento = android.os.Build.DEVICE;
			device_modelo = android.os.Build.MODEL;
			device_modelo_display = android.os.Build.DISPLAY;
			device_marca = android.os.Build.BRAND;
			device_produto_user = android.os.Build.USER;			
			device_fabricante_info = android.os.Build.FINGERPRINT;
			device_fabricante_tipo = android.os.Build.TYPE;
			device_fabricante_host = android.os.Build.HOST;
			
			android_version = android.os.Build.VERSION.RELEASE;
			
			// Nested so that a failure while reading MANUFACTURER is logged on its own and does
			// not discard the Build values already copied.
			try {
				//Lendo o campo MANUFACTURER por meio de reflection
				if (new Build().getClass().getDeclaredField("MANUFACTURER")!=null) {
					// MANUFACTURER is a static field, so Field.get ignores the Build instance it
					// is given and returns the class value, which toString converts to text.
					device_fabricante = new Build().getClass().getDeclaredField("MANUFACTURER").get(new Build()).toString();			
				}
			} catch (Exception e) {
				Util.exibeLogErro("Erro Lendo Manufacturer "+e.toString());
			}

		} catch (Exception e) {
			Util.exibeLogErro("Lendo Build..." +e.toString());
		}

		//PROPRIEADES DO JAVA
		try {
			
			// Each setter stores the raw property value, which may be null for a key the runtime
			// does not define.
			this.setJava_home(System.getProperty("java.home"));
			this.setJava_io_tmpdir(System.getProperty("java.io.tmpdir"));
			this.setJava_library_path(System.getProperty("java.library.path"));
			this.setJava_vendor(System.getProperty("java.vendor"));
			this.setJava_vendor_url(System.getProperty("java.vendor.url"));	
			this.setJava_specif_version(System.getProperty("java.specification.version"));
			this.setJava_specif_vendor(System.getProperty("java.specification.vendor"));
			this.setJava_specif_name(System.getProperty("java.specification.name"));
			this.setJava_vm_version(System.getProperty("java.vm.version"));
			this.setJava_vm_vendor(System.getProperty("java.vm.vendor"));
			this.setJava_vm_name(System.getProperty("java.vm.name"));
			this.setJava_vm_specif_version(System.getProperty("java.vm.specification.version"));
			this.setJava_vm_specif_vendor(System.getProperty("java.vm.specification.vendor"));
			this.setJava_vm_specif_name(System.getProperty("java.vm.specification.name"));
			this.setOs_arch(System.getProperty("os.arch"));
			this.setOs_name(System.getProperty("os.name"));
			this.setOs_version(System.getProperty("os.version"));
			this.setUser_dir(System.getProperty("user.dir"));
			this.setUser_home(System.getProperty("user.home"));
			this.setUser_name(System.getProperty("user.name"));			
			
		} catch (Exception e) {
			Util.exibeLogErro("Lendo System.getProperty Manager..." +e.getMessage().toString());
		}
		
		//INFORMACOES DE REDE
		this.rede_status = "Desabilitado";
		// These defaults are what remain when the ConnectivityManager cannot be obtained, when it
		// throws, or when no network is active.
		this.rede_str = "";
		this.rede_conectado = false;
		this.rede_disponivel = false;
		
		ConnectivityManager conectividadeManager = null;
		NetworkInfo infoNetwork = null;

		try {
			conectividadeManager = (ConnectivityManager) oAtividade.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when there is no default network, and that case is
			// handled by the null check below rather than by the catch.
			infoNetwork = conectividadeManager.getActiveNetworkInfo();
			
			if(infoNetwork!=null){
				this.rede_disponivel = infoNetwork.isAvailable();
			 	this.rede_conectado = infoNetwork.isConnected();
			 	this.rede_tipo = infoNetwork.getTypeName();
			 	this.rede_str = infoNetwork.toString();
				
			 	// The extra info is concatenated directly after the toString text, so the two
			 	// parts run together in rede_str.
			 	if(infoNetwork.getExtraInfo()!=null){
			 		this.rede_str += infoNetwork.getExtraInfo().toString();
			 	}
			}
		
		} catch (Exception e) {
			Util.exibeLogErro("Lendo Conectivity Manager..." +e.getMessage().toString());
		}

		//INFORMACOES WIFI
		this.rede_wifi_status = "Desabilitado";
		this.rede_wifi_status_str = "erro";
		this.rede_wifi_connectado = false;
		this.rede_wifi_ip = "";		
		this.rede_wifi_SSID = "";
		this.rede_wifi_id = "";
		this.rede_wifi_macAdress = "";
		this.rede_wifi_velocidade = "";
		
		WifiManager wifiManager = null;
		try {
			
			wifiManager = (WifiManager) oAtividade.getApplicationContext().
					getSystemService(Context.WIFI_SERVICE);
			
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();			

			// The connection flag and the status text are assigned before wifiInfo is used, so
			// they survive a failure in the WifiInfo reads that follow.
			this.rede_wifi_connectado = (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
			if(this.rede_wifi_connectado){
				this.rede_wifi_status = "Connectado";
			}else{
				this.rede_wifi_status = "Desconectado";				
			}
			
			this.rede_wifi_status_str = wifiInfo.toString();
			this.rede_wifi_ip = Util.intToFourOctetos(wifiInfo.getIpAddress(),true);
			// getSSID returns the network name as WifiInfo provides it, which on many platform
			// versions is wrapped in double quotes.
			this.rede_wifi_SSID = wifiInfo.getSSID();
			this.rede_wifi_id = Integer.toString(wifiInfo.getNetworkId()); 			
			this.rede_wifi_velocidade = Integer.toString(wifiInfo.getLinkSpeed());
			
			
		} catch (Exception e) {
			Util.exibeLogErro("Lendo Wifi Manager..." +e.getMessage().toString());
		}
		
		
	}

	/**
	 * Builds one flat report string: manifest data first, then a "name=value; " pair for each
	 * non-null declared field, including infoManifest itself, whose text comes from
	 * Obj_Manifest.toString.
	 */
	@Override
	public String toString(){
				
		//INFORMACOES DAS VERSOES DO APP (MANIFEST DO BUILD)
		String cRetorno = "<<<Manifest Information>>>: "+"App Version: " +this.infoManifest.getVersao_Nome()+
				"  (market release "+this.infoManifest.getVersao_Codigo()+"; ";
		
		// The short description comes from the string resource app_descricao_curta, translated
		// through Act_Main.traduz for the current language.
		cRetorno += "App Name: " +this.infoManifest.getApp_Nome()+
				" - "+Act_Main.traduz(R.string.app_descricao_curta)+"; ";
		
		//TRADUZIR ARQUIVO strings-values-XX QUANDO ADICIONAR UMA NOVA LINGUA
		cRetorno += "App Description: " +this.infoManifest.getApp_Descricao()+"; ";
		
		cRetorno += "<<<Informações do Gerais>>>: ";
		
		
		//CARREGANDO DADOS DA CLASSE DE INFORMACOES GERAIS

		for(int i=0;i < this.getClass().getDeclaredFields().length;i++){

			// getDeclaredFields is called again on each pass and returns the fields in no
			// guaranteed order, so the order of pairs in the report can differ from the
			// declaration order; private fields are readable because the code runs inside the same
			// class.
			try {
				
				//Retira o nome da classe que vem como prefixo no nome das propriedades da classe.
				String cNome = this.getClass().getDeclaredFields()[i].getName().
						replaceFirst(this.getClass().getName(), "");
				
				// Campos nulos nao entram na string
				if (this.getClass().getDeclaredFields()[i].get(this) != null) {
					// Appends, for example, "device_tela_largura=1080; " for an int field, or
					// "rede_conectado=false; " for a boxed Boolean; fields holding null were
					// filtered out by the check above.
					cRetorno += cNome
							+ "=" + this.getClass().getDeclaredFields()[i].get(this).toString() + "; ";
				}
				
			} catch (SecurityException e1) {
				// A failure on one field is printed and the loop moves on, so one unreadable field
				// does not stop the rest of the report.
				e1.printStackTrace();
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}

		}

		return cRetorno;

	}


	/**
	 * Static, so it can be called without an instance; it fills a new DisplayMetrics from the
	 * activity's window manager and default display, which requires the activity to have a window
	 * manager.
	 */
	public static DisplayMetrics getTelaDimensoes(Activity atividade) {
		
		DisplayMetrics metrics = new DisplayMetrics();
		
		atividade.getWindowManager().getDefaultDisplay().getMetrics(metrics); 
			
		return metrics;
		
	}

	public String getAndroid_version() {
		return android_version;
	}

	public void setAndroid_version(String android_version) {
		this.android_version = android_version;
	}

	private Activity getBaseContext() {
		return null;
	}
	
	/**
	 * Any other phone type returns "".
	 */
	private String getTipoFone(int tipo){
		
		String cMsg = "";
		
		// Maps the int from TelephonyManager.getPhoneType; for example, PHONE_TYPE_GSM (1) gives
		// "GSM", while PHONE_TYPE_SIP (3) has no case and falls to default.
		switch (tipo) {
		case TelephonyManager.PHONE_TYPE_NONE:
			cMsg = "Desconhecido";	
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			cMsg = "GSM";	
			break;			
		case TelephonyManager.PHONE_TYPE_CDMA:
			cMsg = "CDMA";	
			break;

		default:
			break;

		}
		
		return cMsg;
		
	}

	/**
	 * Any other network type returns "".
	 */
	private String getTipoNetwork(int tipo){
		
		String cMsg = "";
		
		switch (tipo) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			cMsg = "Desconhecido";	
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			cMsg = "GPRS";	
			break;			
		case TelephonyManager.NETWORK_TYPE_EDGE:
			cMsg = "EDGE";	
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			cMsg = "UMTS";	
			break;					
		case TelephonyManager.NETWORK_TYPE_CDMA:
			cMsg = "CDMA";	
			break;					
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			cMsg = "EVDO_0";	
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			cMsg = "EVDO_A";	
			break;					
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			cMsg = "1XRTT";	
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			cMsg = "HSDPA";	
			break;					
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			cMsg = "HSDUA";	
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			cMsg = "HSPA";	
			break;					
		default:
			cMsg = "";	
			break;

		}		
		
		return cMsg;
		
	}
	
}
