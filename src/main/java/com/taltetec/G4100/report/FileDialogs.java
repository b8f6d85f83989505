package com.taltetec.G4100.report;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.tables.FtpServers;
import com.taltetec.G4100.util.CalculationResult;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.resize.ImageDecoder;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.FileChooserPanel3;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.PasswordField;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.LocalFileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
* File dialogs and file content helpers for text, CSV, spreadsheet, database, image and ZIP files.
*/
public class FileDialogs
{
/**
 * Two choosers per list are created in initChoosers, so the id taken by the pick methods must be 0
 * or 1; any other value makes elementAt throw ArrayIndexOutOfBoundsException. abrir only remembers
 * the last open directory per id, while guardar is also the save dialog actually shown.
 */
static Vector abrir;
static Vector guardar;
/**
 * Limited to directories and used by pickDirectory; its current directory is persisted like the
 * others.
 */
static FileChooserPanel3 directorio;
static FileChooserPanel3 fDialog;

/** 
* Inicializa los dialogos  
*@see Aplicacion#databaseInfo  
*/    
public static void initChoosers()
{
  // Creamos el dialogo para abrir ficheros
  fDialog = new FileChooserPanel3();
  // Must run before any picker, since they all use these static fields and would throw
  // NullPointerException otherwise.
  fDialog.fileChooser().setFileFilter(new AcceptAllFilter());
  directorio = new FileChooserPanel3();
  directorio.fileChooser().setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
  abrir = new Vector();
  guardar = new Vector();
  for (int i = 0; i < 2; i++)
  {
    abrir.add(new FileChooserPanel3());
    guardar.add(new FileChooserPanel3());
  }
  // Runs last because it restores directories into the choosers created above.
  loadRecentDirectories();
}

private static void saveRecentDirectories()
{
  // Six paths in a fixed order that loadRecentDirectories reads back by index: 0 the default open
  // chooser, 1 the directory chooser, then abrir and guardar alternately per id, e.g. id 1 lands
  // at 4 and 5.
  Vector<String> dirs = new Vector<String>();
  dirs.add(fDialog.fileChooser().getCurrentDirectory().getAbsolutePath());
  dirs.add(directorio.fileChooser().getCurrentDirectory().getAbsolutePath());
  for (int i = 0; i < 2; i++)
  {
    dirs.add(((FileChooserPanel3)abrir.elementAt(i)).fileChooser().getCurrentDirectory().getAbsolutePath());
    dirs.add(((FileChooserPanel3)guardar.elementAt(i)).fileChooser().getCurrentDirectory().getAbsolutePath());
  }
  // Write errors are swallowed by writeObjectVector, so if the g4100 folder is missing nothing is
  // remembered and no error is shown.
  writeObjectVector(new File(System.getProperty("user.home") + "/g4100/g4100.directorios"), dirs);
}

private static void loadRecentDirectories()
{
  Vector v = readObjectVector(new File(System.getProperty("user.home") + "/g4100/g4100.directorios"));
  // A missing or unreadable file gives null, and a vector whose first element is not a String
  // comes back empty; both keep the default directories. At least the first two entries are
  // needed.
  if (v == null || v.size() <= 1)
  {
    return;
  }
  fDialog.fileChooser().setCurrentDirectory(new File((String)v.elementAt(0)));
  directorio.fileChooser().setCurrentDirectory(new File((String)v.elementAt(1)));
  // Each id is restored only when both of its entries exist: with 6 entries both ids are restored,
  // with 4 or 5 only id 0, since id 1 needs index 5.
  for (int i = 0; i < 2 && i * 2 + 3 < v.size(); i++)
  {
    ((FileChooserPanel3)abrir.elementAt(i)).fileChooser().setCurrentDirectory(new File((String)v.elementAt(i * 2 + 2)));
    ((FileChooserPanel3)guardar.elementAt(i)).fileChooser().setCurrentDirectory(new File((String)v.elementAt(i * 2 + 3)));
  }
}

/**
* Muestra un dialogo para preguntar al usuario que documento quiere
* @return (ImageValue) o null si el usuario no elige ninguno
*/    
public static ImageValue openDocument()
{
  // A cancelled dialog and any decode failure both give null.
  return (parseDocument(pickOpenFileDefault()));
}

/**
* Obtiene un Documento a partir de un fichero de imagen
* @param file (File) fichero que contiene la imagen
*/    
public static ImageValue parseDocument(File file)
{
  if (file != null)
  {
    ImageDecoder decoder = new ImageDecoder();
    try
    {
      // The whole file is read into memory first; the decoder gets only the bytes, not the file
      // name.
      return (decoder.decode(new FileInputStream(file).readAllBytes()));
    }
    catch (Exception e)
    {
      // Decode errors are only printed; the caller sees null as with a cancel.
      e.printStackTrace();
      return (null);
    }
  }
  else
  {
    return null;
  }
}

/**
* Selector de ficheros para abrir. Se utiliza una instancia y directorios por defecto
* @see Aplicacion#databaseInfo
*@return File, el fichero elegido o null si el usuario pinha cancelar
*/
public static File pickOpenFile()
{
  return (pickOpenFileAt(0));
}

/**
* Selector de ficheros para abrir. Se utiliza sólo una instancia de JFileChooser y los mismos directorios
* por defecto para abrir
*@param id (int) palabra clave que sirve para discriminar entre diferentes dialogos.
<br>Se utiliza para cargar y guardar el valor del directorio donde el usuario puso el ultimo fichero manualmente
*@see Aplicacion#databaseInfo
*@see  #pickOpenFile()
*@return File, el fichero elegido o null si el usuario pinha cancelar
*/    
public static File pickOpenFileAt(int id)
{
  // A fresh chooser each call, seeded with the directory remembered for id, so a file filter or
  // selection set by one caller never carries over to another.
  FileChooserPanel3 fc = new FileChooserPanel3();
  fc.fileChooser().setCurrentDirectory(((FileChooserPanel3)abrir.elementAt(id)).fileChooser().getCurrentDirectory());
  if (fc.fileChooser().showOpenDialog(Aplicacion.databaseInfo) == JFileChooser.APPROVE_OPTION)
  {
    ((FileChooserPanel3)abrir.elementAt(id)).fileChooser().setCurrentDirectory(fc.fileChooser().getCurrentDirectory());
    
    saveRecentDirectories();
    
    File values = fc.fileChooser().getSelectedFile();
    return (values);
  }
  
  ((FileChooserPanel3)abrir.elementAt(id)).fileChooser().setCurrentDirectory(fc.fileChooser().getCurrentDirectory());
  
  // The directory is copied back even on cancel, so where the user browsed to is remembered either
  // way.
  saveRecentDirectories();
  
  return (null);
}

/**
* Muestra un dialogo para seleccionar un fichero para abrir. Se utiliza la instancia y directorio por defecto
*@see Aplicacion#databaseInfo
*@see #pickOpenFileAt
*@return el fichero elegido o null si no se ha elegido ninguno
*/    
public static File pickOpenFileDefault()
{
  // Reuses the shared default chooser, so its directory and last selection carry over between
  // calls without copying.
  if (fDialog.fileChooser().showOpenDialog(Aplicacion.databaseInfo) == JFileChooser.APPROVE_OPTION)
  {
    saveRecentDirectories();
    
    File values = fDialog.fileChooser().getSelectedFile();
    return (values);
  }
  
  saveRecentDirectories();
  
  return (null);
}

/**
* Muestra un dialogo para seleccionar un fichero para abrir.
* Los ficheros disponibles estan limitados por una lista de extensiones.<br>
* Utiliza el directorio del dialogo 0
*@param description (String) Descripcion del fichero de texto. Ej: "Ficheros de texto"
*@param extensions Vector(String) Extensiones de los ficheros a mostrar. Ej: ".txt", ".dbf"
*@see Aplicacion#databaseInfo
*@see  #pickFilteredFileAt
*@return (File) el fichero elegido o null si el usuario pinha cancelar
*/    
public static File pickFilteredFile(String description, Vector extensions)
{
  return (pickFilteredFileAt(description, extensions, 0));
}

/**
* Muestra un dialogo para seleccionar un fichero para abrir. Los ficheros disponibles estan limitados 
* por una lista de extensiones
*@param description (String) Descripcion del fichero de texto. Ej: "Ficheros de texto"
*@param extensions Vector(String) Extensiones de los ficheros a mostrar. Ej: ".txt", ".dbf"
*@param id (int) palabra clave que sirve para discriminar entre diferentes dialogos.<br> 
Se utiliza para cargar y guardar el valor del directorio donde el usuario puso el ultimo fichero manualmente.
*@see Aplicacion#databaseInfo
*@see  #pickOpenFileAt
*@return (File) el fichero elegido o null si el usuario pinha cancelar
*/    
public static File pickFilteredFileAt(String description, Vector extensions, int id)
{
  FileChooserPanel3 fc = new FileChooserPanel3();
  fc.fileChooser().setCurrentDirectory(((FileChooserPanel3)abrir.elementAt(id)).fileChooser().getCurrentDirectory());
  // Aplicamos el filtro de extensiones
  fc.fileChooser().setFileFilter(new ExtensionFileFilter(extensions, description));

  // Y mostramos el dialogo
  if (fc.fileChooser().showOpenDialog(Aplicacion.databaseInfo) == JFileChooser.APPROVE_OPTION)
  {
    ((FileChooserPanel3)abrir.elementAt(id)).fileChooser().setCurrentDirectory(fc.fileChooser().getCurrentDirectory());
    
    saveRecentDirectories();
    
    File values = fc.fileChooser().getSelectedFile();
    return (values);
  }
  else
  {
    ((FileChooserPanel3)abrir.elementAt(id)).fileChooser().setCurrentDirectory(fc.fileChooser().getCurrentDirectory());
    
    saveRecentDirectories();
  }
  return (null);
}

/**
* Lee el texto contenido en un fichero fichero
*@param file File el fichero que se va a leer
*@param charset (String) formato del juego de caracteres del fichero. Ej: ISO-8859-1 (Latin1), UTF8
*@return el texto contenido en el fichero o null en caso de error
*/    
public static String readTextFile(File file, String charset)
{
  try
  {
    FileInputStream stream = new FileInputStream(file);
    byte[] bytes = stream.readAllBytes();
    
    stream.close();
    
    // With no charset the platform default is used; an unknown charset name is caught like any
    // read error and gives null.
    if (charset == null)
    {
      return (new String(bytes));
    }
    else
    {
      return (new String(bytes, charset));
    }
  }
  catch (Exception e)
  {
    e.printStackTrace();
    return (null);
  }
}

/**
* Lee el texto contenido en el fichero con la codificacion por defecto
*@see #readTextFile(File,String)
*/    
public static String readTextDefault(File file)
{
  return (readTextFile(file, null));
}

/**
* Tamaño del fichero
*@param file File el fichero
*@return (long) el número de bytes contenidos en el fichero
*/    
public static long fileLength(File file)
{
  // Returns 0 when the file does not exist, as File.length does.
  return (file.length());
}

/**
* Obtiene un vector de objetos serializados contenidos en un fichero
*@param file File el fichero que se va a leer
*@return el contenido del fichero, un vector vacio si el primer elemento no es un String, o null si no se pudo leer
*/    
public static Vector readObjectVector(File file)
{
  try
  {
    // Any failure, including a missing file or content that cannot be deserialised, gives null
    // instead of an exception.
    FileInputStream fin = new FileInputStream(file);
    ObjectInputStream obj = new ObjectInputStream(fin);
    Vector v = (Vector)obj.readObject();
    // Only the first element is checked: a vector not starting with a String becomes empty.
    if (v != null && v.size() > 0 && !(v.firstElement() instanceof String)) v = new Vector();
    obj.close();
    fin.close();
    return (v);
  }
  catch (Exception e)
  {
    return (null);
  }
}

/**
* Graba un vector de objetos serializados. Si el fichero existe lo reemplaza
*@param file (File) el fichero que se va a escribir
*@param v (Vector) objetos serializados
*/    
public static void writeObjectVector(File file, Vector v)
{
  try
  {
    // The old file is removed before writing; write errors are ignored without notice.
    if (file.exists()) file.delete();
    FileOutputStream fout = new FileOutputStream(file);
    ObjectOutputStream obj = new ObjectOutputStream(fout);
    obj.writeObject(v);
    obj.close();
    fout.close();
  }
  catch (Exception e)
  {}
}

/**
* Escribe texto en un fichero. Si el fichero existe lo reemplaza
*@param file (File) el fichero que se va a escribir
*@param text (String) texto a escribir en el fichero
*@see  #writeTextWithCharset
*/    
public static void writeTextDefault(File file, String text)
{
  try
  {
    if (file.exists()) file.delete();
    // FileWriter here uses the platform default charset.
    BufferedWriter output = new BufferedWriter(new FileWriter(file));
    output.write(text);
    output.close();
  }
  catch (Exception e)
  {}
}

/**
* Escribe texto en un fichero. Si el fichero existe lo reemplaza
*@param file (File) el fichero que se va a escribir
*@param text (String) texto a escribir en el fichero
*@param charset (Charset) constante Charset
*@see  #writeTextDefault
*/    
public static void writeTextWithCharset(File file, String text, Charset charset)
{
  try
  {
    if (file.exists()) file.delete();
    BufferedWriter output = new BufferedWriter(new FileWriter(file, charset));
    output.write(text);
    output.close();
  }
  catch (Exception e)
  {}
}

/**
* Obtiene un Vector contenido en un fichero .CSV
*@see #readCsvFileCharset(File,char,char,Charset)
*/    
public static Vector readCsvFile(File file, char separator, char quote, String encoding)
{
  try
  {
    // Errors give an empty vector, which looks the same as an empty file.
    BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
    return (parseCsv(reader, separator, quote));
  }
  catch (Exception e)
  {
    return (new Vector());
  }
}

/**
* Obtiene un Vector contenido en un fichero csv con la codificacion indicada
*@see #readCsvFile(File,char,char,String)
*/    
public static Vector readCsvFileCharset(File file, char separator, char quote, Charset charset)
{
  try
  {
    Reader reader = new FileReader(file, charset);
    return (parseCsv(reader, separator, quote));
  }
  catch (Exception e)
  {
    return (new Vector());
  }
}

/**
* Lee un fichero CSV con la codificacion indicada; the name the catalogue importers use.
*@see #readCsvFileCharset(File,char,char,Charset)
*/
public static Vector readCsv(File file, char separator, char quote, Charset charset)
{
  return (readCsvFileCharset(file, separator, quote, charset));
}

/**
* Lee un fichero CSV con la codificacion indicada por su nombre; the name the catalogue importers use.
*@see #readCsvFile(File,char,char,String)
*/
public static Vector readCsvWithEncoding(File file, char separator, char quote, String encoding)
{
  return (readCsvFile(file, separator, quote, encoding));
}

public static Vector parseCsv(Reader source, char separator, char quote)
{
  return (CsvUtils.parseCsv(source, separator, quote));
}

/**
* Lee una hoja de cálculo; the name the catalogue importers use.
*@see #readSpreadsheet(File)
*/
public static Vector readXlsx(File file)
{
  return (readSpreadsheet(file));
}

/**
* Devuelve informacion de una hoja de cálculo en el formato nativo Excel
@param file File el fichero que se va a leer (formato Excel)
*@see #readSpreadsheetStream
*/    
public static Vector readSpreadsheet(File file)
{
  try
  {
    FileInputStream stream = new FileInputStream(file);
    // True only for paths ending in ".xls" in any case, e.g. ".XLS"; a ".xlsx" name gives false.
    // The value is passed unchanged as the xlsx argument.
    boolean xls = file.getAbsolutePath().toLowerCase().endsWith(".xls");
    Vector vector = readSpreadsheetStream(stream, xls);
    stream.close();
    return (vector);
  }
  catch (Exception e)
  {
    // Read errors are printed and give an empty vector.
    e.printStackTrace();
    return (new Vector());
  }
}

/**
* Devuelve información de una hoja de cálculo en el formato nativo Excel de MicroSoft
*@param stream (InputStream) el stream que se va a leer con el formato de Excel
*@param xlsx (boolean) indicador de formato que se pasa al lector
*@see #readSpreadsheet(File)
*/    
public static Vector readSpreadsheetStream(InputStream stream, boolean xlsx)
{
  return (ExcelUtils.readExcel(stream, xlsx));
}

/**
* Devuelve la información de una tabla de base de datos contenida en un fichero
*@see #readSpreadsheet(File)
*/    
public static Vector readAccessFile(File file)
{
  return (DbfUtils.readDbf(file));
}

/**
* Método para guardar <br>
* @see #saveExportableEncoded(String,TextValue,String)
*/    
public static File saveExportable(String extension, TextValue value)
{
  return (saveExportableEncoded(extension, value, null));
}

/**
* Método para guardar con encoding <br>
* @see #saveExportable(String,TextValue)
*/    
public static File saveExportableEncoded(String extension, TextValue value, String encoding)
{
  return (saveExportableOptional(extension, value, encoding, true));
}

/**
* Se puede decidir si se muestra la opcion de guardar en Internet o no
@see #createTempExportableEncoded(String,String,TextValue,String)
* @param extension (String), extension para el fichero.
* @param value (TextValue) el texto que se va a guardar.
* @param encoding (String) codificcion. Ej: ISO-8859-1
* @param canSaveOnline (boolean), si se va a mostrar la opcion de guardar online
* @return el fichero destino o null si no se llego a guardar
*/    
public static File saveExportableOptional(String extension, TextValue value, String encoding, boolean canSaveOnline)
{
  return (saveExportableDialog(null, extension, value, encoding, canSaveOnline));
}

/**
* Permite guardar en disco o por FTP. <br>
* Almacena el ultimo directorio que utilizo el usuario.
*@see #saveExportableAt(String, String, TextValue, String, boolean, int)
*/    
public static File saveExportableDialog(String filename, String extension, TextValue value, String encoding, boolean canSaveOnline)
{
  return (saveExportableAt(filename, extension, value, encoding, canSaveOnline, 0));
}

/**
* Permite guardar en disco (con JFileChooser) o por FTP
*@see #pickSaveFileAt(String,String,int)
*@see #createTempExportableEncoded(String,String,TextValue,String)
*@see #createTempExportable(String, String, TextValue)
*@see Aplicacion#databaseInfo
*@see  #saveExportableDialog(String, String, TextValue, String, boolean)
*@see  #saveExportableOptional(String, TextValue, String, boolean)
*@see  #saveExportableEncoded(String, TextValue, String)
* @param filename (String), nombre por defecto para el fichero
* @param extension (String), extension para el fichero.
* @param value (TextValue) el texto que se va a guardar.
* @param encoding (String) codificcion. Ej: ISO-8859-1
* @param canSaveOnline (boolean), si se va a mostrar la opcion de guardar online
* @param id (int) palabra clave que sirve para discriminar entre diferentes dialogos.
* <br>Se utiliza para cargar y guardar el valor del directorio donde el usuario puso el ultimo fichero manualmente
* @return el fichero destino o null si no se llego a guardar
*/    
public static File saveExportableAt(String filename, String extension, TextValue value, String encoding, boolean canSaveOnline, int id)
{
  // Makes the extension start with a dot, e.g. "csv" becomes ".csv"; null and "" are left as they
  // are.
  if (extension != null && extension.length() > 0 && !extension.startsWith(".")) extension = "." + extension;
  // The disk/FTP choice is offered only when online saving is allowed and FtpServers has at least
  // one row; otherwise the disk dialog opens directly.
  if (canSaveOnline == true && DatabaseSession.getInstance().countFor(FtpServers.getInstance(), new Vector()) > 0)
  {
    RadioButtonField diskButton = new RadioButtonField(Messages.get("disco"));
    RadioButtonField ftpButton = new RadioButtonField("FTP");
    ButtonGroup group = new ButtonGroup();
    group.add(diskButton.getRadioButton());
    group.add(ftpButton.getRadioButton());
    diskButton.setSelected2(true);
    WatermarkedPanel panel = new WatermarkedPanel();
    panel.addChild(diskButton);
    panel.addChild(ftpButton);
    // Cancelling this choice ends the whole save with null; OK with disk selected goes on to the
    // disk dialog.
    if (Dialogs.confirmPanel(panel, Messages.get("guardar")) == JOptionPane.OK_OPTION)
    {
      if (ftpButton.isSelected2())
      {
        // The prefix "ftp" meets the three-character minimum of File.createTempFile; ".txt" is
        // used when no extension was given.
        if (extension == null) extension = ".txt";
        File temp = createTempExportableEncoded("ftp", extension, value, encoding);
        // On success the temporary file is returned, not a path chosen by the user; if the remote
        // export fails, the disk dialog is shown instead.
        if (RemoteExporter.exportToRemote(temp, extension)) return (temp);
      }
    }
    else return (null);
  }
  // An empty name clears the previous selection so the last saved file is not offered again.
  if (filename == null) ((FileChooserPanel3)guardar.elementAt(id)).fileChooser().setSelectedFile(new File(""));
  else ((FileChooserPanel3)guardar.elementAt(id)).fileChooser().setSelectedFile(new File(filename));
  if (((FileChooserPanel3)guardar.elementAt(id)).fileChooser().showSaveDialog(Aplicacion.databaseInfo) == JFileChooser.APPROVE_OPTION)
  {
    // The directory is stored as soon as the user approves, before the overwrite question, so it
    // is kept even if the user then declines.
    saveRecentDirectories();
    
    File values = ((FileChooserPanel3)guardar.elementAt(id)).fileChooser().getSelectedFile();
    // The check is case-sensitive: "datos.CSV" with ".csv" becomes "datos.CSV.csv". An empty
    // extension appends nothing, since every path ends with "".
    if (extension != null && !values.getAbsolutePath().endsWith(extension)) values = new File(values.getAbsolutePath() + extension);
    if (values.exists())
    {
      if (Dialogs.confirmMessage(Messages.get("elFicheroYaExisteDeseaSobreescribirlo")) != JOptionPane.OK_OPTION) return (null);
    }
    
    try
    {
      FileOutputStream stream;
      // Without an encoding, getBytes uses the platform default charset.
      if (encoding == null)
      {
        stream = new FileOutputStream(values);
        
        stream.write(value.getText().getBytes());
        stream.flush();
        stream.close();
      }
      else
      {
        BufferedWriter output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(values), encoding));
        output.write(value.getText());
        output.flush();
        output.close();
      }
    }
    catch (Exception e)
    {
      // Write errors are only printed; the chosen file is still returned.
      e.printStackTrace();
    }
    
    return (values);
  }
  
  saveRecentDirectories();
  
  return (null);
}

/** 
* Muestra un dialogo para seleccionar un DIRECTORIO <br>  
* @return (File) directorio o null si el usuario no elige ninguno
*/    
public static File pickDirectory()
{
  if (directorio.fileChooser().showOpenDialog(Aplicacion.databaseInfo) == JFileChooser.APPROVE_OPTION)
  {
    saveRecentDirectories();
    
    File values = directorio.fileChooser().getSelectedFile();
    return (values);
  }
  
  saveRecentDirectories();
  
  return (null);
}

/** 
* Copia un fichero <br>  
* @param file (File) abstract path del fichero a copiar
* @param name (String) nombre para el fichero
* @return (File) fichero destino o null si el usuario cancela.
*/    
public static File copyFileTo(File file, String name)
{
  // Removes the characters Windows forbids in file names, path separators included, so the
  // suggestion stays a single name inside the current directory, e.g. "a/b:c" becomes "abc".
  name = name.replace("/", "");
  name = name.replace("\\", "");
  name = name.replace(":", "");
  name = name.replace("*", "");
  name = name.replace("?", "");
  name = name.replace("\"", "");
  name = name.replace("<", "");
  name = name.replace(">", "");
  name = name.replace("|", "");
  // Always uses save chooser 0 and its remembered directory; no extension is added.
  File actual = ((FileChooserPanel3)guardar.get(0)).fileChooser().getCurrentDirectory();
  File copiar = new File(actual + "/" + name);
  ((FileChooserPanel3)guardar.get(0)).fileChooser().setSelectedFile(copiar);
  if (((FileChooserPanel3)guardar.get(0)).fileChooser().showSaveDialog(Aplicacion.databaseInfo) == JFileChooser.APPROVE_OPTION)
  {
    saveRecentDirectories();
    
    File values = ((FileChooserPanel3)guardar.get(0)).fileChooser().getSelectedFile();
    if (values.exists())
    {
      if (Dialogs.confirmMessage(Messages.get("elFicheroYaExisteDeseaSobreescribirlo")) != JOptionPane.OK_OPTION) return (null);
    }
    try
    {
      // REPLACE_EXISTING is needed because the user may have confirmed overwriting; without it
      // Files.copy throws FileAlreadyExistsException.
      Files.copy(file.toPath(), values.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    catch (IOException e)
    {
      // Copy errors are only printed; the chosen file is still returned.
      e.printStackTrace();
    }
    
    return (values);
  }
  
  saveRecentDirectories();
  
  return (null);
}

/**
* Muestra un dialogo para seleccionar un fichero de texto para guardar en formato .CSV (comma separated values)
*@see  #pickCsvFileAt
* @see Aplicacion#databaseInfo
*@return el nombre completo del fichero elegido o null si no se ha elegido ninguno
*/    
public static File pickCsvFile()
{
  return (pickCsvFileAt(0));
}

/**
* Muestra un dialogo para seleccionar un fichero de texto para guardar en formato .CSV (comma separated values)
*@see  #pickCsvFile
* @see Aplicacion#databaseInfo
*@param id (int) palabra clave que sirve para discriminar entre diferentes dialogos.
<br>Se utiliza para cargar y guardar el valor del directorio donde el usuario puso el ultimo fichero manualmente
*@return el nombre completo del fichero elegido o null si no se ha elegido ninguno
*/    
public static File pickCsvFileAt(int id)
{
  return (pickSaveFileAt("", ".csv", id));
}

/** 
*@see #writeCsvEncoded
*/    
public static void writeCsv(File file, Vector data)
{
  writeCsvEncoded(file, data, (char)0, (char)0, null);
}

/** 
* 
@param file File el fichero en que se va a guardar la información
@param data (Vector de Vectors) datos a escribir de forma secuencial, por filas.
@param separator (char) Caracter separador de campos. Ej: ','
@param quote (char) Caracter delimitador de strings. Ej: '"'
@param encoding (String) Codificación del fichero. Ej: UTF-8 , ISO-8859-1
*/    
public static void writeCsvEncoded(File file, Vector data, char separator, char quote, String encoding)
{
  CsvUtils.writeCsv(file, data, separator, quote, encoding);
}

/**
* Writes rows as CSV with the given separator, quote and line ending (e.g. "\r\n"), the form
* the accounting exports use; a zero separator or quote, or a null line ending, takes the
* export settings as writeCsvEncoded does (CsvUtils hands the last argument to the writer as
* its line end).
*/
public static void writeCsv(File file, Vector data, char separator, char quote, String lineEnd)
{
  CsvUtils.writeCsv(file, data, separator, quote, lineEnd);
}

/**
* Muestra un dialogo para seleccionar un fichero para escribir en formato nativo XLS/XLSX
*@see  #pickSpreadsheetAt
*@return el nombre completo del fichero elegido o null si no se ha elegido ninguno
*/    
public static File pickSpreadsheet(boolean XLSX)
{
  return (pickSpreadsheetAt(0, "", XLSX));
}

/**
* Muestra un dialogo para seleccionar un fichero para escribir en formato nativo XLS/XLSX
* @param file (String) fichero de salida a sugerir al usuario
@see  #pickSpreadsheetAt
*@return el nombre completo del fichero elegido o null si no se ha elegido ninguno
*/    
public static File pickSpreadsheetNamed(String file, boolean XLSX)
{
  return (pickSpreadsheetAt(0, file, XLSX));
}

/**
* Muestra un dialogo para seleccionar un fichero para escribir en formato nativo XLS/XLSX
*@param id (int) palabra clave que sirve para discriminar entre diferentes dialogos.
<br>Se utiliza para cargar y guardar el valor del directorio donde el usuario puso el ultimo fichero manualmente
*@param file (String) fichero de salida a sugerir al usuario
*@return el nombre completo del fichero elegido o null si no se ha elegido ninguno
*/    
public static File pickSpreadsheetAt(int id, String file, boolean XLSX)
{
  return (pickSaveFileAt(file, XLSX ? ".xlsx" : ".xls", id));
}

/**
* Muestra un dialogo para seleccionar un fichero para guardar
@see  #pickSaveFileAt
*@return el nombre completo del fichero elegido o null si no se ha elegido ninguno
*/    
public static File pickSaveFile()
{
  return (pickSaveFileAt("", (String)null, 0));
}

/**
* Muestra un dialogo para seleccionar un fichero para guardar con la extension indicada
@see  #pickSaveFileAt
*@return el nombre completo del fichero elegido o null si no se ha elegido ninguno
*/    
public static File pickSaveFileNamed(String extension)
{
  return (pickSaveFileAt("", extension, 0));
}

/**
* Muestra un dialogo para seleccionar un fichero para guardar
*@param id (int) palabra clave que sirve para discriminar entre diferentes dialogos.
<br>Se utiliza para cargar y guardar el valor del directorio donde el usuario puso el ultimo fichero manualmente
*@param filename (String) nombre inicial del fichero destino por defecto
*@param extension (String) Si el usuario no se la pone, se le añade. Ej: .txt
*@return el nombre completo del fichero elegido o null si no se ha elegido ninguno
*/    
public static File pickSaveFileAt(String filename, String extension, int id)
{
  ((FileChooserPanel3)guardar.elementAt(id)).fileChooser().setSelectedFile(new File(filename));
  // The filename set above cannot be null, since new File(null) throws NullPointerException; the
  // "" passed by the short forms clears the previous selection.
  if (((FileChooserPanel3)guardar.elementAt(id)).fileChooser().showSaveDialog(Aplicacion.databaseInfo) == JFileChooser.APPROVE_OPTION)
  {
    saveRecentDirectories();
    
    File values = ((FileChooserPanel3)guardar.elementAt(id)).fileChooser().getSelectedFile();
    // The extension is appended when missing, case-sensitively as in saveExportableAt. Nothing is
    // written here; an existing file has only been confirmed for overwriting.
    if (extension != null && !values.getAbsolutePath().endsWith(extension)) values = new File(values.getAbsolutePath() + extension);
    if (values.exists())
    {
      if (Dialogs.confirmMessage(Messages.get("elFicheroYaExisteDeseaSobreescribirlo")) != JOptionPane.OK_OPTION) return (null);
    }
    
    return (values);
  }
  
  saveRecentDirectories();
  
  return (null);
}

/**
* Escribe información de una hoja de cálculo en un stream
@param stream (OutputStream) stream donde escribir la información
* @param data (Vector) información de la tabla que se va a escribir en el fichero
@see #pickSpreadsheet(boolean)
*/    
public static void writeSpreadsheet(OutputStream stream, Vector data)
{
  ExcelUtils.writeExcel(stream, data);
}

/**
* Escribe información de una hoja de cálculo en un fichero
@param file (File) el fichero en que se va a guardar la información
* @param data (Vector) información de la tabla que se va a escribir en el fichero
@see #pickSpreadsheet(boolean)
*/    
public static void writeSpreadsheetFile(File file, Vector data)
{
  // A null file, as returned by a cancelled picker, is ignored.
  if (file == null) return;
  try
  {
    FileOutputStream stream = new FileOutputStream(file);
    writeSpreadsheet(stream, data);
    stream.close();
  }
  catch (Exception e)
  {
    e.printStackTrace();
  }
}

/**
* Muestra un dialogo para seleccionar un fichero para escribir en formato mdb
*@see  #pickMdbFileAt
*@return el nombre completo del fichero elegido o null si no se ha elegido ninguno
*/    
public static File pickMdbFile()
{
  return (pickMdbFileAt(0));
}

/**
* Muestra un dialogo para seleccionar un fichero para escribir en formato MDB
*@param id (int) palabra clave que sirve para discriminar entre diferentes dialogos.
<br>Se utiliza para cargar y guardar el valor del directorio donde el usuario puso el ultimo fichero manualmente
*@return el nombre completo del fichero elegido o null si no se ha elegido ninguno
*/    
public static File pickMdbFileAt(int id)
{
  return (pickSaveFileAt("", ".mdb", id));
}

/**
* Selector de ficheros para guardar en formato PDF.
*@param file (String) fichero de salida
*@see  #pickPdfFileAt
*@see Aplicacion#databaseInfo
*@return el nobre completo del fichero de salida o null si no se eligió ninguno
*/    
public static File pickPdfFile(String file)
{
  return (pickPdfFileAt(file, 0));
}

/**
* Selector de ficheros para guardar en formato PDF.
*@param file (String) fichero de salida
*@param id (int) palabra clave que sirve para discriminar entre diferentes dialogos.
<br>Se utiliza para cargar y guardar el valor del directorio donde el usuario puso el ultimo fichero manualmente
*@see Aplicacion#databaseInfo
*@return el nobre completo del fichero de salida o null si no se eligió ninguno
*/    
public static File pickPdfFileAt(String file, int id)
{
  return (pickSaveFileAt(file, ".pdf", id));
}

/**
* Crea un fichero temporal y escribe en él el texto indicado.
* @param name (String) prefijo para el nombre del fichero temporal
* @param extension (String) sufijo para el nombre del fichero temporal
* @param body (TextValue) Objeto TextValue que contiene el texto que se desea incluir en el fichero.
* El texto se graba con la codificacion por defecto de la plataforma.
* @see  #createTempExportableEncoded
* @return File, fichero temporal creado o null si hubo error.
*/    
public static File createTempExportable(String name, String extension, TextValue body)
{
  return (createTempExportableEncoded(name, extension, body, null));
}

/**
* Crea un fichero temporal y escribe en él el texto indicado.
* @param name (String) prefijo para el nombre del fichero temporal
* @param extension (String) sufijo para el nombre del fichero temporal
* @param body (TextValue) Objeto TextValue que contiene el texto que se desea incluir en el fichero.
* @param encoding (String) codificación para el fichero. Ej: UTF-8, ISO-8859-1 ...
* Si es null se utiliza la codificacion por defecto de la plataforma.
* @return File, fichero temporal creado o null si hubo error.
*/    
public static File createTempExportableEncoded(String name, String extension, TextValue body, String encoding)
{
  try
  {
    // name must have at least three characters or File.createTempFile throws
    // IllegalArgumentException, which this catch does not handle; a null extension gives ".tmp".
    // An unknown encoding is an IOException and gives null.
    File file = File.createTempFile(name, extension);
    if (encoding == null)
    {
      FileOutputStream stream = new FileOutputStream(file);
      stream.write(body.getText().getBytes());
      stream.flush();
      stream.close();
    }
    else
    {
      BufferedWriter output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), encoding));
      output.write(body.getText());
      output.flush();
      output.close();
    }
    return (file);
  }
  catch (IOException e)
  {
    e.printStackTrace();
    return (null);
  }
}

public static File createTempFile(String prefix, String extension)
{
  try
  {
    if (prefix.length() < 3) // createTempFile exige un prefijo de al menos tres caracteres
    {
      // For example "ab" becomes "temab".
      prefix = "tem" + prefix;
    }
    return (File.createTempFile(prefix, extension));
  }
  catch (IOException e)
  {
    e.printStackTrace();
    return (null);
  }
}

/**
* Crea un fichero temporal a partir de un Stream
* @param name (String) nombre inicial para el fichero temporal
* @param extension (String) extension para el fichero temporal
* @param stream (InputStream) InputStream con los datos.
* @return File, fichero temporal creado o null si hubo error.
*/    
public static File createTempFromStream(String name, String extension, InputStream stream)
{
  try
  {
    // The same three-character rule applies to name. The input stream is read to its end but not
    // closed; the caller keeps ownership.
    File file = File.createTempFile(name, extension);
    FileOutputStream output = new FileOutputStream(file);
    byte[] buf = new byte[1024];
    int size;
    while ((size = stream.read(buf)) != -1) // Mientras que haya bytes para leer
    {
      output.write(buf, 0, size); // Escribir el buffer
    }
    output.flush();
    output.close();
    return (file);
  }
  catch (IOException e)
  {
    e.printStackTrace();
    return (null);
  }
}

/**
* Crea un fichero temporal a partir de un documento
* @param name (String) nombre inicial para el fichero temporal
* @param extension (String) sufijo para el fichero temporal; se usa solo cuando el documento no tiene bytes originales
* @param document (ImageValue) contiene el documento original.
* Si el documento conserva sus bytes originales se copian con la extension de su formato; si no, se guarda como PNG.
* @return File, fichero temporal creado o null si hubo error
@see #writeDocumentImage
*/    
public static File createTempFromDocument(String name, String extension, ImageValue document)
{
  try
  {
    // With original bytes the copy keeps their format: the extension argument is ignored and the
    // suffix is the detected format name.
    if (document.bytes != null)
    {
      // This stream is used only to detect the format; a separate ByteArrayInputStream supplies
      // the bytes from the start.
      ImageInputStream iSS = ImageIO.createImageInputStream(new ByteArrayInputStream(document.bytes));
      return (createTempFromStream(name, "." + ImageDecoder.detectFormat(iSS), new ByteArrayInputStream(document.bytes)));
    }
    // Create a buffered image with transparency
    BufferedImage bi = new BufferedImage(document.getImage().getIconWidth(), document.getImage().getIconHeight(), BufferedImage.TYPE_INT_ARGB);
    // Paint the image onto the buffered image
    Graphics g = bi.createGraphics();
    // Drawing into an ARGB image keeps transparency, which PNG can store.
    document.getImage().paintIcon(null, g, 0, 0);
    g.dispose();
    // Write image as PNG
    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    ImageIO.write(bi, "png", outStream);
    // The content is always PNG here, while the suffix is the extension as given.
    return (createTempFromStream(name, extension, new ByteArrayInputStream(outStream.toByteArray())));
  }
  catch (IOException e)
  {
    e.printStackTrace();
    return (null);
  }
}

/**
* createTempFromDocument under the name the image viewers and scanners write an image to a
* temporary file by (an ImageValue body rather than text).
*/
public static File createTempExportable(String name, String extension, ImageValue document)
{
  return (createTempFromDocument(name, extension, document));
}

/**
* createTempFromDocument under the stream form's name, for callers that hold the image as an
* ImageValue (the stored picture of a row).
*/
public static File createTempFromStream(String name, String extension, ImageValue document)
{
  return (createTempFromDocument(name, extension, document));
}

/**
* Escribe una imagen en un fichero en formato especificado
* @param file (File) fichero de salida
* @param document (ImageValue) contiene el documento original
* @param format (String) nombre de formato conocido por ImageIO. Si se proporciona, convierte el documento al formato descrito.
* En otro caso copia los bytes originales del documento.
@see #createTempFromStream(String, String, InputStream)
*/    
public static void writeDocumentImage(File file, ImageValue document, String format)
{
  try
  {
    // With no format, document.bytes must be non-null: ByteArrayInputStream then throws
    // NullPointerException, which is not caught.
    if (format == null)
    {
      InputStream stream = new ByteArrayInputStream(document.bytes);
      FileOutputStream flujo = new FileOutputStream(file);
      byte[] buffer = new byte[1024];
      int len;
      while ((len = stream.read(buffer)) != -1)
      {
        flujo.write(buffer, 0, len);
      }
      flujo.flush();
      flujo.close();
      stream.close();
    }
    else
    {
      BufferedImage bufferedImage;
      // JPEG gets an RGB image because the ImageIO JPEG writer cannot store an alpha channel;
      // transparent areas end up black, the zero value of a new image.
      if (format.equalsIgnoreCase("jpg") || format.equalsIgnoreCase("jpeg")) bufferedImage = new BufferedImage(document.getImage().getIconWidth(), document.getImage().getIconHeight(), BufferedImage.TYPE_INT_RGB);
      else bufferedImage = new BufferedImage(document.getImage().getIconWidth(), document.getImage().getIconHeight(), BufferedImage.TYPE_INT_ARGB);
      Graphics g = bufferedImage.createGraphics();
      document.getImage().paintIcon(null, g, 0, 0);
      g.dispose();
      // Write image in the requested format
      ImageIO.write(bufferedImage, format, file);
    }
  }
  catch (IOException e)
  {
    e.printStackTrace();
  }
}

/**
* Permite filtrar los ficheros en un directorio según su extensión.
@param folder (File) descriptor de fichero que representa el directorio donde se quiere buscar
@param extension (String) extensión deseada. En caso de que sea null no se tiene en cuenta. Ej: ".txt"
@return Vector (File) ficheros del directorio que cumplen el requisito
@see #listDirectoriesByPrefix
<pre>Ejemplo
FileDialogs.listFilesByExtension(new File("/var"), ".log")
</pre> 
*/    
public static Vector listFilesByExtension(File folder, String extension)
{
  Vector files = new Vector();
  // listFiles returns null when folder is not a readable directory, and this loop then throws
  // NullPointerException. Matching ignores case, e.g. "app.LOG" matches ".log"; subfolders are not
  // searched.
  for (File file : folder.listFiles())
  {
    if (file.isFile())
    {
      if (extension == null || file.getName().toLowerCase().endsWith(extension.toLowerCase())) files.add(file);
    }
  }
  return (files);
}

/**
* Permite filtrar los directorios en un directorio según su prefijo.
@param folder (File) descriptor de fichero que representa el directorio donde se quiere buscar
@param prefix (String) prefijo con el que deben empezar los directorios. En caso de que sea null no se tiene en cuenta.
@return Vector (File) directorios que cumplen el requisito
@see #listFilesByExtension
<pre>Ejemplo
FileDialogs.listDirectoriesByPrefix(new File("/var"), "d")
</pre> 
*/    
public static Vector listDirectoriesByPrefix(File folder, String prefix)
{
  Vector files = new Vector();
  // The same rule for folder applies; prefix matching also ignores case.
  for (File file : folder.listFiles())
  {
    if (file.isDirectory())
    {
      if (prefix == null || file.getName().toLowerCase().startsWith(prefix.toLowerCase())) files.add(file);
    }
  }
  return (files);
}

/** 
* Abre un fichero comprimido para escritura, sin clave.
*@param file File el fichero en el que se va a guardar la información
@see #openZipWriter(File, String)
@see #sha256Digest
*@return null en caso de error, o el flujo abierto
*/    
public static ZipOutputStream createZipWriter(File file)
{
  // Only the stream is returned; the ZipParameters built by openZipWriter are dropped, so callers
  // pass their own to each putNextEntry.
  CalculationResult result = openZipWriter(file, null);
  if (result != null)
  {
    return ((ZipOutputStream)result.getStream());
  }
  else
  {
    return (null);
  }
}

/** 
* Abre un fichero comprimido para escritura.
*@param file el fichero en el que se va a guardar la información
@param password (String) clave para encriptar el fichero comprimido con AES, o null para no encriptarlo
@see #createZipWriter(File)
@see #openZipReaderWithNames
*@return el flujo abierto y parámetros para el fichero comprimido, o null en caso de error
*/    
public static CalculationResult openZipWriter(File file, String password)
{
  try
  {
    ZipParameters parameters = new ZipParameters();
    // zip4j encrypts per entry, so these parameters must be passed for every entry for the AES key
    // to apply; the password on the stream alone does not encrypt.
    if (password != null)
    {
      parameters.setEncryptFiles(true);
      parameters.setEncryptionMethod(EncryptionMethod.AES);
    }
    FileOutputStream stream = new FileOutputStream(file);
    ZipOutputStream output;
    if (password != null) output = new ZipOutputStream(stream, password.toCharArray());
    else output = new ZipOutputStream(stream);
    return (new CalculationResult(output, parameters));
  }
  catch (Exception e)
  {
    e.printStackTrace();
    return (null);
  }
}

/**
* Abre un fichero comprimido para lectura, solicitando una clave de encriptación si fuera necesario.
@param file el fichero comprimido que se va a leer
@see #openZipReaderWithNames
*@return el fichero comprimido si todo fue bien, o null en caso de error
*/    
public static ZipInputStream openZipReader(File file)
{
  return (openZipReaderWithNames(file, (Vector)null));
}

/**
* Abre un fichero comprimido para lectura, solicitando una clave de encriptación si fuera necesario. 
* Si se proporciona un vector, se rellena con los nombres de los ficheros del comprimido
@param file el fichero comprimido que se va a leer
@see #openZipWriter
*@return el fichero comprimido o null en caso de error o si el usuario cancela
*/    
public static ZipInputStream openZipReaderWithNames(File file, Vector names)
{
  // The ZipFile is used only to check encryption and list headers, and is closed on return; the
  // caller gets a separate ZipInputStream positioned before the first entry.
  try (ZipFile zipFile = new ZipFile(file))
  {
    if (zipFile.isEncrypted())
    {
      WatermarkedPanel panel = new WatermarkedPanel();
      PasswordField field = new PasswordField(20);
      panel.setLayout2(new GridBagLayout());
      int y = 0;
      panel.addChild(new HelpLabel(Messages.get("claveZIP")), new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      panel.addChild(field, new GridBagConstraints(1, y++, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      // Keeps asking until a key reads without error; only CANCEL_OPTION leaves with null, and any
      // other answer tries the typed key.
      while (true)
      {
        if (Dialogs.confirmPanel(panel, Messages.get("claveZIP")) == JOptionPane.CANCEL_OPTION)
        {
          return (null);
        }
        // Probamos la clave leyendo las entradas; si falla se vuelve a pedir
        ZipInputStream flujo = new ZipInputStream(new FileInputStream(file), field.getText().toCharArray());
        try
        {
          // With names every entry header is read, so the whole archive tests the key; without,
          // only the first entry is read.
          if (names != null) //Rellenar el vector con los nombres
          {
            LocalFileHeader nextZip;
            while ((nextZip = flujo.getNextEntry()) != null)
            {
              names.add(nextZip.getFileName());
            }
          }
          else
          {
            flujo.getNextEntry();
          }
        }
        catch (Exception e1)
        {
          // Names collected with a wrong key are discarded before asking again, so the list never
          // mixes attempts.
          if (names != null)
          {
            names.clear();
          }
          flujo.close();
          continue;
        }
        // The probe stream has been advanced, so a new stream is opened for the caller to start at
        // the first entry.
        flujo.close();
        return (new ZipInputStream(new FileInputStream(file), field.getText().toCharArray()));
      }
    }
    else // El fichero NO está encriptado
    {
      if (names != null) //Rellenar el vector con los nombres
      {
        // Unencrypted names come from the central directory via ZipFile, without reading entry
        // data.
        for (FileHeader fileHeader : zipFile.getFileHeaders())
        {
          names.add(fileHeader.getFileName());
        }
      }
      return (new ZipInputStream(new FileInputStream(file)));
    }
  }
  catch (Exception e)
  {
    // Any other failure, such as a file that is not a ZIP, gives null after printing.
    e.printStackTrace();
    return (null);
  }
}

/** 
* Devuelve el digest SHA-256 de un fichero (con posibilidad de añadirle datos extra al final)
*@param file el fichero sobre el que se va a generar el resumen
@param secret datos extra que se añaden al resumen, o null. Para verificar hay que usar los mismos
@see #createZipWriter(File)
@see #openZipReader(File)
*@return null en caso de error, o el resumen
*/    
public static byte[] sha256Digest(File file, byte[] secret)
{
  try
  {
    byte[] buffer = new byte[8192];
    // The secret is hashed after the file contents, so verifying needs the same file and the
    // identical secret; with null this is the plain SHA-256 of the file, 32 bytes.
    MessageDigest messageD = MessageDigest.getInstance("SHA-256");
    BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
    int read;
    // read returns -1 at end of file; 0 cannot occur with this non-empty buffer.
    while ((read = inputStream.read(buffer)) > 0)
    {
      messageD.update(buffer, 0, read);
    }
    inputStream.close();
    if (secret != null)
    {
      messageD.update(secret, 0, secret.length);
    }
    return (messageD.digest());
  }
  catch (Exception e)
  {
    e.printStackTrace();
    return (null);
  }
}
}
