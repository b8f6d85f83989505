/*
 * Builds a panel with a toolbar and a filter strip on top and two tabs below: a four-column table
 * and a map tab. The two filters are built from items 0 and 1 of the LocalizacionesAgente table,
 * and the second is preset to a date-time at 00:00. The map tab holds only a control row (slider,
 * play toggle, progress bar) until setSelection puts a browser container into it. selectedMarker
 * remembers that container so the next call can remove it before adding another.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.forms.panels.PagedFilter;
import com.taltetec.G4100.forms.panels.OptionRangeFilter;
import com.taltetec.G4100.map.MapHtmlBuilder;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.treasury.ActionWindow;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.LocalizacionesAgente;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.theme.ThemeManager;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

public class NearbyClientsPanel extends WatermarkedPanel
{

    ChartToolBar2 header;
    public PagedFilter fromDate;
    public OptionRangeFilter toDate;
    public WatermarkedPanel filterPanel;
    public DataTablePanel2 clientsTable;
    public TabbedPanel tabs = new TabbedPanel();
    public WatermarkedPanel mapPanel;
    public ToggleButtonPanel playButton;
    public SliderPanel radiusSlider;
    public ProgressBarPanel resultLabel;
    /**
     * The component most recently added to mapPanel by setSelection, or null when none is present.
     */
    WatermarkedPanel selectedMarker = null;

    public NearbyClientsPanel(ActionWindow operation)
    {
        header = new ChartToolBar2(operation);
        fromDate = new PagedFilter(new FilterCondition(LocalizacionesAgente.getLocalizacionesAgente().getItem(0)));
        toDate = new OptionRangeFilter(new FilterCondition(LocalizacionesAgente.getLocalizacionesAgente().getItem(1)));
        ((BaseField) toDate.getControls().firstElement()).setValue2(new DateTime(new CalendarDate(true).asText() + " 00:00"));
        filterPanel = new WatermarkedPanel();
        filterPanel.setLayout2(new FlowLayout(FlowLayout.LEFT));
        filterPanel.setBorder2(new StyledTitledBorder(Messages.get("filtro")));
        // Each filter contributes only its first label and its first component to the flow row,
        // with the first filter's pair placed before the second's.
        filterPanel.addChild((ComponentPanel) fromDate.getLabels().firstElement());
        filterPanel.addChild((ComponentPanel) fromDate.getComponents().firstElement());
        filterPanel.addChild((ComponentPanel) toDate.getLabels().firstElement());
        filterPanel.addChild((ComponentPanel) toDate.getComponents().firstElement());
        WatermarkedPanel topPanel = new WatermarkedPanel();
        topPanel.setLayout2(new BorderLayout());
        topPanel.addChild(header, BorderLayout.NORTH);
        topPanel.addChild(filterPanel, BorderLayout.CENTER);
        Vector<Object> colNames = new Vector<>();
        colNames.add(Messages.get("fecha"));
        colNames.add(Messages.get("latitud"));
        colNames.add(Messages.get("longitud"));
        colNames.add(Messages.get("clientesCercanos"));
        clientsTable = new DataTablePanel2(colNames, 3);
        playButton = new ToggleButtonPanel("play.png", ThemeManager.largeSpacing);
        radiusSlider = new SliderPanel();
        // The slider's range is 60–1000, starting at 500. The "60x" and "1000x" labels beside it
        // are fixed text, so they must be edited by hand if this range changes.
        radiusSlider.setMinimum2(60);
        radiusSlider.setMaximum2(1000);
        radiusSlider.setValue3(500);
        resultLabel = new ProgressBarPanel(0, " ");
        resultLabel.setMaximumValue(1);
        WatermarkedPanel controlsPanel = new WatermarkedPanel();
        controlsPanel.setLayout2(new GridBagLayout());
        controlsPanel.addChild(new HelpLabel("60x"), new GridBagConstraints(0, 0, 1, 1, .0, .0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        controlsPanel.addChild(radiusSlider, new GridBagConstraints(1, 0, 1, 1, .0, .0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        controlsPanel.addChild(new HelpLabel("1000x"), new GridBagConstraints(2, 0, 1, 1, .0, .0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        controlsPanel.addChild(playButton, new GridBagConstraints(3, 0, 1, 1, .0, .0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        // Only the progress bar has weightx 1 and fill BOTH, so it takes all the width left after
        // the labels, slider and button.
        controlsPanel.addChild(resultLabel, new GridBagConstraints(4, 0, 1, 1, 1., .0, GridBagConstraints.WEST, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
        mapPanel = new WatermarkedPanel();
        mapPanel.setLayout2(new BorderLayout());
        // Only the controls are placed here; the map component itself is added later by
        // setSelection.
        mapPanel.addChild(controlsPanel, BorderLayout.SOUTH);
        tabs.addTab2(Messages.get("listado"), clientsTable);
        tabs.addTab2(Messages.get("mapa"), mapPanel);
        this.setLayout2(new BorderLayout());
        this.addChild(topPanel, BorderLayout.NORTH);
        this.addChild(tabs, BorderLayout.CENTER);
    }

    // Swaps the map component shown in the map tab; null just removes the current one.
    public void setSelection(MapHtmlBuilder selection)
    {
        // Removing the previous component first means mapPanel holds only the latest selection,
        // not an accumulation of old ones.
        if (selectedMarker != null)
        {
            mapPanel.removeChild(selectedMarker);
        }
        if (selection != null)
        {
            mapPanel.addChild(selection.browser.container);
        }
        // Records what was just added so the next call can remove it; a null selection resets the
        // field so the next call removes nothing.
        if (selection == null)
        {
            selectedMarker = null;
        } else
        {
            selectedMarker = selection.browser.container;
        }
    }
}
