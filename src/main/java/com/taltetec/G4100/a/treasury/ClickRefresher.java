package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.Point;

/**
 * Any click, wherever it lands, refreshes the presenter's owner.
 */
class ClickRefresher extends PointHandler
{

  ClickRefresher(Presenter presenter)
  {
    this.presenter = presenter;
  }

  @Override
  public void handle(Object source, Point location)
  {
    presenter.owner.refresh();
  }

  final Presenter presenter;
}
