/*
 * Copies every row of Images into the album table in pages of 10 ordered by o(), re-encoding
 * non-webp images as webp. The queued writes are awaited with waitUntilIdle before the table
 * parameters are swapped and a completion message is shown. The copy resumes after the highest id
 * already in album, and the progress dialog is advanced to match.
 */
package com.taltetec.G4100.resize;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.ImagesAlt;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.swing.SortOrder;

class ImageConversionThread extends Thread {
	final ImagesAlt album;
	final ProgressDialog progress;
	
	ImageConversionThread(String name, ImagesAlt images, ProgressDialog prog) {
		super(name);
		album=images;
		progress=prog;
	}
	
	@Override
	public void run() {
		long lastId = 0;
		try {
			Vector filters = new Vector();
			filters.add(new FilterCondition(album.o()));
			// Fetches one album row sorted by o() descending to find the highest copied id. On an
			// empty table or any error, lastId stays 0.
			lastId = (Long)((Value)(((Vector)DatabaseSession.getInstance().queryFirstSorted(album, filters, new Vector(), 1, (FilterCondition)filters.firstElement(), SortOrder.DESCENDING).firstElement()).firstElement())).getValue();
		}
		catch(Exception e) {}
		
		int current = 0;
		// The album's getVersion value sets how many reset calls are made in advance. The loop
		// also calls reset once per row.
		try{current = (int)DatabaseSession.getInstance().getVersion(album);}
		catch(Exception e) {}
		
		int total = (int)DatabaseSession.getInstance().getVersion(Images.getInstance());
		progress.setProgress(total);
		for(int i=0; i<current; i++)progress.reset();
		
		Vector filters1 = new Vector();
		filters1.add(new FilterCondition(Images.getInstance().o()));
		filters1.add(new FilterCondition(Images.getInstance().b(0)));
		Vector indexFilters = new Vector();
		// Each page query filters o() against lastId through this node. Its value is refreshed
		// with the latest lastId before every query.
		indexFilters.add(new FilterNode(new FilterCondition(Images.getInstance().o()), new LongValue(lastId), 8));
		Vector columns = new Vector();
		columns.add(album.o());
		columns.add(album.b(0));
		Vector images=null; 
		// Copy the images in pages of 10, converting each one to webp when it is not already
		do {
			((FilterNode)indexFilters.lastElement()).value=new LongValue(lastId);
    		images = DatabaseSession.getInstance().queryFirstSorted(Images.getInstance(), filters1, indexFilters, 10, new FilterCondition(Images.getInstance().o()), SortOrder.ASCENDING);
    		for(Object o:images) {
    			Vector v = (Vector)o;
    			
    			try {
    				ImageValue image = (ImageValue)v.elementAt(1);
    				Vector values;
    				ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(image.bytes));
    				String format = ImageDecoder.detectFormat(in);
    				// The detected format is compared case-insensitively. Non-webp images are
    				// re-encoded into a new ImageValue that keeps image.image, while webp rows are
    				// queued unchanged.
    				if(!"webp".equalsIgnoreCase(format)) {
    	    			values = new Vector();
    	    			values.add((Value)v.elementAt(0));
    	    			ByteArrayOutputStream output = new ByteArrayOutputStream();
    	    			ImageIO.write(image.toBufferedImage(), "webp", output);
    	    			values.add(new ImageValue(image.image, output.toByteArray()));
    				}
    				else values = v;
        			DatabaseSession.getInstance().enqueueSorted(album, columns, values);
    			}
    			catch(Exception e) {
    				// A row that cannot be converted is copied with its original bytes
    				try {DatabaseSession.getInstance().enqueueSorted(album, columns, v);}
    				catch(Exception e1) {}
    			}
    			
    			// Advances even when the row could not be converted, so a bad image cannot make
    			// the loop repeat the same page.
    			lastId = (Long)((Value)v.elementAt(0)).getValue();
    			progress.reset();
    			
    			// On cancel, the queued writes finish and the swap is skipped. The rows copied so
    			// far stay in album, and a later run starts after the highest id found there.
    			if(progress.isCancelled()) {
    				DatabaseSession.getInstance().waitUntilIdle();
    				progress.close();
    				return;
    			}
    		}
		}
		while(images.size()==10);
			
		progress.setProgress(0);
		
		DatabaseSession.getInstance().waitUntilIdle();
		
		// Keep the old table as a timestamped backup and put the converted one in its place
		DatabaseSession.getInstance().setParameter("imagenes", "imagenes_bak_"+new DateTime(true).toSqlString().replace("-", "").replace(" ", "").replace(":", ""));
		DatabaseSession.getInstance().setParameter("imagenes2", "imagenes");

		progress.close();
		Dialogs.showInfo(Messages.get("completadoConExito"));
	}
}
