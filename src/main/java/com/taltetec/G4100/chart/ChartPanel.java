/*
 * Shows tabular data (category labels, series names and one row of values per series) as a JavaFX
 * chart inside a Swing JFXPanel. The constructor stores the data, can wrap the panel in a desktop
 * frame with print, export, chart-type and series-visibility buttons, and then schedules refresh.
 * refresh hops to the FX thread, where redraw builds a fresh chart and Scene for the current
 * chartType. update swaps in new data and refills the existing chart on the FX thread. Types 0 to
 * 4 use standard XY or pie charts with per-point tooltips; types 5 to 7 draw a model on a canvas
 * and hit-test the mouse against its shapes.
 */
package com.taltetec.G4100.chart;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.element.ReportLayout;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ToolBarPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.desktop.MainDesktopFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.File;
import java.util.Map;
import java.util.Vector;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.chart.AreaChart;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.ScatterChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.SVGPath;
import javafx.util.Duration;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ChartPanel {
	/**
	 * Swing host of the current Scene; each redraw replaces its scene.
	 */
	JFXPanel fxPanel;
	Scene scene;
	javax.swing.Timer refreshTimer;
	boolean showToolbar;
	boolean isLinearMode;
	boolean isCurveMode;
	/**
	 * Selects the view in redraw and update: 0 line, 1 bar, 2 area, 3 scatter, 4 pie, and 5 to 7
	 * canvas drawings with different models.
	 */
	int chartType;
	String title;
	/**
	 * Labels hold the category of each column, series the name of each row, and values one Vector
	 * per series, indexed in the same order as labels.
	 */
	Vector labels;
	Vector series;
	Vector values;
	/**
	 * Row of values shown by the single-series views (pie and canvas types); chosen through a
	 * dialog when there is more than one series.
	 */
	int seriesIndex;
	BarChart barChart;
	LineChart lineChart;
	AreaChart areaChart;
	ScatterChart scatterChart;
	PieChart pieChart;
	Canvas canvas;
	/**
	 * The values row for seriesIndex that the canvas tooltip reads when it matches a shape to a
	 * label.
	 */
	Vector currentValues;
	/**
	 * Mapping from scene to model coordinates used by the canvas handlers: model = (scene -
	 * offset) / scale. For example, with offsetX 100 and scale 2, sceneX 300 gives model x 100.
	 */
	double scale;
	double offsetX;
	double offsetY;
	/**
	 * Set to false by a click in the model's upper rectangle and to true by a click in its lower
	 * one; the canvas is then resized.
	 */
	boolean showLinear=true;
	/**
	 * One Boolean per series, in series order, telling redraw whether to draw that series; filled
	 * with true for every series at construction.
	 */
	Vector seriesVisible=new Vector();
	/**
	 * Kept so that every new Scene built by redraw gets the same stylesheet again.
	 */
	String stylesheet=null;
	public ChartPanel(int chartType,String title,Vector labels,Vector series,Vector values) {
		this(chartType,title,labels,series,values,true);
	}
	/**
	 * isLinearMode and isCurveMode are fixed here from the starting type and later limit which
	 * types the mode button cycles through.
	 */
	public ChartPanel(int chartType,String title,Vector labels,Vector series,Vector values,boolean showToolbar) {
		this.showToolbar=showToolbar;
		isLinearMode = (chartType == 5);
		isCurveMode = (chartType == 6 || chartType == 7);
		this.chartType=chartType;
		this.title=title;
		this.labels=labels;
		this.series=series;
		this.values=values;
		fxPanel=new JFXPanel();
		for (Object obj:series) {
			seriesVisible.add(true);
		}
		// With a toolbar, the panel opens in its own desktop frame. Without one, it is left to the
		// caller to embed through getFxPanel, and a double-click listener is attached instead.
		if (showToolbar) {
			WatermarkedPanel panel=new WatermarkedPanel();
			panel.getPanel().setPreferredSize(new Dimension(800,600));
			panel.setLayout2(new BorderLayout());
			panel.getPanel().add(fxPanel, BorderLayout.CENTER);
			ToolBarPanel toolBar=new ToolBarPanel(0);
			ImageButton btnPrint=new ImageButton("imprimir.png",ThemeManager.largeSpacing);
			btnPrint.setTooltip(Messages.get("imprimir"));
			// The print action asks for print settings on the FX thread; a null layout ends it
			// with nothing shown. Otherwise it puts the shared scene into a second JFXPanel in a
			// new frame and hands panel, layout and frame to a ResizeCaptureListener.
			btnPrint.addActionListener3(e -> {
				Platform.runLater(() -> {
					ReportLayout layout=ReportBuilder.createPrintSettings("", new Vector(), new Vector());
					if (layout==null)
						return;
					JFrame frame=new JFrame();
					JFXPanel fxPanel2=new JFXPanel();
					fxPanel2.setScene(scene);
					fxPanel2.addComponentListener(new ResizeCaptureListener(this,fxPanel2,layout,frame));
					frame.add(fxPanel2);
					Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
					double screenWidth=screenSize.getWidth();
					double screenHeight=screenSize.getHeight();
					// The frame fits the screen at the layout's aspect ratio. Example: layout 1280
					// by 1080 gives 600/800 = 0.75; on a 1920 by 1080 screen (0.5625) the ratio is
					// taller, so the frame is 1440 by 1080.
					double aspectRatio = (layout.height-480.0) / (layout.width-480.0);
					if (aspectRatio > (screenHeight / screenWidth)) {
						frame.setSize((int)(screenHeight / aspectRatio), (int)screenHeight);
				    } else {
				    	frame.setSize((int)screenWidth, (int)(screenWidth * aspectRatio));
				    }
					// The original panel is hidden while its scene is shown in the second panel;
					// the next redraw makes it visible again.
					fxPanel.setVisible(false);
					frame.setVisible(true);
				});
			});
			toolBar.addChild(btnPrint);
			ImageButton btnExport=new ImageButton("exportar.png",ThemeManager.largeSpacing);
			btnExport.setTooltip(Messages.get("exportar"));
			// Export picks a .png target, a null choice cancels, and otherwise it shows the scene
			// full-screen in a new frame with a ResizeSaveListener holding the path.
			btnExport.addActionListener3(e -> {
				Platform.runLater(() -> {
					File path=FileDialogs.pickSaveFileNamed(".png");
					if (path==null)
						return;
					JFrame frame=new JFrame();
					JFXPanel fxPanel2=new JFXPanel();
					fxPanel2.setScene(scene);
					fxPanel2.addComponentListener(new ResizeSaveListener(this,fxPanel2,path,frame));
					frame.add(fxPanel2);
					Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
					frame.setSize((int)screenSize.getWidth(),(int)screenSize.getHeight());
					fxPanel.setVisible(false);
					frame.setVisible(true);
				});
			});
			toolBar.addSeparator();
			toolBar.addChild(btnExport);
			ImageButton btnMode=new ImageButton("modo.png",ThemeManager.largeSpacing);
			btnMode.setTooltip(Messages.get("tipo"));
			// Steps to the next chart type and redraws. Linear mode cycles 0 to 5. Curve mode
			// skips 5, so 4 becomes 6 and 7 wraps to 0. Any other start cycles 0 to 4.
			btnMode.addActionListener3(e -> {
				SwingUtilities.invokeLater(() -> {
					this.chartType++;
					if (isLinearMode) {
						if (this.chartType > 5)
							this.chartType=0;
					} else if (isCurveMode) {
						if (this.chartType == 5)
							this.chartType++;
						if (this.chartType > 7)
							this.chartType=0;
					} else {
						if (this.chartType > 4)
							this.chartType=0;
					}
					refresh();
				});
			});
			btnMode.addMouseListener2(new ChartTypeMenuListener(this, btnMode));
			toolBar.addSeparator();
			toolBar.addChild(btnMode);
			ImageButton btnSeries=new ImageButton("comodin.png",ThemeManager.largeSpacing);
			btnSeries.setTooltip(Messages.get("series"));
			// Shows one checkbox per series, preset from seriesVisible. Only a confirm result of 0
			// writes the new states back and redraws.
			btnSeries.addActionListener3(e -> {
				Platform.runLater(() -> {
					WatermarkedPanel panelSeries=new WatermarkedPanel();
					Vector seriesItems=new Vector();
					for (int i=0;i<this.series.size();i++) {
						seriesItems.add(new CheckBoxPanel(((Value)this.series.elementAt(i)).asText()));
						((CheckBoxPanel)seriesItems.lastElement()).setChecked((Boolean)seriesVisible.elementAt(i));
						panelSeries.addChild((ComponentPanel)seriesItems.lastElement());
					}
					if (Dialogs.confirmPanel(panelSeries,Messages.get("series"))==0) {
						for (int i=0;i<this.series.size();i++) {
							seriesVisible.setElementAt(((CheckBoxPanel)seriesItems.elementAt(i)).isChecked(),i);
						}
						refresh();
					}
				});
			});
			toolBar.addSeparator();
			toolBar.addChild(btnSeries);
			panel.addChild(toolBar,BorderLayout.NORTH);
			MainDesktopFrame.createFrame(panel,Messages.get("grafica"),"evaluar-rendimiento.png");
		} else {
			fxPanel.addMouseListener(new ChartDoubleClickListener(this));
		}
		// Drawing is deferred: first to the Swing queue, then through refresh to the FX thread, so
		// the constructor returns before any chart exists.
		SwingUtilities.invokeLater(this::refresh);
	}
	/**
	 * Every chart object is created and changed only on the FX thread, so all rebuilds go through
	 * Platform.runLater.
	 */
	final void refresh() {
		Platform.runLater(this::redraw);
	}
	/**
	 * Builds a new chart and Scene for chartType, replacing the previous scene; chart fields of
	 * other types keep their old objects. Each value is parsed from its text with
	 * Double.parseDouble, so non-numeric text throws NumberFormatException.
	 */
	private void redraw() {
		switch (chartType) {
		case 0: {
			// The first label picks the x axis for all columns. A CalendarDate whose getMode() is
			// neither 5 nor 7 gives mode 1, a DateTime gives mode 2, and both use a ChartAxis fed
			// with toDate(). Anything else uses category text.
			int mode=0;
			if (labels.size()>0) {
				if (labels.firstElement() instanceof CalendarDate && ((CalendarDate)labels.firstElement()).getMode()!=5
						&& ((CalendarDate)labels.firstElement()).getMode()!=7)
					mode=1;
				if (labels.firstElement() instanceof DateTime)
					mode=2;
			}
			if (mode>0)
				lineChart=new LineChart(new ChartAxis(),new NumberAxis());
			else
				lineChart=new LineChart(new CategoryAxis(),new NumberAxis());
			scene=new Scene(lineChart,800,600);
			fxPanel.setScene(scene);
			fxPanel.setVisible(true);
			if (title!=null)
				lineChart.setTitle(title);
			// An embedded chart with only one series hides its legend.
			if (!showToolbar && series.size()==1)
				lineChart.setLegendVisible(false);
			lineChart.setAnimated(false);
			for (int i=0;i<series.size();i++) {
				// Hidden series are skipped, but the index i still addresses values and series, so
				// rows stay aligned with their names.
				if (!(Boolean)seriesVisible.elementAt(i))
					continue;
				XYChart.Series serie=new XYChart.Series();
				serie.setName(((Value)series.elementAt(i)).asText());
				for (int j=0;j<labels.size();j++) {
					double value=Double.parseDouble(((Value)((Vector)values.elementAt(i)).elementAt(j)).asText());
					XYChart.Data dat;
					if (mode==1)
						dat=new XYChart.Data(((CalendarDate)labels.elementAt(j)).toDate(),value);
					else if (mode==2)
						dat=new XYChart.Data(((DateTime)labels.elementAt(j)).toDate(),value);
					else
						dat=new XYChart.Data(((Value)labels.elementAt(j)).asText(),value);
					serie.getData().add(dat);
				}
				lineChart.getData().add(serie);
			}
			attachXYTooltips(lineChart);
			break;
		}
		case 1: {
			barChart=new BarChart(new CategoryAxis(),new NumberAxis());
			scene=new Scene(barChart,800,600);
			fxPanel.setScene(scene);
			fxPanel.setVisible(true);
			if (title!=null)
				barChart.setTitle(title);
			if (!showToolbar && series.size()==1)
				barChart.setLegendVisible(false);
			barChart.setAnimated(false);
			// No gap between the bars of one category, and a 1 pixel gap between categories.
			barChart.setBarGap(0);
			barChart.setCategoryGap(1);
			for (int i=0;i<series.size();i++) {
				if (!(Boolean)seriesVisible.elementAt(i))
					continue;
				XYChart.Series serie=new XYChart.Series();
				serie.setName(((Value)series.elementAt(i)).asText());
				for (int j=0;j<labels.size();j++) {
					double value=Double.parseDouble(((Value)((Vector)values.elementAt(i)).elementAt(j)).asText());
					XYChart.Data dat=new XYChart.Data(((Value)labels.elementAt(j)).asText(),value);
					serie.getData().add(dat);
				}
				barChart.getData().add(serie);
			}
			attachXYTooltips(barChart);
			break;
		}
		case 2: {
			int mode=0;
			if (labels.size()>0) {
				if (labels.firstElement() instanceof CalendarDate && ((CalendarDate)labels.firstElement()).getMode()!=5
						&& ((CalendarDate)labels.firstElement()).getMode()!=7)
					mode=1;
				if (labels.firstElement() instanceof DateTime)
					mode=2;
			}
			if (mode>0)
				areaChart=new AreaChart(new ChartAxis(),new NumberAxis());
			else
				areaChart=new AreaChart(new CategoryAxis(),new NumberAxis());
			scene=new Scene(areaChart,800,600);
			fxPanel.setScene(scene);
			fxPanel.setVisible(true);
			if (title!=null)
				areaChart.setTitle(title);
			if (!showToolbar && series.size()==1)
				areaChart.setLegendVisible(false);
			areaChart.setAnimated(false);
			for (int i=0;i<series.size();i++) {
				if (!(Boolean)seriesVisible.elementAt(i))
					continue;
				XYChart.Series serie=new XYChart.Series();
				serie.setName(((Value)series.elementAt(i)).asText());
				for (int j=0;j<labels.size();j++) {
					double value=Double.parseDouble(((Value)((Vector)values.elementAt(i)).elementAt(j)).asText());
					XYChart.Data dat;
					if (mode==1)
						dat=new XYChart.Data(((CalendarDate)labels.elementAt(j)).toDate(),value);
					else if (mode==2)
						dat=new XYChart.Data(((DateTime)labels.elementAt(j)).toDate(),value);
					else
						dat=new XYChart.Data(((Value)labels.elementAt(j)).asText(),value);
					serie.getData().add(dat);
				}
				areaChart.getData().add(serie);
			}
			attachXYTooltips(areaChart);
			break;
		}
		case 3: {
			int mode=0;
			if (labels.size()>0) {
				if (labels.firstElement() instanceof CalendarDate && ((CalendarDate)labels.firstElement()).getMode()!=5
						&& ((CalendarDate)labels.firstElement()).getMode()!=7)
					mode=1;
				if (labels.firstElement() instanceof DateTime)
					mode=2;
			}
			if (mode>0)
				scatterChart=new ScatterChart(new ChartAxis(),new NumberAxis());
			else
				scatterChart=new ScatterChart(new CategoryAxis(),new NumberAxis());
			scene=new Scene(scatterChart,800,600);
			fxPanel.setScene(scene);
			fxPanel.setVisible(true);
			if (title!=null)
				scatterChart.setTitle(title);
			if (!showToolbar && series.size()==1)
				scatterChart.setLegendVisible(false);
			scatterChart.setAnimated(false);
			for (int i=0;i<series.size();i++) {
				if (!(Boolean)seriesVisible.elementAt(i))
					continue;
				XYChart.Series serie=new XYChart.Series();
				serie.setName(((Value)series.elementAt(i)).asText());
				for (int j=0;j<labels.size();j++) {
					double value=Double.parseDouble(((Value)((Vector)values.elementAt(i)).elementAt(j)).asText());
					XYChart.Data dat;
					if (mode==1)
						dat=new XYChart.Data(((CalendarDate)labels.elementAt(j)).toDate(),value);
					else if (mode==2)
						dat=new XYChart.Data(((DateTime)labels.elementAt(j)).toDate(),value);
					else
						dat=new XYChart.Data(((Value)labels.elementAt(j)).asText(),value);
					serie.getData().add(dat);
				}
				scatterChart.getData().add(serie);
			}
			attachXYTooltips(scatterChart);
			break;
		}
		case 4: {
			// Pie charts show one row. With more than one series, a combo dialog chooses it; with
			// one series or none, row 0 is used.
			seriesIndex=0;
			if (series.size()>1) {
				ComboField comboField=new ComboField();
				Vector seriesItems=new Vector();
				for (Object srs:series) {
					seriesItems.add(((Value)srs).asText());
				}
				comboField.addItems(seriesItems);
				Dialogs.showPanel(comboField, Messages.get("grafica"));
				seriesIndex=comboField.getSelectedIndex3();
			}
			ObservableList<PieChart.Data> pieChartData=FXCollections.observableArrayList();
			for (int i=0;i<labels.size();i++) {
				double value=Double.parseDouble(((Value)((Vector)values.elementAt(seriesIndex)).elementAt(i)).asText());
				PieChart.Data dat=new PieChart.Data(((Value)labels.elementAt(i)).asText(), value);
				pieChartData.add(dat);
			}
			pieChart=new PieChart(pieChartData);
			attachPieTooltips(pieChart);
			// A start angle of 90 places the first slice at the top.
			pieChart.setStartAngle(90);
			scene=new Scene(pieChart,800,600);
			fxPanel.setScene(scene);
			fxPanel.setVisible(true);
			if (title!=null)
				pieChart.setTitle(title);
			// With the toolbar the legend is hidden and slice labels stay; embedded, the labels
			// are hidden and the legend stays.
			if (showToolbar)
				pieChart.setLegendVisible(false);
			else
				pieChart.setLabelsVisible(false);
			pieChart.setAnimated(false);
			break;
		}
		case 5:
		case 6:
		case 7: {
			// Types 5, 6 and 7 each pick their own model, which supplies the clickable rectangles,
			// the shape paths keyed by id and the labels of those ids.
			ChartModel model;
			if (chartType==5)
				model=new SvgPathIcons();
			else if (chartType==6)
				model=new ExponentialChartShapes();
			else
				model=new CurveChartShapes();
			seriesIndex=0;
			if (series.size()>1) {
				ComboField comboField=new ComboField();
				Vector seriesItems=new Vector();
				for (Object srs:series) {
					seriesItems.add(((Value)srs).asText());
				}
				comboField.addItems(seriesItems);
				Dialogs.showPanel(comboField, Messages.get("grafica"));
				seriesIndex=comboField.getSelectedIndex3();
			}
			Color foreground=ThemeManager.toFxColor(ThemeManager.foregroundColor);
			Color background=ThemeManager.toFxColor(ThemeManager.fieldBackground);
			Color accent1=ThemeManager.toFxColor(ThemeManager.toggleColors.primary);
			Color accent2=ThemeManager.toFxColor(ThemeManager.toggleColors.secondary);
			Color darkAccent=ThemeManager.toFxColor(ThemeManager.toggleColors.dark);
			Color highlight=ThemeManager.toFxColor(ThemeManager.pastelCyan);
			Group root=new Group();
			// A missing row leaves currentValues empty, so shape tooltips show only the model's
			// label.
			if (values.size()>seriesIndex)
				currentValues=(Vector)values.get(seriesIndex);
			else
				currentValues=new Vector();
			// The canvas starts at the panel's current size and receives the theme colours used
			// for drawing.
			canvas=new MapCanvas(this,fxPanel.getWidth(), fxPanel.getHeight(),model,background,highlight,foreground,accent1,accent2,darkAccent);
			Tooltip tooltip=new Tooltip();
			tooltip.getStyleClass().addAll("default-color0","chart-line-symbol","chart-series-line");
			tooltip.setStyle("-fx-font-size: 16; -fx-font-weight: bold; -fx-text-fill: "+Color.FORESTGREEN.toString().replace("0x","#")+";");
			tooltip.setAutoHide(false);
			// An indefinite show delay keeps the tooltip from opening by itself; the mouse handler
			// below shows and hides it directly.
			tooltip.setShowDelay(Duration.INDEFINITE);
			Tooltip.install(canvas,tooltip);
			canvas.setOnMouseMoved(e -> {
				double rlX=(e.getSceneX() - offsetX) / scale;
                double rlY=(e.getSceneY() - offsetY) / scale;	
                // The two rectangles are tested in model coordinates before any shape, so they
                // take priority over paths beneath them.
                if (model.getUpperRect().contains(rlX,rlY)) {
                	tooltip.setText(Messages.get("lineal"));
					tooltip.show(scene.getWindow(), e.getScreenX() + 10, e.getScreenY() + 10);
                } else if (model.getLowerRect().contains(rlX,rlY)) {
                	tooltip.setText(Messages.get("exponencial"));
					tooltip.show(scene.getWindow(), e.getScreenX() + 10, e.getScreenY() + 10);
                } else {
        			// Shape paths are tested with both coordinates shifted by 1000. The first path
        			// that contains the point wins: its label is shown and the handler returns.
        			for (Map.Entry<Long,String> entry:model.getValues().entrySet()) {
        				double rX=(e.getSceneX() - offsetX) / scale + 1000;
        				double rY=(e.getSceneY() - offsetY) / scale + 1000;
        				SVGPath path=new SVGPath();
        				path.setContent(entry.getValue());
        				if (path.contains(rX,rY)) {
        					String s=model.getLabels().getOrDefault(entry.getKey(),"");
        					// Finds the label whose number equals the shape id and adds that
        					// column's value. The number comes from a ReferenceValue's range, a
        					// NumericValue, or else the parsed label text. Decimal values are
        					// rebuilt with 2 decimals for display.
        					for (int j=0;j<labels.size();j++) {
        						try {
        							long l;
        							if (labels.get(j) instanceof ReferenceValue)
        								l=((ReferenceValue)labels.get(j)).getRange().getNumber();
        							else if (labels.get(j) instanceof NumericValue)
        								l=((NumericValue)labels.get(j)).getNumber();
        							else
        								l=Long.parseLong(((Value)labels.get(j)).asText());
        							if (l==entry.getKey()) {
        								String str;
										if (currentValues.get(j) instanceof DecimalValue)
											str=new DecimalValue(((DecimalValue)currentValues.get(j)).getAmount(),2).toScreenString();
										else
											str=((Value)currentValues.get(j)).toScreenString();
        								s+="\n"+str;
        								break;
        							}
        						} catch (Exception ex) {
        							ex.printStackTrace();
        						}
        					}
        					tooltip.setText(s);
        					tooltip.show(scene.getWindow(), e.getScreenX() + 10, e.getScreenY() + 10);
        					return;
        				}
        			}
        			// No rectangle or shape under the mouse clears and hides the tooltip.
        			tooltip.setText("");
        			tooltip.hide();
                }
			});
			canvas.setOnMouseExited(e -> {
				tooltip.hide();
			});
			canvas.setOnMouseClicked(e -> {
				double rlX=(e.getSceneX() - offsetX) / scale;
				double rlY=(e.getSceneY() - offsetY) / scale;
				if (model.getUpperRect().contains(rlX,rlY)) {
					showLinear=false;
					// Resizing the canvas to the panel's current size is the step taken after
					// showLinear changes.
					canvas.resize(fxPanel.getWidth(), fxPanel.getHeight());
				}
				else if (model.getLowerRect().contains(rlX,rlY)) {
					showLinear=true;
					canvas.resize(fxPanel.getWidth(), fxPanel.getHeight());
				}
			});
			root.getChildren().add(canvas);
			scene=new Scene(root);
			fxPanel.setScene(scene);
			// Resizing of the Swing panel is handed to a ChartResizeListener.
			fxPanel.addComponentListener(new ChartResizeListener(this));
			break;
		}
		}
		// Every branch above assigns a new Scene, so the stored stylesheet must be added again.
		if (stylesheet!=null)
			scene.getStylesheets().add(stylesheet);
	}
	/**
	 * Replaces the data and refills the chart on the FX thread. It relies on redraw having already
	 * built the chart object for the current chartType. seriesVisible only grows, with new series
	 * visible, and the XY cases here add every series without checking it.
	 */
	public void update(Vector labels,Vector series,Vector values) {
		this.labels=labels;
		this.series=series;
		this.values=values;
		while (seriesVisible.size()<series.size())
			seriesVisible.add(true);
		Platform.runLater(() -> {
			int mode;
			switch (chartType) {
			case 0:
				mode=0;
				if (labels.size()>0) {
					if (labels.firstElement() instanceof CalendarDate && ((CalendarDate)labels.firstElement()).getMode()!=5
							&& ((CalendarDate)labels.firstElement()).getMode()!=7)
						mode=1;
					if (labels.firstElement() instanceof DateTime)
						mode=2;
				}
				// The existing chart is cleared and refilled, so the scene, title and legend
				// settings from redraw stay in place.
				lineChart.getData().clear();
				for (int i=0;i<series.size();i++) {
					XYChart.Series serie=new XYChart.Series();
					serie.setName(((Value)series.elementAt(i)).asText());
					for (int j=0;j<labels.size();j++) {
						double value=Double.parseDouble(((Value)((Vector)values.elementAt(i)).elementAt(j)).asText());
						XYChart.Data dat;
						if (mode==1)
							dat=new XYChart.Data(((CalendarDate)labels.elementAt(j)).toDate(),value);
						else if (mode==2)
							dat=new XYChart.Data(((DateTime)labels.elementAt(j)).toDate(),value);
						else
							dat=new XYChart.Data(((Value)labels.elementAt(j)).asText(),value);
						serie.getData().add(dat);
					}
					lineChart.getData().add(serie);
				}
				attachXYTooltips(lineChart);
				break;
			case 1:
				barChart.getData().clear();
				for (int i=0;i<series.size();i++) {
					XYChart.Series serie=new XYChart.Series();
					serie.setName(((Value)series.elementAt(i)).asText());
					double cum=0;
					for (int j=0;j<labels.size();j++) {
						double value=Double.parseDouble(((Value)((Vector)values.elementAt(i)).elementAt(j)).asText());
						XYChart.Data dat=new XYChart.Data(((Value)labels.elementAt(j)).asText(),value);
						serie.getData().add(dat);
					}
					barChart.getData().add(serie);
				}
				attachXYTooltips(barChart);
				break;
			case 2:
				mode=0;
				if (labels.size()>0) {
					if (labels.firstElement() instanceof CalendarDate && ((CalendarDate)labels.firstElement()).getMode()!=5
							&& ((CalendarDate)labels.firstElement()).getMode()!=7)
						mode=1;
					if (labels.firstElement() instanceof DateTime)
						mode=2;
				}
				areaChart.getData().clear();
				for (int i=0;i<series.size();i++) {
					XYChart.Series serie=new XYChart.Series();
					serie.setName(((Value)series.elementAt(i)).asText());
					for (int j=0;j<labels.size();j++) {
						double value=Double.parseDouble(((Value)((Vector)values.elementAt(i)).elementAt(j)).asText());
						XYChart.Data dat;
						if (mode==1)
							dat=new XYChart.Data(((CalendarDate)labels.elementAt(j)).toDate(),value);
						else if (mode==2)
							dat=new XYChart.Data(((DateTime)labels.elementAt(j)).toDate(),value);
						else
							dat=new XYChart.Data(((Value)labels.elementAt(j)).asText(),value);
						serie.getData().add(dat);
					}
					areaChart.getData().add(serie);
				}
				attachXYTooltips(areaChart);
				break;
			case 3:
				mode=0;
				if (labels.size()>0) {
					if (labels.firstElement() instanceof CalendarDate && ((CalendarDate)labels.firstElement()).getMode()!=5
							&& ((CalendarDate)labels.firstElement()).getMode()!=7)
						mode=1;
					if (labels.firstElement() instanceof DateTime)
						mode=2;
				}
				scatterChart.getData().clear();
				for (int i=0;i<series.size();i++) {
					XYChart.Series serie=new XYChart.Series();
					serie.setName(((Value)series.elementAt(i)).asText());
					for (int j=0;j<labels.size();j++) {
						double value=Double.parseDouble(((Value)((Vector)values.elementAt(i)).elementAt(j)).asText());
						XYChart.Data dat;
						if (mode==1)
							dat=new XYChart.Data(((CalendarDate)labels.elementAt(j)).toDate(),value);
						else if (mode==2)
							dat=new XYChart.Data(((DateTime)labels.elementAt(j)).toDate(),value);
						else
							dat=new XYChart.Data(((Value)labels.elementAt(j)).asText(),value);
						serie.getData().add(dat);
					}
					scatterChart.getData().add(serie);
				}
				attachXYTooltips(scatterChart);
				break;
			case 4:
				// The chosen row is kept across updates unless the new data has fewer rows; only
				// then is it reset to 0 and, with several series, asked for again.
				if (seriesIndex>=values.size()) {
					seriesIndex=0;
					if (series.size()>1) {
						ComboField comboField=new ComboField();
						Vector seriesItems=new Vector();
						for (Object srs:series) {
							seriesItems.add(((Value)srs).asText());
						}
						comboField.addItems(seriesItems);
						Dialogs.showPanel(comboField, Messages.get("grafica"));
						seriesIndex=comboField.getSelectedIndex3();
					}
				}
				// Unlike redraw, animation is switched on here, so slices animate to their new
				// values.
				pieChart.setAnimated(true);
				ObservableList<PieChart.Data> data=FXCollections.observableArrayList();
				for (int i=0;i<labels.size();i++) {
					double value=Double.parseDouble(((Value)((Vector)values.elementAt(seriesIndex)).elementAt(i)).asText());
					PieChart.Data dat=new PieChart.Data(((Value)labels.elementAt(i)).asText(), value);
					data.add(dat);
				}
				pieChart.setData(data);
				attachPieTooltips(pieChart);
				break;
			case 5:
			case 6:
			case 7:
				if (seriesIndex>=values.size()) {
					seriesIndex=0;
					if (series.size()>1) {
						ComboField comboField=new ComboField();
						Vector seriesItems=new Vector();
						for (Object srs:series) {
							seriesItems.add(((Value)srs).asText());
						}
						comboField.addItems(seriesItems);
						Dialogs.showPanel(comboField, Messages.get("grafica"));
						seriesIndex=comboField.getSelectedIndex3();
					}
				}
				// Unlike redraw, there is no guard here for a missing row; the canvas is then
				// redrawn through a resize at the panel's size.
				currentValues=(Vector)values.get(seriesIndex);
				canvas.resize(fxPanel.getWidth(),fxPanel.getHeight());
				break;
			}
		});
	}
	public JFXPanel getFxPanel() {
		return fxPanel;
	}
	/**
	 * Stores the stylesheet for later redraws and adds it at once to the scene that exists now. A
	 * null argument clears the stored value and adds nothing.
	 */
	public void setStylesheet(String styleSheet) {
		stylesheet=styleSheet;
		if (scene!=null && styleSheet!=null) {
			scene.getStylesheets().add(styleSheet);
		}
	}
	/**
	 * Returns at once a panel showing an animated loading icon, and starts a ChartLoaderThread
	 * that is given the panel and label to work with.
	 */
	public static ComponentPanel createLoadingPanel(LongValue groupId) {
		WatermarkedPanel panel = new WatermarkedPanel();
		panel.setLayout2(new BorderLayout());
		HelpLabel label = new HelpLabel();
		ImageIcon imageIcon = new ImageIcon(IconLoader.class.getResource("/com/taltetec/G4100/datos/imagenes/iconos/cargando.gif"));
		// Repaints the label on each new frame or finished image. Returning true asks for more
		// updates until the image is complete or loading aborts.
		imageIcon.setImageObserver((img, infoflags, x, y, width, height) -> {
            if ((infoflags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0) {
                label.getLabel().repaint();
            }
            return (infoflags & (ImageObserver.ALLBITS | ImageObserver.ABORT)) == 0;
        });
		label.getLabel().setIcon(imageIcon);
		label.getLabel().setHorizontalAlignment(SwingConstants.CENTER);
		panel.addChild(label, BorderLayout.CENTER);
		(new ChartLoaderThread("GraficoDistribucion",groupId,panel,label)).start();
		return panel;
	}
	/**
	 * Gives every point a tooltip with its x value, its 2-decimal amount and a colour based on the
	 * point before it in the same series. The series name comes first only when the chart holds
	 * more than one series.
	 */
	private void attachXYTooltips(XYChart<?, ?> chart) {
		for (int i=0;i<chart.getData().size();i++) {
			XYChart.Series serie=(XYChart.Series) chart.getData().get(i);
			// previous restarts at 0 for each series, so the first point of every series is
			// coloured grey.
			double previous=0;
			for (int j=0;j<serie.getData().size();j++) {
	            XYChart.Data<?, ?> data=(XYChart.Data<?, ?>)serie.getData().get(j);
	            // The y values were added as double and boxed, so the cast to Double holds for
	            // charts filled by this class.
	            double value=(Double)data.getYValue();
	            String name="";
	            if (chart.getData().size()>1)
	            	name=serie.getName() + "\n";
	            name+=data.getXValue().toString();
	            attachValueTooltip(data.getNode(),i,value,previous,name);
	            previous=value;
	        }
		}
	}
	/**
	 * Sums all slices first, then shows each slice's name, amount and share of that sum, each at 2
	 * decimals. Example: value 25 of total 200 gives 2500 cents (25.00) and round(0.125 * 10000) =
	 * 1250, shown as 12.50%.
	 */
	private void attachPieTooltips(PieChart chart) {
		double total=0;
		for (int i=0;i<chart.getData().size();i++) {
			PieChart.Data data=chart.getData().get(i);
			total+=data.getPieValue();
		}
		for (int i=0;i<chart.getData().size();i++) {
			PieChart.Data data=chart.getData().get(i);
			double value=data.getPieValue();
			attachTooltip(chart.getData().get(i).getNode(),
							data.getName()+"\n"+FixedPointMath.fromCents(Math.round(value*100),2).toScreenString()+"\n"+FixedPointMath.fromCents(Math.round(value/total*10000),2).toScreenString()+"%",
							i);
		}
	}
	/**
	 * Grey when previous is 0; green when the value rose; red when it fell or stayed the same.
	 * Example: 10 then 15 is green, 15 then 15 is red.
	 */
	private void attachValueTooltip(Node node,int i,double value,double previous,String name) {
		Color color;
		if (previous==0)
			color=Color.DARKGRAY;
		else if (value>previous)
			color=Color.FORESTGREEN;
		else
			color=Color.FIREBRICK;
		attachColoredTooltip(node,name+"\n"+FixedPointMath.fromCents(Math.round(value*100),2).toScreenString(),i,color);
	}
	private void attachTooltip(Node node,String name,int i) {
		attachColoredTooltip(node,name,i,Color.FORESTGREEN);
	}
	private void attachColoredTooltip(Node node,String name,int i,Color color) {
		Tooltip tooltip=new Tooltip(name);
		// The style class default-color(i % 8) reuses the chart's eight series colour classes, so
		// series 9 matches series 1.
		tooltip.getStyleClass().addAll("default-color"+(i%8),"chart-line-symbol","chart-series-line");
		tooltip.setStyle("-fx-font-size: 16; -fx-font-weight: bold; -fx-text-fill: "+color.toString().replace("0x","#")+";");
		tooltip.setShowDuration(Duration.minutes(1));
		tooltip.setShowDelay(Duration.millis(0));
		Tooltip.install(node,tooltip);
		// Moves the tooltip to 10 pixels right of and below the pointer on each move, so it
		// follows the mouse over the node.
		node.setOnMouseMoved(event -> {
			tooltip.setX(event.getScreenX() + 10);
			tooltip.setY(event.getScreenY() + 10);
		});
	}
}
