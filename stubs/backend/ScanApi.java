/*
 * Backend stand-in (see Backend): scans: lookups by barcode, results, votes, comments, expert reviews, shops, history, favourites.
 */
package backend;

class ScanApi {

	static void register(final Backend b) {
	}
}
