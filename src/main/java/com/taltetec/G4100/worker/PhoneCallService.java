/*
 * While running, listens on a fixed UDP port and handles two kinds of datagram. Text starting with
 * "INC" updates an existing incident's agent and supervisor fields. Any other text is taken as a
 * caller's number: an incident and an event are created, and the sender is answered with the new
 * key and code. Both directions use a 264-byte layout with the text length in byte 4 and the text
 * from byte 8. The socket is opened when the flag is set and closed on stop or on any error; the
 * outer loop then reopens it.
 */
package com.taltetec.G4100.worker;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.EventTable;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.app.text.Messages;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Vector;

public class PhoneCallService extends BackgroundService
{
	

	/**
	 * Shared between the worker thread and stop(); closing it from stop makes the blocked receive
	 * throw, and the worker's catch clears the field.
	 */
	DatagramSocket socket = null;


	public PhoneCallService() {
		super(Messages.format("controlDe1",new String[]{Messages.get("llamadas")}));
		thread = new Thread(() -> {

			while(true) {

				if(running) {

					int puertoDaemon = 20020;

					try
					{

						// If the port cannot be bound, the catch waits half a second and the outer
						// loop tries again.
						socket = new DatagramSocket(puertoDaemon);

						while(running)
						{
							// A fresh buffer of 2*128+8 = 264 bytes is used for each datagram.
							byte buffer[] = new byte[2*128+8];
							DatagramPacket recibida = new DatagramPacket(buffer, buffer.length);
							socket.receive(recibida);
							byte mensaje[] = recibida.getData();
							// Byte 4 holds the text length; the text is decoded from offset 8 with
							// the platform default charset.
							byte longitud = mensaje[4];
							String mensaje2 = new String(mensaje, 8, longitud);

							if(mensaje2.startsWith("INC")) {

								// Splits on "::". At least four parts are needed: part 1 holds the
								// incident number before a '$', part 2 the agent text, part 3 the
								// supervisor number. For example, "INC::123$x::AB::5" gives
								// incident 123, agent text "AB" and supervisor 5. Without a '$',
								// substring throws, and the outer catch closes and reopens the
								// socket.
								String incoming[] = splitMessage(mensaje2);
								if(incoming.length > 3) {

									// Obtiene la información sobre la incidencia
									int incidente = parseIntSafe(incoming[1].substring(0, incoming[1].indexOf("$")));
									log(Messages.format("recibidaInformacionSobreIncidencia1",new String[]{String.valueOf(incidente)}));

									if(incidente > 0) {

										String persona = incoming[2];

										if(persona.length() > 0) {
											Vector sections = new Vector();
											sections.add(new FilterCondition(AgentTable.getInstance().getKeyField()));
											sections.add(new FilterCondition(AgentTable.getInstance().getCodeField()));
											sections.add(new FilterCondition(AgentTable.getInstance().getNameField()));

											Vector conditions = new Vector();
											// Agents are matched on field 11 equal to the text;
											// the first row's key, code and name become a
											// reference stored in incident field 3, and no match
											// leaves it unchanged.
											conditions.add(new FilterNode(new FilterCondition(AgentTable.getInstance().getField(11)), new TextValue(persona)));

											Vector resultados = DatabaseSession.getInstance().queryFromStart((Section)AgentTable.getInstance(), sections, conditions);
											if(resultados.size() > 0) {
												Vector modificarColumnas = new Vector();
												modificarColumnas.add(IncidentModule.getInstance().getField(3));
												Vector modificarValores = new Vector();
												modificarValores.add(new ReferenceValue((LongValue)((Vector)resultados.firstElement()).elementAt(0),(NumericValue)((Vector)resultados.firstElement()).elementAt(1),(TextValue)((Vector)resultados.firstElement()).elementAt(2)));
												DatabaseSession.getInstance().updateLinks(IncidentModule.getInstance(), new LongValue(incidente), modificarColumnas, modificarValores);
											}

										}

										// parseIntSafe returns 0 for non-numbers, and 0 skips the
										// supervisor update.
										int supervisor = parseIntSafe(incoming[3]);
										if(supervisor > 0) {
											// Asigna 1 supervisor
											Vector modificarColumnas = new Vector();
											modificarColumnas.add(IncidentModule.getInstance().getField(17));
											Vector modificarValores = new Vector();
											modificarValores.add(new IntValue(supervisor));
											DatabaseSession.getInstance().updateLinks(IncidentModule.getInstance(), new LongValue(incidente), modificarColumnas, modificarValores);
										}

										if(incoming.length > 4) {

											parseIntSafe(incoming[4]);
											if(incoming.length > 5) {

												parseIntSafe(incoming[5]);

											}
										}
									}
								}
							} else {

								// Any non-"INC" text is a caller's number; createCallIncident
								// ignores anything after the first "::".
								LongValue idRegistro = createCallIncident(mensaje2.trim());

								FilterList list = new FilterList((ListField)IncidentModule.getInstance().getField(1),true);

								Vector nodo = new Vector();
								nodo.add(new FilterCondition(PersonaTable.getInstance().getField(92),list));
								Vector resultado = DatabaseSession.getInstance().queryByAgent(IncidentModule.getInstance(), nodo, idRegistro);

								// The first result's reference supplies the incident code text
								// sent back to the caller.
								String codigoIncidencia = ((ReferenceValue)resultado.firstElement()).getRange().asText();

								// The reply text is "<key>$<code>", addressed to the address and
								// port the datagram came from.
								DatagramPacket respuesta = buildPacket(idRegistro.getValue5() + "$" + codigoIncidencia, recibida);

								log(Messages.format("recibidaLLamadaDesde1CreadaIncidencia2",new String[]{mensaje2.trim(),String.valueOf(idRegistro.getValue5())}));

								socket.send(respuesta);
							}
						}

					} catch (Exception ex) {
						// Any error ends the receive loop; the socket is closed and cleared so the
						// port can be bound again on the next outer pass.
						ex.printStackTrace();
						// Libera el puerto para poder volver a abrirlo
						if(socket != null) { socket.close(); socket = null; }
						try { Thread.sleep(500); } catch(InterruptedException ex2) { ex2.printStackTrace(); }
					}
				} else {

					if(socket != null) { socket.close(); socket = null; }
					try { Thread.sleep(500); } catch(InterruptedException ex2) { ex2.printStackTrace(); }
				}
			}
		});
		thread.start();
	}

	/**
	 * Finds persons whose field 9 matches the number. Each matching row sets the parent link to
	 * its key, or to field 23 when that is positive, and sets the name to field 0. The scan stops
	 * at the first row whose field 41 is false; otherwise the last row's values remain. It then
	 * inserts an incident with the description, fixed values for fields 5 and 6, the session key
	 * and the parent if one was found. An event linked to the incident is added, and the incident
	 * key is returned.
	 */
	private LongValue createCallIncident(String phoneNumber) {
		String razonSocial = "";

		LongValue incidenciaPadre = null;

		String phoneNumber2 = "";

		// Only the text before the first "::" is used: "600::x" gives "600", and "::x" gives an
		// empty number, which produces the unknown-caller description.
		if(phoneNumber.contains("::")) {
			String[] split = phoneNumber.split("::");
			if(split.length > 0) phoneNumber2 = split[0];
		} else {
			phoneNumber2 = phoneNumber;
		}

		if(phoneNumber2.trim().length() > 0) {
			// Busca el teléfono en las fichas
			Vector filtros = new Vector();
			filtros.add(new FilterNode(new FilterCondition(PersonaTable.getInstance().getField(9)),new TextValue(phoneNumber2),2));

			Vector columnas = new Vector();
			columnas.add(new FilterCondition(PersonaTable.getInstance().getKeyField()));
			columnas.add(new FilterCondition(PersonaTable.getInstance().getField(0)));
			columnas.add(new FilterCondition(PersonaTable.getInstance().getField(41)));
			columnas.add(new FilterCondition(PersonaTable.getInstance().getField(23)));

			Vector resultados = DatabaseSession.getInstance().queryOrderedFull(PersonaTable.getInstance(),columnas,filtros,0,null,null,false);
			for(int i=0;i<resultados.size();i++) {
				incidenciaPadre = (LongValue)((Vector)resultados.elementAt(i)).elementAt(0);

				// The cast assumes field 23 holds a Long; a positive value replaces the person's
				// own key as the parent.
				Long idPadre = (Long)((Value)((Vector)resultados.elementAt(i)).elementAt(3)).getValue();
				if(idPadre > 0L) incidenciaPadre = (LongValue)((Vector)resultados.elementAt(i)).elementAt(3);

				razonSocial = ((Value)((Vector)resultados.elementAt(i)).elementAt(1)).asText();

				if(! ((BooleanValue)((Vector)resultados.elementAt(i)).elementAt(2)).getBoolean()) {
					break;
				}

			}

		}


		// Crea incidencia
		Vector campos = new Vector();
		Vector valores = new Vector();
		campos.add(IncidentModule.getInstance().getField(2));
		if(phoneNumber2.trim().length() > 0) {
			valores.add(new TextValue(Messages.format("llamadaRecibidaDesde1",new String[]{phoneNumber2 + ": " + razonSocial})));
		} else {
			valores.add(new TextValue(Messages.get("llamadaDesconocidaRecibida")));
		}
		campos.add(IncidentModule.getInstance().getField(5));
		valores.add(new LongValue(2L));
		campos.add(IncidentModule.getInstance().getField(6));
		valores.add(new BooleanValue(true));
		campos.add(IncidentModule.getInstance().getField(0));
		valores.add(Aplicacion.connectionState.getKey());
		if(incidenciaPadre != null) {
			campos.add(IncidentModule.getInstance().getField(1));
			valores.add(incidenciaPadre);
		}

		LongValue incidente = DatabaseSession.getInstance().firstRecord(IncidentModule.getInstance(), campos, valores, true);

		// Crea evento
		Vector campos2 = new Vector();
		Vector valores2 = new Vector();
		campos2.add(EventTable.getEventTable().getField(0));
		valores2.add(Aplicacion.connectionState.getKey());
		campos2.add(EventTable.getEventTable().getField(3));
		valores2.add(new IntValue(1));
		campos2.add(EventTable.getEventTable().getField(2));
		if(phoneNumber2.trim().length() > 0) {
			valores2.add(new TextValue(Messages.format("llamadaRecibidaDesde1",new String[]{phoneNumber2 + ": " + razonSocial})));
		} else {
			valores2.add(new TextValue(Messages.get("llamadaDesconocidaRecibida")));
		}
		campos2.add(EventTable.getEventTable().getField(4));
		valores2.add(incidente);
		DatabaseSession.getInstance().firstRecord(EventTable.getEventTable(), campos2, valores2, false);
		return incidente;
	}

	/**
	 * Builds a reply in the same layout as incoming datagrams, with byte 4 set to the string's
	 * character count and the bytes copied from offset 8, sent to the received packet's sender.
	 */
	private DatagramPacket buildPacket(String string, DatagramPacket recibida) {

		byte buffer[] = new byte[2*128+8];

		for(int i=0;i<buffer.length;i++) buffer[i] = 0;

		buffer[4] = Integer.valueOf(string.length()).byteValue();
		byte mensaje[] = string.getBytes();

		System.arraycopy(mensaje, 0, buffer, 8, mensaje.length);

		DatagramPacket respuesta = new DatagramPacket(buffer, buffer.length,
	                            recibida.getAddress(),
	                            recibida.getPort());

		return respuesta;

	}

	public void log(String message) {
		logPanel.append(message);
	}

	private String[] splitMessage(String input) {
		return input.split("::");
	}

	/**
	 * Returns 0 on any parse failure after printing it, so callers treat 0 as "no value".
	 */
	public int parseIntSafe(String string) {
		int num = 0;
		try {
			num = Integer.parseInt(string);
		} catch(Exception ex) { ex.printStackTrace(); }

		return num;
	}

	@Override
	public void stop() {
		super.stop();
		if(socket != null) socket.close();
	}

}
