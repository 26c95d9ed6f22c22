// Stand-in for the Facebook SDK's game request content (com.facebook.share.model.GameRequestContent).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestContent {
	public enum ActionType {
		SEND, ASKFOR
	}

	private final List<String> recipients;

	private GameRequestContent(List<String> recipients) {
		this.recipients = recipients;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public static final class Builder {
		private List<String> recipients = new ArrayList<>();

		/**
		 * Each setter but setRecipients ignores its value, which the Facebook SDK keeps in the
		 * content.
		 */
		public Builder setTitle(String title) {
			return this;
		}

		public Builder setMessage(String message) {
			return this;
		}

		public Builder setData(String data) {
			return this;
		}

		public Builder setObjectId(String objectId) {
			return this;
		}

		public Builder setActionType(ActionType actionType) {
			return this;
		}

		public Builder setRecipients(List<String> recipients) {
			if (recipients != null) {
				this.recipients = recipients;
			}
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(recipients);
		}
	}
}
