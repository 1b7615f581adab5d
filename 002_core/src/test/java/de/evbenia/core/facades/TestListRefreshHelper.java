package de.evbenia.core.facades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Keeping a list of facades in step with a list of domain objects.
 */
public class TestListRefreshHelper {

	private static class Facade implements IFacade<String> {
		final String element;
		int refreshed;

		Facade(String element) {
			this.element = element;
		}

		public String getElement() {
			return element;
		}

		public void refresh() {
			refreshed++;
		}
	}

	/**
	 * Makes facades and records what it is told; elements called "rejected" are not to be kept.
	 */
	private static class Helper extends ListRefreshHelper<String, Facade> {
		final List<Facade> removed = new ArrayList<Facade>();

		@Override
		protected Facade createNewFacade(String element) {
			return new Facade(element);
		}

		@Override
		protected void notifyRemoved(Facade client) {
			removed.add(client);
		}

		@Override
		protected boolean notifyChanged(Facade client) {
			return !"rejected".equals(client.element);
		}
	}

	private static List<String> elements(List<Facade> clients) {
		List<String> elements = new ArrayList<String>();
		for (Facade client : clients) {
			elements.add(client.element);
		}
		return elements;
	}

	/**
	 * Facades of kept elements are refreshed, those of gone elements removed and told,
	 * new elements get new facades, and a facade its helper rejects is dropped.
	 */
	@Test
	public void testRefresh() {
		Facade kept = new Facade("kept");
		Facade gone = new Facade("gone");
		Facade rejected = new Facade("rejected");
		List<Facade> clients = new ArrayList<Facade>(Arrays.asList(kept, gone, rejected));
		Helper helper = new Helper();
		helper.refresh(new String[] { "kept", "new", "rejected" }, clients);

		assertEquals(Arrays.asList("kept", "new"), elements(clients));
		assertSame(kept, clients.get(0));
		assertEquals(1, kept.refreshed);
		assertEquals(1, clients.get(1).refreshed);
		assertEquals(Arrays.asList(gone), helper.removed);
	}

	/**
	 * Refreshing with sequence orders the facades like the domain list and reuses the
	 * facades of kept elements.
	 */
	@Test
	public void testRefreshWithSequence() {
		String first = "first", second = "second", third = "third";
		Facade thirdFacade = new Facade(third);
		Facade firstFacade = new Facade(first);
		Facade gone = new Facade("gone");
		List<Facade> clients = new ArrayList<Facade>(Arrays.asList(thirdFacade, gone, firstFacade));
		Helper helper = new Helper();
		helper.refreshWithSequence(Arrays.asList(first, second, third), clients);

		assertEquals(Arrays.asList(first, second, third), elements(clients));
		assertSame(firstFacade, clients.get(0));
		assertSame(thirdFacade, clients.get(2));
		assertEquals(Arrays.asList(gone), helper.removed);
	}
}
