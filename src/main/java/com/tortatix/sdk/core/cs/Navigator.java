package com.tortatix.sdk.core.cs;

public interface Navigator {
	enum Page {

		faqList, faqAnswer, queue, chat;

		public static Page[] getAll() {
			// Callers get their own array and may modify it.
			return values().clone();
		}
	}

	/**
	 * 
	 * @param page What page to navi to
	 * @param args Arguments
	 */
	void navigate(final Page page, final Object... args);
}
