/*
 * Shows a scrollable list of entries, each as two grid rows: a header row with reference, date, an
 * optional publication checkbox and three format toggles (T, H, R), and a body row that renders
 * the entry text as plain text, HTML or RTF. loadEntries detects each entry's format from its
 * trimmed text and passes the result to renderEntries, which clears the grid and rebuilds it. The
 * format toggles write into the shared formats vector and call renderEntries again with the same
 * vectors, so every vector must stay aligned by index while the panel shows it. The publication
 * checkbox writes straight to the database row for the entry's id. Summary actions on plain-text
 * and HTML bodies write into the ArticleEditor given at construction.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.resize.ImageResizer;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.editor.ArticleEditor;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.report.access.TextSummarizer;
import com.taltetec.G4100.tables.PublicIncidentNoteTable;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ScrollPaneConstants;

public class ContractSeriesSource extends WatermarkedPanel {
	
	/**
	 * The grid that renderEntries empties and refills; it sits in a scroll panel whose horizontal
	 * scrollbar is turned off.
	 */
	ChatWindow contentPanel = null;
	/**
	 * Fixed at construction; when true, each header row gets a publication checkbox in column 2.
	 */
	boolean showPublication = false;
	/**
	 * Receives summary text from the body menus, here and through SummaryMenuListener, which reads
	 * it via panel.output.
	 */
	ArticleEditor output = null;
	
	public ContractSeriesSource(boolean showPublication_p,
			ArticleEditor output_p) {
		
		showPublication = showPublication_p;
		
		output = output_p;
		
		contentPanel = new ChatWindow();
		contentPanel.setLayout(new GridBagLayout());
		
		ScrollPanel scrollPanel = new ScrollPanel(contentPanel);
		scrollPanel.scrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		
		setLayout(new BorderLayout());
		add(scrollPanel, BorderLayout.CENTER);
		
	}
	
	/**
	 * The five vectors are parallel by index. The format codes are 0 for plain text, 1 for HTML
	 * and 2 for RTF, and the RTF test runs first. The loop runs over texts_p while renderEntries
	 * runs over references_p, so texts_p needs at least as many elements. Example: "  <b>hi</b> "
	 * trims to "<b>hi</b>"; if it is not RTF and TextUtils.containsHtmlTag accepts it, it gets
	 * code 1.
	 */
	public void loadEntries(
			Vector ids_p,
			Vector references_p,
			Vector dates_p,
			Vector texts_p,
			Vector publications_p) {
		
		Vector formats = new Vector();
		
		for (int i = 0; i < texts_p.size(); i++) {
			// The trim only affects detection; renderEntries later reads the untrimmed text
			// through getText.
			String text = ((TextValue)texts_p.get(i)).asText();
			text = text.trim();
			if (TextUtils.isRtf(text)) {
				formats.add(2);
			} else if (TextUtils.containsHtmlTag(text)) {
				formats.add(1);
			} else {
				formats.add(0);
			}
		}
		
		renderEntries(
				ids_p,
				references_p,
				dates_p,
				texts_p,
				publications_p,
				formats);
		
	}
	
	/**
	 * Layout per entry i: the header goes in row i*2 across columns 0 to 5, and the body goes in
	 * row i*2+1 spanning all six columns. A filler below the last entry absorbs leftover space.
	 * The toggle listeners mutate formats_p, so the caller's vector changes too.
	 */
	public void renderEntries(
			Vector ids_p,
			Vector references_p,
			Vector dates_p,
			Vector texts_p,
			Vector publications_p,
			Vector formats_p) {
		
		// Each toggle click calls this method again, so the old components must be removed first
		// or the rows would be added twice.
		clearEntries();
		for (int i = 0; i < references_p.size(); i++) {
			
			ToggleButtonPanel textFormatButton = new ToggleButtonPanel(" T ");
			textFormatButton.setToolTipText2(Messages.get("texto"));
			ToggleButtonPanel htmlFormatButton = new ToggleButtonPanel(" H ");
			htmlFormatButton.setToolTipText2("HTML");
			ToggleButtonPanel rtfFormatButton = new ToggleButtonPanel(" R ");
			rtfFormatButton.setToolTipText2("RTF");
			
			// The group makes the three toggles mutually exclusive, so exactly one format is
			// selected per entry.
			ButtonGroup formataGroup = new ButtonGroup();
			formataGroup.add(textFormatButton.toggleButton());
			formataGroup.add(htmlFormatButton.toggleButton());
			formataGroup.add(rtfFormatButton.toggleButton());
			
			// Unboxes the code; a null element throws. A code outside 0 to 2 selects no toggle,
			// and the body then falls into the RTF branch because both format checks below fail.
			switch((Integer)formats_p.get(i)) {
			case 0:
				textFormatButton.setSelected3(true);
				break;
			case 1:
				htmlFormatButton.setSelected3(true);
				break;
			case 2:
				rtfFormatButton.setSelected3(true);
				break;
			}
			
			// The listeners need an effectively final copy of the loop index.
			final int j = i;
			
			// Example: clicking H on entry 3 stores 1 at formats_p[3], then rebuilds every entry
			// with entry 3 rendered as HTML.
			textFormatButton.addActionListener(e -> {
				formats_p.setElementAt(0, j);
				renderEntries(ids_p, references_p, dates_p, texts_p, publications_p, formats_p);
			});
			
			htmlFormatButton.addActionListener(e -> {
				formats_p.setElementAt(1, j);
				renderEntries(ids_p, references_p, dates_p, texts_p, publications_p, formats_p);
			});
			
			rtfFormatButton.addActionListener(e -> {
				formats_p.setElementAt(2, j);
				renderEntries(ids_p, references_p, dates_p, texts_p, publications_p, formats_p);
			});
			
			// getRGB returns ARGB. For an opaque colour, toHexString gives eight digits starting
			// with "ff", and substring(2) drops the alpha; for example, opaque white gives
			// "ffffffff", which becomes "ffffff". A non-bold font yields an empty font-weight.
			HtmlPane referenceLabel = new HtmlPane("<div style='font-family:" + ThemeManager.headerFont.getFamily() + ";font-size:" + ThemeManager.headerFont.getSize() + "px;background-color:#" + Integer.toHexString(ThemeManager.headerBackground.getRGB()).substring(2) + ";color:#" + Integer.toHexString(ThemeManager.headerForeground.getRGB()).substring(2) + ";font-weight:" + (ThemeManager.headerFont.isBold() ? "bold" : "") + ";'>" + ((ReferenceValue)references_p.elementAt(i)).asText() + "</div>");
			referenceLabel.getEditor().setBackground(ThemeManager.headerBackground);
			// The reference and date cells both have weightx 1, so they share the extra width; the
			// checkbox and toggles have weight 0 and keep their preferred size.
			contentPanel.add(
					referenceLabel,
					new GridBagConstraints(
							0,
							i * 2,
							1,
							1,
							1d,
							0d,
							GridBagConstraints.WEST,
							GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0),
							0,
							0));
			
			HtmlPane dateLabel = new HtmlPane("<div style='text-align:right;font-family:" + ThemeManager.headerFont.getFamily() + ";font-size:" + ThemeManager.headerFont.getSize() + "px;background-color:#" + Integer.toHexString(ThemeManager.headerBackground.getRGB()).substring(2) + ";color:#" + Integer.toHexString(ThemeManager.headerForeground.getRGB()).substring(2) + ";font-weight:" + (ThemeManager.headerFont.isBold() ? "bold" : "") + ";'>" + ((DateTime)dates_p.elementAt(i)).asText() + "</div>");
			dateLabel.getEditor().setBackground(ThemeManager.headerBackground);
			contentPanel.add(
					dateLabel,
					new GridBagConstraints(
							1,
							i * 2,
							1,
							1,
							1d,
							0d,
							GridBagConstraints.EAST,
							GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0),
							0,
							0));
			
			if (showPublication) {
				CheckBoxPanel publicationBox = new CheckBoxPanel(Messages.get("publicacion"));
				publicationBox.getCheckBox().setBackground(ThemeManager.headerBackground);
				
				// publications_p is read only when showPublication is true.
				publicationBox.setChecked(((BooleanValue)publications_p.get(i)).getBoolean().booleanValue());
				
				// Writes only column 4 of PublicIncidentNoteTable for the row whose id is
				// ids_p[j]. publications_p is not updated, so a later rebuild (for example after a
				// format toggle) shows the value loaded at the start.
				publicationBox.addActionListener(e -> {
					
					Vector columns_i = new Vector();
					columns_i.add(PublicIncidentNoteTable.getPublicIncidentNoteTable().getColumn(4));
					Vector values_i = new Vector();
					values_i.add(new BooleanValue(publicationBox.isChecked()));
					DatabaseSession.getInstance().updateLinks(
							PublicIncidentNoteTable.getPublicIncidentNoteTable(),
									(LongValue)ids_p.get(j),
									columns_i,
									values_i);
					
				});
				
				contentPanel.add(
						publicationBox,
						new GridBagConstraints(
								2,
								i * 2,
								1,
								1,
								0d,
								0d,
								GridBagConstraints.CENTER,
								GridBagConstraints.BOTH,
								new Insets(0, 0, 0, 0),
								0,
								0));
			}
			
			contentPanel.add(
					textFormatButton,
					new GridBagConstraints(
							3,
							i * 2,
							1,
							1,
							0d,
							0d,
							GridBagConstraints.WEST,
							GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0),
							0,
							0));
			
			contentPanel.add(
					htmlFormatButton,
					new GridBagConstraints(
							4,
							i * 2,
							1,
							1,
							0d,
							0d,
							GridBagConstraints.WEST,
							GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0),
							0,
							0));
			
			contentPanel.add(
					rtfFormatButton,
					new GridBagConstraints(
							5,
							i * 2,
							1,
							1,
							0d,
							0d,
							GridBagConstraints.WEST,
							GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0),
							0,
							0));
			
			// getText is used here, so the body shows the original untrimmed text rather than the
			// trimmed copy used for detection.
			String text = ((TextValue)(texts_p.elementAt(i))).getText();
			
			ComponentPanel pane = null;
			
			String summarizedText = null;
			
			Insets paneInsets = null;
			
			// The branch follows the selected toggle, which the switch above set from
			// formats_p[i].
			if (textFormatButton.isSelected3()) {
				pane = new TextAreaPanel();
				((TextAreaPanel)pane).textArea().setRows(1);
				((TextAreaPanel)pane).textArea().setEditable(false);
				((TextAreaPanel)pane).textArea().setLineWrap(true);
				((TextAreaPanel)pane).textArea().setWrapStyleWord(true);
				((TextAreaPanel)pane).textArea().setBorder(null);
				// The text area is read-only and word-wrapped, and it uses the text font at a
				// scaled size of 16.
				pane.getComponent2().setFont(ThemeManager.textFont.deriveFont((float) ThemeManager.scale(16)));
				((TextAreaPanel)pane).setText6(text);
				
				// Plain text indents through the grid insets (left 20, bottom 10, right 5, all
				// scaled); HTML and RTF put the side indents into the editor margin instead and
				// keep only the bottom gap here.
				paneInsets = new Insets(0, ThemeManager.scale(20), ThemeManager.scale(10), ThemeManager.scale(5));
				
				// text is reassigned in the HTML branch, so the lambda needs this final copy.
				// summarizedText stays null in this branch, so plain text gets its summary item
				// through the context menu instead of SummaryMenuListener.
				final String summarizedText_f = text;
				
				((TextAreaPanel)pane).contextMenu.addChild(
						new ActionMenuItem(
								null,
								Messages.get("resumen"),
								e -> {
									// Summarizes the raw entry text and writes it to the output
									// editor under a localized heading.
									String summary = TextSummarizer.summarizeText(summarizedText_f);
									output.applyText(Messages.get("resumen") + ":\n" + summary);
								}));
				
			} else if (htmlFormatButton.isSelected3()) {
				
				// Positions are found in the lowercase copy and then used on text, which relies on
				// both strings having the same length.
				String text_lc = text.toLowerCase();
				
				// keep only the body content, preserving a leading doctype/html prefix
				int bodyStart = text_lc.indexOf("<body");
				// Example: "note<html><body>Hi</body></html>" gives bodyStart 10, bodyEnd 15,
				// body_lc 18 and newComment_lc 4, so the text becomes "note" followed by "Hi",
				// which is "noteHi".
				if (bodyStart > -1) {
					int bodyEnd = text_lc.indexOf(">", bodyStart + 1);
					int body_lc = text_lc.lastIndexOf("</body>");
					// If the opening body tag has no closing ">" or there is no "</body>", the
					// text is left as it is.
					if (bodyEnd > -1 && body_lc > -1) {
						
						int commentStart = text_lc.indexOf("<!");
						int htmlStart = text_lc.indexOf("<html");
						
						int newComment_lc = -1;
						// Picks whichever of "<!" and "<html" comes first; the text before it is
						// kept only if that position lies before the body tag.
						if (commentStart > -1) {
							newComment_lc = commentStart;
							if (htmlStart > -1) {
								if (htmlStart < commentStart) {
									newComment_lc = htmlStart;
								}
							}
						} else if (htmlStart > -1) {
							newComment_lc = htmlStart;
						}
						
						if (newComment_lc > -1 && newComment_lc < bodyStart) {
							text = text.substring(0, newComment_lc) + text.substring(bodyEnd + 1, body_lc);
						} else {
							text = text.substring(bodyEnd + 1, body_lc);
						}
						
						text_lc = text.toLowerCase();
					}
				}
				
				// Cuts from the first "<head" to just past the first "</head>" (7 characters) and
				// repeats until either marker is missing, which covers head elements left when no
				// body was found.
				while (text_lc.contains("<head") && text_lc.contains("</head>")) {
					text = text.substring(0, text_lc.indexOf("<head")) + text.substring(text_lc.indexOf("</head>") + 7);
					text_lc = text.toLowerCase();
				}
				
				// replace ibimg:// image references with local file URIs
				int imageStart = text_lc.indexOf("<img");
				String image = null;
				int imageSrcStart = -1;
				int imageEnd = -1;
				int imageBreak = -1;
				while (imageStart > -1) {
					
					imageEnd = text_lc.indexOf(">", imageStart);
					
					imageSrcStart = text_lc.indexOf(" src=", imageStart);
					
					if (imageSrcStart > -1 && imageSrcStart < imageEnd) {
						
						imageBreak = imageSrcStart + 5;
						
						imageEnd = text.indexOf(text.charAt(imageBreak), imageBreak + 1);
						
						image = text.substring(imageBreak + 1, imageEnd);
						
						try {
							if (image.startsWith("ibimg://")) {
								File attachmentImage = ImageResizer.saveImageToTempFile(new LongValue(Long.parseLong(image.substring(8))));
								if (attachmentImage != null) {
									// The value between the quotes is replaced by the temp file's
									// URI. If no file is returned, or the id fails to parse (the
									// exception is printed), the src is left unchanged.
									text = text.substring(0, imageBreak + 1) + attachmentImage.toURI() + text.substring(imageEnd);
									text_lc = text.toLowerCase();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// The search resumes after the current tag start in the updated lowercase
					// copy; any replacement lies after that point, so the start position is still
					// valid.
					imageStart = text_lc.indexOf("<img", imageStart + 4);
					
				}
				
				pane = new HtmlPane("<div style='font-family:" + ThemeManager.textFont.getFamily() + ";font-size:" + ThemeManager.textFont.getSize() + "px;'>" + text + "</div>");
				pane.getComponent2().setBackground(ThemeManager.textBackground);
				pane.getComponent2().setForeground(ThemeManager.textForeground);
				((HtmlPane)pane).getEditor().setMargin(new Insets(0, ThemeManager.scale(20), 0, ThemeManager.scale(5)));
				
				// Set only in this branch: the plain-text form of the processed HTML, which
				// enables SummaryMenuListener below.
				summarizedText = TextUtils.htmlToText(text);
				
				paneInsets = new Insets(0, 0, ThemeManager.scale(10), 0);
				
			} else {
				// RTF, which is also where any unknown format code ends up.
				pane = new RtfPane(text);
				((RtfPane)(pane)).getEditor().setMargin(new Insets(0, ThemeManager.scale(20), 0, ThemeManager.scale(5)));
				
				paneInsets = new Insets(0, 0, ThemeManager.scale(10), 0);
			}
			
			if (summarizedText != null) {
			
				// Copy and read use the plain-text form, and the summary action uses the processed
				// HTML.
				pane.addMouseListener2(new SummaryMenuListener(this, summarizedText, text, pane));
			
			}
			
			contentPanel.add(
					pane,
					new GridBagConstraints(
							0,
							i * 2 + 1,
							6,
							1,
							0d,
							0d,
							GridBagConstraints.CENTER,
							GridBagConstraints.BOTH,
							paneInsets,
							0,
							0));
		}
		
		// An empty label with both weights 1 sits below the last entry and takes the leftover
		// space, so the entries stay packed at the top.
		contentPanel.add(
				new HelpLabel(" "),
				new GridBagConstraints(
				0,
				references_p.size() * 2,
				6,
				1,
				1d,
				1d,
				GridBagConstraints.CENTER,
				GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0),
				0,
				0));
		
		// Refreshes the panel after its children have changed.
		getPanel().updateUI();
	}
	
	/**
	 * Removes the components only; renderEntries triggers the refresh.
	 */
	public void clearEntries() {
		contentPanel.removeAll();
	}
	
}
