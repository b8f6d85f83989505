/*
 * Writes the database tables, the image table and the file store into one zip archive, and reads
 * such an archive back in full or in part. startBackup and runScheduledBackup both end in
 * writeBackupArchive. writeBackupArchive walks the sessions' sections in ascending helper order
 * and writes each block of rows as a spreadsheet entry named caption_N.xls. It then writes one
 * entry per image under imagenes/ and one per stored file under ficheros/. restoreBackup
 * recognises entries only by those three name patterns and by the header row, so both sides depend
 * on them. For scheduled runs, startBackup stores a "repetition_copies" text that
 * runScheduledBackup later splits.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.IdField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.JoinField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.menu.MenuBuilder;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.resize.ImageDecoder;
import com.taltetec.G4100.support.callbacks.MessageSink;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BackupTable;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.CustomTableLines;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.EventTable;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.ScheduledTasks;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.FileChooserPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.HtmlPane;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.TaskSchedulePanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.picker.ChoicePickerField;
import com.taltetec.G4100.util.CalculationResult;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.swing.ButtonGroup;
import javax.swing.SortOrder;

import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.LocalFileHeader;
import net.lingala.zip4j.model.ZipParameters;

import org.apache.poi.util.IOUtils;

/**
 * Holds only static methods and keeps no fields of its own. Shared state lives in the
 * DatabaseSession singleton, the fecha_ultima_copia cached value and the Aplicacion statics.
 */
public class DataBackup {
	
	/**
	 * Asks for a target .zip and an optional schedule, then either stores a scheduled task or
	 * starts an immediate backup on a new thread. The last-backup date is refreshed from the
	 * configuration before it is read for the label.
	 */
	public static void startBackup() {
		DatabaseSession.getInstance().config.refresh(ValueCache.findDescriptor("fecha_ultima_copia"));
		String comentario=Messages.get("ultimaCopiaDeSeguridad")+": ";
		DateTime fecha=(DateTime)ValueCache.getByName("fecha_ultima_copia");
		// An empty date shows the sinFecha message instead of formatted text.
		if (fecha.isEmpty2()) {
			comentario+=Messages.get("sinFecha");
		} else {
			comentario+=fecha.asText();
		}
		WatermarkedPanel principal=new WatermarkedPanel();
		FileChooserPanel seleccionAyuda=new FileChooserPanel(".zip");
		TaskSchedulePanel seleccionProgramacion=new TaskSchedulePanel(true,true,false);
		// The schedule section starts disabled, so an unchanged dialog leads to a one-off backup.
		seleccionProgramacion.setScheduleEnabled(false);
		principal.setLayout2(new GridBagLayout());
		HtmlPane textoAyuda=new HtmlPane(Messages.get("mensajeCopiaSeguridad"));
		textoAyuda.getEditor().setPreferredSize(new Dimension(ThemeManager.scale(300),ThemeManager.scale(180)));
		principal.addChild(textoAyuda,new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,ThemeManager.smallInsets,0,0));
		principal.addChild(new HelpLabel(comentario),new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
		principal.addChild(seleccionAyuda,new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
		principal.addChild(seleccionProgramacion,new GridBagConstraints(0,3,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,ThemeManager.smallInsets,0,0));
		int resultado=0;
		// Shows the dialog again while the user confirms (result 0) without choosing a file. Any
		// other result ends the loop, and nothing further is done.
		do {
			resultado=Dialogs.confirmMessageIn(principal, Messages.get("copiaDeSeguridad"));
		} while (resultado==0 && seleccionAyuda.getSelectedFile()==null);
		if (resultado==0) {
			// The field and value vectors are positional. Field 6 gets the target path, field 4
			// the start date and field 7 the text repetitionType_copies, for example 2_7.
			// runScheduledBackup queries fields 6, 4 and 7 in that order and splits the last one
			// on the underscore.
			if (seleccionProgramacion.isScheduleEnabled()) {
				Vector<Field> camposProgramada=new Vector<Field>();
				camposProgramada.add(ScheduledTasks.getInstance().getField(0));
				camposProgramada.add(ScheduledTasks.getInstance().getField(1));
				camposProgramada.add(ScheduledTasks.getInstance().getField(2));
				camposProgramada.add(ScheduledTasks.getInstance().getField(3));
				camposProgramada.add(ScheduledTasks.getInstance().getField(4));
				camposProgramada.add(ScheduledTasks.getInstance().getField(6));
				camposProgramada.add(ScheduledTasks.getInstance().getField(7));
				Vector<Value> datosProgramada=new Vector<Value>();
				datosProgramada.add(new LongValue(2));
				datosProgramada.add(Aplicacion.connectionState.getCurrentUser());
				datosProgramada.add(seleccionProgramacion.getSelectedServer());
				datosProgramada.add(seleccionProgramacion.getServerStatus());
				datosProgramada.add(seleccionProgramacion.getStartDate());
				datosProgramada.add(new TextValue(seleccionAyuda.getSelectedFile().toString()));
				datosProgramada.add(new TextValue(seleccionProgramacion.getRepetitionType()+"_"+seleccionProgramacion.getCopies()));
				// firstRecord returns the new task's key as a LongValue, which is then passed to
				// addScheduledTask on the current session.
				LongValue copiaProgramada=DatabaseSession.getInstance().firstRecord(ScheduledTasks.getInstance(), camposProgramada, datosProgramada, true);
				Aplicacion.currentSession.addScheduledTask(copiaProgramada);
				Dialogs.showInfo(Messages.get("tareaProgramadaConExito"));
			} else {
				File archivo=seleccionAyuda.getSelectedFile();
				if (archivo!=null) {
					// The backup runs off the calling thread; writeBackupArchive shows and closes
					// this dialog itself. agregarUsuario is true, so the current user is written
					// to the incidence, backup and event rows.
					ProgressDialog dialogoProgreso=new ProgressDialog(Messages.get("copiaDeSeguridad"),true,true);
					Thread hilo=new Thread(() -> {
						writeBackupArchive(dialogoProgreso, DatabaseSession.getInstance(), new FileStorage(), archivo, true);
					});
					hilo.start();
				}
			}
		}
	}
	
	/**
	 * Runs one scheduled backup, then moves or removes the task and prunes old archives.
	 * displayMessage may be null, in which case no start or end text is sent. If the task row is
	 * not found, only those messages happen.
	 */
	public static void runScheduledBackup(LongValue infoCopiaProgramada, MessageSink displayMessage) {
		if (displayMessage!=null) {
			displayMessage.show(Messages.get("copiaDeSeguridad")+": "+Messages.get("iniciar"));
		}
		Vector<FilterCondition> condicionesProgramada=new Vector<FilterCondition>();
		condicionesProgramada.add(new FilterCondition(ScheduledTasks.getInstance().getField(6)));
		condicionesProgramada.add(new FilterCondition(ScheduledTasks.getInstance().getField(4)));
		condicionesProgramada.add(new FilterCondition(ScheduledTasks.getInstance().getField(7)));
		// The result follows the condition order: element 0 is the target path, 1 the stored run
		// date and 2 the repetition_copies text.
		Vector<Value> datosProgramada=DatabaseSession.getInstance().queryByAgent(ScheduledTasks.getInstance(), condicionesProgramada, infoCopiaProgramada);
		if (datosProgramada!=null) {
			// Builds a stamp from the SQL text of the current moment by removing dashes, colons
			// and spaces, then keeping the first 12 characters.
			String ahora=(new DateTime(true)).toSqlString().replace("-", "").replace(":","").replace(" ","").substring(0,12);
			String nombreCopia=datosProgramada.elementAt(0).asText();
			// Drops the last four characters, the length of a .zip extension, so a stored
			// copia.zip yields copia_<stamp>.zip.
			nombreCopia=nombreCopia.substring(0,nombreCopia.length()-4);
			File archivoNuevo=new File(nombreCopia+"_"+ahora+".zip");
			int contador=0;
			// If that name exists, tries copia_<stamp>_0.zip, then _1 and so on, so a run with the
			// same stamp never overwrites an earlier archive.
			while (archivoNuevo.exists()) {
				archivoNuevo=new File(nombreCopia+"_"+ahora+"_"+(contador++)+".zip");
			}
			// Runs on the caller's thread with no progress dialog, so nothing can cancel it.
			writeBackupArchive(null, DatabaseSession.getInstance(), new FileStorage(), archivoNuevo, true);
			// Tipo de repetición y número de copias a conservar. Si el tipo es 0, es de una sola vez (se borra la tarea).
			try {
				// For example, a stored 3_10 splits into repetition type 3 and 10 copies to keep.
				String configuracionTexto=datosProgramada.elementAt(2).asText();
				String[] config=configuracionTexto.split("_");
				int repeticiones=Integer.parseInt(config[0]);
				// Type 0 calls isLinked on the task record and computes no next run.
				if (repeticiones==0) {
					DatabaseSession.getInstance().isLinked(ScheduledTasks.getInstance(), infoCopiaProgramada);
				} else {
					DateTime nextRun=(DateTime)datosProgramada.elementAt(1);
					// Steps the stored run date forward until it is no longer before now, so
					// missed runs are skipped rather than replayed. For example, a daily task
					// whose date is three and a half days back gets four days added. At least one
					// step is always taken.
					do {
						if (repeticiones==1) { // diaria
							nextRun=nextRun.addDays(1);
						} else if (repeticiones==2) { // semanal
							nextRun=nextRun.addDays(7);
						} else if (repeticiones==3) { // mensual
							nextRun=nextRun.addMonths(1);
						}
					} while (nextRun.compareWith(new DateTime(true))<0);
					// Field 4 receives the next run date and field 5 the current moment.
					Vector<Field> camposActualizados=new Vector<Field>();
					camposActualizados.add(ScheduledTasks.getInstance().getField(4));
					camposActualizados.add(ScheduledTasks.getInstance().getField(5));
					Vector<Value> valoresActualizados=new Vector<Value>();
					valoresActualizados.add(nextRun);
					valoresActualizados.add(new DateTime(true));
					DatabaseSession.getInstance().updateLinks(ScheduledTasks.getInstance(), infoCopiaProgramada, camposActualizados, valoresActualizados);
				}
				// tratar las copias
				int numeroCopias=60;
				// With no copies part in the text, 60 archives are kept; a count of 0 or less
				// keeps all of them.
				if (config.length>1) {
					numeroCopias=Integer.parseInt(config[1]);
				}
				if (numeroCopias>0) {
					// Lists every .zip in the target folder, not just this task's, and sorts names
					// in descending order. With a shared prefix, the highest stamps come first.
					// Every file after the first numeroCopias is deleted, so 62 archives with the
					// default of 60 lose the two lowest names.
					Vector<File> listaFicheros=FileDialogs.listFilesByExtension(archivoNuevo.getParentFile(),".zip");
					listaFicheros.sort((o1,o2) -> o2.getName().compareTo(o1.getName()));
					int contadorMaximo=0;
					for (File miFichero : listaFicheros) {
						if (++contadorMaximo > numeroCopias) {
							try {
								miFichero.delete();
							} catch (Exception err) {
								err.printStackTrace();
							}
						}
					}
				}
			} catch (Exception err) {
				// A malformed configuration text or a failed update is only printed; the archive
				// already written stays on disk.
				err.printStackTrace();
			}
		}
		if (displayMessage!=null) {
			displayMessage.show(Messages.get("copiaDeSeguridad")+": "+Messages.get("finalizar"));
		}
	}
	
	/**
	 * Writes a backup for the given session and storage with no progress dialog. It writes neither
	 * the user columns nor the backup-table row.
	 */
	public static void backupToFile(DatabaseSession session, FileStorage storage, File archivoDestino) {
		writeBackupArchive(null, session, storage, archivoDestino, false);
	}
	
	/**
	 * Records the start in the incidence, backup and event tables, streams tables, images and
	 * stored files into archivoDestino, then records the end. dialogoProgreso may be null for
	 * unattended runs. When a dialog is given, the user can cancel, which closes the zip and
	 * returns before any end record or last-backup date is written. Every exception is caught and
	 * printed, so callers get no failure signal.
	 */
	private static void writeBackupArchive(ProgressDialog dialogoProgreso, DatabaseSession session, FileStorage storage, File archivoDestino, boolean agregarUsuario) {
		try {
			IncidentModule modIncidencias=(IncidentModule) session.sessionHelper.getSection(84);
			EventTable bdEvento=(EventTable) session.sessionHelper.getSection(9);
			Images bdImagenes=(Images) session.sessionHelper.getSection(3);
			Vector<Field> camposIncidencia=new Vector<Field>();
			camposIncidencia.add(modIncidencias.getField(2));
			camposIncidencia.add(modIncidencias.getField(5));
			// With agregarUsuario, fields 3 and 15 are appended and each receives the current
			// user. Each field must sit at the same index as its value for firstRecord.
			if (agregarUsuario) {
				camposIncidencia.add(modIncidencias.getField(3));
				camposIncidencia.add(modIncidencias.getField(15));
			}
			Vector<Value> valoresIncidencia=new Vector<Value>();
			valoresIncidencia.add(new TextValue(Messages.get("copiaDeSeguridad")+" "+archivoDestino.getAbsolutePath()));
			valoresIncidencia.add(new LongValue(1));
			if (agregarUsuario) {
				valoresIncidencia.add(Aplicacion.connectionState.getCurrentUser());
				
				valoresIncidencia.add(Aplicacion.connectionState.getCurrentUser());
			}
			// miCopia is the key of this incidence: both event rows link to it, and its end time
			// is written after the archive closes.
			LongValue miCopia=session.firstRecord(modIncidencias, camposIncidencia, valoresIncidencia, true);
			if (agregarUsuario) {
				BackupTable bdJCopia=(BackupTable) session.sessionHelper.getSection(389);
				Vector<Field> infoImpresion=new Vector<Field>();
				infoImpresion.add(bdJCopia.getField(1));
				infoImpresion.add(bdJCopia.getField(2));
				Vector<Value> valoresImpresion=new Vector<Value>();
				valoresImpresion.add(Aplicacion.connectionState.getCurrentUser());
				valoresImpresion.add(new TextValue(Aplicacion.printerName));
				session.firstRecord(bdJCopia, infoImpresion, valoresImpresion, false);
			}
			// The same camposEvento list is reused for the closing event, so infoFinal must repeat
			// this value layout, including the optional user first.
			Vector<Field> camposEvento=new Vector<Field>();
			if (agregarUsuario) {
				camposEvento.add(bdEvento.getField(0));
			}
			camposEvento.add(bdEvento.getField(1));
			camposEvento.add(bdEvento.getField(2));
			camposEvento.add(bdEvento.getField(3));
			camposEvento.add(bdEvento.getField(4));
			Vector<Value> valoresEvento=new Vector<Value>();
			if (agregarUsuario) {
				valoresEvento.add(Aplicacion.connectionState.getCurrentUser());
			}
			valoresEvento.add(new LongValue(0));
			valoresEvento.add(new TextValue(Messages.get("copiaDeSeguridad")+" - "+Messages.get("iniciar")));
			valoresEvento.add(new LongValue(1));
			valoresEvento.add(miCopia);
			session.firstRecord(bdEvento, camposEvento, valoresEvento, false);
			// The progress total is one step per section plus one.
			Vector<Section> tablasCustom=session.sessionHelper.getSections();
			if (dialogoProgreso!=null) {
				dialogoProgreso.setProgress(tablasCustom.size()+1);
				dialogoProgreso.showDialog();
			}
			// openZipWriter returns the stream and a ZipParameters as a pair. The same parameters
			// object is reused for every entry, with only the entry name changed before each
			// putNextEntry.
			CalculationResult fichero=FileDialogs.openZipWriter(archivoDestino, Aplicacion.locale);
			ZipOutputStream mediaZip=(ZipOutputStream) fichero.getFirst();
			ZipParameters atributosFichero=(ZipParameters) fichero.getSecond();
			for (int tablaActual=0; tablaActual<tablasCustom.size();tablaActual++) {
				// Sections of type Images are skipped here and exported one image at a time after
				// this loop.
				if (!(tablasCustom.elementAt(tablaActual) instanceof Images)) {
					// es una tabla
					int tamBloque=10000;
					// Documents are read in blocks of 2000 rows and other tables in blocks of
					// 10000; each block becomes one spreadsheet entry.
					if (tablasCustom.elementAt(tablaActual) instanceof DocumentEntity) {
						tamBloque=2000;
					}
					if (dialogoProgreso!=null) {
						dialogoProgreso.setMessage(tablasCustom.elementAt(tablaActual).getDisplayName());
					}
					// columnas
					Vector<FilterCondition> condiciones=new Vector<FilterCondition>();
					// Columns are written in this order: the helper ID, the auxiliary ID for an
					// AttachmentBaseTable, then each non-join field. Restore reads column 0 as the
					// ID and column 1 as the auxiliary ID, so this order must not change.
					condiciones.add(new FilterCondition(tablasCustom.elementAt(tablaActual).getHelper()));// ID
					if (tablasCustom.elementAt(tablaActual) instanceof AttachmentBaseTable) {
						condiciones.add(new FilterCondition(((AttachmentBaseTable)tablasCustom.elementAt(tablaActual)).getAuxiliaryField())); // ID secundario
					}
					for (Field miCampo : (Vector<Field>) tablasCustom.elementAt(tablaActual).getFields()) {
						if (miCampo instanceof JoinField) {
							continue;
						}
						condiciones.add(new FilterCondition(miCampo));
					}
					Vector<Value> camposFicheroSimple=new Vector<Value>();
					for (FilterCondition miCondicion : condiciones) {
						camposFicheroSimple.add(new TextValue(miCondicion.column.getLabel()));
					}
					// A trailing borrado header is added only where isRequired is true, and
					// restore reads that header only under the same condition.
					if (tablasCustom.elementAt(tablaActual).isRequired()) {
						camposFicheroSimple.add(new TextValue("borrado"));
					}
					int registrosRestantes;
					Vector<FilterNode> comprobaciones=new Vector<FilterNode>();
					// The count uses the same helper condition, with code 8 and 0, that the block
					// queries use with the last key, so it sizes the loop that follows.
					comprobaciones.add(new FilterNode(new FilterCondition(tablasCustom.elementAt(tablaActual).getHelper()),new LongValue(0),8));
					registrosRestantes=session.countRows(tablasCustom.elementAt(tablaActual),comprobaciones,(Boolean)null);
					if (dialogoProgreso!=null) {
						dialogoProgreso.advance(registrosRestantes);
					}
					long posicionFichero=0;
					int contadorBloques=0;
					// Paging is keyed rather than offset-based. Each query passes the helper value
					// of the last row written, in ascending helper order, and contadorBloques
					// grows by the block size per non-empty block. With 25000 rows and blocks of
					// 10000, the entries are caption_0.xls, caption_1.xls and caption_2.xls, and
					// the loop ends at 30000.
					while (contadorBloques<registrosRestantes) {
						comprobaciones=new Vector<FilterNode>();
						comprobaciones.add(new FilterNode(new FilterCondition(tablasCustom.elementAt(tablaActual).getHelper()),new LongValue(posicionFichero),8));
						Vector<Vector<Value>> bloque=session.queryOrderedFlag(tablasCustom.elementAt(tablaActual), condiciones, comprobaciones, tamBloque, new FilterCondition(tablasCustom.elementAt(tablaActual).getHelper()), SortOrder.ASCENDING,false, null);
						// escribir fichero
						if (bloque.size()>0) {
							atributosFichero.setFileNameInZip(tablasCustom.elementAt(tablaActual).getCaption()+"_"+(contadorBloques/tamBloque)+".xls");
							mediaZip.putNextEntry(atributosFichero);
							// The header row is inserted at index 0 only after the query, so it
							// never takes part in paging.
							bloque.insertElementAt(camposFicheroSimple, 0);
							FileDialogs.writeSpreadsheet(mediaZip, bloque);
							mediaZip.closeEntry();
							if (dialogoProgreso!=null) {
								// Calls resetSubProgress once per data row; the -1 excludes the
								// header just inserted.
								for (int c=0; c<bloque.size()-1; c++) {
									dialogoProgreso.resetSubProgress();
								}
							}
							contadorBloques+=tamBloque;
							// lastElement is still a data row because the block was non-empty, and
							// its column 0 is the helper ID used as the next paging key.
							posicionFichero=(Long)bloque.lastElement().elementAt(0).getValue();
						}
						// Cancelling closes the archive as it stands. It writes no end incidence,
						// no end event and no last-backup date.
						if (dialogoProgreso!=null && dialogoProgreso.isCancelled()) {
							mediaZip.close();
							dialogoProgreso.close();
							return;
						}
					}
					if (dialogoProgreso!=null) {
						dialogoProgreso.reset();
					}
				}
			}
			// exportar imágenes
			if (dialogoProgreso!=null) {
				dialogoProgreso.setMessage(Messages.get("imagenes"));
			}
			// Images are counted, then fetched one row per query keyed on the last image helper
			// value, so only one image's bytes are held at a time.
			Vector<FilterNode> condiciones=new Vector<FilterNode>();
			condiciones.add(new FilterNode(new FilterCondition(bdImagenes.getHelper()),new LongValue(0),8));
			int imagenesRestantes=session.countFor(bdImagenes, condiciones);
			if (dialogoProgreso!=null) {
				dialogoProgreso.advance(imagenesRestantes);
			}
			long ultimaImagen=0;
			int valorActual=0;
			while (valorActual<imagenesRestantes) {
				condiciones=new Vector<FilterNode>();
				condiciones.add(new FilterNode(new FilterCondition(bdImagenes.getHelper()),new LongValue(ultimaImagen),8));
				Vector<FilterCondition> columnas=new Vector<FilterCondition>();
				columnas.add(new FilterCondition(bdImagenes.getHelper()));
				columnas.add(new FilterCondition(bdImagenes.getField(0)));
				Vector<Vector<Value>> lote=session.queryOrderedFull(bdImagenes, columnas, condiciones, 1, new FilterCondition(bdImagenes.getHelper()), SortOrder.ASCENDING, false);
				if (lote.size()>0) {
					// tratar imagen
					try {
						// A row with null bytes writes no entry but still advances valorActual, so
						// the loop still reaches imagenesRestantes.
						if (((ImageValue)lote.firstElement().elementAt(1)).bytes!=null) {
							// escribir archivo
							ImageInputStream lectorImagen = ImageIO.createImageInputStream(new ByteArrayInputStream(((ImageValue)lote.firstElement().elementAt(1)).bytes));
							// The entry name is imagenes/<helper>.<format>, with the format
							// detected from the bytes. Restore parses the number between the
							// 9-character prefix and the first dot, so imagenes/42.png maps back
							// to helper 42.
							atributosFichero.setFileNameInZip("imagenes/"+lote.firstElement().elementAt(0).getValue()+"."+ImageDecoder.detectFormat(lectorImagen));
							mediaZip.putNextEntry(atributosFichero);
							mediaZip.write(((ImageValue)lote.firstElement().elementAt(1)).bytes);
							mediaZip.closeEntry();
						}
					} catch (Exception err) {
						// A failure on one image is printed and skipped; the counter and paging
						// key still move past it.
						err.printStackTrace();
					}
					if (dialogoProgreso!=null) {
						dialogoProgreso.resetSubProgress();
					}
					valorActual++;
					ultimaImagen=(Long)lote.lastElement().firstElement().getValue();
				}
				if (dialogoProgreso!=null && dialogoProgreso.isCancelled()) {
					mediaZip.close();
					dialogoProgreso.close();
					return;
				}
			}
			if (dialogoProgreso!=null) {
				dialogoProgreso.reset();
			}
			// exportar Ficheros
			try {
				Vector<String> todos=storage.listFiles();
				if (dialogoProgreso!=null) {
					dialogoProgreso.setMessage(Messages.get("ficheros"));
					dialogoProgreso.advance(todos.size());
				}
				for (int elFichero=0; elFichero<todos.size(); elFichero++) {
					// Each stored file gets up to three attempts. Setting reintentos to 3 after a
					// success ends the retry loop for that file.
					for (int reintentos=0; reintentos<3; reintentos++) {
						try {
							// exportar fichero actual [elFichero]
							atributosFichero.setFileNameInZip("ficheros/"+todos.elementAt(elFichero));
							mediaZip.putNextEntry(atributosFichero);
							storage.retrieveTo(todos.get(elFichero), mediaZip);
							mediaZip.closeEntry();
							if (dialogoProgreso!=null) {
								dialogoProgreso.resetSubProgress();
							}
							reintentos=3;
							// The cancel check sits inside the successful path, so it is reached
							// only after a file has been copied.
							if (dialogoProgreso!=null && dialogoProgreso.isCancelled()) {
								mediaZip.close();
								dialogoProgreso.close();
								return;
							}
						} catch (Exception err2) {
							err2.printStackTrace();
						}
					}
				}
				// storage is closed only when listing and copying finish without an exception
				// reaching the catch below. The zip itself is closed after the catch in either
				// case.
				storage.close();
			} catch (Exception err) {
				err.printStackTrace();
			}
			mediaZip.close();
			// guardar final de incidencia
			Vector<Field> camposIncidenciaFin=new Vector<Field>();
			// Field 13 of the incidence receives the finishing moment.
			camposIncidenciaFin.add(modIncidencias.getField(13));
			Vector<Value> valoresFin=new Vector<Value>();
			valoresFin.add(new DateTime(true));
			session.updateLinks(modIncidencias, miCopia, camposIncidenciaFin, valoresFin);
			// escribir fin de evento
			Vector<Value> infoFinal=new Vector<Value>();
			if (agregarUsuario) {
				infoFinal.add(Aplicacion.connectionState.getCurrentUser());
			}
			infoFinal.add(new LongValue(0));
			infoFinal.add(new TextValue(Messages.get("copiaDeSeguridad")+" - "+Messages.get("finalizada")));
			infoFinal.add(new LongValue(1));
			infoFinal.add(miCopia);
			session.firstRecord(bdEvento, camposEvento, infoFinal, false);
			if (dialogoProgreso!=null) {
				dialogoProgreso.reset();
				dialogoProgreso.close();
				Dialogs.showInfo(Messages.get("completadoConExito"));
			}
			// Only the fourth slot is set, to now, in the vector passed for the fecha_ultima_copia
			// descriptor that startBackup reads for its label.
			Vector<Value> fTemporal=new Vector<Value>();
			fTemporal.add(null);
			fTemporal.add(null);
			fTemporal.add(null);
			fTemporal.add(new DateTime(true));
			session.applyLookupDefault(ValueCache.findDescriptor("fecha_ultima_copia"), fTemporal);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Lets the user restore everything, one table, only images or only stored files from a chosen
	 * zip, and does the work on a new thread. Entries are classified by name alone: the imagenes/
	 * and ficheros/ prefixes, or caption_N.xls matched against the session's sections. Before
	 * writing, reloadSession or closeSession is called for the chosen scope. closeSession on
	 * Images runs before the first image, and FileStorage.deleteAll before the first file.
	 */
	public static void restoreBackup() {
		RadioButtonField radioTodo=new RadioButtonField(Messages.get("todo"));
		RadioButtonField radioTabla=new RadioButtonField(Messages.get("tabla"));
		RadioButtonField radioImagenes=new RadioButtonField(Messages.get("imagenes"));
		RadioButtonField radioFicheros=new RadioButtonField(Messages.get("ficheros"));
		ButtonGroup grupoRadios=new ButtonGroup();
		grupoRadios.add(radioTodo.getRadioButton());
		grupoRadios.add(radioTabla.getRadioButton());
		grupoRadios.add(radioImagenes.getRadioButton());
		grupoRadios.add(radioFicheros.getRadioButton());
		radioTodo.setSelected2(true);
		// The table picker sits next to the table option; its selection is read only when that
		// option is chosen.
		ChoicePickerField listaTablaCaja=new ChoicePickerField(false, false, false);
		WatermarkedPanel panelSelector=new WatermarkedPanel();
		panelSelector.setLayout2(new GridBagLayout());
		panelSelector.addChild(radioTodo,new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		panelSelector.addChild(radioTabla,new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		panelSelector.addChild(listaTablaCaja.getContainer(),new GridBagConstraints(1,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		panelSelector.addChild(radioImagenes,new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		panelSelector.addChild(radioFicheros,new GridBagConstraints(0,3,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		int resultado=Dialogs.confirmMessageIn(panelSelector, Messages.get("restaurarCopia"));
		if (resultado==0) {
			Vector<String> listaExtensiones=new Vector<String>();
			listaExtensiones.add(".zip");
			listaExtensiones.add(".ZIP");
			File fichero=FileDialogs.pickFilteredFile(Messages.get("copiaDeSeguridad"),listaExtensiones);
			if (fichero!=null) {
				Vector<String> listaFicherosZip=new Vector<String>();
				// listaFicherosZip is iterated below as the archive's entry names. A null reader
				// ends the restore without a message.
				ZipInputStream lectorZip=FileDialogs.openZipReaderWithNames(fichero,listaFicherosZip);
				if (lectorZip!=null) {
					resultado=Dialogs.confirmDelicateAction("");
					if (resultado==0) {
						ProgressDialog dialogoProgreso=new ProgressDialog(Messages.get("restaurarCopia"),true, false);
						dialogoProgreso.showDialog();
						Thread hilo=new Thread(() -> {
							// The first pass over the names only counts. Each matching table entry
							// adds one step, and all images together add one, as do all files
							// together. An archive with Orders_0.xls, Orders_1.xls, five images
							// and no files gives three steps when restoring everything.
							int contadorSecciones=0;
							boolean errorFinal=false;
							int totalImagenes=0;
							int totalFicheros=0;
							try {
								for (String unFichero : listaFicherosZip) {
									if (unFichero.startsWith("imagenes/")) {
										if (radioTodo.isSelected2() || radioImagenes.isSelected2()) {
											totalImagenes++;
										}
									} else if (unFichero.startsWith("ficheros/")) {
										if (radioTodo.isSelected2() || radioFicheros.isSelected2()) {
											totalFicheros++;
										}
									} else if (radioTodo.isSelected2()) {
										for (Section unaSeccion:(Vector<Section>) DatabaseSession.getInstance().sessionHelper.getSections()) {
											// A name matches a section when it starts with
											// caption_ and the text between that prefix and its
											// last four characters is all digits, as in
											// Orders_12.xls.
											if (unFichero.startsWith(unaSeccion.getCaption()+"_") && TextUtils.isDigits(unFichero.substring(unaSeccion.getCaption().length()+1,unFichero.length()-4))) {
												contadorSecciones++;
												break;
											}
										}
									} else {
										if (radioTabla.isSelected2() && unFichero.startsWith(listaTablaCaja.getSelected().getCaption()+"_") && TextUtils.isDigits(unFichero.substring(listaTablaCaja.getSelected().getCaption().length()+1,unFichero.length()-4))) {
											contadorSecciones++;
										}
									}
								}
							} catch (Exception err) {
								err.printStackTrace();
							}
							if (totalImagenes>0) {
								contadorSecciones++;
							}
							if (totalFicheros>0) {
								contadorSecciones++;
							}
							// Only the all and table scopes touch sessions here; the images and
							// files scopes reset their stores inside the entry loop.
							if (radioTodo.isSelected2()) {
								DatabaseSession.getInstance().reloadSession();
							} else if (radioTabla.isSelected2()) {
								DatabaseSession.getInstance().closeSession(listaTablaCaja.getSelected());
							}
							dialogoProgreso.setProgress(contadorSecciones);
							// Logging and verbose output stay off for the whole restore and are
							// switched back on after it, even when it fails.
							DatabaseSession.getInstance().setLogEnabled(false);
							DatabaseSession.getInstance().setVerbose(false);
							// Recorrer las entradas; la tabla de imágenes y el almacén de ficheros se vacían
							// antes de procesar su primera entrada
							boolean sesionReiniciada=false;
							FileStorage espacioTrabajo=null;
							try {
								LocalFileHeader entradaActual;
								int contadorImagenes=0;
								int contadorFicheros=0;
								while ((entradaActual = lectorZip.getNextEntry()) != null) {
									if (entradaActual.getFileName().startsWith("imagenes/")) {
										if (radioTodo.isSelected2() || radioImagenes.isSelected2()) {
											// closeSession on Images runs only on the first image
											// entry; the flag keeps later image entries from
											// repeating it.
											if (!sesionReiniciada) {
												DatabaseSession.getInstance().closeSession(Images.getInstance());
												sesionReiniciada=true;
												dialogoProgreso.advance(totalImagenes);
											}
											// restaurar imagen [entradaActual]
											try {
												// The number between the 9-character imagenes/
												// prefix and the first dot becomes the helper key. A
												// non-numeric name throws, and the exception is
												// printed and the entry skipped.
												long numeroImagen=Long.parseLong(entradaActual.getFileName().substring(9,entradaActual.getFileName().indexOf(".")));
												// IOUtils.toByteArray reads the current entry to its
												// end from the zip stream.
												ImageValue imagenComprimida=new ImageValue(null, IOUtils.toByteArray(lectorZip));
												Vector<Field> camposImagen=new Vector<Field>();
												camposImagen.add(Images.getInstance().getHelper());
												camposImagen.add(Images.getInstance().getField(0));
												Vector<Value> valoresImagen=new Vector<Value>();
												valoresImagen.add(new LongValue(numeroImagen));
												valoresImagen.add(imagenComprimida);
												DatabaseSession.getInstance().firstRecord(Images.getInstance(), camposImagen, valoresImagen, false);
											} catch (Exception err) {
												err.printStackTrace();
											}
											contadorImagenes++;
											dialogoProgreso.resetSubProgress();
											// After the last counted image, the sub-progress is
											// reset and advance(0) moves to the next step.
											if (contadorImagenes==totalImagenes) {
												dialogoProgreso.reset();
												dialogoProgreso.advance(0);
											}
										}
									} else if (entradaActual.getFileName().startsWith("ficheros/")) {
										if (radioTodo.isSelected2() || radioFicheros.isSelected2()) {
											if (espacioTrabajo==null) {
												// FileStorage.deleteAll runs once, before the first
												// file entry, and the new store stays open until
												// after the loop. Each upload name drops the
												// 9-character ficheros/ prefix.
												FileStorage.deleteAll();
												espacioTrabajo=new FileStorage();
												dialogoProgreso.advance(totalFicheros);
											}
											// restaurar fichero [entradaActual]
											espacioTrabajo.uploadStream(lectorZip, entradaActual.getFileName().substring(9));
											contadorFicheros++;
											dialogoProgreso.resetSubProgress();
											if (contadorFicheros==totalFicheros) {
												dialogoProgreso.reset();
												dialogoProgreso.advance(0);
											}
										}
									} else if (radioTodo.isSelected2() || (radioTabla.isSelected2() && entradaActual.getFileName().startsWith(listaTablaCaja.getSelected().getCaption()+"_") && TextUtils.isDigits(entradaActual.getFileName().substring(listaTablaCaja.getSelected().getCaption().length()+1,entradaActual.getFileName().length()-4)))) {
										// tabla
										for (Section seccionActual:(Vector<Section>) DatabaseSession.getInstance().sessionHelper.getSections()) {
											// In table scope only entries matching the selected
											// caption reach this search. In all scope every other
											// entry does, and names matching no section are
											// skipped.
											if (entradaActual.getFileName().startsWith(seccionActual.getCaption()+"_") && TextUtils.isDigits(entradaActual.getFileName().substring(seccionActual.getCaption().length()+1,entradaActual.getFileName().length()-4))) {
												// The entry is copied into memory before parsing.
												// The first parsed row is the header, which is moved
												// into lineaEncabezado.
												byte[] contenidoSpreadsheet = IOUtils.toByteArray(lectorZip);
												Vector<Vector<Value>> materialTemporal = FileDialogs.readSpreadsheetStream(new ByteArrayInputStream(contenidoSpreadsheet),true);
												Vector<Value> lineaEncabezado=materialTemporal.firstElement();
												materialTemporal.removeElementAt(0);
												int primeraColumna=1;
												Vector<Field> columnasActuales=new Vector<Field>();
												columnasActuales.add(seccionActual.getHelper());
												// Column 0 of every row is converted to a LongValue
												// helper ID. A non-numeric cell throws, and the
												// outer catch then abandons the remaining entries.
												for (int filaActual=0;filaActual<materialTemporal.size();filaActual++) {
													// ID
													materialTemporal.elementAt(filaActual).setElementAt(new LongValue(Long.parseLong(materialTemporal.elementAt(filaActual).elementAt(0).asText())),0);
												}
												// For an AttachmentBaseTable, column 1 holds the
												// auxiliary ID and field matching starts at column
												// 2. Textual auxiliary fields build a NumericValue
												// from text, others from a parsed long.
												if (seccionActual instanceof AttachmentBaseTable) {
													columnasActuales.add(((AttachmentBaseTable)seccionActual).getAuxiliaryField());
													if (((AttachmentBaseTable)seccionActual).getAuxiliaryField().textual) {
														for (int filaActual=0;filaActual<materialTemporal.size();filaActual++) {
															// ID secundario textual
															materialTemporal.elementAt(filaActual).setElementAt(new NumericValue(materialTemporal.elementAt(filaActual).elementAt(1).asText()),1);
														}
													} else {
														for (int filaActual=0;filaActual<materialTemporal.size();filaActual++) {
															// ID secundario numérico
															materialTemporal.elementAt(filaActual).setElementAt(new NumericValue(Long.parseLong(materialTemporal.elementAt(filaActual).elementAt(1).asText())),1);
														}
													}
													primeraColumna++;
												}
												// Each kept column adds exactly one entry to
												// columnasActuales, null for borrado, so fields line
												// up with row values by position.
												for (int i=primeraColumna;i<lineaEncabezado.size();i++) {
													// recorrer campos del fichero
													if (seccionActual.isRequired() && lineaEncabezado.elementAt(i).asText().equals("borrado")) {
														// borrado
														columnasActuales.add(null);
														for (int filaActual=0;filaActual<materialTemporal.size();filaActual++) {
															// A cell is true only when it equals the localised
															// si text; anything else is false.
															materialTemporal.elementAt(filaActual).setElementAt(new BooleanValue(materialTemporal.elementAt(filaActual).elementAt(i).asText().equals(Messages.get("si"))),i);
														}
													} else {
														// buscar su columna
														boolean columnaEncontrada=false;
														for (Field unaColumna : (Vector<Field>) seccionActual.getFields()) {
															if (unaColumna instanceof JoinField) {
																continue;
															}
															// Columns are matched by field label, so a label
															// that differs from the backup's header leaves that
															// column unmatched.
															if (unaColumna.getLabel().equals(lineaEncabezado.elementAt(i).asText())) {
																columnaEncontrada=true;
																columnasActuales.add(unaColumna);
																// The conversion depends on the field class. IdField
																// and ListField cells become LongValue, ImageField
																// cells CalendarDate and CheckField cells DateTime.
																// NumberField and DecimalField cells become
																// fixed-point values using their decimals or
																// precision, and ReferenceField cells a si boolean.
																// Other classes keep the cell as read.
																if (unaColumna instanceof IdField || unaColumna instanceof ListField) {
																	for (int filaActual=0;filaActual<materialTemporal.size();filaActual++) {
																		// ID en referencia o lista desplegable
																		materialTemporal.elementAt(filaActual).setElementAt(new LongValue(Long.parseLong(materialTemporal.elementAt(filaActual).elementAt(i).asText())),i);
																	}
																} else if (unaColumna instanceof ImageField) {
																	for (int filaActual=0;filaActual<materialTemporal.size();filaActual++) {
																		materialTemporal.elementAt(filaActual).setElementAt(new CalendarDate(materialTemporal.elementAt(filaActual).elementAt(i).asText()),i);
																	}
																} else if (unaColumna instanceof CheckField) {
																	for (int filaActual=0;filaActual<materialTemporal.size();filaActual++) {
																		materialTemporal.elementAt(filaActual).setElementAt(new DateTime(materialTemporal.elementAt(filaActual).elementAt(i).asText()),i);
																	}
																} else if (unaColumna instanceof NumberField) {
																	for (int filaActual=0;filaActual<materialTemporal.size();filaActual++) {
																		// número con los decimales del campo
																		materialTemporal.elementAt(filaActual).setElementAt(FixedPointMath.parseCents(materialTemporal.elementAt(filaActual).elementAt(i).asText(),((NumberField)unaColumna).getDecimals()),i);
																	}
																} else if (unaColumna instanceof DecimalField) {
																	for (int filaActual=0;filaActual<materialTemporal.size();filaActual++) {
																		// número con la precisión del campo
																		materialTemporal.elementAt(filaActual).setElementAt(FixedPointMath.parseMicros(materialTemporal.elementAt(filaActual).elementAt(i).asText(),((DecimalField)unaColumna).getPrecision()),i);
																	}
																} else if (unaColumna instanceof ReferenceField) {
																	for (int filaActual=0;filaActual<materialTemporal.size();filaActual++) {
																		// valor sí/no
																		materialTemporal.elementAt(filaActual).setElementAt(new BooleanValue(materialTemporal.elementAt(filaActual).elementAt(i).asText().equals(Messages.get("si"))),i);
																	}
																}
																break;
															}
														}
														// An unmatched column is removed from every row and
														// from the header, and i is stepped back so the
														// column that shifted into position i is examined
														// next.
														if (!columnaEncontrada) {
															// quitar columna de la lista
															for (int f=0;f<materialTemporal.size();f++) {
																materialTemporal.elementAt(f).removeElementAt(i);
															}
															lineaEncabezado.removeElementAt(i);
															i--;
														}
													}
												}
												// insertar los registros si todas las columnas se han reconocido
												if (columnasActuales.size()==lineaEncabezado.size()) {
													dialogoProgreso.advance(materialTemporal.size());
													// Rows go to queryAll 1000 at a time, so 2500 rows
													// are sent as rows 0 to 999, 1000 to 1999 and 2000
													// to 2499, with the sub-progress moved once per row
													// after each batch.
													for (int lote=0;lote<materialTemporal.size(); lote+=1000) {
														// actualizar en lotes
														Vector<Vector<Value>> resto=new Vector<Vector<Value>>();
														for (int fila=lote;fila<materialTemporal.size() && fila<lote+1000;fila++) {
															resto.add(materialTemporal.elementAt(fila));
														}
														DatabaseSession.getInstance().queryAll(seccionActual,columnasActuales,resto, false);
														for (int fila=lote;fila<materialTemporal.size() && fila<lote+1000;fila++) {
															dialogoProgreso.resetSubProgress();
														}
													}
												}
												// After a CustomTableLines entry, the section
												// definitions are reloaded and each updated section
												// has its registration flipped. The ChangeLog of a
												// visible AttachmentBaseTable is flipped too, and
												// then every custom section still unregistered is
												// registered.
												if (seccionActual instanceof CustomTableLines) {
													// refrescar la sesión completa si es una base de datos custom
													DatabaseSession.getInstance().sessionHelper.reload(DatabaseSession.getInstance());
													Vector<Section> seccionesActualizadas = DatabaseSession.getInstance().sessionHelper.getUpdatedSections();
													for (Section unaSeccion : seccionesActualizadas) {
														if (DatabaseSession.getInstance().isRegistered(unaSeccion)) {
															DatabaseSession.getInstance().unregisterSession(unaSeccion);
														} else {
															DatabaseSession.getInstance().registerSession(unaSeccion);
														}
														if (unaSeccion instanceof AttachmentBaseTable && unaSeccion.visible) {
															ChangeLog bdLinea=new ChangeLog(unaSeccion);
															if (!DatabaseSession.getInstance().isRegistered(bdLinea)) {
																DatabaseSession.getInstance().registerSession(bdLinea);
															} else {
																DatabaseSession.getInstance().unregisterSession(bdLinea);
															}
														}
													}
													Vector<Section> seccionesCustom=DatabaseSession.getInstance().sessionHelper.getCustomSections();
													if (seccionesCustom.size()>0) {
														for (int sesionActual=0;sesionActual<seccionesCustom.size();sesionActual++) {
															if (!DatabaseSession.getInstance().isRegistered(seccionesCustom.elementAt(sesionActual))) {
																DatabaseSession.getInstance().registerSession(seccionesCustom.elementAt(sesionActual));
															}
														}
													}
												}
												dialogoProgreso.reset();
												dialogoProgreso.advance(0);
												// Stops at the first matching section, so an entry
												// is loaded into one section at most.
												break;
											}
										}
									}
								}
								if (espacioTrabajo!=null) {
									espacioTrabajo.close();
								}
								lectorZip.close();
								// errorFinal becomes true only after every entry is processed and
								// the reader is closed, and only then is the success message
								// shown.
								errorFinal=true;
							} catch (Exception err) {
								err.printStackTrace();
							}
							dialogoProgreso.close();
							if (errorFinal) {
								Dialogs.showInfo(Messages.get("completadoConExito"));
							}
							DatabaseSession.getInstance().setLogEnabled(true);
							DatabaseSession.getInstance().setVerbose(true);
							// The menu cache is cleared and the default menu rebuilt after every
							// restore, whether or not it succeeded.
							MenuBuilder.clearMenuCache();
							MainDesktopFrame.getInstance().refreshDefaultMenu();
						});
						hilo.start();
					}
				}
			}
		}
	}
	
}
