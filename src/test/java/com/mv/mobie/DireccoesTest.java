/*
 * Robolectric tests of the Direccoes route screen against the local DirectionsServer in
 * stubs/maps. Before each test the server starts on a free port, and the JVM http proxy properties
 * point at it so plain http requests from the app reach it. The stored X and Y floats give the
 * route origin. The server stops after each test. Each test opens Direccoes with a destination in
 * millionths of a degree, then polls until a list adapter or an error dialog appears before
 * checking rows, icons, distance and time text, saved preferences or the error path. The last test
 * feeds XMLHandler straight from a SAX parser.
 */
package com.mv.mobie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import com.sun.net.httpserver.HttpServer;

import maps.DirectionsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class DireccoesTest {

	HttpServer servidor;

	@Before
	public void apontarParaOStandIn() throws Exception {
		// Sends Android log output to the console, so app log lines show in the test output.
		ShadowLog.stream = System.out;
		// Port 0 lets the system pick a free port, which is then read back for the proxy port
		// below.
		servidor = DirectionsServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(servidor.getAddress().getPort()));
		// These floats become the route origin: the first row expects "38.72527,-9.149594".
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putFloat("X", 38.72527F).putFloat("Y", -9.149594F).commit();
	}

	@After
	public void parar() {
		// A zero delay frees the port at once for the next test.
		servidor.stop(0);
	}

	/* abre Direccoes como o mapa a abria, e espera pela resposta */
	Direccoes abrir(int postox, int postoy) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Direccoes.class).putExtra("postox", postox)
				.putExtra("postoy", postoy);
		Direccoes direccoes = Robolectric.buildActivity(Direccoes.class, intent).setup().get();
		// Polls at most 200 times at 50 ms, about 10 seconds, idling the main looper each turn so
		// results posted to it run. It stops early once the adapter is set or an error dialog
		// shows, and returns either way, leaving the asserts to fail if neither happened.
		for (int i = 0; i < 200 && direccoes.getListAdapter() == null && erro() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return direccoes;
	}

	static AlertDialog erro() {
		// Skips ProgressDialogs, so a loading dialog is never taken for the error. Gives null when
		// nothing else is showing, and throws ClassCastException if a showing dialog is not an
		// AlertDialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (!(d instanceof ProgressDialog) && d.isShowing()) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	static View linha(Direccoes d, ListAdapter adapter, int posicao) {
		// A null convertView makes the adapter build a fresh row on each call.
		return adapter.getView(posicao, null, d.getListView());
	}

	static String texto(View linha, int id) {
		return ((TextView) linha.findViewById(id)).getText().toString();
	}

	/* o id do desenho mostrado, ou 0 se não há nenhum à vista */
	static int icone(View linha) {
		ImageView iv = linha.findViewById(R.id.imagem);
		// Expects a BitmapDrawable; its Robolectric shadow records the resource id the bitmap was
		// decoded from, which is compared with R.drawable ids.
		return iv.getVisibility() == View.VISIBLE ? shadowOf(((BitmapDrawable) iv.getDrawable()).getBitmap())
				.getCreatedFromResId() : 0;
	}

	@Test
	public void listaARotaDoStandIn() throws Exception {
		Direccoes d = abrir(38750000, -9100000);
		ListAdapter lista = d.getListAdapter();
		// The origin row, the two legs of the server's L-shaped route, and the destination row.
		assertEquals(4, lista.getCount());
		assertEquals("Origem:\n38.72527,-9.149594", texto(linha(d, lista, 0), R.id.direccao));
		View passo = linha(d, lista, 1);
		assertEquals("1) Siga para norte", texto(passo, R.id.direccao));
		// Trace: latitude 38.72527 to 38.75 is about 2750 m, shown truncated as 2,7 rather than
		// rounded to 2,8.
		assertEquals("-- 2,7 Km.", texto(passo, R.id.status));
		assertEquals(0, icone(passo));
		passo = linha(d, lista, 2);
		assertEquals("2) Vire à direita", texto(passo, R.id.direccao));
		assertEquals("-- 4,3 Km.", texto(passo, R.id.status));
		// The route goes north and then east, a clockwise turn, so the server says right and the
		// row shows the direita drawable.
		assertEquals(R.drawable.direita, icone(passo));
		View destino = linha(d, lista, 3);
		assertEquals("Destino:\n38.75,-9.1", texto(destino, R.id.direccao));
		// About 2750 m plus 4301 m makes 7,0 Km. At 50 km/h that is 198 s plus 310 s, 508 s in
		// all, or 8 minutes and 28 seconds.
		assertEquals("7,0 Km., 8 minutos e 28 segundos", texto(destino, R.id.status));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(d);
		// The route's encoded overview polyline and a dirty flag are saved to the default
		// preferences.
		assertEquals("}ojkF|_zv@qyC??}tH", prefs.getString("Polylines", null));
		assertTrue(prefs.getBoolean("dirty", false));

		// outro posto, a noroeste e perto: vira à esquerda, em metros
		d = abrir(38730000, -9160000);
		// North to 38.73, then west to -9.16, is an anticlockwise turn, so left; the second leg is
		// about 903 m and stays in metres.
		passo = linha(d, d.getListAdapter(), 2);
		assertEquals("2) Vire à esquerda", texto(passo, R.id.direccao));
		assertEquals("-- 903 metros", texto(passo, R.id.status));
		assertEquals(R.drawable.esquerda, icone(passo));
	}

	@Test
	public void coordenadaInvalidaMostraErroEFechar() throws Exception {
		// Latitude 91 is out of range, so the server answers INVALID_REQUEST and no adapter is
		// ever set.
		Direccoes d = abrir(91000000, -9100000);
		assertNull(d.getListAdapter());
		AlertDialog erro = erro();
		assertEquals("Erro!", shadowOf(erro).getTitle());
		assertEquals("Não foi possível obter direcções.", shadowOf(erro).getMessage());
		// Pressing the positive button and idling the looper must finish the activity.
		erro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(d.isFinishing());
	}

	@Test
	public void iconesDistanciasETempos() throws Exception {
		Direccoes d = abrir(38750000, -9100000);
		String[][] casos = { { "Na rotunda, saia na 2.ª saída", "rotunda" }, { "Vire à <b>direita</b>", "direita" },
				{ "Vire à <b>esquerda</b>", "esquerda" }, { "Continue a seguir em frente", "frente" },
				{ "Continue pela saída 5", null }, { "Continue pela rampa", null }, { "Continue pelo viaduto", null } };
		for (String[] caso : casos) {
			// ListaAdapter is an inner class, so it is built on the open activity with d.new. Its
			// last argument is the total time in seconds, as the destination cases below show.
			View l = linha(d, d.new ListaAdapter(d, new String[] { "", caso[0] }, new String[] { "0", "1" }, 0, 0), 1);
			// A null name expects no icon; the other names resolve to drawable ids at run time.
			int esperado = caso[1] == null ? 0 : d.getResources().getIdentifier(caso[1], "drawable", d.getPackageName());
			assertEquals(caso[0], esperado, icone(l));
		}
		// 2000 m still shows metres, 9999 m truncates to 9,9 Km., and 10000 m shows whole
		// kilometres with no decimal.
		String[][] distancias = { { "2000", "-- 2000 metros" }, { "9999", "-- 9,9 Km." }, { "10000", "-- 10 Km." } };
		for (String[] caso : distancias) {
			View l = linha(d, d.new ListaAdapter(d, new String[] { "", "x" }, new String[] { "0", caso[0] }, 0, 0), 1);
			assertEquals(caso[1], texto(l, R.id.status));
		}
		// uma linha da origem, reciclada para um passo, volta a mostrar a distância e sem fundo
		Direccoes.ListaAdapter a = d.new ListaAdapter(d, new String[] { "<b>Origem:</b><br>x", "y" }, new String[] { "0", "5" }, 0, 0);
		// Row 0's view is passed back as convertView for row 1, so the adapter must undo the
		// origin styling: status visible again and no background.
		View reciclada = a.getView(1, linha(d, a, 0), d.getListView());
		assertEquals(View.VISIBLE, reciclada.findViewById(R.id.status).getVisibility());
		assertNull(reciclada.getBackground());
		// a linha do destino mostra o total e o tempo: até 20 minutos, com segundos
		String[] esperados = { "0 metros, 59 segundos", "0 metros, 20 minutos e 59 segundos", "0 metros, 21 minutos" };
		// 59 s shows seconds only, 1259 s is 20 minutes and 59 seconds, and 1260 s is 21 minutes
		// with the seconds dropped. The "0" distance gives "0 metros".
		long[] segundos = { 59, 1259, 1260 };
		for (int i = 0; i < 3; i++) {
			View l = linha(d, d.new ListaAdapter(d, new String[] { "<b>Destino:</b><br>fim" }, new String[] { "0" }, 0,
					segundos[i]), 0);
			assertEquals(esperados[i], texto(l, R.id.status));
		}
	}

	@Test
	public void textoEmVariosPedacos() throws Exception {
		// o parser entrega o texto em pedaços nas entidades e no fim do seu buffer
		String pontos = "_p~iF~ps|U".repeat(1000);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		XMLReader xr = spf.newSAXParser().getXMLReader();
		XMLHandler h = new XMLHandler();
		xr.setContentHandler(h);
		xr.parse(new InputSource(new StringReader("<leg><start_address>Rua D&apos;Ávila</start_address><end_address>"
				+ "Largo D&apos;Ajuda</end_address><overview_polyline><points>" + pontos + "</points></overview_polyline></leg>")));
		// &apos; splits each address, so these pass only if the handler joins all the chunks
		// rather than keeping just one.
		assertEquals("Rua D'Ávila", h.comeco);
		assertEquals("Largo D'Ajuda", h.fim);
		// assertTrue keeps a failure message short instead of printing two 10000-character
		// strings.
		assertTrue("polylines cortadas", pontos.equals(h.polylines));
	}
}
