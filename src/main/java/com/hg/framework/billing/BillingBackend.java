package com.hg.framework.billing;

/**
 * A store's billing module, as a billing manager holds it.
 */
public interface BillingBackend
{
	/**
	 * @param itemIdentifier A game or store item identifier.
	 */
	boolean isConsumeableItem(String itemIdentifier);
}
