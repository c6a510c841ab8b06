/*
 * Shows driving directions between a stored origin and a target passed in the launching intent.
 * onCreate shows a progress dialog and starts a background thread, which fetches the Google Maps
 * directions XML and has XMLHandler parse it into the shared field myDireccoes. The thread then
 * posts processa_direccoes through a Handler, so the list is built on the UI thread only after
 * parsing has ended. On success, the rows are origin, numbered steps and destination, and the
 * route polyline and a "dirty" flag are saved to the default preferences; otherwise an error
 * dialog closes the screen.
 */
package com.mv.mobie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Direccoes extends ListActivity {

	String direccoes;
	private ProgressDialog progressDialog = null;
	int numDireccoes = -1;
	MenuItem emiIcon = null;
	XMLHandler myDireccoes = null;
	/**
	 * These are static and set in onCreate; processa_direccoes writes through EDITOR after the
	 * fetch.
	 */
	public static SharedPreferences PREFS;
	public static SharedPreferences.Editor EDITOR;
	int gas, servico, marca;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.direccoes);

		progressDialog = ProgressDialog.show(Direccoes.this, "", "Aguarde um momento, a obter direcções", true);

		// obter prefs
		PREFS = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		EDITOR = PREFS.edit();

		// ir obter parâmetros para fazer a procura de direcções
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras, and Bundle.getInt yields 0 for a missing key.
		final int postox = extras.getInt("postox");
		final int postoy = extras.getInt("postoy");

		// The Handler is created on the UI thread, so the runnable posted to it from the worker
		// thread runs there.
		final Handler mHandler = new Handler();

		Thread t = new Thread() {
			@Override
			public void run() {
				// Target coordinates arrive as integers scaled by one million, so 41150000 becomes
				// 41.15. The origin comes from the stored floats X and Y, with fixed fallbacks
				// when they are absent.
				direccoes = obterDireccoes("http://maps.google.com/maps/api/directions/xml?destination=" + postox / 1E06 + ","
						+ postoy / 1E06 + "&origin=" + PREFS.getFloat("X", 38.72527F) + "," + PREFS.getFloat("Y", -9.149594F)
						+ "&sensor=true&language=pt&mode=driving");
				// This is posted whether or not the download succeeded; processa_direccoes decides
				// by inspecting myDireccoes.
				mHandler.post(processa_direccoes);
			}
		};
		t.start();
	}

	/*
	 * Contactar google maps para obter as instruções
	 */
	private String obterDireccoes(final String dirurl) {

		try {
			// The parsed route is left in myDireccoes, not returned. Any exception is only logged,
			// leaving myDireccoes null or partly filled.
			URL url = new URL(dirurl);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness makes the reader fill localName, which is the argument
			// XMLHandler compares against element names.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			myDireccoes = new XMLHandler();
			xr.setContentHandler(myDireccoes);

			xr.parse(new InputSource(url.openStream()));
		} catch (Exception e) {
			Log.e("MOBI.E", "Erro no download: " + e);
		}
		return null;
	}

	final Runnable processa_direccoes = new Runnable() {
		public void run() {

			// The progress dialog is dismissed first, so the list or the error dialog is visible
			// either way.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// verificar se temos direccoes, parsar, e pronto.

			if (myDireccoes != null && myDireccoes.numItems != 0) {
				// Two extra slots hold the origin and destination; with 3 steps, index 0 is the
				// origin, 1 to 3 are the steps and 4 is the destination.
				String[] direccao = new String[myDireccoes.numItems + 2];
				String[] distancia = new String[myDireccoes.numItems + 2];

				direccao[0] = "<b>Origem:</b><br>" + myDireccoes.comeco;
				// A distance of "0" tells getView that the row has no step distance of its own.
				distancia[0] = "0";

				int f = 0;
				for (f = 0; f < myDireccoes.numItems; f++) {
					direccao[f + 1] = myDireccoes.items[f].instrucoes;
					distancia[f + 1] = String.valueOf(myDireccoes.items[f].distancia);
				}

				// After the loop f equals numItems, so f + 1 is the final slot.
				direccao[f + 1] = "<b>Destino:</b><br>" + myDireccoes.fim;
				distancia[f + 1] = "0";
				setListAdapter(new ListaAdapter(Direccoes.this, direccao, distancia, myDireccoes.distancia, myDireccoes.duracao));

				// finalmente, diz ao mapa que tem direccoes novas
				EDITOR.putBoolean("dirty", true);
				// The encoded route is saved under "Polylines", with "dirty" set, and commit
				// writes both synchronously.
				EDITOR.putString("Polylines", myDireccoes.polylines);
				EDITOR.commit();
			} else {
				Erro();
			}
		}
	};

	/**
	 * Closing the dialog finishes the activity and sets RESULT_OK.
	 */
	private void Erro() {
		/* Erro */
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Erro!");
		alertDialog.setMessage("Não foi possível obter direcções.");
		alertDialog.setButton("Fechar", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
				setResult(Activity.RESULT_OK);
			}
		});
		alertDialog.show();
	}

	/*
	 * 
	 * 
	 * Estrutura da lista de resultados
	 */
	class ListaAdapter extends ArrayAdapter<String> {

		Activity context;
		String[] distancia;
		String[] direccao;
		long total;
		long duracao;

		ListaAdapter(Activity ctx, String[] direction, String[] distance, long tot, long dur) {
			super(ctx, R.layout.row, direction);
			direccao = direction;
			distancia = distance;
			context = ctx;
			total = tot;
			duracao = dur;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			boolean header = false;

			// Recycled rows are reused, and a new row is inflated only when none is supplied.
			if (row == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.row, null);

			}

			String aux = direccao[position];

			// tratar origem e destino

			row.setBackgroundDrawable(null);
			// Header rows are recognised by the "Origem:" and "Destino:" labels that
			// processa_direccoes put in front of the addresses.
			if (aux.contains("Origem:") || aux.contains("Destino:")) {
				row.setBackgroundColor(8388736);
				aux = aux.replace(", Portugal", "");
				header = true;
			}

			// remover <span> com direccoes alternativas

			int f1 = aux.indexOf("<span");
			int f2 = aux.indexOf("</span");
			if ((f1 >= 0) && (f2 >= 0)) {
				// Adding 7 skips the closing "</span>" tag, so "A<span>x</span>B" becomes "AB";
				// only the first span is removed.
				aux = aux.substring(0, f1) + aux.substring(f2 + 7);
			}

			// pequenos arranjos para estar mais bonito

			aux = aux.replace("<div style=\"font-size:0.9em\">", "<b>");
			aux = aux.replace("</div>", "</b>");
			// Joins the bold blocks made by the two replacements above into line breaks.
			aux = aux.replace("</b><b>", "<br>");

			// adicionar numero

			if (header == false) {
				// Row 0 is the origin, so step numbers start at 1.
				aux = "<b>" + position + "</b>) " + aux;
			}
			TextView label = row.findViewById(R.id.direccao);
			label.setText(Html.fromHtml(aux));

			TextView label1 = row.findViewById(R.id.status);
			label1.setVisibility(View.VISIBLE);
			ImageView iv = row.findViewById(R.id.imagem);

			// procurar nas direccoes por marcadores

			Drawable icone = null;

			// For most instructions the icon follows whichever of right, left, straight or
			// roundabout appears first in the text. Lines starting with "Seguir" or "Continue"
			// after the number go to the else branch instead.
			if (!aux.contains(") Seguir ") && !aux.contains(") Continue ")) {

				// verificar a que drawable corresponde, dependendo da posicao
				int dir = aux.indexOf(" <b>direita<");
				int esq = aux.indexOf(" <b>esquerda<");
				int frente = aux.indexOf("seguir ");
				int rot = aux.indexOf("rotunda");

				// A missing keyword gets position 999 so it loses every comparison. For "1) Vire à
				// <b>direita</b> na rotunda", the right-turn keyword comes before "rotunda", so
				// the right-turn icon is chosen. If two keywords tie, no icon is chosen.
				if (rot == -1) {
					rot = 999;
				}
				if (esq == -1) {
					esq = 999;
				}
				if (frente == -1) {
					frente = 999;
				}
				if (dir == -1) {
					dir = 999;
				}

				if ((rot < dir) && (rot < esq) && (rot < frente) && (rot != 999)) {
					icone = getResources().getDrawable(R.drawable.rotunda);
				} else if ((dir < esq) && (dir < frente) && (dir < rot) && (dir != 999)) {
					icone = getResources().getDrawable(R.drawable.direita);
					// direita
				} else if ((esq < dir) && (esq < frente) && (esq < rot) && (esq != 999)) {
					// esquerda
					icone = getResources().getDrawable(R.drawable.esquerda);
				} else if ((frente < dir) && (frente < esq) && (frente < rot) && (frente != 999)) {
					// frente
					icone = getResources().getDrawable(R.drawable.frente);
				}
			} else {
				// Here a named side picks the turn icon, exits, ramps and viaducts get no icon,
				// and anything else counts as straight ahead.
				if (aux.contains(" <b>direita<")) {
					icone = getResources().getDrawable(R.drawable.direita);
				} else if (aux.contains(" <b>esquerda<")) {
					icone = getResources().getDrawable(R.drawable.esquerda);
				} else if (aux.contains(" pela sa") || aux.contains(" pela rampa") || aux.contains(" pelo viaduto")) {
				} else {
					icone = getResources().getDrawable(R.drawable.frente);
				}
			}
			// Origin and destination rows never show an icon.
			if ((icone != null) && (!aux.contains("Origem:")) && (!aux.contains("Destino:"))) {
				iv.setImageDrawable(icone);
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.GONE);
			}

			// obter distancia do array distancia
			if (!distancia[position].equals("0")) {
				label1.setText("-- " + mostra_distancia(Long.parseLong(distancia[position])));
			} else {
				// ultima entrada, obter tempo e distancia
				if (aux.contains("Destino:")) {
					iv.setVisibility(View.GONE);
					label1.setText(mostra_distancia(total) + ", " + mostra_tempo(duracao));
				} else {
					label1.setText("");
					label1.setVisibility(View.GONE);
				}
			}

			return row;
		}

		/**
		 * For example, 1500 gives "1500 metros", 3456 gives "3" plus its second digit, "3,4 Km.",
		 * and 12345 gives "12 Km.".
		 */
		private String mostra_distancia(final long b) {
			String aux;
			String buf;
			int a = Math.round(b);
			buf = String.valueOf(a);

			if (a <= 2000) {
				aux = buf + " metros";
			} else {
				buf = String.valueOf(a / 1000);
				if (a < 10000) {
					aux = buf + "," + String.valueOf(a).substring(1, 2) + " Km.";
				} else {
					aux = buf + " Km.";
				}
			}
			return aux;
		}

		/**
		 * For example, 45 gives "45 segundos", 90 gives "1 minutos e 30 segundos", and 1500 gives
		 * "25 minutos". t / 60 is already integer division before floor.
		 */
		private String mostra_tempo(final long t) {
			String buf;

			if (t < 60) {
				buf = t + " segundos";
			} else {
				int min = (int) Math.floor(t / 60);
				if (min > 20) {
					buf = min + " minutos";
				} else {
					buf = min + " minutos e " + (t - (min * 60)) + " segundos";
				}
			}

			return buf;
		}

	}

}
