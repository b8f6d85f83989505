/*
 * Runs on its own thread and writes one image per table row into the chosen folder, with a
 * progress dialog that can be cancelled between rows. The file extension comes from the detected
 * image format.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.resize.ImageDecoder;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

class ImageExportThread extends Thread {
	final ProgressDialog progress;
	final File folder;
	final DataTablePanel2 owner;

	ImageExportThread(DataTablePanel2 owner, String name, ProgressDialog progress, File folder) {
		this.owner = owner;
		this.progress = progress;
		this.folder = folder;
		super(name);
	}

	@Override
	public void run() {
		this.progress.setProgress(this.owner.rows.size());
		this.progress.showDialog();

		// Example: visible cells "A 1" and "B" before the image give "A 1_B_", which becomes
		// "A_1_B.png" once the trailing underscore is dropped and characters other than letters,
		// digits, dots and hyphens turn into underscores.
		for(Vector row : this.owner.rows) {
			// the file name is built from the visible values preceding the image column
			StringBuilder fileName = new StringBuilder();

			for(int i = 0; i < row.size(); ++i) {
				int column = this.owner.table.convertColumnIndexToModel(i);
				// The group column and hidden columns add nothing to the name.
				if(this.owner.groupColumn != column && !this.owner.hiddenColumns.contains(column)) {
					Value o = (Value)row.get(column);
					if(o instanceof LabelValue) {
						if(fileName.length() > 0) {
							String format = null;

							try {
								ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(((LabelValue)o).data.bytes));
								format = ImageDecoder.detectFormat(stream);
							} catch (IOException e) {
								e.printStackTrace();
							}

							// If the stream can't be read, or the format is anything but png, jpg,
							// jpeg or gif, the file is saved as png.
							if(format == null || !format.toLowerCase().equals("png") && !format.toLowerCase().equals("jpg") && !format.toLowerCase().equals("jpeg") && !format.toLowerCase().equals("gif")) {
								format = "png";
							}

							File document = new File(this.folder, fileName.substring(0, fileName.length() - 1).replaceAll("[^a-zA-Z0-9\\.\\-]", "_") + "." + format);

							// A taken name gets _0, _1 and so on until a free file is found.
							for(int count = 0; document.exists(); document = new File(this.folder, fileName.substring(0, fileName.length() - 1).replaceAll("[^a-zA-Z0-9\\.\\-]", "_") + "_" + count++ + "." + format)) {
								;
							}

							FileDialogs.writeDocumentImage(document, ((LabelValue)o).data, format);
						}
						// Only the first image column counts, and a row with no text before it
						// writes nothing.
						break;
					}

					fileName.append(o.asText()).append("_");
				}
			}

			this.progress.reset();
			// The current row always finishes before cancellation is checked.
			if(this.progress.isCancelled()) {
				this.progress.close();
				return;
			}
		}

		this.progress.close();
	}
}
