// Stand-in for the ad SDK (not available here): sends an event.
package jp.zenvanex.omotenashi.api;

import android.content.Context;

public class EventApiRequest {

	public static void sendEvent(Context context, int eventId, String action, String label, String order_id,
			String sku, String item_name, double price, int quantity, String currency) {
		StandInServer.send(context, "event", "event_id", String.valueOf(eventId), "action", action,
				"label", label, "order_id", order_id, "sku", sku, "item_name", item_name,
				"price", String.valueOf(price), "quantity", String.valueOf(quantity), "currency", currency);
	}
}
