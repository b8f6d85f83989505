/*
 * Edits a colour setting with two sliders, hue from 0 to 360 and saturation from 0 to 100, packed
 * into one integer, beside a swatch that previews the colour. Moving either slider, or setting a
 * value, recomputes the swatch. setValue2 decodes the integer, and currentValue, which getValue
 * returns, rebuilds it from the sliders; brightness is never stored.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.ui.panels.SliderPanel;
import com.taltetec.G4100.ui.panels.ColorChooserField;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.Value;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

public class HsbColorPanel extends BaseField {

  SliderPanel hue, saturation;
  ColorChooserField swatch;

  public HsbColorPanel(Setting s) {
    super(s, new WatermarkedPanel());
    buildLayout();
  }

  private void buildLayout()
  {
    hue = new SliderPanel();
    hue.setMinimum2(0);
    hue.setMaximum2(360);
    saturation = new SliderPanel();
    saturation.setMinimum2(0);
    saturation.setMaximum2(100);
    swatch = new ColorChooserField(false, ThemeManager.toolbarHeight*2);
    getPanel().setLayout2(new GridBagLayout());
    getPanel().addChild( new HelpLabel(Messages.get("tono")), new GridBagConstraints(0, 0, 1, 1, 0, 0,
    		GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    getPanel().addChild( hue, new GridBagConstraints(1, 0, 1, 1, 0, 0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    getPanel().addChild( new HelpLabel(Messages.get("saturacion")), new GridBagConstraints(0, 1, 1, 1, 0, 0,
    		GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    getPanel().addChild( saturation, new GridBagConstraints(1, 1, 1, 1, 0, 0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    // The swatch sits in grid column 2 and spans both slider rows, and it is the only child with
    // horizontal weight.
    getPanel().addChild( swatch, new GridBagConstraints(2, 0, 1, 2, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    saturation.addActionListener(e -> updateColor());
    hue.addActionListener(e -> updateColor());
  }
  @Override
  public void clear2()
  {
    hue.setValue3(0);
    saturation.setValue3(0);
    // The swatch is set to black directly rather than through updateColor, which for zero sliders
    // would show a grey at 0.7 brightness.
    swatch.setColor(Color.black);
  }

  // El valor entero codifica tono + 361 * saturación.
  @Override
  public void setValue2(Value c) {
    if (c instanceof IntValue) {
      int n = ((IntValue)c).getInteger();
      // Hue is the remainder mod 361 and saturation is the quotient: for 18220, h = 170 and s =
      // (18220 - 170) / 361 = 50. Values other than IntValue are ignored.
      int h = n % 361;
      int s = (n-h) / 361;
      hue.setValue3(h);
      saturation.setValue3(s);
      updateColor();
    }
  }
  private void updateColor()
  {
    // Slider readings are scaled to 0..1 for Color.getHSBColor: hue 180 and saturation 50 give 0.5
    // and 0.5, with brightness fixed at 0.7.
    Color color = Color.getHSBColor(
            (float)hue.getValue8()/(float)360.0,
            (float)saturation.getValue8()/(float)100.0,
          (float)0.7);
    swatch.setColor(color);
  }
  public IntValue currentValue() {
    try {
      // Inverse of setValue2: hue 170 and saturation 50 encode as 170 + 361 * 50 = 18220. Any
      // exception yields 0, which decodes as hue 0, saturation 0.
      return new IntValue(hue.getValue8() + 361 * saturation.getValue8());
    } catch (Exception e) {
      return new IntValue(0);
    }
  }

  @Override
  public void reset() {
    hue.focus();
  }

	@Override
	public void addFocusListener2(FocusListener fl) {
	}

	@Override
	public void addKeyListener2(KeyListener kl) {
	}

	@Override
	public void attachListeners() {
	}

	@Override
  public Value getValue() {
    return currentValue();
  }

  @Override
  public void setEnabled3(boolean b)
  {
    hue.setEnabled2(b);
    saturation.setEnabled2(b);
  }
}
