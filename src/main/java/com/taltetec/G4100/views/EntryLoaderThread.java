package com.taltetec.G4100.views;

import com.taltetec.G4100.access.MysqlDatabase;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

/**
 * Copies every table in items from dataSource into destination. Rows are paged in ascending primary key
 * order.
 */
class EntryLoaderThread extends Thread {
    private final MigrationPanel controller;
    private final ProgressDialog progress;
    private final Vector items;
    private final MysqlDatabase destination, dataSource;
    private final LongValue selected;
    private final String caption, subtitle;

    EntryLoaderThread(MigrationPanel controller, String threadName, ProgressDialog progressDialog,
            Vector items, MysqlDatabase mysqlSession, MysqlDatabase accessSession, LongValue selected,
            String caption, String subtitle) {
        super(threadName);
        this.controller = controller;
        this.progress = progressDialog;
        this.items = items;
        this.destination = mysqlSession;
        this.dataSource = accessSession;
        this.selected = selected;
        this.caption = caption;
        this.subtitle = subtitle;
    }

    @Override
    public void run() {
        // Ajustamos la barra de progreso para que cuente todas las tablas.
        progress.setMaximum(items.size());
        // Recorremos cada una de las tablas.
        Iterator<Section> mTablas = items.iterator();
        while (mTablas.hasNext()) {
            final Section mTabla = mTablas.next();
            // Seteamos la sesión en la tabla.
            destination.registerSession(mTabla);
            // Las imágenes son la excepción, pues ocupan mucho
            // y deberán traerse de 10 en 10.
            int mLotes = 1000;
            if (mTabla instanceof Images) {
                mLotes = 10;
            }
            long mVersion;
            // The version value becomes the step maximum. It is cast to int when set.
            mVersion = dataSource.getVersion(mTabla);
            // Albergan los filtros y los campos a seleccionar.
            final Vector mCampos = new Vector<>();
            final Vector mItems = new Vector<>();
            // Añadimos el campo de la clave primaria tanto a los filtros como a los campos.
            mCampos.add(new FilterCondition(mTabla.getHelper()));
            mItems.add(mTabla.getHelper());
            // For attachment tables the auxiliary field goes second in both lists, keeping the two
            // lists aligned.
            if (mTabla instanceof AttachmentBaseTable) {
                mCampos.add(new FilterCondition(((AttachmentBaseTable) mTabla).getAuxiliaryField()));
                mItems.add(((AttachmentBaseTable) mTabla).getAuxiliaryField());
            }
            // Filtramos los campos modificables.
            for (int i = 0; i < mTabla.getItems().size(); i++) {
                mCampos.add(new FilterCondition(mTabla.getItem(i)));
            }
            // Añadimos los campos modificables.
            mItems.addAll(mTabla.getItems());
            // Si la tabla tiene campo de versión, lo añadimos.
            if (mTabla.hasVersion()) {
                // A null entry stands in the written items for the version column.
                mItems.add(null);
            }
            // Iniciamos la clave primaria a 0 para coger todos los registros.
            long mLastPrimaryKey = 0;
            // Esta es la lista de filtros utilizada para coger los próximos registros.
            final Vector<FilterNode> mFiltros = new Vector<>();
            // Only this last filter's value changes between batches. It starts from key 0.
            mFiltros.add(new FilterNode(new FilterCondition(mTabla.getHelper()), new LongValue(mLastPrimaryKey), 8));
            // Seteamos en la barra de progreso la cantidad de registros de la tabla.
            progress.setStepMaximum((int) mVersion);
            boolean mFin = false;
            // Recorremos la tabla.
            while (!mFin) {
                // Añadimos los nuevos filtros a buscar.
                mFiltros.lastElement().value = new LongValue(mLastPrimaryKey);
                // Cogemos los registros y los añadimos a la lista.
                Vector mRegistros = dataSource.queryOrdered(mTabla, mCampos, mFiltros, mLotes,
                        new FilterCondition(mTabla.getHelper()), SortOrder.ASCENDING, false, null);
                // Añadimos los registros recogidos a la otra sesión.
                destination.processRows(mTabla, mItems, mRegistros, false);
                // Incrementamos la barra de progreso.
                Iterator mIterator = mRegistros.iterator();
                while (mIterator.hasNext()) {
                    mIterator.next();
                    progress.increment();
                }
                // A short batch ends the table. With 2500 rows the batches are 1000, 1000 and 500.
                // With exactly 2000 rows, a third empty query is needed to stop.
                if (mRegistros.size() < mLotes) {
                    // No quedan más registros por recoger, salimos del bucle.
                    progress.reset();
                    mFin = true;
                } else {
                    // Guardamos el valor de la clave primaria del último registro recogido.
                    mLastPrimaryKey = 
                      ((Long) ((Value) ((Vector) mRegistros.lastElement()).firstElement()).getValue())
                              .longValue();
                }
            }
        }
        // Liberamos ambas sesiones.
        destination.reset();
        dataSource.reset();
        // Cerramos la barra de progreso.
        progress.close();
        // Al terminar, avisamos al panel desde el hilo de Swing.
        final LongValue mClaveLocal = selected;
        final String mNombre = caption;
        final String mDatos = subtitle;
        // Saving the configuration is queued on the Swing event thread.
        SwingUtilities.invokeLater(() -> 
          // Guardamos la configuración.
          controller.saveDatabaseConfig(mClaveLocal, mNombre, mDatos));
    }
}
