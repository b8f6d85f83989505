/*
 * Resizes, crops and encodes images, lets the user page through stored image records, and offers
 * helpers for image records, temporary files, compaction and component capture. The resize path
 * keeps its working state in static fields. resizeImageWithDialog or resizeImage first sets
 * sourceImage and previewRect, then drawResized reads them and leaves its output in resultImage,
 * which the callers encode with ImageIO. The picker also keeps imageList, pageIndex and result in
 * static fields: showImagePicker resets them before building its dialog, and refreshPage reads
 * them for each page. Because this state is static and shared, overlapping calls would overwrite
 * each other's values.
 */
package com.taltetec.G4100.resize;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.TokenListPanel;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.ArticleImage;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.ImagesAlt;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.dialog.BaseDialog;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ImagePanel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.ToolBarPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SortOrder;

/**
 * This class does many tasks related to scaling, resizing, cropping and other operations on images.
*/
public class ImageResizer {
	/**
	 * Selection rectangle in the 400x400 preview's coordinates, with the target's aspect ratio;
	 * drawResized mode -1 maps it onto the source image, so both public resize methods set it
	 * before drawing.
	 */
	static Rectangle previewRect;
	static Rectangle bounds;
	/**
	 * Image being resized; every drawResized mode reads it.
	 */
	static Image sourceImage;
	/**
	 * Output of the latest drawResized call; it is the very sourceImage object when upSize keeps
	 * the original.
	 */
	static Image resultImage = null;
	/**
	 * Target width divided by target height; for example, 800x400 gives 2.
	 */
	static float scale;
	static int resizeMode = -1;
	static Point dragOrigin = null;
	
	/**
	 * Resizes an <code>ImageValue</code> to fit the desired dimensions. Unless <code>encodePNG</code> is set,
	 * shows a dialog to choose how to perform the resizing.
	 * @param src The image to resize.
	 * @param width Desired width.
	 * @param height Desired height.
	 * @param encodePNG Set to <b>true</b> to skip the dialog and encode the image directly in <code>format</code>
	 *                  (or the detected one); PNG is used when the format is unknown or unsupported.
	 * @return A new <code>ImageValue</code> instance, <code>src</code> if the original is kept,
	 *         or <b>null</b> if the operation is cancelled.
	*/
	public static ImageValue resizeImageWithDialog(ImageValue src, int width, int height, boolean encodePNG, String format, int mode, boolean upSize) {
		sourceImage = src.toBufferedImage();
		scale = (float)width/(float)height;
		// Centres a rectangle of the target's aspect ratio in the 400x400 preview: 800x400 gives
		// scale 2 and (0, 100, 399, 200), while 300x600 gives scale 0.5 and (100, 0, 200, 400).
		if (scale > 1) {
			previewRect = new Rectangle(0, (400 - (int)(400.0f/scale))/2, 399, (int)(400.0f/scale));
		} else previewRect = new Rectangle((400 - (int)(400.0f*scale))/2, 0, (int)(400.0f*scale), 400);
		// Path without a dialog: picks the output format, draws with the given mode and returns
		// the encoded bytes. A null result or a failed format detection leaves f null, which
		// writableFormat turns into png.
		if (encodePNG) {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			String f = format;
			try {
				if (f == null) f = ImageDecoder.detectFormat(ImageIO.createImageInputStream(new ByteArrayInputStream(src.bytes)));
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			try {
				f = writableFormat(f);
				// Only jpg and jpeg outputs are drawn opaque on white, since those formats carry
				// no alpha; every other format keeps an ARGB canvas.
				drawResized(width, height, !(f.equals("jpg") || f.toLowerCase().equals("jpeg")), mode, upSize);
				javax.imageio.ImageIO.write((BufferedImage)resultImage, f, bout);
				return new ImageValue(new ImageIcon(resultImage), bout.toByteArray());
			} catch (IOException ioe) {
				ioe.printStackTrace();
				// When encoding fails, the returned value holds only the drawn image, with no
				// encoded bytes.
				return new ImageValue(new ImageIcon(resultImage));
			}
		}
		JPanel sourcePanel = new ImagePreviewPanel();
		sourcePanel.setSize(new Dimension(400, 400));
		sourcePanel.setMinimumSize(new Dimension(400, 400));
		sourcePanel.setPreferredSize(new Dimension(400, 400));
		sourcePanel.setMaximumSize(new Dimension(400, 400));
		WatermarkedPanel sourcePanelBox = new WatermarkedPanel();
		sourcePanelBox.getPanel().add(sourcePanel);
		sourcePanelBox.setBorder2(new StyledTitledBorder(Messages.get("origen")));
		
		// The result preview is sized to the exact target, so it shows the output at its real
		// pixel size.
		JPanel resultPanel = new ScaledImagePanel(width, height);
		resultPanel.setSize(new Dimension(width, height));
		resultPanel.setMinimumSize(new Dimension(width, height));
		resultPanel.setPreferredSize(new Dimension(width, height));
		resultPanel.setMaximumSize(new Dimension(width, height));
		WatermarkedPanel resultPanelBox = new WatermarkedPanel();
		resultPanelBox.getPanel().add(resultPanel);
		resultPanelBox.setBorder2(new StyledTitledBorder(Messages.get("destino")));
		
		WatermarkedPanel formatPanel = new WatermarkedPanel();
		RadioButtonField chk1 = new RadioButtonField(Messages.get("respetarFormato"));
		RadioButtonField chk2 = new RadioButtonField("PNG");
		RadioButtonField chk3 = new RadioButtonField("JPG");
		RadioButtonField chk4 = new RadioButtonField("GIF");
		RadioButtonField chk5 = new RadioButtonField("WEBP");
		ButtonGroup bg = new ButtonGroup();
		bg.add(chk1.getRadioButton());
		bg.add(chk2.getRadioButton());
		bg.add(chk3.getRadioButton());
		bg.add(chk4.getRadioButton());
		bg.add(chk5.getRadioButton());
		// Redraws the preview whenever a format is chosen, so the result panel shows the opacity
		// that format will get. With the respect-format option, the source's own format decides,
		// and anything outside png, jpg, jpeg, gif and webp counts as png, matching
		// writableFormat.
		ActionListener formatListener = e -> {
			boolean png = !chk3.isSelected2();
			try {
				if (chk1.isSelected2()) {
					String f = ImageDecoder.detectFormat(ImageIO.createImageInputStream(new ByteArrayInputStream(src.bytes)));
					if ((f == null) || ((!f.toLowerCase().equals("png")) && (!f.toLowerCase().equals("jpg")) && (!f.toLowerCase().equals("jpeg")) &&
						(!f.toLowerCase().equals("gif")) && (!f.equalsIgnoreCase("webp")))) f = "png";
					png = !(f.equals("jpg") || f.toLowerCase().equals("jpeg"));
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			// Mode -1 with upSize off, so the preview always reflects the current previewRect.
			drawResized(width, height, png, -1, false);
			resultPanel.repaint();
		};
		chk1.addActionListener4(formatListener);
		chk2.addActionListener4(formatListener);
		chk3.addActionListener4(formatListener);
		chk4.addActionListener4(formatListener);
		chk5.addActionListener4(formatListener);
		// Respect-format is the initial choice; the ButtonGroup allows only one format to be
		// selected at a time.
		chk1.setSelected2(true);
		
		formatPanel.addChild(chk1);
		formatPanel.addChild(chk2);
		formatPanel.addChild(chk3);
		formatPanel.addChild(chk4);
		formatPanel.addChild(chk5);
		
		WatermarkedPanel mainPanel = new WatermarkedPanel();
		mainPanel.setLayout2(new GridBagLayout());
		mainPanel.addChild(new HelpLabel(Messages.get("redimensionar") + ": " + width + " x " + height), new GridBagConstraints(0, 0, 1, 1, 0, 0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		mainPanel.addChild(sourcePanelBox, new GridBagConstraints(0, 1, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE,
			ThemeManager.smallInsets, 0, 0));
		mainPanel.addChild(formatPanel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			ThemeManager.smallInsets, 0, 0));
		mainPanel.addChild(resultPanelBox, new GridBagConstraints(1, 0, 1, 3, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE,
			ThemeManager.smallInsets, 0, 0));
		sourcePanel.addMouseMotionListener(new CropEdgeListener(width, height, sourcePanel));
		sourcePanel.addMouseListener(new PreviewClickListener(chk3, chk1, src, width, height, resultPanel));
		// The order of this list fixes the result codes handled below: 0 resizes from the
		// selection, 1 keeps the original, 2 fits inside the target, and 3 cancels.
		Vector opcs = new Vector();
		opcs.add(Messages.get("redimensionar"));
		opcs.add(Messages.get("usarOriginal"));
		int srcWidth = sourceImage.getWidth(null);
		int srcHeight = sourceImage.getHeight(null);
		// The fit size uses the smaller scale factor, so the image keeps its proportions inside
		// the target. A 1000x500 source into 400x400 gives scaleX 0.4 and scaleY 0.8, so the label
		// reads 400x250, the same size drawResized produces in mode 2.
		float scaleX = (float)width/(float)srcWidth;
		float scaleY = (float)height/(float)srcHeight;
		int appliedWidth;
		int appliedHeight;
		if (scaleX < scaleY) {
			appliedWidth = width;
			appliedHeight = (int)(srcHeight*scaleX);
		} else {
			appliedHeight = height;
			appliedWidth = (int)(srcWidth*scaleY);
		}
		opcs.add(Messages.get("ajustar") + " " + appliedWidth + "x" + appliedHeight);
		opcs.add(Messages.get("cancelar"));
		// Draws the first preview before the dialog opens, using the same format rule as the
		// listener, so the result panel has an image on its first paint.
		boolean png = !chk3.isSelected2();
		try {
			if (chk1.isSelected2()) {
				String f = ImageDecoder.detectFormat(ImageIO.createImageInputStream(new ByteArrayInputStream(src.bytes)));
				f = writableFormat(f);
				png = !(f.equals("jpg") || f.toLowerCase().equals("jpeg"));
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		drawResized(width, height, png, -1, false);
		int result = Dialogs.choosePanelOption(mainPanel, Messages.get("redimensionarImagen"), opcs);
		// Option 0 encodes the image last drawn by mode -1, which is the current preview
		// selection, without drawing again.
		if (result == 0) {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			String f = null;
			try {
				if (chk1.isSelected2()) f = ImageDecoder.detectFormat(ImageIO.createImageInputStream(new ByteArrayInputStream(src.bytes)));
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			try {
				// A radio choice overrides the detected format. With PNG selected, f stays null
				// and writableFormat turns it into png.
				f = writableFormat(f);
				// Only one radio button can be selected, so at most one of these three overrides
				// applies.
				if (chk5.isSelected2()) f = "webp";
				if (chk3.isSelected2()) f = "jpg";
				if (chk4.isSelected2()) f = "gif";
				javax.imageio.ImageIO.write((BufferedImage) resultImage, f, bout);
				return new ImageValue(new ImageIcon(resultImage), bout.toByteArray());
			} catch (IOException ioe) {
				ioe.printStackTrace();
				return new ImageValue(new ImageIcon(resultImage));
			}
		} else {
			// Keeping the original returns the same instance, unchanged and not re-encoded.
			if (result == 1) return src;
			if (result == 2) {
				String f = null;
				try {
					if (chk1.isSelected2()) f = ImageDecoder.detectFormat(ImageIO.createImageInputStream(new ByteArrayInputStream(src.bytes)));
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				f = writableFormat(f);
				if (chk5.isSelected2()) f = "webp";
				if (chk3.isSelected2()) f = "jpg";
				if (chk4.isSelected2()) f = "gif";
				// Fitting redraws in mode 2 with upSize off, so the result is scaled to the fit
				// size even when that enlarges the source.
				drawResized(width, height, !(f.equals("jpg") || f.toLowerCase().equals("jpeg")), 2, false);
				try {
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					javax.imageio.ImageIO.write((BufferedImage)resultImage, f, bout);
					return new ImageValue(new ImageIcon(resultImage), bout.toByteArray());
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return new ImageValue(new ImageIcon(resultImage));
				}
			}
		}
		// Cancel or any other dialog result returns null.
		return null;
	}
	/**
	 * Resizes without a dialog: sets previewRect the same way as the dialog path so that mode -1
	 * works, always draws on a transparent canvas, and returns a value holding only the image,
	 * with no encoded bytes.
	 */
	public static ImageValue resizeImage(ImageValue src, int width, int height, int mode, boolean upSize) {
		sourceImage = src.toBufferedImage();
		scale = (float)width/(float)height;
		if (scale > 1) {
			previewRect = new Rectangle(0, (400 - (int)(400.0f/scale))/2, 399, (int)(400.0f/scale));
		} else previewRect = new Rectangle((400 - (int)(400.0f*scale))/2, 0, (int)(400.0f*scale), 400);
		drawResized(width, height, true, mode, upSize);
		return new ImageValue(new ImageIcon(resultImage));
	}
	// mode -1: copies the area selected in the 400x400 preview; 0: crops to fill; 1: fits inside with margins;
	// any other: fits, sizing the result to the scaled image. When upSize is set and the image would be
	// enlarged (modes 0 and above), the source image is kept as it is.
	static void drawResized(int width, int height, boolean transparent, int mode, boolean upSize) {
		// First works out where the source sits when fitted and centred in the 400x400 preview
		// (fx1..fx2, fy1..fy2), then clips previewRect against that area. A preview edge outside
		// the image becomes an output margin, scaled by target size over previewRect size. A
		// preview edge inside the image becomes an offset into the source, scaled by source size
		// over fitted size.
		if (mode == -1) {
			float sourceImageWidth = (float)sourceImage.getWidth(null);
			float sourceImageHeight = (float)sourceImage.getHeight(null);
			int fx1, fy1, fx2, fy2;
			// For example, an 800x400 source gives f = 2, so it occupies x 0..400 and y 100..300
			// in the preview.
			if (sourceImageWidth > sourceImageHeight) {
				fx1 = 0;
				fx2 = 400;
				float f = sourceImageWidth/1.0f/(400/1.0f);
				fy1 = (int)((400.0f - sourceImageHeight/f)/2.0f);
				fy2 = 400 - fy1;
			} else {
				fy1 = 0;
				fy2 = 400;
				float f = sourceImageHeight/1.0f/(400/1.0f);
				fx1 = (int)((400.0f - sourceImageWidth/f)/2.0f);
				fx2 = 400 - fx1;
			}
			int fw = fx2 - fx1;
			int fh = fy2 - fy1;
			int f1, f2, f3, f4;
			// Tracing 800x400 into 400x400 with previewRect (0, 0, 400, 400) gives f1 = f2 = 0, f3
			// = 0, f4 = 100, f5 = 800, f6 = 400, f7 = 400 and f8 = 300. The whole source therefore
			// lands on rows 100..300 of the output, with margins above and below.
			if (previewRect.x <= fx1) {
				f1 = 0;
				f2 = (int)((fx1 - previewRect.x)*1.0f*width/previewRect.width);
			} else {
				f2 = 0;
				f1 = (int)((previewRect.x - fx1)*sourceImageWidth/fw);
			}
			if (previewRect.y <= fy1) {
				f3 = 0;
				f4 = (int)((fy1 - previewRect.y)*1.0f*height/previewRect.height);
			} else {
				f4 = 0;
				f3 = (int)((previewRect.y - fy1)*sourceImageHeight/fh);
			}
			int f5, f6, f7, f8;
			if (previewRect.x + previewRect.width >= fx2) {
				f5 = (int)sourceImageWidth;
				f6 = width - (int)((previewRect.x + previewRect.width - fx2)*1.0f*width/previewRect.width);
			} else {
				f5 = (int)sourceImageWidth - (int)((fx2 - (previewRect.x + previewRect.width))*sourceImageWidth/fw);
				f6 = width;
			}
			if (previewRect.y + previewRect.height >= fy2) {
				f7 = (int)sourceImageHeight;
				f8 = height - (int)((previewRect.y + previewRect.height - fy2)*1.0f*height/previewRect.height);
			} else {
				f7 = (int)sourceImageHeight - (int)((fy2 - (previewRect.y + previewRect.height))*sourceImageHeight/fh);
				f8 = height;
			}
			resultImage = new BufferedImage(width, height, (transparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB));
			Graphics2D g2d = ((BufferedImage)resultImage).createGraphics();
			// Opaque outputs get a white background, so margins are white; ARGB outputs leave
			// margins fully transparent.
			if (!transparent) {
				g2d.setColor(Color.white);
				g2d.fillRect(0, 0, ((BufferedImage)resultImage).getWidth(), ((BufferedImage)resultImage).getHeight());
			}
			// The Src composite copies source pixels, alpha included, instead of blending them
			// over the background.
			g2d.setComposite(AlphaComposite.Src);
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// Destination corners come first, (f2,f4)-(f6,f8), then the source corners,
			// (f1,f3)-(f5,f7).
			g2d.drawImage(sourceImage, f2, f4, f6, f8, f1, f3, f5, f7, null);
		} else if (mode == 0) {
			int srcWidth = sourceImage.getWidth(null);
			int srcHeight = sourceImage.getHeight(null);
			float scaleX = (float)width/(float)srcWidth;
			float scaleY = (float)height/(float)srcHeight;
			// Crop-to-fill scales by the larger factor, so upSize tests that factor. If either
			// dimension would be enlarged, the original is kept as it is, and its size may then
			// differ from the target.
			if ((upSize) && (Math.max(scaleX, scaleY) > 1)) {
				resultImage = sourceImage;
				return;
			}
			int roiX1, roiX2, roiY1, roiY2;
			// Cuts a centred region with the target's aspect ratio from the source. A 1000x500
			// source into 400x400 gives scaleX 0.4 and scaleY 0.8, so all 500 rows are kept and
			// columns 250..750 are taken.
			if (scaleX > scaleY) {
				roiX1 = 0;
				roiX2 = srcWidth;
				float f = height/scaleX;
				roiY1 = (int)((srcHeight - f)/2);
				roiY2 = srcHeight - roiY1;
			} else {
				roiY1 = 0;
				roiY2 = srcHeight;
				float f = width/scaleY;
				roiX1 = (int)((srcWidth - f)/2);
				roiX2 = srcWidth - roiX1;
			}
			// No background fill or composite is needed here, because the region is stretched over
			// the whole canvas and leaves no margins.
			resultImage = new BufferedImage(width, height, (transparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB));
			Graphics2D g2d = ((BufferedImage)resultImage).createGraphics();
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.drawImage(sourceImage, 0, 0, width, height, roiX1, roiY1, roiX2, roiY2, null);
		} else if (mode == 1) {
			int srcWidth = sourceImage.getWidth(null);
			int srcHeight = sourceImage.getHeight(null);
			float scaleX = (float)width/(float)srcWidth;
			float scaleY = (float)height/(float)srcHeight;
			// Fitting scales by the smaller factor, so the original is kept only when both
			// dimensions would grow.
			if ((upSize) && (Math.min(scaleX, scaleY) > 1)) {
				resultImage = sourceImage;
				return;
			}
			int f1, f2, f3, f4;
			// The axis with the smaller factor spans the whole canvas and the other axis is
			// centred. For example, 1000x500 into 400x400 is drawn into rows 100..300 across the
			// full width.
			if (scaleX < scaleY) {
				f1 = 0;
				f2 = width;
				f3 = (int)((height - srcHeight*scaleX)/2);
				f4 = height - f3;
			} else {
				f3 = 0;
				f4 = height;
				f1 = (int)((width - srcWidth*scaleY)/2);
				f2 = width - f1;
			}
			resultImage = new BufferedImage(width, height, (transparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB));
			Graphics2D g2d = ((BufferedImage)resultImage).createGraphics();
			if (!transparent) {
				g2d.setColor(Color.white);
				g2d.fillRect(0, 0, ((BufferedImage)resultImage).getWidth(), ((BufferedImage)resultImage).getHeight());
			}
			g2d.setComposite(AlphaComposite.Src);
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.drawImage(sourceImage, f1, f3, f2, f4, 0, 0, srcWidth, srcHeight, null);
		} else {
			// Same fit as mode 1, but the canvas is the scaled image itself, so there are no
			// margins: 1000x500 into 400x400 gives a 400x200 image.
			int srcWidth = sourceImage.getWidth(null);
			int srcHeight = sourceImage.getHeight(null);
			float scaleX = (float)width/(float)srcWidth;
			float scaleY = (float)height/(float)srcHeight;
			if ((upSize) && (Math.min(scaleX, scaleY) > 1)) {
				resultImage = sourceImage;
				return;
			}
			int fw, fh;
			if (scaleX < scaleY) {
				fw = (int)(srcWidth*scaleX);
				fh = (int)(srcHeight*scaleX);
			} else {
				fw = (int)(srcWidth*scaleY);
				fh = (int)(srcHeight*scaleY);
			}
			resultImage = new BufferedImage(fw, fh, (transparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB));
			Graphics2D g2d = ((BufferedImage)resultImage).createGraphics();
			if (!transparent) {
				g2d.setColor(Color.white);
				g2d.fillRect(0, 0, ((BufferedImage)resultImage).getWidth(), ((BufferedImage)resultImage).getHeight());
			}
			g2d.setComposite(AlphaComposite.Src);
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.drawImage(sourceImage, 0, 0, fw, fh, 0, 0, srcWidth, srcHeight, null);
		}
	}
	/**
	 * Zero-based page shown by the picker; each page holds 16 images.
	 */
	static int pageIndex = 0;
	/**
	 * Image record ids the picker pages through, in the order left by the sort below.
	 */
	static Vector imageList = new Vector();
	/**
	 * Value the picker returns; showImagePicker only ever clears it.
	 */
	static LabelValue result = null;
	/**
	 * Shows a dialog to browse the stored images, optionally filtered by article.
	 * @return The value of the picked image, or <b>null</b> if none was picked.
	*/
	public static LabelValue showImagePicker() {
		// Resets the shared picker state so that a previous call's list and page do not carry into
		// this dialog.
		result = null;
		pageIndex = 0;
		imageList = new Vector();
		TokenListPanel filterPanel = new TokenListPanel(new FilterCondition(Articles.getInstance().getAuxiliaryField()));
		WatermarkedPanel mainPanel = new WatermarkedPanel();
		WatermarkedPanel topPanel = new WatermarkedPanel();
		WatermarkedPanel leftPanel = new WatermarkedPanel();
		WatermarkedPanel rightPanel = new WatermarkedPanel();
		rightPanel.setSize2(new Dimension(800, 600));
		HelpLabel label1 = new HelpLabel(Messages.format("pagina1De2", new String[] { "0", "0" }));
		rightPanel.setLayout2(new GridBagLayout());
		ToolBarPanel tp = new ToolBarPanel(0);
		ImageButton b = new ImageButton("ejecutar.png", ThemeManager.largeSpacing, ThemeManager.buttonColors);
		b.setTooltip(Messages.get("ejecutar"));
		// Rebuilds the id list on each run. With filter text, the ids come from field 8 of each
		// matching article, then from the images linked to those articles in ArticleImage. Each id
		// is added once, and only when it is above zero.
		b.addActionListener3(e -> {
			imageList = new Vector();
			pageIndex = 0;
			TextValue filter = filterPanel.getFilterValue();
			if (!filter.getText().trim().isEmpty()) {
				Vector filters = new Vector();
				filters.add(new FilterNode(new FilterCondition(Articles.getInstance().getAuxiliaryField()), filter, 5));
				Vector columns = new Vector();
				columns.add(new FilterCondition(Articles.getInstance().getIdField()));
				columns.add(new FilterCondition(Articles.getInstance().getField(8)));
				Vector results = DatabaseSession.getInstance().queryOrderedFull(Articles.getInstance(), columns, filters, 0, null, null, false);
				Vector v1 = new Vector();
				// Article ids are gathered into v1 for the second query, which keeps the
				// ArticleImage rows whose field 0 is among them and reads field 2.
				for (Vector v : (Vector<Vector>)results) {
					v1.add((LongValue)v.elementAt(0));
					if ((!imageList.contains(v.elementAt(1))) && ((Long)((Value)v.elementAt(1)).getValue() > 0)) imageList.add((LongValue)v.elementAt(1));
				}
				Vector filters2 = new Vector();
				filters2.add(new FilterNode(new FilterCondition(ArticleImage.fromRegistry().getField(0)), v1));
				Vector columns2 = new Vector();
				columns2.add(new FilterCondition(ArticleImage.fromRegistry().getField(2)));
				for (Vector v : (Vector<Vector>)DatabaseSession.getInstance().queryOrderedFull(ArticleImage.fromRegistry(), columns2, filters2, 0, null, null, false)) {
					if ((!imageList.contains(v.elementAt(0))) && ((Long)((Value)v.elementAt(0)).getValue() > 0)) imageList.add((LongValue)v.elementAt(0));
				}
			}
			// With blank text, the list comes from queryUnsorted over Images instead.
			if (filter.getText().trim().isEmpty()) imageList = DatabaseSession.getInstance().queryUnsorted(Images.getInstance(), new Vector());
			// Sorts in reverse natural order, which Collections.reverseOrder requires the elements
			// to support by being mutually Comparable.
			imageList.sort(Collections.reverseOrder());
			refreshPage(rightPanel, label1);
		});
		tp.addButton(b);
		leftPanel.setBorder2(new StyledTitledBorder(Messages.get("filtro")));
		leftPanel.addChild(new HelpLabel(Messages.get("articulo")));
		leftPanel.addChild(filterPanel.getComponent());
		topPanel.setLayout2(new BorderLayout());
		topPanel.addChild(tp, BorderLayout.NORTH);
		topPanel.addChild(leftPanel, BorderLayout.CENTER);
		mainPanel.setLayout2(new BorderLayout());
		mainPanel.addChild(topPanel, BorderLayout.NORTH);
		mainPanel.addChild(rightPanel, BorderLayout.CENTER);
		WatermarkedPanel bottomPanel = new WatermarkedPanel();
		ImageButton a = new ImageButton("anterior.png", ThemeManager.mediumSpacing, ThemeManager.buttonColors);
		// Previous stops at page 0.
		a.addActionListener3(e -> {
			if (pageIndex > 0) {
				pageIndex--;
				refreshPage(rightPanel, label1);
			}
		});
		ImageButton s = new ImageButton("siguiente.png", ThemeManager.mediumSpacing, ThemeManager.buttonColors);
		s.addActionListener3(e -> {
			// The page count is the ceiling of size/16. For example, 33 images give 3 pages, so
			// next stops at pageIndex 2; an empty list gives 0 pages and never advances.
			int pages = imageList.size()/16;
			if ((imageList.size() % 16) > 0) pages++;
			if (pageIndex < (pages - 1)) {
				pageIndex++;
				refreshPage(rightPanel, label1);
			}
		});
		bottomPanel.setLayout2(new GridBagLayout());
		bottomPanel.addChild(a, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		bottomPanel.addChild(label1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		bottomPanel.addChild(s, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		mainPanel.addChild(bottomPanel, BorderLayout.SOUTH);
		BaseDialog dialog = new BaseDialog();
		dialog.setContent(mainPanel);
		dialog.setTitle(Messages.get("imagenes"));
		dialog.setVisible(true);
		// This method only clears result; it returns the field as it stands once setVisible
		// returns.
		return result;
	}
	/**
	 * Rebuilds the 4x4 grid for pageIndex. It takes up to 16 ids starting at pageIndex*16 (page 2
	 * covers 32..47), loads those Images rows with their id and image sorted by id descending, and
	 * places each thumbnail at 192x144, filling columns 0..3 before moving down a row.
	 */
	private static void refreshPage(WatermarkedPanel wp, HelpLabel msg) {
		wp.removeAllChildren();
		Vector codes = new Vector();
		for (int i = pageIndex*16; (i < imageList.size()) && (i < ((pageIndex+1)*16)); i++) codes.add((LongValue)imageList.elementAt(i));
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(Images.getInstance().getIdField()), codes));
		Vector columns = new Vector();
		columns.add(new FilterCondition(Images.getInstance().getIdField()));
		columns.add(new FilterCondition(Images.getInstance().getField(0)));
		Vector images = DatabaseSession.getInstance().queryFirstSorted(Images.getInstance(), columns, filters, 0, (FilterCondition)columns.firstElement(), SortOrder.DESCENDING);
		int i = 0;
		int j = 0;
		for (Vector v : (Vector<Vector>)images) {
			ImagePanel ip = new ImagePanel((ImageValue)v.elementAt(1));
			// Clicking a thumbnail hands the grid panel and the whole row (id and image) to
			// DialogConfirmListener.
			ip.getLabel().addMouseListener(new DialogConfirmListener(wp, v));
			ip.setImageSize(192, 144);
			wp.addChild(ip, new GridBagConstraints(i, j, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 4, 3, 4), 0, 0));
			i++;
			if (i == 4) {
				i = 0;
				j++;
			}
		}
		// Pads the grid with empty 192x144 labels until all four rows are filled, keeping the
		// layout size fixed. For example, 5 images leave i = 1 and j = 1, so 11 blanks follow; a
		// full page of 16 ends with j = 4 and adds none.
		while (j < 4) {
			HelpLabel hl = new HelpLabel("");
			hl.setSize2(new Dimension(192, 144));
			wp.addChild(hl, new GridBagConstraints(i, j, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 4, 3, 4), 0, 0));
			i++;
			if (i == 4) {
				i = 0;
				j++;
			}
		}
		// Uses the same ceiling page count as the next button; the label reads page pageIndex + 1
		// of that count.
		int pages = imageList.size()/16;
		if ((imageList.size() % 16) > 0) pages++;
		msg.setText3(Messages.format("pagina1De2", new String[] { String.valueOf(pageIndex + 1), String.valueOf(pages) }));
		// Refreshes the panel so the replaced children are laid out and shown.
		wp.getPanel().updateUI();
	}
	/**
	 * Creates a temporary file (with .png extension) with the image of a record of <code>Images</code>.
	 * @param theCode The RecordID of the <code>Images</code> record.
	 * @return A temporary <code>File</code> instance, or <b>null</b> if the query returns nothing.
	*/
	/** The detected format where it is one the images are written in (png, jpg, jpeg, gif, webp), else png. */
	static String writableFormat(String f) {
		// For example, "JPEG" comes back as "JPEG" with its case kept, while "bmp" and null both
		// give "png".
		return f != null && java.util.List.of("png", "jpg", "jpeg", "gif", "webp").contains(f.toLowerCase()) ? f : "png";
	}

	/**
	 * Reads field 0 of the Images record with the given code through queryByAgent and writes it to
	 * a temporary file with prefix img and a .png suffix, whatever format the stored bytes have.
	 */
	public static File saveImageToTempFile(LongValue theCode) {
		Vector columns = new Vector();
		columns.add(new FilterCondition(Images.getInstance().getField(0)));
		Vector results = DatabaseSession.getInstance().queryByAgent(Images.getInstance(), columns, theCode);
		if (results != null)
			return FileDialogs.createTempFromDocument("img", ".png", (ImageValue)results.get(0));
		return null;
	}
	/**
	 * Creates a new record holding an image.
	 * @param sh The database session.
	 * @param iv The image to put in the new record.
	 * @return The RecordID of the new record.
	*/
	public static LongValue createImageRecord(DatabaseSession sh, ImageValue iv) {
		// The target table is the owner of field 0 of table 3 in the session helper, so the field
		// list and the table match; the image is the single value, at the same index as that
		// field.
		Vector idxs = new Vector();
		idxs.add(sh.sessionHelper.getTable(3).getField(0));
		Vector vals = new Vector();
		vals.add(iv);
		return sh.firstRecord(((Field)idxs.firstElement()).getOwner(), idxs, vals, true);
	}
	/**
	 * Starts compacting the stored images in a background thread, asking for confirmation first
	 * when the needed table is not registered yet.
	*/
	public static void compactImages() {
		ImagesAlt i = new ImagesAlt(DatabaseSession.getInstance());
		i.defineFields();
		// Only a confirmation result of 0 registers the table and continues; any other answer
		// returns before any dialog or thread starts.
		if (!DatabaseSession.getInstance().isRegistered(i)) {
			int o = Dialogs.confirmDelicateAction(Messages.format("compactar1", new String[] { Messages.get("imagenes") }));
			if (o == 0) {
				DatabaseSession.getInstance().registerSession(i);
			} else return;
		}
		// The progress dialog is shown first and then handed to the conversion thread together
		// with the table.
		ProgressDialog pd = new ProgressDialog(Messages.format("compactar1", new String[] { Messages.get("imagenes") }), false, true,  DatabaseSession.getInstance());
		pd.showDialog();
		new ImageConversionThread("CompactarImagenes", i, pd).start();
	}
	/**
	 * Captures an UI component to bitmap.
	 * @param c The component to capture.
	 * @return <b>BufferedImage</b> with the screenshot, or <b>null</b> if it fails.
	*/
	public static java.awt.image.BufferedImage captureComponent(Component c) {
		// Paints the component at its current size into an ARGB image. A zero width or height
		// makes the BufferedImage constructor throw IllegalArgumentException, which is caught and
		// ends in null.
		try {
			Dimension d = c.getSize();
			java.awt.image.BufferedImage pi = new java.awt.image.BufferedImage(d.width, d.height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
			Graphics2D gb = pi.createGraphics();
			c.paint(gb);
			gb.dispose();
			return pi;
		} catch (Exception e) {
			return null;
		}
	}
}
