/*
 * Lists the message keys for dialog, picker, find, print, clipboard and window texts, each
 * constant carrying a key string that getKey returns through II18nMsg. Every key has three
 * dot-separated parts: a component, an entry and a kind such as Title, Button, Label, Tooltip,
 * Text, Task, Msg, HyperlinkLabel or SelectionItem. For example, errorTitle maps to
 * ErrorDialog.error.Title.
 */
package de.evbenia.core.ui;

import de.evbenia.core.logging.II18nMsg;

public enum I18NKeys implements II18nMsg {
	errorTitle("ErrorDialog.error.Title"),
	severeErrorTitle("ErrorDialog.severeError.Title"),
	errorConfirm("ErrorDialog.errorConfirm.Button"),
	severeErrorConfirm("ErrorDialog.severeErrorConfirm.Button"),
	/**
	 * A constant name need not match the key's middle part: infoConfirm maps to
	 * ErrorDialog.informationConfirm.Button.
	 */
	infoConfirm("ErrorDialog.informationConfirm.Button"),
	showDetails("ErrorDialog.showDetails.HyperlinkLabel"),
	forMoreInfo("ErrorDialog.forMoreInfo.Text"),
	msgTitle("MessageDialog.title.Title"),
	dontShowAgain("MessageDialog.dontShowAgain.HyperlinkLabel"),
	confirmTitle("ConfirmDialog.title.Title"),
	confirmYes("ConfirmDialog.yes.Button"),
	confirmNo("ConfirmDialog.no.Button"),
	synchronizedCheck("SynchronizedWithTableDialog.synchronized.Label"),
	buttonOK("Button.ok.Button"),
	buttonCancel("Button.cancel.Button"),
	openDialog("ColorDialog.openDialog.Tooltip"),
	colorDialogTitle("ColorDialog.title.Title"),
	definedColors("ColorDialog.definedColors.Label"),
	resetColor("ColorDialog.resetColor.Button"),
	noColor("ColorDialog.noColor.Button"),
	dateLeft("DatePicker.left.Tooltip"),
	dateRight("DatePicker.right.Tooltip"),
	dateWeek("DatePicker.week.Label"),
	dateToday("DatePicker.today.Button"),
	newLine("FlatEditingConnector.newLine.Text"),
	delete("FlatEditingConnector.delete.Tooltip"),
	dateSeparator("DateSelectionFigure.dateSeparator.Label"),
	timeSeparator("DateSelectionFigure.timeSeparator.Label"),
	oclock("DateSelectionFigure.oclock.Label"),
	formatPattern("DateSelectionFigure.formatPattern.Label"),
	findTitle("FindDialog.title.Title"),
	findClient("FindDialog.findClient.Label"),
	findText("FindDialog.findText.Label"),
	findSearch("FindDialog.search.Button"),
	findFilter("FindDialog.filter.Button"),
	findDir("FindDialog.dir.Label"),
	findCSen("FindDialog.caseSensitive.Label"),
	findSearching("FindDialog.searching.Text"),
	findCouldNotFind("FindDialog.couldNotFind.Text"),
	findHitsFound("FindDialog.hitsFound.Text"),
	findFoundHit("FindDialog.foundHit.Text"),
	findUpdating("FindDialog.updating.Text"),
	/**
	 * These three share the find prefix with the FindDialog constants but live under the
	 * FindFigure component.
	 */
	findNoResults("FindFigure.statusNoResults.Label"),
	findOneItem("FindFigure.statusOneItem.Label"),
	findMoreItems("FindFigure.statusMoreItems.Label"),
	explorerTitle("ExplorerPane.explorer.Title"),
	printTask("PrintHandler.printTask.Task"),
	printStep("PrintHandler.printStep.Task"),
	stillPrinting("PrintHandler.stillPrinting.Msg"),
	successfullyPrinted("PrintHandler.successfullyPrinted.Msg"),
	/**
	 * printingNotAccepted maps to the entry notAcceptedByView, not to its own name.
	 */
	printingNotAccepted("PrintHandler.notAcceptedByView.Msg"),
	printDialogTitle("PrintDialog.printDialogTitle.Title"),
	printerLabel("PrintDialog.printer.Label"),
	selectAPrinter("PrintDialog.selectAPrinter.SelectionItem"),
	orientationLabel("PrintDialog.orientation.Label"),
	portrait("PrintDialog.portrait.SelectionItem"),
	landscape("PrintDialog.landscape.SelectionItem"),
	scaleLabel("PrintDialog.scale.Label"),
	horiPagesLabel("PrintDialog.horiPages.Label"),
	printAllLabel("PrintDialog.printAll.Label"),
	printPagesLabel("PrintDialog.printPages.Label"),
	pagesToLabel("PrintDialog.pagesTo.Label"),
	waitingForClipboard("CopyPasteHandler.waitingForClipboard.Task"),
	handlePaste("CopyPasteHandler.handlePaste.Task"),
	pasteProblems("CopyPasteHandler.pasteProblems.Msg"),
	/**
	 * Sits under the RefreshHandler component even though it appears among the clipboard keys.
	 */
	optimalWidth("RefreshHandler.optimalWidth.Task"),
	cannotDelete("SelectionManager.cannotDelete.Msg"),
	close("WorkbenchWindow.close.Tooltip"),
	maximise("WorkbenchWindow.maximise.Tooltip"),
	minimise("WorkbenchWindow.minimise.Tooltip"),
	cannotOpenWindow("WindowsManager.cannotOpenWindow.Msg");
	
	/**
	 * Public and final, so callers can read the key directly as well as through getKey. It is
	 * separate from the enum's built-in name() method.
	 */
	public final String name;
	/**
	 * Each constant passes its key here once, when the enum class is initialised.
	 */
	I18NKeys(String name) {
		this.name = name;
	}
	@Override
	public String getKey() {
		return name;
	}
}
