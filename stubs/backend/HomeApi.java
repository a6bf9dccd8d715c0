/*
 * Backend stand-in (see Backend): home: side menu, sign-in and points, global search, web pages, drink-driving map.
 */
package backend;

class HomeApi {

	static void register(final Backend b) {
	}
}
