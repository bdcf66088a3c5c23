package com.dorvivia.snaillib.apkRun.runtime;

/**
 * A notification a plug-in posted, by id and tag, so that release can cancel it.
 */
final class NotificationEntry {
	final int id;
	final String tag;

	NotificationEntry(int id, String tag) {
		this.id = id;
		this.tag = tag;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NotificationEntry)) {
			return false;
		}
		NotificationEntry other = (NotificationEntry) o;
		return id == other.id && (tag == null ? other.tag == null : tag.equals(other.tag));
	}

	@Override
	public int hashCode() {
		return id * 31 + (tag == null ? 0 : tag.hashCode());
	}
}
