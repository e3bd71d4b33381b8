/*
 * Base class for billing backends that turns a flat key/value init map into game-to-store item id
 * mappings and a table of ItemData records, then answers item lookups from them. The constructor
 * makes two passes over the map: first the "billingmanager.map.items" entries fill mItemMappings,
 * then the consumable and managed item entries are translated through those mappings and stored in
 * mItemData under their store ids. That order matters, because the second pass calls
 * getStoreItemIdentifier, which reads the mappings. Subclasses use the two id translators,
 * isConsumeableItem and logPurchaseableItems.
 */
package com.hg.framework.billing;

import com.hg.framework.FrameworkWrapper;

import java.util.HashMap;

public abstract class AbstractBillingBackend implements BillingBackend
{
	/**
	 * Mappings from game item identifiers to store item identifiers. <br/>
	 * (key: <code>"billingmanager.map.items.[GAME_ITEM_IDENTIFIER]"</code>)
	 */
	protected HashMap<String, String> mItemMappings;

	/**
	 * Contains pure data classes for display in the application.
	 */
	protected final HashMap<String, ItemData> mItemData;	
	
	/**
	 * Identifier used for the initialization data
	 */
	protected final String mModuleIdentifier;
	
	protected AbstractBillingBackend(final String moduleIdentifier, final HashMap<String, String> initData)
	{
		mItemMappings = new HashMap<String, String>();
		mModuleIdentifier = moduleIdentifier;

		// parse all item mappings
		for (final String key : initData.keySet())
		{
			if (key.startsWith("billingmanager.map.items"))
			{
				// Entries whose property lookup yields null are left out of the mappings.
				final String storeItemIdentifier = FrameworkWrapper.getStringProperty(key, initData, null);
				if (storeItemIdentifier != null)
				{
					// Drops the prefix and its trailing dot, so the key
					// "billingmanager.map.items.coins" maps game id "coins" to the entry's value.
					final String gameItemIdentifier = key.substring(25); // length of "billingmanager.map.items" + 1 (don't copy .)
					mItemMappings.put(gameItemIdentifier, storeItemIdentifier);
				}
			}
		}

		// parse all items that are to be displayed
		mItemData = new HashMap<String, ItemData>();
		for (final String key : initData.keySet())
		{
			// Every value is translated, but only consumable or managed keys use the result. A
			// value with no mapping is used as the store id unchanged. If two entries name the
			// same store id, the one handled later in HashMap order replaces the earlier one.
			final String storeItemIdentifier = getStoreItemIdentifier(initData.get(key));
			if (key.startsWith("billingmanager.consumable.item"))
			{
				mItemData.put(storeItemIdentifier, new ItemData(storeItemIdentifier, true));
			}
			else if (key.startsWith("billingmanager.managed.item"))
			{
				mItemData.put(storeItemIdentifier, new ItemData(storeItemIdentifier, false));
			}
		}
	}
	
	@Override
	public boolean isConsumeableItem(final String itemIdentifier)
	{
		final String storeItemIdentifier = getStoreItemIdentifier(itemIdentifier);
		final ItemData data = mItemData.get(storeItemIdentifier);
		if (data != null)
			return data.getIsConsumable();
		// Ids with no ItemData record count as not consumable.
		return false;
	}
	
	/*
	 * Logging of available Items and item mappings
	 */
	protected void logPurchaseableItems(final StringBuilder sb)
	{
		// show managed items
		sb.append("    Managed Items:\n");
		// Tracks whether any item of this kind was written, so the section can say "none" instead
		// of staying blank.
		boolean empty = true;
		for (final ItemData data : mItemData.values())
		{
			if (!data.getIsConsumable())
			{
				sb.append("        "); 
				sb.append(data.getItemIdentifier());
				sb.append("\n");
				
				empty = false;
			}
		}
		
		if (empty)
			sb.append("        none\n");
		
		// show consumable items
		sb.append("    Consumable Items:\n");
		empty = true;
		for (final ItemData data : mItemData.values())
		{
			if (data.getIsConsumable())
			{
				sb.append("        "); 
				sb.append(data.getItemIdentifier());
				sb.append("\n");
				
				empty = false;
			}
		}
		
		if (empty)
			sb.append("        none\n");
		
		// show item mappings
		sb.append("    Item Mappings:\n");
		for (final String key : mItemMappings.keySet())
			sb.append("        ").append(key).append(" -> ").append(mItemMappings.get(key)).append("\n");
	}
	
	protected String getGameItemIdentifier(final String storeItemIdentifier)
	{
		// Reverse lookup by a linear scan of the values. If several game ids map to the same store
		// id, HashMap order decides which one is returned. If none match, the store id itself is
		// returned, which mirrors getStoreItemIdentifier.
		for (final String gameItemIdentifier : mItemMappings.keySet())
		{
			final String itemIdentifier = mItemMappings.get(gameItemIdentifier);
			if (itemIdentifier.equals(storeItemIdentifier))
				return gameItemIdentifier;
		}
		return storeItemIdentifier;
	}
	
	protected String getStoreItemIdentifier(final String gameItemIdentifier)
	{
		final String storeItemIdentifier = mItemMappings.get(gameItemIdentifier); 
		if (storeItemIdentifier == null)
			return gameItemIdentifier;
		return storeItemIdentifier;
	}
}
