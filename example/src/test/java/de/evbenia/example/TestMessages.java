package de.evbenia.example;

import static de.evbenia.example.ExampleHarness.clickSteady;
import static de.evbenia.example.ExampleHarness.figures;
import static de.evbenia.example.ExampleHarness.waitFor;
import static de.evbenia.example.ExampleHarness.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.logging.IToggleStateMemorizer;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.logging.Message;
import de.evbenia.core.ui.dialogs.ConfirmDialog;
import de.evbenia.core.ui.dialogs.ErrorDialog;
import de.evbenia.core.ui.dialogs.MessageDialog;
import de.evbenia.core.ui.dialogs.MessageDialogWithToggle;
import de.evbenia.core.ui.figures.Button;
import de.evbenia.core.ui.figures.FeedbackImageFigure;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.HyperlinkFigure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.TextViewPortFigure;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Messages through {@link Logger} open the dialog services the example starts; the
 * blocking ones hand the user's answer back to the calling thread.
 */
public class TestMessages {

	@BeforeClass
	public static void start() throws Exception {
		ExampleHarness.start();
	}

	/**
	 * Two messages logged at once share one message dialog; OK closes it.
	 */
	@Test
	public void testMessageDialogCollectsMessages() {
		Logger.showMessage(new I18NWrapper("first message"));
		Logger.showMessage(new I18NWrapper("second message"));
		MessageDialog dialog = window(MessageDialog.class);
		waitFor("both messages shown", () -> text(dialog).contains("first message") && text(dialog).contains("second message"));
		closeWith(dialog, figures(dialog, Button.class).get(0));
	}

	/**
	 * A confirmation blocks its caller until Yes or No is pressed and returns that
	 * answer, also when asked with details in the error dialog; closing a cancelable one
	 * returns no "yes" left over from an earlier answer.
	 */
	@Test
	public void testConfirmReturnsAnswer() throws Exception {
		Supplier<Message> confirm = () -> Message.createConfirmMessage(new I18NWrapper("sure?"));
		assertFalse(answer(ConfirmDialog.class, confirm, d -> figures(d, Button.class).get(1)));
		assertTrue(answer(ConfirmDialog.class, confirm, d -> figures(d, Button.class).get(0)));
		Message cancelable = confirm.get();
		cancelable.canCancel = true;
		assertFalse(answer(ConfirmDialog.class, () -> cancelable, d -> figures(d, FeedbackImageFigure.class).get(0)));
		assertTrue(cancelable.canceled);
		assertTrue(answer(ErrorDialog.class, () -> {
			Message msg = Message.createConfirmMessage(new I18NWrapper("sure with details?"));
			msg.add(Message.createConfirmMessage(new I18NWrapper("a detail")));
			return msg;
		}, d -> figures(d, Button.class).get(0)));
	}

	/**
	 * An error shows its exception text only after "show details" is clicked; errors
	 * that come while the dialog is open go into the same dialog.
	 */
	@Test
	public void testErrorDialogShowsDetails() {
		Logger.showError(this, new I18NWrapper("saving failed"), new IOException("disk full"));
		ErrorDialog dialog = window(ErrorDialog.class);
		waitFor("error text", () -> text(dialog).contains("saving failed"));
		assertTrue(figures(dialog, TextViewPortFigure.class).isEmpty());
		clickSteady(figures(dialog, HyperlinkFigure.class).get(0));
		waitFor("details shown", () -> figures(dialog, TextViewPortFigure.class).size() == 1
				&& figures(dialog, TextViewPortFigure.class).get(0).getText().contains("disk full"));
		for (int i = 1; i <= 5; i++) {
			Logger.showError(this, new I18NWrapper("saving failed " + i), new IOException("disk full"));
			ExampleHarness.pause(50);
		}
		waitFor("last error shown", () -> text(dialog).contains("saving failed 5"));
		closeWith(dialog, figures(dialog, Button.class).get(0));
	}

	/**
	 * "don't show again" makes the memorizer remember the toggle; OK does not, nor does a later
	 * close without OK.
	 */
	@Test
	public void testMessageWithToggleRemembersChoice() throws Exception {
		int[] remembered = new int[1];
		IToggleStateMemorizer memorizer = new IToggleStateMemorizer() {
			@Override
			public boolean getToggleState() {
				return true;
			}

			@Override
			public void rememberToggleState() {
				remembered[0]++;
			}
		};
		for (boolean link : new boolean[] { false, true }) {
			CompletableFuture<Void> call = CompletableFuture.runAsync(
					() -> Logger.showMessageWithToggle(new I18NWrapper("note this"), memorizer), r -> new Thread(r).start());
			MessageDialogWithToggle dialog = window(MessageDialogWithToggle.class);
			closeWith(dialog, link ? figures(dialog, HyperlinkFigure.class).get(0) : figures(dialog, Button.class).get(0));
			call.get(10, TimeUnit.SECONDS);
			assertEquals(link ? 1 : 0, remembered[0]);
		}
		// closed without OK after the earlier "don't show again": not remembered again
		CompletableFuture<Void> call = CompletableFuture.runAsync(
				() -> Logger.showMessageWithToggle(new I18NWrapper("note this"), memorizer), r -> new Thread(r).start());
		MessageDialogWithToggle dialog = window(MessageDialogWithToggle.class);
		dialog.closeWithNotify();
		waitFor("dialog closed", () -> !dialog.isShowing());
		call.get(10, TimeUnit.SECONDS);
		assertEquals(1, remembered[0]);
	}

	/**
	 * Logs the message from another thread, clicks the figure the function picks in the dialog
	 * and returns the answer.
	 */
	private static boolean answer(Class<? extends WorkbenchWindow> type, Supplier<Message> msg,
			Function<WorkbenchWindow, Figure> pick) throws Exception {
		CompletableFuture<Boolean> call = CompletableFuture.supplyAsync(() -> Logger.logMessage(msg.get()), r -> new Thread(r).start());
		WorkbenchWindow dialog = window(type);
		waitFor("two buttons", () -> figures(dialog, Button.class).size() == 2);
		closeWith(dialog, pick.apply(dialog));
		return call.get(10, TimeUnit.SECONDS);
	}

	/** Clicks the figure and waits until the dialog has closed. */
	private static void closeWith(WorkbenchWindow dialog, Figure figure) {
		clickSteady(figure);
		waitFor("dialog closed", () -> !dialog.isShowing());
	}

	/** The texts of the dialog's labels. */
	private static String text(WorkbenchWindow dialog) {
		StringBuilder sb = new StringBuilder();
		for (Label label : figures(dialog, Label.class))
			sb.append(label.getText()).append('\n');
		return sb.toString();
	}
}
