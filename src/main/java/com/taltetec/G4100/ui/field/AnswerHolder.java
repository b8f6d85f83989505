package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.Value;

/**
 * A field that takes an image answer from several sources; the image editor's buttons call it
 * (ImageEditorPanel's "nuevo" menu and its delete button).
 */
public interface AnswerHolder {

	/** Loads an image file chosen by the user. */
	void insertCapturedImage();

	/** Takes an image from the program's own image picker. */
	void insertFromPicker();

	/** Looks an image up on the internet, from the record's description. */
	void insertFromSource();

	/** Has an image generated from the record's description. */
	void insertFromArchive();

	/** Takes the image held in the clipboard. */
	void pasteFromClipboard();

	/** Removes the image shown. */
	void clear();

	/** Sets the answer back to no image. */
	void clearAnswer();

	/** The answer held now: the stored image's value, empty with no image. */
	Value getValue();

	/** The editor menu's names for the sources above. */
	default void createNew() {
		insertCapturedImage();
	}

	default void pickExisting() {
		insertFromPicker();
	}

	default void searchOnline() {
		insertFromSource();
	}

	default void generateWithAi() {
		insertFromArchive();
	}

	default void paste() {
		pasteFromClipboard();
	}
}
