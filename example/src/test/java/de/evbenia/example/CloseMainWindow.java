package de.evbenia.example;

import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

/**
 * Run in a JVM of its own by {@link TestMainWindow}: starts the example as its main method
 * does, clicks the close icon of the main window and waits for the program to end. Exit code 2
 * tells that the program was still running 20 s after the click.
 */
public class CloseMainWindow {

	public static void main(String[] args) throws Exception {
		ExampleApplication.MainWindow window = ExampleHarness.start();
		// away from the close icon of a main window the calling test JVM may show
		window.setBounds(200, 100, 800, 600);
		ExampleHarness.waitFor("moved", () -> window.getShell().getBounds().width == 800);
		ExampleHarness.pause(1000);
		java.lang.reflect.Field field = WorkbenchWindow.class.getDeclaredField("closeIcon");
		field.setAccessible(true);
		ExampleHarness.click((Figure) field.get(window));
		Thread.sleep(20000);
		System.exit(2);
	}
}
