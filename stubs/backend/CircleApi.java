/*
 * Backend stand-in (see Backend): circle: posts, likes, comments, user pages and cards, letters, nearby people, shake.
 */
package backend;

class CircleApi {

	static void register(final Backend b) {
	}
}
