/*
 * Lazily builds one shared MysqlDatabase for the public schema and registers its sections. The
 * first getDatabase call opens it, sets a new FieldRegistry as sessionHelper, calls joinAliases,
 * then adds eight sections in turn and calls defineFields on each straight after adding it. Every
 * later call returns that same object.
 */
package com.taltetec.G4100.access;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.model3.FieldRegistry;
import com.taltetec.G4100.tables.Section;

public class PublicDatabase {

    /**
     * Null until the first getDatabase call; nothing in this class resets it.
     */
    static MysqlDatabase database = null;
    
    public static MysqlDatabase getDatabase() {
        if (database == null) {
            database = new MysqlDatabase(Aplicacion.defaultDatabaseHost + "/publica?user=DB_USER&password=DB_PASSWORD&verifyServerCertificate=true&useSSL=true&useLegacyDatetimeCode=false&serverTimezone=Europe/Madrid", false);
            database.sessionHelper = new FieldRegistry();
            database.joinAliases();
            // defineFields is reached through lastElement, so it has to run right after each add;
            // putting another add in between would define the wrong section's fields.
            database.registry.getComponents().add(new FaqTable(database, "faq", "FAQ", false, 1));
                ((Section) database.registry.getComponents().lastElement()).defineFields();
            database.registry.getComponents().add(new ReportFilterSchema(database, "noticias", "Noticias", false, 1));
                ((Section) database.registry.getComponents().lastElement()).defineFields();
            database.registry.getComponents().add(new DocumentSchema(database, "css", "CSS", false, 1));
                ((Section) database.registry.getComponents().lastElement()).defineFields();
            database.registry.getComponents().add(new TermSchema(database, "ayuda", "Ayuda", false, 1));
                ((Section) database.registry.getComponents().lastElement()).defineFields();
            database.registry.getComponents().add(new RelationSchema(database, "enlaces_ayudas", "Enlaces ayudas", false, 1));
                ((Section) database.registry.getComponents().lastElement()).defineFields();
            database.registry.getComponents().add(new ReleaseNoteSchema(database, "cambios_versiones", "Cambios", false, 1));
                ((Section) database.registry.getComponents().lastElement()).defineFields();
            database.registry.getComponents().add(new SupportRequestSchema(database, "historial_ayuda", "Historial", false, 1));
                ((Section) database.registry.getComponents().lastElement()).defineFields();
            database.registry.getComponents().add(new ReplaceSchema(database, "sinonimos_ayuda", "Sinónimos", false, 1));
                ((Section) database.registry.getComponents().lastElement()).defineFields();
        }
        
        return database;
    }
    
}
