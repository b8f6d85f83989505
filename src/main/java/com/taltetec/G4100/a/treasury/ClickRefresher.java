/*
 * Adapts a ReportPresenter to PointHandler: each handled point event, whatever its source or
 * location, calls presenter.refresh().
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.report2.ReportPresenter;
import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.Point;

class ClickRefresher extends PointHandler
{

  ClickRefresher(ReportPresenter presenter)
  {
    this.presenter = presenter;
  }

  @Override
  public void handle(Object source, Point location)
  {
    presenter.refresh();
  }

  final ReportPresenter presenter;
}
