/*
 * Stand-in do serviço de direcções do Google (Directions API, resposta em XML), que não se
 * alcança daqui. Não é o serviço: calcula a rota a partir do pedido, em L, primeiro pelo
 * meridiano da origem até à latitude do destino, depois pelo paralelo até ao destino.
 * Correr à mão: java stubs/maps/DirectionsServer.java PORTA
 */
package maps;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class DirectionsServer {

	static final double RAIO = 6371000; // metros
	/**
	 * Every step's duration comes from this one speed, 50 km/h, unlike the Google service, whose
	 * times follow road speeds.
	 */
	static final double VELOCIDADE = 50 / 3.6; // metros por segundo

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public static HttpServer start(int porta) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
		server.createContext("/", troca -> {
			byte[] resposta = responder(troca.getRequestURI()).getBytes(StandardCharsets.UTF_8);
			troca.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
			troca.sendResponseHeaders(200, resposta.length);
			troca.getResponseBody().write(resposta);
			troca.close();
		});
		server.start();
		return server;
	}

	static String responder(URI pedido) {
		Map<String, String> params = new HashMap<>();
		if (pedido.getRawQuery() != null) {
			for (String par : pedido.getRawQuery().split("&")) {
				String[] kv = par.split("=", 2);
				params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		double[] origem = coordenadas(params.get("origin"));
		double[] destino = coordenadas(params.get("destination"));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DirectionsResponse>");
		if (origem == null || destino == null) {
			return xml.append("<status>INVALID_REQUEST</status></DirectionsResponse>").toString();
		}
		xml.append("<status>OK</status><route><summary>Rota</summary><leg>");

		// os vértices do L: origem, esquina, destino
		double[][] pontos = { origem, { destino[0], origem[1] }, destino };
		String[] rumos = { destino[0] > origem[0] ? "norte" : "sul", destino[1] > origem[1] ? "este" : "oeste" };
		StringBuilder polyline = new StringBuilder();
		codificar(polyline, 0, origem[0]);
		codificar(polyline, 0, origem[1]);
		long distancia = 0, duracao = 0;
		boolean primeiro = true;
		for (int i = 0; i < 2; i++) {
			double[] de = pontos[i], para = pontos[i + 1];
			if (de[0] == para[0] && de[1] == para[1]) {
				continue;
			}
			long metros = Math.round(distancia(de, para));
			long segundos = Math.round(metros / VELOCIDADE);
			String instrucao;
			if (primeiro) {
				instrucao = "Siga para <b>" + rumos[i] + "</b>";
			} else {
				// norte->este e sul->oeste viram no sentido dos ponteiros do relógio
				boolean direita = rumos[0].equals("norte") == rumos[1].equals("este");
				instrucao = "Vire à <b>" + (direita ? "direita" : "esquerda") + "</b>";
			}
			primeiro = false;
			// Steps here carry no polyline of their own, unlike the Google service's steps, which
			// each have one.
			xml.append("<step><travel_mode>DRIVING</travel_mode>").append(local("start_location", de))
					.append(local("end_location", para)).append("<duration><value>").append(segundos)
					.append("</value></duration><html_instructions>").append(escapar(instrucao))
					.append("</html_instructions><distance><value>").append(metros).append("</value></distance></step>");
			codificar(polyline, de[0], para[0]);
			codificar(polyline, de[1], para[1]);
			distancia += metros;
			duracao += segundos;
		}
		// start_address and end_address hold the raw coordinates, where the Google service returns
		// street addresses.
		xml.append("<duration><value>").append(duracao).append("</value></duration><distance><value>")
				.append(distancia).append("</value></distance><start_address>").append(origem[0]).append(',')
				.append(origem[1]).append("</start_address><end_address>").append(destino[0]).append(',')
				.append(destino[1]).append("</end_address></leg><overview_polyline><points>").append(polyline)
				.append("</points></overview_polyline></route></DirectionsResponse>");
		return xml.toString();
	}

	/* "lat,lng" válidos, ou null */
	static double[] coordenadas(String texto) {
		try {
			String[] partes = texto.split(",");
			double lat = Double.parseDouble(partes[0]), lng = Double.parseDouble(partes[1]);
			return partes.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] { lat, lng } : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/* distância do círculo máximo (haversine), em metros */
	static double distancia(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * RAIO * Math.asin(Math.sqrt(h));
	}

	static String local(String nome, double[] p) {
		return "<" + nome + "><lat>" + p[0] + "</lat><lng>" + p[1] + "</lng></" + nome + ">";
	}

	static String escapar(String html) {
		return html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/* um valor do formato de polyline codificada do Google, como diferença ao anterior */
	static void codificar(StringBuilder sb, double anterior, double valor) {
		int v = (int) (Math.round(valor * 1e5) - Math.round(anterior * 1e5));
		v = v < 0 ? ~(v << 1) : v << 1;
		while (v >= 0x20) {
			sb.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		sb.append((char) (v + 63));
	}
}
