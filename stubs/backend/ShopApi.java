/*
 * Backend stand-in (see Backend): shop: nearby shops, challenge orders, products, addresses, orders, bargains, pay, refunds, notices; and the merchants' plain paths.
 */
package backend;

class ShopApi {

	static void register(final Backend b) {
	}
}
