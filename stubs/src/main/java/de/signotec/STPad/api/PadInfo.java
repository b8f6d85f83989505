// Plain stand-in for the signotec signature-pad SDK (de.signotec.STPad, vendor SDK with a native USB driver, not served): one pad, a Sigma whose display is a small window on the screen.
package de.signotec.STPad.api;

/** The model and the display and buffer sizes of an opened pad. */
public final class PadInfo {
	/** The pad models the code tells apart. */
	public enum Model { ALPHA, SIGMA, OMEGA, GAMMA, DELTA, PEN_DISPLAY }

	private final Model model;
	private final int displayWidth;
	private final int displayHeight;
	private final int bufferWidth;
	private final int bufferHeight;
	private final boolean penScrollSupported;

	public PadInfo(Model model, int displayWidth, int displayHeight, int bufferWidth, int bufferHeight, boolean penScrollSupported) {
		this.model = model;
		this.displayWidth = displayWidth;
		this.displayHeight = displayHeight;
		this.bufferWidth = bufferWidth;
		this.bufferHeight = bufferHeight;
		this.penScrollSupported = penScrollSupported;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}

	public int getBufferWidth() {
		return bufferWidth;
	}

	public int getBufferHeight() {
		return bufferHeight;
	}

	public boolean isPenScrollSupported() {
		return penScrollSupported;
	}

	public boolean isModelAlpha() {
		return model == Model.ALPHA;
	}

	public boolean isModelSigma() {
		return model == Model.SIGMA;
	}

	public boolean isModelOmega() {
		return model == Model.OMEGA;
	}

	public boolean isModelGamma() {
		return model == Model.GAMMA;
	}

	public boolean isModelDelta() {
		return model == Model.DELTA;
	}

	public boolean isModelPenDisplay() {
		return model == Model.PEN_DISPLAY;
	}
}
