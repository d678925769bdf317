/*
 * Static helpers shared across screens: date strings relative to now, int-to-IP conversions,
 * toasts, logs, Obj_Dialogo builders, a progress dialog, intents for browser, phone, maps and
 * e-mail, Java serialization, SQL quote doubling and a time-difference formatter. Static fields
 * hold shared state: the current activity, which setActivityAtual must set before exibeMsg or
 * exibeMsgRetorno run; the toast switch; a Handler; and the last progress dialog.
 * exibeDlgProgresso must run before the two progress updaters, which post their work to the
 * Handler and do nothing while no dialog exists.
 */
package com.valtatec.siapdroid_obj_util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valtatec.siapdroid.Act_Main;
import com.valtatec.siapdroid.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public class Util {

	public static final int ACTIVITY_GPS = 0;
	public static final int ACTIVITY_GERENCIAR_PESQUISA = 1;
	public static final int ACTIVITY_GERENCIAR_QUESTIONARIOS = 2;
	public static final int ACTIVITY_CONFIGURACAO = 3;
	public static final int ACTIVITY_DIALOGO_PERG_DATA = 4;
	public static final int ACTIVITY_BARCODE = 5;
	public static final int ACTIVITY_BARCODE_INPUT_BOX = 6;
	public static final int ACTIVITY_IMAGEM = 7;
	public static final int ACTIVITY_VIDEO = 8;
	public static final int ACTIVITY_DIALOGO_RESP_DATA = 9;
	public static final int ACTIVITY_TELA_INFO = 10;

	/**
	 * Current activity; null until setActivityAtual is called, and used as the context for toasts
	 * and for exibeMsgRetorno's error dialog.
	 */
	static Activity myact;
	/**
	 * When false, exibeMsg returns without showing anything; changed through
	 * setAtivaDesativaToasts.
	 */
	static boolean toastEnable = true;
	/**
	 * Created when Util is first initialized, so it is bound to that thread's Looper; the progress
	 * updaters post their Runnables here, which lets worker threads call them.
	 */
	public static Handler handler = new Handler();
	/**
	 * Last dialog built by exibeDlgProgresso, shown or not; the updaters skip their work while it
	 * is null.
	 */
	public static ProgressDialog mydlgProg = null;

	public static String getData(String formato, int diaOffSet) {
		long data = System.currentTimeMillis();

		// The 24L makes the product long: 30 days is 2,592,000,000 ms, beyond the int maximum.
		// Positive offsets go back in time, negative ones forward, each day a flat 24 hours.
		Date dataAtual = new Date(data - diaOffSet * 24L * 60 * 60 * 1000);

		return Util.formataData(dataAtual, formato);
	}

	public static String getData() {
		return Util.getData("dd/MM/yyyy", 0);
	}

	public static String getDataHora() {
		// kk counts hours 1 to 24, so five past midnight prints as 24:05:00, unlike the HH used by
		// the MySQL variants.
		return Util.getData("dd/MM/yyyy kk:mm:ss", 0);
	}

	public static String getDataMySQL(int diaOffSet) {
		return Util.getData("yyyy-MM-dd", diaOffSet);
	}

	public static String getDataHoraMySQL(int diaOffSet) {
		return Util.getData("yyyy-MM-dd HH:mm:ss", diaOffSet);
	}

	public static String getDataHoraZeroMySQL(int diaOffSet) {
		return Util.getData("yyyy-MM-dd", diaOffSet) + " 00:00:00";
	}

	public static String formataData(Date dataAtual, String formato) {

		// A new formatter per call, since SimpleDateFormat is not thread-safe; it uses the default
		// locale and time zone.
		SimpleDateFormat formatador = new SimpleDateFormat(formato);
		return formatador.format(dataAtual);

	}

	public static String formataDataBrasil(Date dataAtual) {
		return formataData(dataAtual, "dd/MM/yyyy");
	}

	public static String formataDataIngles(Date dataAtual) {
		return formataData(dataAtual, "yyyy/MM/dd");
	}

	public static String formataDataTraduzida(Date dataAtual) {
		// Requires Act_Main.userLocale to be set; Portuguese gives day/month/year, any other
		// language year/month/day.
		if (Act_Main.userLocale.getLanguage().equals("pt")) {
			return formataDataBrasil(dataAtual);
		}
		return formataDataIngles(dataAtual);
	}

	/**
	 * Convert an integer to four bytes in network or normal order
	 * 
	 * @param value
	 * @param networkorder
	 * @return array de 4 bytes convertidos (use o o oposto da ordem recebida para pegar o IP)
	 */
	public static byte[] intToFourBytes(int value, boolean networkorder) {
		byte b1, b2, b3, b4;

		// b4 is the lowest byte, b1 the highest. Example: 0x0A000001 gives {10,0,0,1} with
		// networkorder and {1,0,0,10} without; a byte above 127, such as 0xC0, is stored as -64.
		b4 = (byte) ((value) & 0xff);
		b3 = (byte) ((value >> 8) & 0xff);
		b2 = (byte) ((value >> 16) & 0xff);
		b1 = (byte) ((value >> 24) & 0xff);

		if (networkorder) {
			return new byte[] { b1, b2, b3, b4 };
		} else {
			return new byte[] { b4, b3, b2, b1 };
		}

	}

	/**
	 * Convert an integer to four bytes in network or normal order
	 * 
	 * @param value
	 * @param networkorder
	 * @return array de inteiros com 4 posicoes convertidos (use o o oposto da ordem recebida para pegar o IP)
	 */
	public static int[] intToFourInt(int value, boolean networkorder) {
		int b1, b2, b3, b4;

		b4 = ((value) & 0xff);
		b3 = ((value >> 8) & 0xff);
		b2 = ((value >> 16) & 0xff);
		b1 = ((value >> 24) & 0xff);

		if (networkorder) {
			return new int[] { b1, b2, b3, b4 };
		} else {
			return new int[] { b4, b3, b2, b1 };
		}

	}

	public static String intToFourOctetos(int ip, boolean networkorder) {
		int[] b = intToFourInt(ip, networkorder);

		return Integer.toString(b[3]) + "." + Integer.toString(b[2]) + "." + Integer.toString(b[1]) + "." + Integer.toString(b[0]);

	}

	public static void exibeMsg(String Mensagem, int Tempo) {
		if(!toastEnable) return;
		
		if(Tempo==0) Tempo= Toast.LENGTH_LONG;
		
		Toast toast = Toast.makeText(Util.getActivityAtual(), Mensagem, Tempo);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Tempo);
		toast.show();

	}

	public static void exibeLogInfo(String mens) {
		Log.i(Act_Main.traduz(R.string.app_nome), mens);

	}

	public static void exibeLogErro(String mens) {
		Log.e(Act_Main.traduz(R.string.app_nome), mens);

	}

	public static Obj_Dialogo exibeDlgInfo(String Mensagem, boolean cancel, Context ctx)
	{
		return exibeDlgInfo(Act_Main.traduz(R.string.lb_dlg_atencao), Mensagem, cancel, ctx);
	}
	
	public static Obj_Dialogo exibeDlgInfo(String Titulo, String Conteudo, boolean cancel, final Context ctx)
	{
	
		// The dialog is returned as built; the only listener added here is on the OK button, when
		// one exists, and it just dismisses the dialog.
		final Obj_Dialogo mydlg = new Obj_Dialogo(Titulo, Conteudo, "",
				Obj_Dialogo.DIALOGO_INFO, cancel, false, false, null, null, 0, ctx);
		
		if(mydlg.getBtnOK()!=null)
			mydlg.getBtnOK().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mydlg.dismiss();

			}
		});
		
		return mydlg;
	
		
	}
	
	

	public static void exibeDlgErro(String Mensagem, Context ctx) {
		// Always cancelable; nothing is returned, so callers cannot attach further listeners, and
		// the OK button only dismisses.
		final Obj_Dialogo mydlg = new Obj_Dialogo(Act_Main.traduz(R.string.lb_dlg_atencao), Mensagem, "",
				Obj_Dialogo.DIALOGO_ERRO, true, false, false, null, null, 0, ctx);

		if(mydlg.getBtnOK()!=null)
			mydlg.getBtnOK().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mydlg.dismiss();

			}
		});
		

	}

	public static  Obj_Dialogo exibeDlgQuestiona(String Mensagem, Context ctx) {
		final Obj_Dialogo mydlg = new Obj_Dialogo(Act_Main.traduz(R.string.lb_dlg_atencao), Mensagem, "",
				Obj_Dialogo.DIALOGO_SIM_NAO, true, false, false, null, null, 0, ctx);
		

		// Only the No button is wired here, to dismiss; no listener is set for the other button,
		// so the returned dialog is where a caller adds its reaction.
		if(mydlg.getBtnNao()!=null)
			mydlg.getBtnNao().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mydlg.dismiss();

			}
		});
		return mydlg;

	}

	

	public static  Obj_Dialogo exibeDlgImagem(String diretorioBmp,
			Drawable imagemBitmap, Context ctx) {

		// The directory string becomes the title; unlike the other builders here, this one sets
		// the image and shows the dialog before returning it.
		Obj_Dialogo dlg = new Obj_Dialogo(diretorioBmp,
				"", "", Obj_Dialogo.DIALOGO_IMAGEM, false, true, false, null, null, 0, ctx);
		
		dlg.setImgFundo(imagemBitmap);
		dlg.show();
		
		return dlg;
	}

	public static Obj_Dialogo exibeDlgOpcoes_Check(String titulo, String texto,
			String[] opcoes, String[] ids, boolean fecharClick,
			boolean fecharSair, String palavraHint,  Context ctx) {
		int tipoDlg;
		if (fecharSair) {
			tipoDlg = Obj_Dialogo.DIALOGO_CHECK_OK;
		} else {
			tipoDlg = Obj_Dialogo.DIALOGO_CHECK;
		}

		final Obj_Dialogo mydlg = new Obj_Dialogo(titulo, texto, palavraHint, tipoDlg,
				true, fecharClick, false, opcoes, ids, 0,  ctx);
		
		return mydlg;

	}

	public static Obj_Dialogo exibeDlgOpcoes_Combo(String titulo, String texto,
			String[] opcoes, String[] ids, boolean fecharClick,
			boolean mostrarHint , String palavraHint,Context ctx) {
		int tipoDlg;
		if (mostrarHint) {
			tipoDlg = Obj_Dialogo.DIALOGO_COMBO_OK;
		} else {
			tipoDlg = Obj_Dialogo.DIALOGO_COMBO;
		}

		Obj_Dialogo mydlg = new Obj_Dialogo(titulo, texto, palavraHint, tipoDlg,
				true, fecharClick, false, opcoes, ids, 0,ctx);
		
		return mydlg;
	}
	
	
	

	public static void exibeDlgProgresso(String Titulo, String Mensagem, boolean progDeterminado, Integer valeurMaxProg, Context ctx) {

		// This local shadows the static field; the assignment at the end is what exposes the
		// dialog to the updaters. Not cancelable, so the back key does not close it.
		ProgressDialog mydlgProg = new ProgressDialog(ctx);
		mydlgProg.setTitle(Titulo);
		mydlgProg.setMessage(Mensagem);
		mydlgProg.setCancelable(false);
		// A maximum selects a horizontal bar with both progress levels at 0; null selects an
		// indeterminate spinner.
		if (valeurMaxProg != null) {
			mydlgProg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mydlgProg.setMax(valeurMaxProg);
			mydlgProg.setProgress(0);
			mydlgProg.setSecondaryProgress(0);

		} else {
			mydlgProg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}

		// Shown only when progDeterminado is true, but stored either way, so updates also reach a
		// hidden dialog.
		if (progDeterminado)
			mydlgProg.show();
		Util.mydlgProg = mydlgProg;
	}

	public static void atualizaDlgProg_Texto(final String Mensagem, final Integer valeurMaxProg) {
		Util.handler.post(new Runnable() {
			@Override
			public void run() {
				if (Util.mydlgProg == null)
					return;

				// A new maximum also restarts both bars at 0; null keeps the current max and
				// progress and changes only the text.
				if (valeurMaxProg != null) {
					Util.mydlgProg.setMax(valeurMaxProg);
					Util.mydlgProg.setProgress(0);
					Util.mydlgProg.setSecondaryProgress(0);
				}
				Util.mydlgProg.setMessage(Mensagem);

			}
		});

	}

	public static void atualizaDlgProgresso(final Integer valeurProg, final Integer valeurProg2) {
		Util.handler.post(new Runnable() {
			@Override
			public void run() {
				if (Util.mydlgProg == null)
					return;

				if (valeurProg != null) {
					// Values are increments: calls with 5 then 5 put the bar at 10; 0 resets it to
					// 0 first, then adds nothing. Null leaves that bar unchanged.
					if(valeurProg==0) Util.mydlgProg.setProgress(0);
					Util.mydlgProg.incrementProgressBy(valeurProg);
				}
				if (valeurProg2 != null) {
					if(valeurProg2==0) Util.mydlgProg.setSecondaryProgress(0);
					Util.mydlgProg.incrementSecondaryProgressBy(valeurProg2);
				}

			}
		});

	}

	public static void exibeMsgRetorno(Obj_Retorno oRetorno) {
		// Code "0" means success; a null result is ignored, and any other code shows its message
		// in an error dialog on the current activity.
		if (oRetorno != null && !oRetorno.getCodigo().equalsIgnoreCase("0"))
			Util.exibeDlgErro(oRetorno.getMsg(), Util.myact);
	}

	public static Activity getActivityAtual() {
		return myact;
	}

	/**
	 * 
	 * @param myact
	 *            seta a atividade foco atual, usada nos popups
	 */

	public static void setActivityAtual(Activity myact) {
		Util.myact = myact;
	}

	public static String randomString(int tamanho) {
		Random rand = new Random();
		StringBuilder sb = new StringBuilder(tamanho);

		for (int i = 0; i < tamanho; i++) {
			// Each character comes from the 36 digits and uppercase letters, with a new Random per
			// call; length 0 gives an empty string and a negative length throws when the
			// StringBuilder is created.
			sb.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(rand.nextInt("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".length())));
		}

		return sb.toString();
	}

	public static void setAtivaDesativaToasts(boolean exibirToasts)
	{
		toastEnable = exibirToasts;
	}
	
	public static TextView criaLabel(String Text, int id, Context ctx, int fontPixel, int alignement) {

		TextView lb = new TextView(ctx);
		// setTextSize with one argument reads fontPixel as scaled pixels (sp), not raw pixels; the
		// label gets a white background, black text and 2 px padding on each side.
		lb.setId(id);
		lb.setGravity(alignement);
		lb.setText(Text);
		lb.setTextSize(fontPixel);
		lb.setPadding(2, 2, 2, 2);
		lb.setBackgroundResource(R.color.branco);
		lb.setTextColor(Act_Main.getRecursoCor(R.color.preto));
		return lb;

	}

	public static void abreBrowser(String URL, Activity act) {
		Uri uri_geo = Uri.parse(URL);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri_geo);

		act.startActivity(intent);
	}

	public static void abreChamadaTelefonica(String telefone, Activity act, boolean chama) {
		Uri str_uri = Uri.parse("tel:+(55)" + telefone);

		try {
			Intent intent;
			// ACTION_CALL places the call at once and needs the CALL_PHONE permission; ACTION_DIAL
			// only opens the dialer with the number filled in. Any failure becomes a short toast.
			if (chama) {
				intent = new Intent(Intent.ACTION_CALL);
				intent.setData(str_uri);
			} else {
				intent = new Intent(Intent.ACTION_DIAL, str_uri);
			}
			act.startActivity(intent);

		} catch (Exception ex) {
			Util.exibeMsg("Não foi possivel realzar a chamada telefônica, msg: " + ex.getMessage().toString(), Toast.LENGTH_SHORT);
		}

	}

	public static String removeSpaces(String s) {
		// The regex removes every run of whitespace, tabs and line breaks included: "a b c"
		// becomes "abc".
		return s.replaceAll("\\s+", "");
	}

	public static void abreMaps(String locationName, Activity act) {

		try {
			Uri uri_geo = Uri.parse("geo:" + locationName);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri_geo);

			act.startActivity(intent);

		} catch (Exception ex) {
			Util.exibeMsg("Não foi possivel realzar a chamada telefônica, msg: " + ex.getMessage().toString(), Toast.LENGTH_SHORT);
		}
	}

	public static byte[] serializeObject(Object o) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// The object and everything it references must be Serializable; otherwise writeObject
			// throws NotSerializableException, an IOException, and null is returned.
			ObjectOutput out = new ObjectOutputStream(bos);
			out.writeObject(o);
			// Closing before toByteArray flushes the object stream's buffered data into bos;
			// reading earlier could miss bytes.
			out.close();
			// Get the bytes of the serialized object
			byte[] buf = bos.toByteArray();
			return buf;

		} catch (IOException ioe) {
			Log.e("serializeObject", "error", ioe);
			return null;
		}
	}

	public static Object deserializeObject(byte[] b){
		Object o;
		try {
			// The caller gets a plain Object and must cast it; null means the class was missing or
			// the bytes were unreadable.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
			o = in.readObject();
			in.close();
			
		} catch (ClassNotFoundException cnfe) {
			Log.e("deserializeObject", "class not found error", cnfe);
			return null;
		} catch (IOException ioe) {
			Log.e("deserializeObject", "io error", ioe);
			return null;
		}

		return o;
	}

	public static File retornaDiretorioTemporario(Context ctx) {

		File path = new File(ctx.getExternalFilesDir(null).getAbsolutePath());

		Log.e("LOG_FCA", "path.toString(): " + path.toString());
		
		return path;

	}
	
	public static String quoteApostrofo (String str_Quote)
	{
		//Prepara string contra sql injection
		if(str_Quote==null || str_Quote.length()==0) return str_Quote;
		if(str_Quote.indexOf("'")==-1) return str_Quote;
		
		// Each apostrophe is doubled, SQL's escape inside quoted literals: it's becomes it''s.
		// Null, empty and quote-free strings come back unchanged.
		StringBuffer newString = new StringBuffer();
		for(int i = 0; i < str_Quote.length(); i++)
		{
		    char ch = str_Quote.charAt(i);
		    newString.append(ch);
		    if(str_Quote.charAt(i) == '\'')
		    {
		        newString.append('\'');
		    }
		}
		
		return newString.toString();
		
	}
	
	/* 
	 * Envia email com base nos parametros passadas
	 * 
	 * */
	public static boolean enviaEmail(String email, String assunto, String texto, Uri anexo, Context ctx) {
		try {
			// NT - Transferimos o email para um objeto do tipo Intent, o
			// qual conterá os dados para o Envio do E-mail
			Intent itIntenta_EmailEnvia = new Intent(android.content.Intent.ACTION_SEND);

			itIntenta_EmailEnvia.setType("message/rfc822");

			itIntenta_EmailEnvia.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
			// The subject gets the current user appended: "Erro" with user u1 becomes "Erro -
			// (user:u1)".
			itIntenta_EmailEnvia.putExtra(android.content.Intent.EXTRA_SUBJECT, assunto + " - (user:" + Act_Main.conf_usuario + ")");
			itIntenta_EmailEnvia.putExtra(android.content.Intent.EXTRA_TEXT, texto);
			if(anexo!=null)
				itIntenta_EmailEnvia.putExtra(android.content.Intent.EXTRA_STREAM, anexo);

			// True only means the chooser started; whether a message is sent is up to the chosen
			// app, and any exception yields false.
			ctx.startActivity(Intent.createChooser(itIntenta_EmailEnvia, Act_Main.traduz(R.string.lb_info_enviandoEmail)));

		} catch (Exception ex) {

			return false;
		}

		return true;
	}
	
	

	public static String calculaTempoEntreDatasHora(String datahora1, String datahora2) {
		
		// Both inputs must match "yyyy-MM-dd HH:mm:ss"; otherwise the result is empty.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date1 = null;
		Date date2 = null;
		try {
			date1 = simpleDateFormat.parse(datahora1);
			date2 = simpleDateFormat.parse(datahora2);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}

		long difference = date2.getTime() - date1.getTime();

		// Formatting in UTC makes the millisecond difference read as a clock time from midnight:
		// 10:00:00 to 12:30:15 gives 02:30:15. HH holds only the hour of day, so 25 hours prints
		// as 01:00:00.
		TimeZone dateFormatzone = TimeZone.getTimeZone("UTC");
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		dateFormat.setTimeZone(dateFormatzone);

		return dateFormat.format(new Date(difference));
	}
	
}
