/*
 * Checks how a billing backend reads its item options and how ItemData turns product details into
 * a name and a price. The options map game ids to store ids and list consumable and managed items
 * by index.
 */
package com.hg.framework.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;

public class BillingTest {
	@Test
	public void itemsAreParsedAndTranslated() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("billingmanager.map.items.coins", "store.coins100");
		data.put("billingmanager.consumable.item.0", "coins");
		data.put("billingmanager.managed.item.0", "noads");
		AbstractBillingBackend backend = new BillingBackendStandIn("billing", data);

		BillingBackend held = backend;
		// A consumable is recognized both by its game id and by the store id it maps to; unknown
		// ids are not consumable.
		assertTrue(held.isConsumeableItem("coins"));
		assertTrue(held.isConsumeableItem("store.coins100"));
		assertFalse(held.isConsumeableItem("noads"));
		assertFalse(held.isConsumeableItem("unknown"));

		assertEquals("store.coins100", backend.getStoreItemIdentifier("coins"));
		assertEquals("coins", backend.getGameItemIdentifier("store.coins100"));
		// Ids without a mapping pass through unchanged in both directions.
		assertEquals("other", backend.getStoreItemIdentifier("other"));
		assertEquals("other", backend.getGameItemIdentifier("other"));

		StringBuilder sb = new StringBuilder();
		backend.logPurchaseableItems(sb);
		// Consumables are logged by their store id.
		assertEquals("    Managed Items:\n        noads\n    Consumable Items:\n        store.coins100\n"
				+ "    Item Mappings:\n        coins -> store.coins100\n", sb.toString());
	}

	@Test
	public void productDetailsGiveThePrice() {
		ItemData item = new ItemData("store.coins100", true);
		Object details = new Object();
		item.updateFromProductDetails(details, "100 Coins", 1990000L, "EUR", "1,99 €");
		// 1990000 divided by 1,000,000 gives 1.99; the formatted price text isn't used to compute
		// it.
		assertEquals(1.99, item.getItemPrice(), 1e-9);
		assertEquals("100 Coins", item.getItemName());
		assertSame(details, item.getProductDetails());
	}
}
