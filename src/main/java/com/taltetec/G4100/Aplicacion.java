package com.taltetec.G4100;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.a.contacts.ChatClient;
import com.taltetec.G4100.a.updates.AppConfig;
import com.taltetec.G4100.a.updates.SessionManager;
import com.taltetec.G4100.sip.SipPhoneControl;
import com.taltetec.G4100.tasks.ScheduledTaskRegistry;
import com.taltetec.G4100.desktop.BaseFrame;
import com.taltetec.G4100.theme.ThemeManager;

import java.io.File;
import java.util.Vector;

import javax.swing.ToolTipManager;

// Clase principal
public class Aplicacion
{
        /**
         * Checked once at class load, relative to the working directory. main first registers the
         * shutdown hook, then sets the server, superserver and autologin flags from marker files
         * under ~/g4100, with either file name accepted. The flags stay false until main runs.
         */
        public static final boolean    inMavenProject   = (new File("pom.xml")).exists();

        // Nombre del jar
        public static   String         jarFileName             = "G4100_03012011.jar";
        
        // Ventana de informacion de la base de datos
        public static    BaseFrame           databaseInfo      = null;
        
        // Estados de la conexion a la base de datos
        public static    ReferenceValue     connectionState = new ReferenceValue(new LongValue(0L), new NumericValue(0L), new TextValue(""));
        
        // Estado actual del servidor
        public static    LongValue          serverStatus      = null;   
        /**
         * Starts null like serverStatus, so readers must check for null.
         */
        public static    TextValue          serverAddress     = null;
        
        // Mensajes de estado del servidor
        public static    String             statusMessage = "";
            
        // Ultimo usuario ingresado
        public static    String             currentUser = "";
         
        // Nivel de log
        public static    int                logLevel      = 1;

        // Ultima hora de actividad
        public static    long               lastActivityTime = 0;
	
    	// Nombre de usuario
    	public static String userName;
    	
    	// Clave del usuario
		public static String password;


		// Nombre o direccion IP del servidor de datos
		public static String serverHost;
		
		// Nombre de la base de datos
		public static String databaseName;

		// Usuario de la base de datos
		public static String databaseUser;

		// Clave de la base de datos
		public static String databasePassword;

		// Clave de uso del sistema
		public static String licenseKey;

		// Nombre de la empresa
		public static String companyName;
		
		// Codigo de la empresa
		public static String companyCode;

		// Modo servidor
		public static boolean isServerMode = false;

		// Modo superservidor
		public static boolean isSuperServerMode = false;

		// Login automatico
		public static boolean isAutoLoginEnabled = false;

		// Modo de depuracion
		public static Boolean debugEnabled = false;

		// Usuario logueado
		public static boolean  loggedIn = false;

		// Idioma
		public static String locale = "";

		/** Whether the selected company keeps the VERI*FACTU registers; set by CompanySelector when a company is chosen. */
		public static boolean verifactuEnabled = false;

 		// Sesion en curso
		public static ScheduledTaskRegistry	currentSession;

 		// Modo de solo lectura
		public static boolean  isReadOnly = false;    	
 	
		// Impresora
		public static String printerName = "";
		
		// Directorio de reportes
		public static String reportPath = "";

		// Modelo de datos
		public static ChatClient dataModel;

		/** Client of the internal chat server, started with the desktop. */
		public static ChatClient serverClient;

 		// Archivo de configuracion
		public static File configFile = null;

		// Ventanas abiertas
		public static Vector openWindows;

		// Directorio de trabajo
		public static String workingDirectory = "";

		// Conexion con el servidor de datos
		public static SipPhoneControl serverLink;
		
		// DB hosting server
		public static String defaultDatabaseHost = System.getProperty("g4100.vendorDatabase", "db.examplesoft.example");

		/** Prints each SQL statement the database layer runs; follows debugEnabled, set when the session is opened. */
		public static boolean logSql = false;

		/** Retries a lost database connection without asking: a machine that logs in by itself (autologin marker) reconnects by itself. */
		public static boolean autoRetry = false;

		/** No one is at this machine to answer dialogs: the server and superserver consoles. */
		public static boolean unattended = false;

		/** The configuration of the installation in use, set by SessionManager.connectSession. */
		public static AppConfig config;

		// Funcion principal
		public static void main(String[] args)
		{
				// Ajustar la demora inicial de los tooltips
				ToolTipManager.sharedInstance().setInitialDelay(300);
				
				// Agregar el gestor del cierre del sistema
				Runtime.getRuntime().addShutdownHook(new ShutdownHookThread("Cerrando"));
			
				// Definir el tema de las ventanas
				ThemeManager.applyTheme();
				
				// Detectar modo servidor
				isServerMode = (new File(System.getProperty("user.home") + "/g4100/examplesoft.server")).exists() || (new File(System.getProperty("user.home") + "/g4100/g4100.server")).exists();
				
				// Detectar modo superservidor
				isSuperServerMode = (new File(System.getProperty("user.home") + "/g4100/examplesoft.superserver")).exists() || (new File(System.getProperty("user.home") + "/g4100/g4100.superserver")).exists();
				
				// Obtener marca de login automatico
				isAutoLoginEnabled = (new File(System.getProperty("user.home") + "/g4100/examplesoft.autologin")).exists() || (new File(System.getProperty("user.home") + "/g4100/g4100.autologin")).exists();

				// The consoles run with no one to answer; a machine that logs in by itself also reconnects by itself
				unattended = isServerMode || isSuperServerMode;
				autoRetry = isAutoLoginEnabled;
						    		
				// Iniciar el gestor de sesiones
				new SessionManager();
		}

} // Clase Aplicacion
