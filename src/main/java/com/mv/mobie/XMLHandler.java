/*
 * A SAX handler that turns a directions XML document into step records and route totals.
 * startElement sets a status code for the element just opened, characters stores the following
 * text in the field that code selects, and endElement clears the code. Inside a step, text goes to
 * items[numItems]; closing the step advances numItems. in_start separates start from end
 * coordinates, and in_duration separates duration from distance values. The counters and joined
 * strings are never reset, so each parse needs a new instance.
 */
package com.mv.mobie;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler extends DefaultHandler {
	private boolean in_start = false;
	private boolean in_duration = false;
	private boolean stepFound = false;
	private int status = 0;
	int numItems = 0;
	/**
	 * Holds up to 99 steps, and numItems indexes the step currently being filled.
	 */
	DirectionItem[] items = new DirectionItem[99];
	String comeco = null;
	String fim = null;
	long duracao, distancia;
	String polylines = null;

	XMLHandler() {
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Each new step gets a fresh item at index numItems and clears any leftover status or
		// duration flag.
		if (localName.equalsIgnoreCase("step")) {
			stepFound = true;
			items[numItems] = new DirectionItem();
			status = 0;
			in_duration = false;
		} else if (localName.equals("start_address")) {
			status = 8;
		} else if (localName.equals("end_address")) {
			status = 9;
		} else if (stepFound) {
			// Inside a step, lat and lng outside start_location are end coordinates, and a value
			// inside duration is the step time; any other value is the step distance.
			if (localName.equals("start_location")) {
				in_start = true;
			} else if (localName.equals("duration")) {
				in_duration = true;
			} else {
				if (localName.equals("lat")) {
					if (in_start) {
						status = 1; // lat
					} else {
						status = 3; // end_lat
					}
				} else if (localName.equals("lng")) {
					if (in_start) {
						status = 2; // lng
					} else {
						status = 4; // end_lng
					}
				} else if (localName.equals("value")) {
					if (in_duration) {
						status = 5; // duration;
					} else {
						status = 6; // distance;
					}
				} else if (localName.equals("html_instructions")) {
					status = 7;
				}
			}
		} else {

			// Outside a step, value elements hold route totals, and points holds the route
			// polyline.
			if (localName.equals("start_address")) {
				status = 8;
			} else if (localName.equals("end_address")) {
				status = 9;
			} else if (localName.equals("duration")) {
				in_duration = true;
			} else if (localName.equals("value")) {
				if (in_duration) {
					status = 10; // duration total da viagem
				} else {
					status = 11; // distancia total da viagem
				}
			} else if (localName.equals("points")) {
				status = 12; // polylines
			}
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equalsIgnoreCase("step")) {
			stepFound = false;
			in_duration = false;
			numItems++;
		} else if (localName.equals("start_location")) {
			in_start = false;
		} else if (localName.equals("duration")) {
			in_duration = false;
		}
		// The status is cleared after every end tag, so whitespace between elements is not stored.
		status = 0;
	}

	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		if (status != 0) {
			String val = new String(ch, start, length);
			// Chunks that begin with a space, such as indentation, are ignored.
			if (val.length() != 0 && !val.substring(0, 1).equals(" ")) {
				try {
					switch (status) {
					case 1:
						items[numItems].start_x = Double.valueOf(val);
						break;
					case 2:
						items[numItems].start_y = Double.valueOf(val);
						break;
					case 3:
						items[numItems].end_x = Double.valueOf(val);
						break;
					case 4:
						items[numItems].end_y = Double.valueOf(val);
						break;
					case 5:
						items[numItems].duracao = Long.valueOf(val);
						break;
					case 6:
						items[numItems].distancia = Long.valueOf(val);
						break;
					case 7:
						// SAX may split text into several chunks, so text fields concatenate them;
						// numeric fields parse each chunk on its own.
						items[numItems].instrucoes += val;
						break;
					case 8:
						comeco = comeco == null ? val : comeco + val;
						break;
					case 9:
						fim = fim == null ? val : fim + val;
						break;
					case 10:
						duracao = Long.valueOf(val);
						break;
					case 11:
						distancia = Long.valueOf(val);
						break;
					case 12:
						polylines = polylines == null ? val : polylines + val;
						break;
					}
				} catch (Exception e) {
					Log.i("GAS", "(" + val + ") st=" + status + ", excecao: "
							+ e);
				}
			}
		}
	}
}
