/*
 * Builds a scheduled-task form. A master checkbox turns the other controls on and off. The form
 * also offers a choice of where the task runs (workstation, an optional local server, or the
 * remote server) and a start date. Constructor flags add repetition, copies and interval controls.
 * One listener keeps every control's enabled state in line with the checkbox; it runs on each
 * click and once at the end of the constructor. Getters turn the selections into a server id, a
 * remote flag and a repetition code from 0 to 3, and the setters take the same values.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.ScheduledTasks;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.DateInputPanel;
import com.taltetec.G4100.ui.field.IntegerField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;

public class TaskSchedulePanel extends WatermarkedPanel {

  CheckBoxPanel scheduleCheck = new CheckBoxPanel(Messages.get("programarTarea"));
  RadioButtonField workstationRadio;
  RadioButtonField localServerRadio;
  RadioButtonField serverRadio;
  DateInputPanel startDateField;
  /**
   * Cached local server agent id; getSelectedServer may return this same object.
   */
  LongValue localAgent;
  RadioButtonField onceRadio;
  RadioButtonField dailyRadio;
  RadioButtonField weeklyRadio;
  RadioButtonField monthlyRadio;
  IntegerField copiesField;
  IntegerField intervalSecondsField;

  public TaskSchedulePanel(boolean withRepetition, boolean withCopies, boolean withInterval) {
    // Initial checked state comes from a cached Boolean; a null value would throw
    // NullPointerException on unboxing.
    scheduleCheck.setChecked(((Boolean)ValueCache.getByName("programar_tarea_email").getObject()).booleanValue());
    // Null-checks each control because the optional ones stay null when their flag is false;
    // startDateField is not checked because it is created before the listener first runs.
    ActionListener a = event -> {
      startDateField.setEnabled3(scheduleCheck.isChecked());
      if (workstationRadio != null) {
        workstationRadio.setEnabled2(scheduleCheck.isChecked());
      }

      if (localServerRadio != null) {
        localServerRadio.setEnabled2(scheduleCheck.isChecked());
      }

      if (serverRadio != null) {
        serverRadio.setEnabled2(scheduleCheck.isChecked());
      }

      if (onceRadio != null) {
        onceRadio.setEnabled2(scheduleCheck.isChecked());
      }

      if (dailyRadio != null) {
        dailyRadio.setEnabled2(scheduleCheck.isChecked());
      }

      if (weeklyRadio != null) {
        weeklyRadio.setEnabled2(scheduleCheck.isChecked());
      }

      if (monthlyRadio != null) {
        monthlyRadio.setEnabled2(scheduleCheck.isChecked());
      }

      if (copiesField != null) {
        copiesField.setEnabled3(scheduleCheck.isChecked());
      }

      if (intervalSecondsField != null) {
        intervalSecondsField.setEnabled3(scheduleCheck.isChecked());
      }
    };
    scheduleCheck.addActionListener8(a);
    startDateField = new DateInputPanel(new FilterCondition(ScheduledTasks.getInstance().getField(4)));
    startDateField.setValue2(new DateTime(true));
    setLayout2(new GridBagLayout());
    // Rows by gridy: 0 the checkbox, 1 the server radios, 2 the start date, 3 repetition, 4
    // copies, 5 interval; the order of the add calls does not affect placement.
    addChild(scheduleCheck, new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    addChild(new HelpLabel(Messages.get("fechaDeInicio")), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    addChild(startDateField.getComponent(), new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    localAgent = (LongValue)ValueCache.getByName("agente_servidor_local");
    ButtonGroup b = new ButtonGroup();
    workstationRadio = new RadioButtonField(Messages.get("puestoDeTrabajo"));
    b.add(workstationRadio.getRadioButton());
    addChild(workstationRadio, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    // The local server option appears only when the agent id is positive and differs from this
    // connection's id, and it then becomes the default. Example: agent 12 and connection 5 show
    // it; agent 0, or agent 5 with connection 5, leave workstation selected.
    if (localAgent.getValue5().longValue() > 0L && localAgent.getValue5().longValue() != Aplicacion.connectionState.getId().longValue()) {
      localServerRadio = new RadioButtonField(Messages.get("servidorLocal"));
      b.add(localServerRadio.getRadioButton());
      addChild(localServerRadio, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      localServerRadio.setSelected2(true);
    } else {
      workstationRadio.setSelected2(true);
    }
    serverRadio = new RadioButtonField(Messages.get("servidor") + " Nubora");
    b.add(serverRadio.getRadioButton());
    // Column 2 when the local server radio is present, otherwise column 1; weightx 1 pushes spare
    // width to the right.
    addChild(serverRadio, new GridBagConstraints(localServerRadio != null ? 2 : 1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    if (withRepetition) {
      onceRadio = new RadioButtonField(Messages.get("unica"));
      dailyRadio = new RadioButtonField(Messages.get("diaria"));
      weeklyRadio = new RadioButtonField(Messages.get("semanal"));
      monthlyRadio = new RadioButtonField(Messages.get("mensual"));
      ButtonGroup g = new ButtonGroup();
      g.add(onceRadio.getRadioButton());
      g.add(dailyRadio.getRadioButton());
      g.add(weeklyRadio.getRadioButton());
      g.add(monthlyRadio.getRadioButton());
      onceRadio.setSelected2(true);
      WatermarkedPanel pl = new WatermarkedPanel();
      pl.addChild(onceRadio);
      pl.addChild(dailyRadio);
      pl.addChild(weeklyRadio);
      pl.addChild(monthlyRadio);
      addChild(pl, new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    }
    if (withCopies) {
      // Default of 60 matches the value getCopies returns when there is no copies field.
      copiesField = new IntegerField(3);
      copiesField.setValue2(new IntValue(60));
      addChild(new HelpLabel(Messages.get("numeroDeCopias")), new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      addChild(copiesField.getComponent(), new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    }
    if (withInterval) {
      intervalSecondsField = new IntegerField(2);
      intervalSecondsField.setValue2(ValueCache.getByName("programar_tarea_segundos"));
      addChild(new HelpLabel(Messages.get("espaciadoEnSegundos")), new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
      addChild(intervalSecondsField.getComponent(), new GridBagConstraints(1, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    }
    setBorder2(new StyledTitledBorder(Messages.get("tareaProgramada")));
    // Applies the initial enabled state once every optional control exists; the listener ignores
    // its event, so null is accepted.
    a.actionPerformed(null);
  }

  public boolean isScheduleEnabled() {
    return scheduleCheck.isChecked();
  }

  public void setScheduleEnabled(boolean b) {
    scheduleCheck.setChecked(b);
  }

  /**
   * Order of checks: the remote server gives id 0. Otherwise, a nonzero agent with workstation not
   * selected gives localAgent itself. Anything else gives this connection's id. Example: agent 12
   * with local server selected returns 12.
   */
  public LongValue getSelectedServer() {
    if (serverRadio.isSelected2()) {
      return new LongValue(0L);
    } else if (localAgent.getValue5().longValue() != 0L && workstationRadio != null && !workstationRadio.isSelected2()) {
      return localAgent;
    }
    return Aplicacion.connectionState.getIdValue();
  }

  /**
   * True only when the remote server radio is selected.
   */
  public BooleanValue getServerStatus() {
    return new BooleanValue(serverRadio.isSelected2());
  }

  /**
   * Reverses getSelectedServer and getServerStatus: remote selects the server radio; otherwise the
   * local server is chosen when it exists and localAgent.equals(id), else the workstation; remote
   * must not be null.
   */
  public void updateServerSelection(LongValue id, BooleanValue remote) {
    if (remote.getBoolean() == true) {
      serverRadio.setSelected2(true);
    } else if (localServerRadio != null) {
      if (localAgent.equals(id)) {
        localServerRadio.setSelected2(true);
      } else {
        workstationRadio.setSelected2(true);
      }
    } else {
      workstationRadio.setSelected2(true);
    }
  }

  /**
   * Needs the panel to have been built with withRepetition, otherwise dailyRadio is null and this
   * throws NullPointerException; returns 0 for once.
   */
  public int getRepetitionType() {
    if (dailyRadio.isSelected2()) {
      return 1;
    } else if (weeklyRadio.isSelected2()) {
      return 2;
    } else if (monthlyRadio.isSelected2()) {
      return 3;
    }
    return 0;
  }

  /**
   * Type 0 or any unknown value selects nothing and leaves the current choice.
   */
  public void setRepetitionType(int type) {
    switch (type) {
      case 1 -> dailyRadio.setSelected2(true);
      case 2 -> weeklyRadio.setSelected2(true);
      case 3 -> monthlyRadio.setSelected2(true);
    }
  }

  /**
   * Falls back to 60 when the panel was built without copies.
   */
  public int getCopies() {
    if (copiesField != null) {
      return copiesField.readNumber().getInteger();
    }
    return 60;
  }

  /**
   * Falls back to 0 when the panel was built without an interval field.
   */
  public int getIntervalSeconds() {
    if (intervalSecondsField != null) {
      return intervalSecondsField.readNumber().getInteger();
    }
    return 0;
  }

  public DateTime getStartDate() {
    return startDateField.getDate();
  }

  public void setStartDate(DateTime d) {
    startDateField.setValue2(d);
  }
}
