/*
 * Once per calendar day, while the owner service is running, queries installations and writes one
 * zipped data backup for each into a folder named after it. On a new day, the first of the month
 * takes a monthly copy and a Sunday a weekly one; other days take a daily one. Each kind runs only
 * if that installation's count for it is positive, and files of that kind beyond the count are
 * then deleted, newest kept. Results and failures go to the owner's log panel, and the loop never
 * ends.
 */
package com.taltetec.G4100.worker;

import com.taltetec.G4100.a.accountdigits.DataBackup;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.Instalaciones;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.filter.FilterCondition;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

class BackupThread extends Thread {

	final BackupService owner;

	BackupThread(BackupService owner, String name) {
		super(name); this.owner = owner;
	}

	@Override
	public void run() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Starts as today's date, so no backup runs on the day the thread starts; the first one
		// runs after the formatted date changes.
		String hoyRegistrado = format.format(new GregorianCalendar().getTime());

		while(true) {

			if(owner.running) {
				boolean semanal = false;
				boolean mensual = false;

				GregorianCalendar ahora = new GregorianCalendar();
				String hoy = format.format(ahora.getTime());

				// The date string is only updated while running, so the backup block runs once per
				// day on the first running pass; if the service is stopped across midnight, it
				// runs as soon as it is restarted.
				if(! hoyRegistrado.equals(hoy)) {
					hoyRegistrado = hoy;

					if(ahora.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) semanal = true;
					if(ahora.get(Calendar.DAY_OF_MONTH) == 1) mensual = true;

					// Result rows follow this column order, so the indexes read below are: 0 key,
					// 1 folder and log name (field 6), 2 daily, 3 weekly and 4 monthly counts
					// (fields 21 to 23).
					Vector secciones = new Vector();
					secciones.add(new FilterCondition(Instalaciones.getInstance().getKeyField()));
					secciones.add(new FilterCondition(Instalaciones.getInstance().getField(6)));
					secciones.add(new FilterCondition(Instalaciones.getInstance().getField(21)));
					secciones.add(new FilterCondition(Instalaciones.getInstance().getField(22)));
					secciones.add(new FilterCondition(Instalaciones.getInstance().getField(23)));

					Vector condiciones = new Vector();
					// One grouped condition compares each of the three count fields with zero; the
					// loop below still checks each count itself before backing up.
					condiciones.add(new FilterNode(6));
					((FilterNode)condiciones.lastElement()).children.add(new FilterNode(new FilterCondition(Instalaciones.getInstance().getField(21)),new IntValue(0),8));
					((FilterNode)condiciones.lastElement()).children.add(new FilterNode(new FilterCondition(Instalaciones.getInstance().getField(22)),new IntValue(0),8));
					((FilterNode)condiciones.lastElement()).children.add(new FilterNode(new FilterCondition(Instalaciones.getInstance().getField(23)),new IntValue(0),8));

					Vector resultados = DatabaseSession.getInstance().queryFromStart((Section)Instalaciones.getInstance(), secciones, condiciones);
					Iterator it = resultados.iterator();
					while(it.hasNext()) {
						Vector instalacion = (Vector)it.next();
						// The casts assume the three count fields hold Integer values.
						int diarios = (Integer)((Value)instalacion.elementAt(2)).getValue();
						int semanales = (Integer)((Value)instalacion.elementAt(3)).getValue();
						int mensuales = (Integer)((Value)instalacion.elementAt(4)).getValue();

						// The folder is a fixed root plus the text of field 6; mkdirs also creates
						// missing parent folders.
						String rutaCarpeta = "D:\\copiaei\\" + ((Value)instalacion.elementAt(1)).asText() + "\\";
						File carpetaCopia = new File(rutaCarpeta);
						if(carpetaCopia.exists() == false) carpetaCopia.mkdirs();

						// Monthly wins over weekly, and weekly over daily. If the 1st has a
						// monthly count of 0, the weekly test runs, then the daily one. With all
						// counts at 0, "Sin copia" is logged.
						if(mensual && mensuales > 0) {
							try {

								// Opens a connection for this installation's key and writes
								// "<date>m.zip"; the session is reset after the copy.
								DatabaseSession sesion = DatabaseSession.createServerConnection((LongValue)instalacion.elementAt(0));
								sesion.open();
								DataBackup.backupToFile(sesion, new FileStorage((LongValue)instalacion.elementAt(0)), new File(rutaCarpeta + hoy + "m.zip"));
								sesion.reset();

								File listado[] = carpetaCopia.listFiles();
								// Names begin with yyyy-MM-dd, so an ascending sort puts the
								// newest last and the reverse walk counts from the newest. For
								// example, with mensuales 3 and four m.zip files, only the oldest
								// is deleted.
								Arrays.sort(listado);
								int contador = 0;
								for(int i=listado.length-1;i>=0;i--) {
									File archivo = listado[i];
									if(archivo.getName().endsWith("m.zip")) {
										contador++;
										if(contador > mensuales) archivo.delete();
									}
								}
								owner.logPanel.append(((Value)instalacion.elementAt(1)).asText() + ": Mensual");

							} catch(Throwable ex) {
								// A failure is logged for this installation only, and the loop
								// continues with the next one; pruning is skipped because it
								// follows the backup.
								ex.printStackTrace();
								owner.logPanel.append(((Value)instalacion.elementAt(1)).asText() + ": Mensual ERROR");
							}

						} else {
							if(semanal && semanales > 0) {
								try {

									DatabaseSession sesion = DatabaseSession.createServerConnection((LongValue)instalacion.elementAt(0));
									sesion.open();
									// Same steps as the monthly branch, with the "s.zip" suffix
									// and the weekly count.
									DataBackup.backupToFile(sesion, new FileStorage((LongValue)instalacion.elementAt(0)), new File(rutaCarpeta + hoy + "s.zip"));
									sesion.reset();

									File listado[] = carpetaCopia.listFiles();
									Arrays.sort(listado);
									int contador = 0;
									for(int i=listado.length-1;i>=0;i--) {
										File archivo = listado[i];
										if(archivo.getName().endsWith("s.zip")) {
											contador++;
											if(contador > semanales) archivo.delete();
										}
									}
									owner.logPanel.append(((Value)instalacion.elementAt(1)).asText() + ": Semanal");

								} catch(Throwable ex) {
									ex.printStackTrace();
									owner.logPanel.append(((Value)instalacion.elementAt(1)).asText() + ": Semanal ERROR");
								}

							} else {

								if(diarios > 0) {
									try {

										DatabaseSession sesion = DatabaseSession.createServerConnection((LongValue)instalacion.elementAt(0));
										sesion.open();
										// Same steps again, with the "d.zip" suffix and the daily
										// count.
										DataBackup.backupToFile(sesion, new FileStorage((LongValue)instalacion.elementAt(0)), new File(rutaCarpeta + hoy + "d.zip"));
										sesion.reset();

										File listado[] = carpetaCopia.listFiles();
										Arrays.sort(listado);
										int contador = 0;
										for(int i=listado.length-1;i>=0;i--) {
											File archivo = listado[i];
											if(archivo.getName().endsWith("d.zip")) {
												contador++;
												if(contador > diarios) archivo.delete();
											}
										}
										owner.logPanel.append(((Value)instalacion.elementAt(1)).asText() + ": Diaria");

									} catch(Throwable ex) {
										ex.printStackTrace();
										owner.logPanel.append(((Value)instalacion.elementAt(1)).asText() + ": Diaria ERROR");
									}
								} else owner.logPanel.append(((Value)instalacion.elementAt(1)).asText() + ": Sin copia");
							}
						}

					} //while

				}
				// Interruptions are printed and ignored, so the thread keeps looping for the life
				// of the process.
				try { Thread.sleep(1000); } catch(InterruptedException ex) { ex.printStackTrace(); }

			} else {
				try { Thread.sleep(500); } catch(InterruptedException ex) { ex.printStackTrace(); }
			}

		}

	}
}
