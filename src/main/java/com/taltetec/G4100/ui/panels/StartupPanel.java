/*
 * Builds the startup screen, which moves through version checking, login, an emailed second-factor
 * code and installation choice, each stage held in its own sub-panel inside one grid. The
 * constructor creates every component and routes buttons and Enter keys to the SessionManager. The
 * listener classes in this package reach back into this panel's package-visible fields and the
 * getCode method. Callers then advance the screen through the public show methods, each of which
 * sets the status text and toggles which sub-panels, progress bar and buttons are visible.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.SwingUtilities;

import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.a.updates.SessionManager;
import com.taltetec.G4100.a.updates.VersionManager;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.filter.DocumentFactory;

public class StartupPanel extends WatermarkedPanel {

	/**
	 * Receives every login, code, connect and beta action from this screen; the listener classes
	 * reach it through this panel rather than holding their own reference.
	 */
	SessionManager controller;

	ImagePanel logoBanner;
	ImagePanel logoIcon;
	public TimedProgressPanel progressPanel;
	HelpLabel statusLabel;
	RoundButton loginButton;
	RoundButton connectButton;
	RoundButton sendButton;
	ImageButton settingsButton;
	PopupMenuPanel popupLayer;
	SmallActionMenuItem helpButton;
	WatermarkedPanel loginPanel;
	TextFieldPanel emailField;
	PasswordField passwordField;
	CheckBoxPanel rememberPasswordBox;
	WatermarkedPanel mfaPanel;
	HtmlPane mfaMessage;
	/**
	 * Holds the six digit boxes in left-to-right order: getCode concatenates them by position and
	 * CodePasteListener fills them by index, so the order must match the grid columns.
	 */
	Vector codeFields;
	CheckBoxPanel rememberDeviceBox;
	WatermarkedPanel installPanel;
	ComboField installationList;

	/**
	 * Hidden at start and shown only when showReady receives a non-empty notice.
	 */
	HtmlPane noticePane;

	public StartupPanel(SessionManager controller) {
		this.controller = controller;

		getPanel().setBackground(ThemeManager.brandColor);

		logoBanner = new ImagePanel(IconLoader.load("isotipo-isbue.png", 450, 190));

		logoIcon = new ImagePanel(IconLoader.load("isbue-logo.png", 50, 50));

		progressPanel = new TimedProgressPanel();
		progressPanel.styleBar();

		statusLabel = new HelpLabel(Messages.get("comprobandoVersion"));
		statusLabel.getLabel().setFont(ThemeManager.headingFont18);
		statusLabel.getLabel().setForeground(ThemeManager.labelForeground);

		loginPanel = new WatermarkedPanel();
		loginPanel.setLayout2(new GridBagLayout());
		loginPanel.getPanel().setOpaque(false);

		// A single listener instance is shared so that Enter in the email field, the password
		// field or the remember box triggers the same login as the button.
		LoginEnterListener loginListener = new LoginEnterListener(this);

		emailField = new TextFieldPanel(60);
		emailField.placeholder = Messages.get("email");
		emailField.styleField();
		emailField.setDocument3(DocumentFactory.createLimitedDocument(50));
		emailField.resetKeyListeners();
		emailField.addKeyListener7(loginListener);

		passwordField = new PasswordField(60);
		passwordField.placeholder = Messages.get("contrasena");
		passwordField.applyStyle();
		passwordField.setDocument2(DocumentFactory.createLimitedDocument(50));
		passwordField.removeKeyListeners();
		passwordField.addKeyListener3(loginListener);

		rememberPasswordBox = new CheckBoxPanel(Messages.get("recordarContrasena"));
		rememberPasswordBox.applyStyle();
		rememberPasswordBox.removeKeyListeners();
		rememberPasswordBox.addKeyListener8(loginListener);

		loginButton = new RoundButton(Messages.get("iniciarSesion"));
		// The field values are read when the button is clicked, not when the constructor runs, so
		// the login uses whatever the user has typed.
		loginButton.addActionListener6(event -> this.controller.login(new TextValue(emailField.getText5()), new TextValue(passwordField.getText()), rememberPasswordBox.isChecked()));

		loginPanel.addChild(emailField, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 8, 8, 8), 0, 0));
		loginPanel.addChild(passwordField, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 8, 8, 8), 0, 0));
		loginPanel.addChild(rememberPasswordBox, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 8, 8, 8), 0, 0));
		loginPanel.addChild(loginButton, new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(8, 8, 8, 8), 0, 0));

		// Starts hidden; showReady or showLogin reveals it once the version check is done.
		loginPanel.setVisible2(false);

		mfaPanel = new WatermarkedPanel();
		mfaPanel.setLayout2(new GridBagLayout());
		mfaPanel.getPanel().setOpaque(false);
		mfaPanel.setVisible2(false);

		codeFields = new Vector();

		// Builds six single-character numeric boxes: the last submits on Enter, the first also
		// handles paste, and the other five move focus forward when filled.
		for (int i = 0; i < 6; i++) {
			TextFieldPanel digitField = new TextFieldPanel(1);
			digitField.setDocument3(DocumentFactory.createLengthNumericDocument(1));
			digitField.styleField();
			digitField.resetKeyListeners();
			digitField.addFocusListener5(new DigitFocusListener(this, digitField));
			// The sixth box gets no DigitChangeListener, so filling it keeps focus there and Enter
			// can then submit the code.
			if (i == 5) {
				digitField.addKeyListener7(new CodeEnterListener(this));
			}
			else {
				if (i == 0) {
					// This listener is added directly on the inner text field, so only Ctrl+V
					// typed in the first box spreads a pasted code over all six boxes.
					digitField.textField().addKeyListener(new CodePasteListener(this));
				}
				digitField.addDocumentListener2(new DigitChangeListener(this, digitField));
			}
			codeFields.add(digitField);
		}

		rememberDeviceBox = new CheckBoxPanel(Messages.get("recordarEquipo"));
		rememberDeviceBox.applyStyle();
		rememberDeviceBox.removeKeyListeners();
		// Remember-device starts checked, so the code is submitted with true unless the user
		// clears the box.
		rememberDeviceBox.setChecked(true);

		sendButton = new RoundButton(Messages.get("enviar"));
		// Empty boxes add nothing to the code, so a partly filled form sends fewer than six
		// characters; for example, digits 1, 2, 4, 5, 6 with the third box empty give "12456".
		sendButton.addActionListener6(event -> this.controller.verifySecondFactor(getCode(), rememberDeviceBox.isChecked()));

		mfaMessage = new HtmlPane(" ", true);
		mfaMessage.getEditor().setOpaque(false);
		mfaMessage.getEditor().setSize(new Dimension(400, 200));
		mfaMessage.getEditor().setPreferredSize(new Dimension(400, 200));

		// The message spans columns 0 to 5 above the digit row, each digit box takes column i in
		// row 1, and the checkbox and button span the same six columns below.
		mfaPanel.addChild(mfaMessage, new GridBagConstraints(0, 0, 6, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 8, 8), 0, 0));
		for (int i = 0; i < codeFields.size(); i++) {
			mfaPanel.addChild((ComponentPanel)codeFields.get(i), new GridBagConstraints(i, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 8, 8, 8), 0, 0));
		}

		mfaPanel.addChild(rememberDeviceBox, new GridBagConstraints(0, 2, 6, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 8, 8, 8), 0, 0));
		mfaPanel.addChild(sendButton, new GridBagConstraints(0, 3, 6, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(8, 8, 8, 8), 0, 0));

		installPanel = new WatermarkedPanel();
		installPanel.setLayout2(new GridBagLayout());
		installPanel.getPanel().setOpaque(false);
		installPanel.setVisible2(false);

		installationList = new ComboField();
		installationList.addKeyListener4(new InstallEnterListener(this));
		installationList.setup();

		connectButton = new RoundButton(Messages.get("conectar"));
		// Sends the selected index, the same value InstallEnterListener sends when Enter is
		// pressed.
		connectButton.addActionListener6(event -> this.controller.connectSession(installationList.getSelectedIndex3()));

		installPanel.addChild(installationList, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 8, 48, 8), 0, 0));
		installPanel.addChild(connectButton, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(8, 8, 8, 8), 0, 0));

		popupLayer = new PopupMenuPanel();

		// The beta item sits in the settings popup and stays hidden until showReady receives a
		// beta version; choosing it calls showPendingLogin.
		helpButton = new SmallActionMenuItem(IconLoader.load("comodin.png", 48, 48), null, event -> this.controller.showPendingLogin());
		helpButton.setVisible2(false);


		popupLayer.addChild(helpButton);

		settingsButton = new ImageButton("configuracion.png", ThemeManager.mediumSpacing);
		settingsButton.setVisible2(false);
		// The popup opens at a -10, -10 offset from the settings button, which is itself hidden
		// until showReady.
		settingsButton.addActionListener3(event -> popupLayer.showAt(settingsButton, -10, -10));

		noticePane = new HtmlPane("", true);
		noticePane.setFocusable2(false);
		noticePane.setBorder2(new StyledTitledBorder(Messages.get("aviso")));
		noticePane.setVisible2(false);

		setLayout2(new GridBagLayout());
		// The notice pane and the logo banner are both placed in the row 0 cell; at start the
		// notice is hidden, so only the banner shows there.
		addChild(noticePane, new GridBagConstraints(0, 0, 3, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(ThemeManager.scale(5), ThemeManager.scale(40), ThemeManager.scale(5), ThemeManager.scale(40)), 0, 0));
		addChild(logoBanner, new GridBagConstraints(0, 0, 3, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		// This empty label is the only row with vertical weight, so it absorbs the spare height
		// and pushes the rows below it toward the bottom.
		addChild(new HelpLabel(""), new GridBagConstraints(0, 1, 3, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(20, 20, 20, 20), 0, 0));
		addChild(progressPanel, new GridBagConstraints(0, 2, 3, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(20, 20, 20, 20), 0, 0));
		addChild(loginPanel, new GridBagConstraints(0, 3, 3, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 20, 20, 20), 0, 0));
		// Row 4 is left empty, so the login, code and installation panels occupy rows 3, 5 and 6.
		addChild(mfaPanel, new GridBagConstraints(0, 5, 3, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 20, 20, 20), 0, 0));
		addChild(installPanel, new GridBagConstraints(0, 6, 3, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 20, 20, 20), 0, 0));
		addChild(logoIcon, new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 20, 20, 20), 0, 0));
		// In the bottom row the status label is the only column with horizontal weight, so it
		// stretches between the small logo and the settings button in the corner.
		addChild(statusLabel, new GridBagConstraints(1, 7, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 0, 20, 20), 0, 0));
		addChild(settingsButton, new GridBagConstraints(2, 7, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(20, 20, 20, 20), 0, 0));
	}

	/**
	 * Concatenates the boxes in list order; for example, boxes holding 1, 2, 3, 4, 5, 6 give
	 * "123456".
	 */
	final String getCode() {
		StringBuilder sb = new StringBuilder();
		for (TextFieldPanel p : (Vector<TextFieldPanel>)codeFields) {
			sb.append(p.getText5());
		}

		return sb.toString();
	}

	/**
	 * Enters the update state: the status names the formatted target version and the progress bar
	 * appears. The login button and settings are hidden, but the login panel's visibility is left
	 * unchanged.
	 */
	public void showUpdateAvailable(String version) {
		statusLabel.setText3(Messages.format("actualizandoAVersion1", new String[]{VersionManager.formatVersion(version)}));
		progressPanel.setVisible2(true);
		loginButton.setVisible2(false);
		settingsButton.setVisible2(false);
	}

	/**
	 * With a null email, the empty email field gets focus. Otherwise the email is filled in and,
	 * if a saved password is given, the password is filled too and remember-password is checked;
	 * focus then goes to the password field.
	 */
	public void showReady(String betaVersion, TextValue email, TextValue password, String notice) {
		statusLabel.setText3(Messages.get("todoActualizado"));
		progressPanel.setVisible2(false);
		loginPanel.setVisible2(true);
		if (email == null) {
			emailField.focus();
		}
		else {
			emailField.setValue4(email);
			if (password != null) {
				passwordField.setText2(password.getText());
				rememberPasswordBox.setChecked(true);
			}
			passwordField.focus();
		}
		settingsButton.setVisible2(true);
		// The beta item is only ever shown here, never hidden again, so a later call with a null
		// betaVersion leaves it visible.
		if (betaVersion != null) {
			helpButton.setText4(Messages.format("descargarVersionBeta1", new String[]{VersionManager.formatVersion(betaVersion)}));
			helpButton.setVisible2(true);
		}

		// The notice text is wrapped in a div and inserted as HTML without any other change.
		if (notice != null && !notice.isEmpty()) {
			noticePane.setHtml("<div>" + notice + "</div>");
			noticePane.setVisible2(true);
		}

		// The UI refresh is queued on the Swing event thread, so it runs after all of the
		// visibility and text changes above.
		SwingUtilities.invokeLater(() -> getPanel().updateUI());
	}

	/**
	 * Returns from the code step to the login form without touching the installation panel.
	 * Whenever a user name is given, both fields are filled with the raw strings and focus goes to
	 * the password field.
	 */
	public void showLogin(String usuario, String pwd) {
		loginPanel.setVisible2(true);
		mfaPanel.setVisible2(false);
		if (usuario == null) {
			emailField.focus();
		}
		else {
			emailField.setText7(usuario);
			passwordField.setText2(pwd);
			passwordField.focus();
		}
	}

	/**
	 * Only the first digit box gets focus. The message is wrapped in a body tag coloured with the
	 * theme's label colour so the HTML text matches the other labels.
	 */
	public void showMfaEmail(String usuario) {
		statusLabel.setText3(Messages.get("dobleAutenticacion"));
		loginPanel.setVisible2(false);
		mfaPanel.setVisible2(true);
		installPanel.setVisible2(false);
		((TextFieldPanel)codeFields.get(0)).focus();
		mfaMessage.setHtml("<body style='color:" + ThemeManager.toHex(ThemeManager.labelForeground) + ";'>" + Messages.format("mensajeMFAEmail1", new String[]{usuario}) + "</body>");
	}

	/**
	 * Replaces the list contents with v before the panel is shown, so the index later passed to
	 * connectSession refers to a position in v.
	 */
	public void showInstallations(Vector v) {
		statusLabel.setText3(Messages.get("seleccionaInstalacion"));
		loginPanel.setVisible2(false);
		mfaPanel.setVisible2(false);
		installationList.clearItems();
		installationList.addItems(v);
		installPanel.setVisible2(true);
		installationList.focus();
	}

	/**
	 * Hides the login, code and installation panels and the settings button, leaving only the
	 * progress bar and the status text.
	 */
	public void showDatabaseCheck() {
		statusLabel.setText3(Messages.get("comprobandoBaseDeDatos"));
		progressPanel.setVisible2(true);
		loginPanel.setVisible2(false);
		mfaPanel.setVisible2(false);
		installPanel.setVisible2(false);
		settingsButton.setVisible2(false);
	}

	/**
	 * Changes only the status text; the visibility of every panel stays as it was.
	 */
	public void showDatabaseUpdate() {
		statusLabel.setText3(Messages.get("actualizandoBaseDeDatos"));
	}

	public void showLoadingApp() {
		statusLabel.setText3(Messages.get("cargandoAplicacion"));
	}

	/**
	 * Sets the status text directly, with no message lookup or formatting.
	 */
	public void setStatus(String status) {
		statusLabel.setText3(status);
	}

}
