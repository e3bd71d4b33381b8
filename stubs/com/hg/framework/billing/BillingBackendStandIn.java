/*
 * Stand-in for a store's billing backend, which isn't rebuilt here. It only sets up its items from
 * the init data; nothing asks it about a purchase, and it reports none.
 */
package com.hg.framework.billing;

import java.util.HashMap;

public class BillingBackendStandIn extends AbstractBillingBackend
{
	public BillingBackendStandIn(final String moduleIdentifier, final HashMap<String, String> initData)
	{
		super(moduleIdentifier, initData);
	}
}
