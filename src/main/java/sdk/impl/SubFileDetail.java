package sdk.impl;

import sdk.contract.Descriptor;

/**
 * A wallet credential as the backend describes it (ApiMapper.toSubFileDetail): its token is the
 * key, its credential link the label; it can be enabled only when a link is given.
 */
public class SubFileDetail implements Descriptor {
	private String token;
	private boolean available;
	private String link;

	public void initialize(String token, boolean available, String link) {
		this.token = token;
		this.available = available;
		this.link = link;
	}

	@Override
	public String getKey() {
		return token;
	}

	@Override
	public String getLabel() {
		return link;
	}

	@Override
	public boolean isAvailable() {
		return available;
	}

	@Override
	public boolean isEnabled() {
		return link != null && !link.isEmpty();
	}
}
